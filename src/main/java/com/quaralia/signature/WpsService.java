package com.quaralia.signature;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Brings the signing screen (type 1) or the to-do page (type 0) back to the front once the
 * external editor reports that it saved or closed (state 1); from Android 10 on, a task in the
 * background may not move itself to the front. The page's own extras come along, so a page the
 * system has destroyed opens again with its item.
 */
public class WpsService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("state", 0) == 1) {
            Class<?> page = intent.getIntExtra("type", 0) == 1 ? TabSignActivity.class : TodoDetailActivity.class;
            Intent front = new Intent(this, page);
            front.putExtras(intent);
            front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(front);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
