/*
 * Drives the send-to flow on top of the choose-person presenter. On construction it refreshes page
 * data and checks the session, logging the user out with a prompt on certain failures. Each send
 * request shows a confirmation dialog for its target. Confirming finishes the activity and asks
 * the IM plugin, through PluginBridge, to open a chat with the file path from SendToUtil. The
 * usertype code depends on the target kind: 1 person, 2 group, 3 discussion room, 7 the user's own
 * computer.
 */
package com.quaralia.app.widget.sendto;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.presenter.MainPresenterImpl;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.impl.IChoosePerson;
import com.quaralia.app.widget.chooseperson.presenter.ChoosePersonPresenter;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseBaseFragment;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendToPresenter extends ChoosePersonPresenter {

    private ActivityControl control;
    private MainPageContract.MainPageModel mainModel;
    /**
     * Guards the requestPages/requestPageList chain so check does not start it again while it
     * runs; every callback of the chain sets it back to true.
     */
    private boolean isFree = true;

    public SendToPresenter(ActivityControl control, IChoosePerson.IView view) {
        super(view, control);
        this.control = control;
        this.mainModel = new MainPresenterImpl(control.getActivity().getIntent());
        // Starts the page and session checks as soon as the presenter exists, which is when
        // SendToActivity builds its view.
        check();
    }


    @Override
    public ChooseBaseFragment getFragment(IChoosePerson.FragmentKeys key) {
        ChooseBaseFragment fragment = fragments.get(key);
        // Only a Main fragment that is not yet cached is built here, as SendToMainFragment, then
        // cached and added to the view's transaction; other keys, and a Main that is already
        // cached, go to the parent.
        if (fragment == null && key == IChoosePerson.FragmentKeys.Main) {
            fragment = new SendToMainFragment();
            fragments.put(key, fragment);
            view.addFragment2Transaction(fragment);
        }
        else
            fragment = super.getFragment(key);
        return fragment;
    }

    private void check(){
        if (isFree){
            isFree = false;
            // The page list is requested only after pages succeed. A pages failure logs out
            // whatever its code, while a page-list failure logs out only on 401.
            mainModel.requestPages(control.getContext(), new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    mainModel.requestPageList(control.getContext(), new ResponseCallback() {
                        @Override
                        public void onResponse(Object object) {
                            isFree = true;
                        }
                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                            isFree = true;
                            if (errorCode == 401) {
                                onLogout(errorMsg);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                    isFree = true;
                    onLogout(errorMsg);
                }
            });
        }

        // Not covered by isFree: the update request runs on every check call, and only a 401 logs
        // out.
        mainModel.requestPageUpdate(control.getActivity(), false, new ResponseCallback() {
            @Override
            public void onResponse(Object object) {

            }
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                if (errorCode == 401) {
                    onLogout(errorMsg);
                }
            }
        });
    }

    private void onLogout(String errMsg) {
        // Clearing the login flag before the dialog appears means later failures add no second
        // prompt; the dialog button triggers the app-wide reLogin.
        if (UserSession.getInstance().isLogin()) {
            UserSession.getInstance().setLogin(false);
            DialogUtil.showAlert(control.getContext(), control.getContext().getString(R.string.prompt), TextUtils.isEmpty(errMsg) ? control.getContext().getString(R.string.login_expire) : errMsg, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FrmApplication.getInstance().reLogin(control.getContext());
                }
            });
        }
    }

    /**
     * provider holds the chosen users and provider1 the chosen chat groups; either may be null.
     */
    public void sendFile(Collection<UserBean> provider,Collection<ChatGroupBean> provider1) {
        List<ChatGroupBean> groups = new ArrayList<>();
        List<ChatGroupBean> rooms = new ArrayList<>();
        if (provider1 != null) {
            for (ChatGroupBean bean : provider1) {
                // A bean with an empty roomid counts as a group; otherwise it counts as a
                // discussion room.
                if (TextUtils.isEmpty(bean.roomid))
                    groups.add(bean);
                else rooms.add(bean);
            }
        }
        // Only the first entry of each kind is used, and each non-empty kind opens its own
        // confirmation dialog.
        if(provider!=null&&provider.size()>0) sendToPerson(provider.iterator().next());
        //判断是否可以直接发送用户，群组和讨论组
        if(groups.size()>0) sendToGroup(groups.get(0));
        if(rooms.size()>0) sendToRoom(rooms.get(0));
    }

    public void sendToMyComputer(){
        String confirm = String.format(control.getContext().getString(R.string.sendto_confirm), control.getContext().getString(R.string.org_mypc));
        showDialog(confirm, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The session's own sequenceid is checked and then used as the target id, so the
                // file goes to the current user with usertype 7.
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    control.toast("数据异常");
                    return;
                }
                String sequenceid = UserSession.getInstance().getUserInfo().optString("sequenceid");
                String name = UserSession.getInstance().getUserInfo().optString("displayname");
                sendTo(sequenceid, name, "7");
            }
        });
    }

    private void sendToPerson(UserBean userBean){
        // sendto_confirm takes one argument, the target's display name; the explicit Object array
        // is just the varargs form.
        String confirm = String.format(control.getContext().getString(R.string.sendto_confirm), new Object[] { userBean.displayname });
        showDialog(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same session check guards every target kind, although only the my-computer
                // path sends the session's own id.
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    control.toast("数据异常");
                    return;
                }
                sendTo(userBean.sequenceid, userBean.displayname, "1");

            }
        });
    }

    private void sendToGroup(ChatGroupBean bean){
        String confirm = String.format(control.getContext().getString(R.string.sendto_confirm), new Object[] { bean.groupname });
        showDialog(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    control.toast("数据异常");
                    return;
                }

                sendTo(bean.groupid, bean.groupname, "2");
            }
        });
    }

    private void sendToRoom(ChatGroupBean bean){
        String confirm = String.format(control.getContext().getString(R.string.sendto_confirm), new Object[] { bean.roomname });
        showDialog(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    control.toast("数据异常");
                    return;
                }

                sendTo(bean.roomid, bean.roomname, "3");
            }
        });
    }

    /**
     * Builds the goChattingSendFile request for the plugin named by imPluginName, with sendFileUrl
     * put in as it stands.
     */
    private void sendTo(String sequenceId,String displayName,String userType){
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "goChattingSendFile");
        params.put("sequenceid", sequenceId);
        params.put("name", displayName);
        params.put("usertype", userType);//聊天方式,1：单聊，2：群聊，3：讨论组
        params.put("filepath", SendToUtil.getInstance().sendFileUrl);
        PluginBridge.getInstance().invoke(control.getContext(), SendToUtil.getInstance().imPluginName, "provider", "openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // Success closes the hosting activity; on failure the plugin's message is shown as
                // a toast.
                control.getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                control.toast(errorMsg);
            }
        });
    }

    private void showDialog(String message,DialogInterface.OnClickListener onClick){
        DialogUtil.showConfirmDialog(control.getContext(), message, "", true, control.getContext().getString(R.string.sendto_submit), control.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming always closes the picker, even when the send action then stops at the
                // session check.
                control.getActivity().finish();
                onClick.onClick(dialog,which);
            }
        }, null);
    }
}
