/*
 * Starts a phone call straight away through the dialer intent, from any kind of Context.
 */
package com.quaralia.ui.component.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话工具。
 */
public class PhoneUtil {

    /** 直接拨打电话（调用方已取得拨号权限） */
    public static void call(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // An intent started outside an activity must open a new task, otherwise startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
