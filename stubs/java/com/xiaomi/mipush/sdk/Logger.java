// Stand-in for the Xiaomi push SDK's logger set-up (com.xiaomi.mipush.sdk.Logger): no push SDK runs
// here, so the sink is only kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface sink) {
        logger = sink;
    }
}
