/*
 * Runs the main screen's startup and refresh cycle and reacts to messaging-permission pushes.
 * start() either rechecks the password prompt or shows the privacy dialog and starts an update
 * check. onPageChange() starts a chain of model requests: pages, then the page list, then user
 * config, then a page update. Each step runs only while control is still set. The flag canRequest
 * stops overlapping chains; it is cleared when a chain starts and set again on failure or by the
 * delayed handler messages 0 and 1. release() drops the handler, checker, view and control, so
 * late callbacks find null and stop.
 */
package com.quaralia.app.presenter2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.presenter.MainPresenterImpl;
import com.quaralia.app.presenter.PlatformConfigImpl;
import com.quaralia.app.receiver.event.PeripheralReceiver;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.util.UpdateChecker;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.ReceiverEvent;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The model is built from the launching activity's intent, so the constructor needs a control
 * whose activity is already available.
 */
public class MainPresenter implements MainPageContract.MainPagePresenter {
    private MainPageContract.MainPageView view;
    private ActivityControl control;
    private MainPageContract.MainPageModel model;

    public MainPresenter(ActivityControl control, MainPageContract.MainPageView view) {
        this.control = control;
        this.view = view;
        model = new MainPresenterImpl(control.getActivity().getIntent());
    }

    @Override
    public void start() {
        // The session is marked main-active before any branch, so it is set whether or not pages
        // are already loaded.
        UserSession.getInstance().setMainActive(true);
        // A loaded model only needs the password-prompt check. A fresh start shows the privacy
        // dialog and begins the update check through loadPages().
        if (model.isLoaded()) {
            refreshPages();
        } else {
            LoginPresenterImpl.showPrivacyDialog(control);
            loadPages();
        }
        // Pending peripheral work is checked on every start, with null passed as the argument.
        PeripheralReceiver.INSTANCE.checkPending(null);

        // The view receives both the page list and the model's page count; view is null after
        // release().
        if (view != null) {
            view.showPages(model.getPages(), model.getPageCount());
        }
    }

    @Override
    public void release() {
        // removeCallbacksAndMessages(null) drops every pending delayed message. Nulling the
        // handler then makes the `handler != null` guards in later callbacks skip rescheduling.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (updateChecker != null) {
            updateChecker.release();
            updateChecker = null;
        }
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public MainPageBean getPage(int position) {
        // Returns null for a missing list or any index outside 0..size-1. For a 3-page list,
        // positions -1 and 3 both give null.
        if (model.getPages() == null || position < 0 || position >= model.getPages().size()) {
            return null;
        }
        return model.getPages().get(position);
    }

    /**
     * Kept as a field so release() can release the checker that loadPages() created.
     */
    private UpdateChecker updateChecker;

    @Override
    public void loadPages() {
        // The checker shows progress but stays silent when no update is found.
        updateChecker = new UpdateChecker(control);
        updateChecker.setShowProgress(true);
        updateChecker.setShowNoUpdate(false);
        updateChecker.checkUpdate();
    }

    @Override
    public void refreshPages() {
        // pwdChecking is set on the first call and is never cleared in this class, so every later
        // call returns at once.
        if (pwdChecking) {
            return;
        }
        pwdChecking = true;

        String onlyRemind = UserSession.getInstance().getUserInfo().optString("forcemodifypwd");
        String modifymode = UserSession.getInstance().getUserInfo().optString("pwdmodifymode");
        // A missing or non-numeric pwdmodifymode parses to 0, which skips the mode branch.
        int pwdModifyMode = NumberUtil.parseInt(modifymode, 0);

        // Modes 1 and 2 use the initial-password text, and modes 3 and 4 the regular-change text.
        // Modes 1 and 3 force the change. For example, mode 3 gives the regular text with
        // forceChange true, and mode 2 gives the initial text with forceChange false.
        if (pwdModifyMode >= 1 && pwdModifyMode <= 4) {
            int strId;
            if (pwdModifyMode == 1 || pwdModifyMode == 2) {
                strId = R.string.user_modify_init_pwd;
            } else {
                strId = R.string.user_modify_regular_pwd;
            }
            String tip = AppContext.getInstance().getString(strId);
            boolean forceChange = (pwdModifyMode == 1 || pwdModifyMode == 3);
            if (view != null) {
                view.showTab(tip, forceChange);
            }
        } else if (("1".equals(onlyRemind) || "true".equalsIgnoreCase(onlyRemind)) && model.isLoaded() && view != null) {
            view.showTab(AppContext.getInstance().getString(R.string.user_modify_init_pwd), false);
        }
    }

    /**
     * canRequest guards onPageChange against overlapping request chains. firstShow lets the
     * handler post the fragment event once.
     */
    private boolean canRequest = true;
    private boolean firstShow = true;
    private boolean pwdChecking = false;

    @Override
    public void onPagesLoaded(List<MainPageBean> data, int selectIndex) {
        // Stores the loaded pages and the selected index in the model, which start() and the
        // handler later read.
        model.savePages(data, selectIndex);
    }

    @Override
    public void onPageChange() {
        // When both canRequest and control pass, canRequest is cleared before branching. Every
        // path below must set it true again, either through a failure callback or through handler
        // messages 0 and 1.
        if (canRequest) {
            if (this.control != null) {
                canRequest = false;
                // A loaded but empty model skips the network. Message 1 after 500 ms posts event
                // 4102 and sets canRequest true.
                if (model.isLoaded() && model.isEmpty() && handler != null) {
                    handler.sendEmptyMessageDelayed(1, 500);
                } else {
                    model.requestPages(control.getContext(), new ResponseCallback() {
                        @Override
                        public void onResponse(final Object response) {
                            if (control != null) {
                                reloadMainData();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                            // A failed page request frees canRequest at once and may show the
                            // login-expired dialog.
                            canRequest = true;
                            showLoginExpire(errorMsg);
                        }
                    });
                }
            }

        }
        // The account refresh runs on every call, independent of canRequest, whenever a
        // last-config time is cached.
        if (!TextUtils.isEmpty(CacheStore.getValue(AppConstants.LAST_APP_CONFIG_KEY))) {
            int last = Integer.parseInt(CacheStore.getValue(AppConstants.LAST_APP_CONFIG_KEY));
            // Current epoch seconds are zero-padded to ten digits and parsed back, giving the same
            // second count. For example, last = 1000 and now = 1000 + ACCOUNT_REFRESH_INTERVAL
            // triggers a reload; one second less does not.
            int now = Integer.parseInt(String.format("%010d", System.currentTimeMillis() / 1000));
            if (now - last >= AppConstants.ACCOUNT_REFRESH_INTERVAL && control != null) {
                new PlatformConfigImpl(control).loadAccount(control.getContext(), new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        // Only a successful reload posts EVENT_ACCOUNT_REFRESHED; failures are
                        // ignored.
                        EventBus.getDefault().post(new ReceiverEvent(AppConstants.EVENT_ACCOUNT_REFRESHED));
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message, @Nullable JsonObject responseJsonObject) {
                    }
                });
            }
        }
    }

    @Override
    public void registerReceiver(ReceiverEvent event) {
        //如果当前是登录状态 才需要进行消息处理
        if (UserSession.getInstance().isLogin()) {

            // Only events 24577 and 24578 are examined, and only when their extras hold a
            // non-empty "content" string that parses as a JSON object.
            if (24577 == event.code || 24578 == event.code) {
                if (event.extras.containsKey("content") && !TextUtils.isEmpty(event.extras.get("content").toString())) {
                    String content = event.extras.get("content").toString();

                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(content).getAsJsonObject();
                    if (jsonObject != null && jsonObject.has("msgauth")) {
                        String auth = jsonObject.get("msgauth").getAsString();
                        // A change is acted on only when msgauth differs from the session state.
                        // "0" counts while a sequenceid is present, and "1" while none is. For
                        // example, msgauth "1" with an empty sequenceid shows the grant notice,
                        // while the same push with a sequenceid set is ignored.
                        if (TextUtils.equals("0", auth) && !TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid")) ||
                                TextUtils.equals("1", auth) && TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                            JsonObject finalJsonObject = jsonObject;
                            String tip = "";
                            FinishOthersListener listener = null;
                            // Revocation reinitialises the pages and attaches FinishOthersListener
                            // to the dialog. A grant shows the dialog with no listener.
                            if (TextUtils.equals("0", finalJsonObject.get("msgauth").getAsString())) {
                                model.initPages(control.getContext());
                                tip = "您已被取消即时通讯权限";
                                listener = new FinishOthersListener();
                            } else {
                                tip = "您已被授予即时通讯权限";
                            }
                            // The alert is shown on whatever activity is current, not on the
                            // presenter's own activity.
                            Activity activity = AppContext.getInstance().getCurrentActivity();
                            DialogUtil.showAlert(activity
                                    , activity.getString(R.string.prompt)
                                    , tip
                                    , false
                                    , listener);
                            // authChanged is set before fetchUserInfo(), so the following
                            // notifyAuthChange() passes true to requestPageUpdate.
                            authChanged = true;
                            //重新获取用户信息
                            fetchUserInfo();
                        }
                    }
                }
            }
        }

    }

    /**
     * Second step of the chain: a successful page-list request moves on to fetchUserInfo() if
     * control is still set.
     */
    private void reloadMainData() {
        model.requestPageList(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                if (control != null) {
                    fetchUserInfo();
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                // Failure frees canRequest. A 401 shows the login-expired dialog; any other status
                // instead schedules handler message 0 after 500 ms.
                canRequest = true;
                //如果是401 则需要弹出登录过期的提示
                if (statusCode == 401 && control != null) {
                    showLoginExpire(errorMsg);
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0, 500);
                    }
                }
            }
        });
    }

    private void showLoginExpire(String errorMsg) {
        // The tip flag is cleared before the dialog shows, so a burst of failures produces at most
        // one dialog. It stays that way until the flag is set true again elsewhere.
        if (UserSession.getInstance().canShowExpireTip() && control != null) {
            UserSession.getInstance().setCanShowExpireTip(false);
            // An empty server message falls back to the login_expire string. Pressing the button
            // starts a re-login.
            DialogUtil.showAlert(control.getContext(),
                    control.getContext().getString(R.string.prompt),
                    TextUtils.isEmpty(errorMsg) ? control.getContext().getString(R.string.login_expire) : errorMsg,
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FrmApplication.getInstance().reLogin(control.getContext());
                        }
                    }
            );
        }
    }

    /**
     * Third step: both success and failure call notifyAuthChange() and schedule handler message 0.
     * The chain therefore always ends by posting 4098 and setting canRequest true, unless
     * release() has already nulled the handler.
     */
    public void fetchUserInfo() {
        model.requestPageConfig(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(final Object response) {
                handleUserInfo((JsonObject) response);
            }

            /**
             * 收到异步返回json对象
             *
             * @param response json对象
             */
            public void handleUserInfo(JsonObject response) {
                // The response is taken as a JSON object and stored as the session's user info.
                // The IM channel and password prompt are then recomputed from it.
                UserSession.getInstance().setUserInfo(response.toString());
                ImChannel.getInstance().resolveChannel();
                refreshPages();
                notifyAuthChange();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }

            @Override
            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                notifyAuthChange();
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }


        });
    }

    /**
     * Sends the current authChanged value with the update request, then resets it right after
     * issuing the request, without waiting for the reply. 3002 or 3003 is posted later depending
     * on the result, while 24577 is posted straight away.
     */
    private void notifyAuthChange() {
        if (control != null) {
            model.requestPageUpdate(control.getActivity(), authChanged, new ResponseCallback() {
                @Override
                public void onResponse(final Object response) {
                    EventBus.getDefault().post(new ReceiverEvent(3002));
                }

                @Override
                public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject responseJsonObject) {
                    EventBus.getDefault().post(new ReceiverEvent(3003));
                }
            });
            authChanged = false;
            EventBus.getDefault().post(new ReceiverEvent(24577));
        }
    }

    /**
     * Set only by registerReceiver and consumed by the next notifyAuthChange().
     */
    private Boolean authChanged = false;
    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that created the
     * presenter. Only what values 0 and 1 are handled: 0 posts 4098, 1 posts 4102, and both set
     * canRequest true.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 || msg.what == 1) {
                if (msg.what == 0) {
                    EventBus.getDefault().post(new ReceiverEvent(4098));
                } else {
                    EventBus.getDefault().post(new ReceiverEvent(4102));
                }
                canRequest = true;
                // On the first handled message only, posts event 4097. Its extras carry the
                // fragment of the page found at index getPageCount() in the model's list.
                if (firstShow) {
                    firstShow = false;
                    MainPageBean info = model.getPages().get(model.getPageCount());
                    ReceiverEvent event = new ReceiverEvent(4097);
                    Map<String, Object> params = new HashMap<>();
                    params.put("fragment", info.fragment);
                    event.extras = params;
                    EventBus.getDefault().post(event);
                }
            }
        }
    };

    /**
     * 即时通讯权限被取消后，关闭当前页面以外的相关页面
     */
    class FinishOthersListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Activity activity = AppContext.getInstance().getCurrentActivity();
            Boolean chooseMsgOnly = false;
            // When the current screen is in the chooseperson package, the activity list is scanned
            // from the top down to index 1 for the nearest ChoosePersonActivity. Its msg-only
            // setting decides whether it counts as a messaging screen.
            if (activity.getLocalClassName().contains("com.quaralia.app.widget.chooseperson")) {
                for (int i = AppContext.getInstance().getActivityList().size() - 1; i > 0; i--) {
                    Activity preActivity = AppContext.getInstance().getActivityList().get(i);
                    if (preActivity instanceof ChoosePersonActivity) {
                        chooseMsgOnly = ((ChoosePersonActivity) preActivity).getBuilder().isMsgOnly();
                        break;
                    }
                }
            }
            // The current activity counts as messaging when its class name contains one of the two
            // listed package prefixes, or when the chooser is msg-only.
            if (activity.getLocalClassName().contains("com.kook") || activity.getLocalClassName().contains("com.quaralia.ccim.ui") || chooseMsgOnly) {
                for (Activity stackItem : AppContext.getInstance().getActivityList()) {
                    // Each activity whose local class name differs from the presenter's own
                    // activity, and which is not already finishing, is finished.
                    if (!TextUtils.equals(stackItem.getLocalClassName(), control.getActivity().getLocalClassName()) && stackItem != null && !stackItem.isFinishing()) {
                        stackItem.finish();
                    }
                }
            }
        }
    }
}
