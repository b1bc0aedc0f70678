/*
 * Keeps a call-info window in step with the phone state sent in start intents. Each start command
 * updates phoneState. The first start also launches a single-thread task that checks the state
 * every 500 ms and posts window work to the main-thread handler. While the state is nonzero it
 * shows the window with the first command's text; once the state is zero it removes the window and
 * stops the service. onDestroy stops the task and removes any window left showing.
 */
package com.quaralia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quaralia.app.widget.PhoneWindowManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 来电窗口
 */
public class PhoneService extends Service {
    /**
     * Created together with the service object on the main thread, so posted window changes run
     * there and not on the executor thread.
     */
    private Handler handler = new Handler();
    private int phoneState = 0;
    private ScheduledThreadPoolExecutor executor;

    public PhoneService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            phoneState = intent.getIntExtra("phoneState", 0);
        }
        String info = "";
        // Text is read only for state 1, so any other nonzero state shows the window with an empty
        // string.
        if (phoneState == 1 && intent != null) {
            info = intent.getStringExtra("info");
        }


        // Only the first start creates the poller. Later starts just change phoneState, which the
        // running task reads on its next tick.
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1);
            final String windowInfo = info;
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (phoneState != 0) {
                        if (!PhoneWindowManager.isWindowShowing()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PhoneWindowManager.createBigWindow(getApplicationContext(),windowInfo);
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PhoneWindowManager.removeBigWindow(getApplicationContext());
                                stopSelf();
                            }
                        });
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
        // The base class's default restart mode may later redeliver a null intent, which the check
        // at the top handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
            executor = null;
        }

        if (PhoneWindowManager.isWindowShowing()) {
            PhoneWindowManager.removeBigWindow(getApplicationContext());
        }
    }
}
