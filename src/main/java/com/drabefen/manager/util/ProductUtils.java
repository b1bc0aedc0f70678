package com.drabefen.manager.util;

import android.content.Context;

import com.drabefen.manager.application.BaseApplication;
import com.drabefen.nativeapi.interfaces.ConfConfig;

/**
 * The product id the core is configured with and the app's name.
 */
public class ProductUtils {

    public static String getProductId() {
        return ConfConfig.getInstance().readClientConfig().productID;
    }

    public static String getProductName() {
        Context context = BaseApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
