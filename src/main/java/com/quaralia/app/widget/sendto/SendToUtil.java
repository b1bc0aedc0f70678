/*
 * Process-wide holder for the pending share. SendToCheckActivity stores the file path, the
 * presenter and the login redirect read it, and SendToActivity's onDestroy clears it. The holder
 * also keeps the IM plugin name used for sending and starts the file manager, building a back
 * stack when no task of the app is running.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.quaralia.app.util.ImChannel;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.IntentUtil;

import java.util.List;

public class SendToUtil {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static SendToUtil sendToUtil = null;
    public String sendFileUrl = "";
    public String imPluginName = "";//设置平台名称

    public static SendToUtil getInstance() {
        if(sendToUtil == null) {
            synchronized (SendToUtil.class) {
                if(sendToUtil == null) {
                    sendToUtil = new SendToUtil();
                }
            }
        }
        return sendToUtil;
    }

    public void setImPluginName() {
        imPluginName = ImChannel.getInstance().getChannel();
    }

    public void reLogin(Context context){
        // Every tracked activity is closed before the login screen starts, and the pending file
        // path goes along under SENDTO_SENDFILEURL.
        for (Activity activity : FrmApplication.getInstance().getActivityList()){
            activity.finish();
        }
        try {
            Intent intent = IntentUtil.getLoginIntent(context);
            intent.putExtra(SendToActivity.SENDTO_SENDFILEURL,sendFileUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity)context).finish();
    }

    public Boolean isSendTo(){

        // True while a file path is pending, from SendToCheckActivity storing it until clear.
        return !TextUtils.isEmpty(sendFileUrl);
    }

    public void clear(){
        sendFileUrl = "";
    }

    public void goFileManageActivity(Activity activity){
        Intent intent = new Intent(activity, FileManageActivity.class);
        startActivity(activity,intent);
        activity.finish();
    }
    private void startActivity(Context context, Intent intent){
        // With no task of this app running, TaskStackBuilder adds the target's manifest parents so
        // Back leads into the app; otherwise the intent gets FLAG_ACTIVITY_NEW_TASK and starts
        // alone.
        if (!isAppRunning(context)) {
            TaskStackBuilder.create(context).addParentStack(intent.getComponent())
                    .addNextIntent(intent).startActivities();
        }
        else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    private boolean isAppRunning(Context context){
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks and reports true if any has a base activity from this
        // package.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        if (list.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
