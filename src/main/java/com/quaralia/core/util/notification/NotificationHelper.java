/*
 * Collects a title, text and small icon through setters; show then builds and posts a notification
 * that cancels itself when tapped. On API 26+ show first creates a channel whose id is the package
 * name and whose name is the app label; creating an existing channel again does not reset its
 * importance.
 */
package com.quaralia.core.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quaralia.core.util.common.AppUtil;

/**
 * Builds one notification on the app's channel. The icon defaults to the app icon.
 */
public class NotificationHelper {

    private final Context context;
    private String title;
    private String content;
    private int icon;

    public NotificationHelper(Context context) {
        this.context = context;
        this.icon = AppUtil.getAppIcon(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Posts the notification under tag and id, replacing an earlier one with the same pair.
     */
    public void show(int id, String tag) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getPackageName();
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channelId, AppUtil.getAppName(context),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Title and content stay null if their setters were not called. Below API 26 the channel
        // id is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        manager.notify(tag, id, builder.build());
    }
}
