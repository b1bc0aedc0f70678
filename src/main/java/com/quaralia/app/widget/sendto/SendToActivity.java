/*
 * Contact picker that sends a shared file to one chat target. It reuses the choose-person activity
 * in single, message-only mode with groups enabled, and swaps in SendToPresenter. On selection it
 * either takes the my-computer path or hands the chosen users and chat groups to sendFile. The
 * file path and plugin name it depends on live in the SendToUtil singleton and are set before this
 * screen opens.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;

import java.util.LinkedHashSet;

public class SendToActivity extends ChoosePersonActivity
{
    private SendToPresenter sendToPresenter;

    public static final String SENDTO_SENDFILEURL = "sendto_sendfileurl";

    @Override
    public void initView() {
        // Without an available IM channel the picker is never built: presenter stays null and the
        // user is sent to the file manager, which also finishes this activity.
        if (!ImChannel.getInstance().isChannelAvailable()) {
            this.presenter = null;
            SendToUtil.getInstance().goFileManageActivity(this);
        }
        else {
            super.initView();
            sendToPresenter=new SendToPresenter(pageControl, this);
            //设置默认Presenter
            this.presenter=sendToPresenter;
            //获取导航栏
            pageControl.getNbBar().show();
            pageControl.getNbBar().getViewHolder().nbLeft.setText(getString(R.string.cancel));
            pageControl.getNbBar().getViewHolder().nbLeft.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initBuilder() {
        // Single selection with checkboxes hidden, so one tap completes the choice.
        this.builder=Builder.newInstance(this).setGroupEnable(true).setSingle(true).hideCheckBox(true).setMsgOnly(true).build();
    }

    @Override
    public void setTitle(String title)
    {
        // The passed title is ignored; the screen always shows the send-to title.
        pageControl.setTitle(getString(R.string.sendto_title));
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        //返回
        if (v==pageControl.getNbBar().getViewHolder().nbLeft){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors initView: the shared file path is cleared only when the channel check passes.
        if (ImChannel.getInstance().isChannelAvailable()){
            SendToUtil.getInstance().clear();
        }
        super.onDestroy();
    }

    @Override
    public void onChooseComplete() {
        LinkedHashSet<UserBean> users = getChoosedUser();
        if (users != null && users.size() > 0){
            UserBean user = users.iterator().next();
            // SendToMainFragment puts a marker bean with this guid into the selection when its
            // my-computer row is tapped.
            if(TextUtils.equals(user.userguid, SendToMainFragment.SEND_TO_COMPUTER)){
                sendToPresenter.sendToMyComputer();
                return;
            }
        }
        sendToPresenter.sendFile(users, getChoosedChatGroup());
    }

    @Override
    protected boolean enableSlidClose()
    {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_bottom);
    }

    /**
     * Records the current channel as the plugin name that sendTo invokes, then replaces the caller
     * with this screen.
     */
    public static void go(Activity context){
        SendToUtil.getInstance().setImPluginName();
        context.startActivity(new Intent(context, SendToActivity.class));
        context.finish();
        context.overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }

    /**
     * Keeps the calling activity open underneath.
     */
    public static  void goWithOpen(Activity context){
        context.startActivity(new Intent(context, SendToActivity.class));
        context.overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
    }
}
