/*
 * Static helpers for the login and main screens. They cover logo frame ids, fade and blink
 * animations, an edit-text icon, system bar and real screen heights, sharing with a generated icon
 * image, update checks, opening pages through the plugin bridge, the scanner, the version name and
 * the soft keyboard. Most methods stand alone. showShareDialog relies on getSharePicturePath,
 * which names its file with getAppVersionName. openPendingPage reads LoginPage.isAppLaunched and
 * the cached page URL.
 */
package com.quaralia.app.oa.todo;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.quaralia.app.R;
import com.quaralia.app.util.UpdateChecker;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * ui辅助类
 */

public class UiUtils
{
    /**
     * Returns a new array of 25 frame ids in playback order. The last, logo_25, is also the static
     * logo that LoginPage shows when the animation is skipped.
     */
    public static int[] getLogoIds(){
        return new int[]{
                R.drawable.logo_1, R.drawable.logo_2, R.drawable.logo_3, R.drawable.logo_4, R.drawable.logo_5,
                R.drawable.logo_6, R.drawable.logo_7, R.drawable.logo_8, R.drawable.logo_9, R.drawable.logo_10,
                R.drawable.logo_11, R.drawable.logo_12, R.drawable.logo_13, R.drawable.logo_14, R.drawable.logo_15,
                R.drawable.logo_16, R.drawable.logo_17, R.drawable.logo_18, R.drawable.logo_19, R.drawable.logo_20,
                R.drawable.logo_21, R.drawable.logo_22, R.drawable.logo_23, R.drawable.logo_24, R.drawable.logo_25
        };
    }

    /**
     * Animates alpha from 0 to 1 when fading in and from 1 to 0 otherwise. Visibility is not
     * changed, so callers make the view VISIBLE first, as LoginPage does.
     */
    public static void fadeView(View view, boolean in, long duration, AnimatorListenerAdapter listenerAdapter){
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{(in ? 0: 1), (in ? 1: 0)});
        fadeAnimator.setDuration(duration);
        if (listenerAdapter != null){
            fadeAnimator.addListener(listenerAdapter);
        }
        fadeAnimator.start();
    }


    /**
     * Animates the visibility property over one second with an IntEvaluator. It starts at 0
     * (VISIBLE) and ends at GONE, so the view is gone afterwards.
     */
    public static void blinkView(View view){
        ValueAnimator blinkAnimator = android.animation.ObjectAnimator.ofInt(view, "visibility", new int[]{0, View.GONE});
        blinkAnimator.setDuration(1000);
        blinkAnimator.setEvaluator(new IntEvaluator());
        blinkAnimator.start();
    }

    /**
     * 给input添加图标
     */
    public static void setEditTextIcon(Context context, EditText editText, int resId){
        // Bounds are fixed at 80×80 pixels regardless of screen density. setCompoundDrawables
        // draws nothing without bounds, unlike the WithIntrinsicBounds variant.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, 80, 80);
        editText.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * On API 17 and above, the system navigation_bar_height dimension is returned only when the
     * real display height differs from the usable height. Below 17, it is returned only when the
     * device has neither a permanent menu key nor a back key. Otherwise the result is 0.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getNavigationBarHeight(Activity activity){
        if (Build.VERSION.SDK_INT >= 17){
            //新版本
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            Point realPoint = new Point();
            display.getSize(point);
            display.getRealSize(realPoint);
            // Example: a real height of 2160 with a usable height of 2016 differs, so the bar's
            // dimension is returned. Equal heights give 0.
            if (realPoint.y != point.y){
                Resources resources = activity.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                return resources.getDimensionPixelSize(resourceId);
            } else {
                return 0;
            }

        } else {
            //老版本根据实体按键判断
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!hasMenuKey && !hasBackKey){
                Resources resources = activity.getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                return resources.getDimensionPixelSize(resourceId);
            } else {
                return 0;
            }
        }
    }

    public static int getStatusBarHeight(Context context){
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is not found, so the method then
        // returns 0.
        if (resourceId > 0){
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @TargetApi(17)
    public static int getRealScreenHeight(WindowManager windowManager){
        int realHeight = 0;
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        //使用反射出Display的getRealMetrics方法获得屏幕尺寸，这个方法在API17的时候才纳入SDK。
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realDisplayMetrics);
            realHeight = realDisplayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * Writes the launcher icon once per version as "<versionName>_share.jpg" in the storage
     * folder, for example "1.2.0_share.jpg". An existing file is reused. Returns null when the
     * icon cannot be decoded or the file cannot be written.
     */
    private static String getSharePicturePath(Context context){
        File file = new File(PathUtil.getStoragePath());
        if (!file.exists()){
            // A failed mkdirs only shows a toast. Opening the output stream below then throws an
            // IOException, and null is returned.
            if (!file.mkdirs()){
                ToastUtils2.show(context, context.getString(R.string.file_create_fail));
            }
        }
        String fileName = getAppVersionName(context) + "_share.jpg";
        File sharePictureFile = new File(file, fileName);
        if (sharePictureFile.exists()){
            return PathUtil.getStoragePath() + fileName;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap newBitmap = null;
        if (bitmap != null){
            try {
                newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); //创建一个相同大小的新图片
                Canvas cv = new Canvas(newBitmap);
                cv.drawColor(Color.WHITE); //设置背景为白色，即抠掉了透明部分
                cv.drawBitmap(bitmap, 0, 0, null); //在 0，0位置开始画入原bitmap
                OutputStream outputStream = new FileOutputStream(sharePictureFile);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partly written file so the exists() check above does not reuse it on
                // the next call.
                sharePictureFile.delete();
                return null;
            }
            return sharePictureFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * setPlatform is called only for a non-null platform. The title always links to contentUrl.
     * The image path can be null when the icon cannot be written.
     */
    public static void showShareDialog(Context context, String platfrom, String title, String content, String contentUrl, PlatformActionListener platformActionListener){
        OnekeyShare onekeyShare = new OnekeyShare();
        if (platfrom != null){
            onekeyShare.setPlatform(platfrom);
        }
        // 在自动授权时可以禁用SSO方式
        onekeyShare.disableSSOWhenAuthorize();
        onekeyShare.setTitle(title);
        onekeyShare.setTitleUrl(contentUrl);
        onekeyShare.setImagePath(UiUtils.getSharePicturePath(context));//确保SDcard下面存在此张图片
        if (!SinaWeibo.NAME.equals(platfrom)){
            onekeyShare.setUrl(contentUrl);
            onekeyShare.setText(content);
        } else {
            // 分享到新浪微博时，链接拼接在文字后面
            onekeyShare.setText(content + contentUrl);
        }
        onekeyShare.setCallback(platformActionListener);
        onekeyShare.show(context);
    }

    /**
     * Runs an UpdateChecker check with the progress display on and the no-update notice off.
     */
    public static void configurePage(ActivityControl activityControl){
        UpdateChecker updateChecker = new UpdateChecker(activityControl);
        updateChecker.setShowProgress(true);
        updateChecker.setShowNoUpdate(false);
        updateChecker.checkUpdate();
    }

    public static void openPendingPage(final ActivityControl activityControl){
        // Acts only after goToMain has set isAppLaunched. The URL is cleared before opening, so a
        // saved page is opened at most once even when opening fails.
        if (LoginPage.isAppLaunched && !TextUtils.isEmpty(CacheStore.getValue(AppConstants.KEY_PAGE_URL))){
            // 取出保存的页面地址后清空，再打开
            String url = CacheStore.getValue(AppConstants.KEY_PAGE_URL);
            CacheStore.put(AppConstants.KEY_PAGE_URL, "");
            openNewPage(activityControl, url, false);
        }
    }

    /**
     * An empty URL does nothing. Otherwise it sends pageurl, plus pagestyle "2" when isInApp is
     * true, to the bridge's ejs.provider.openNewPage. A success is ignored and a failure toasts
     * the returned message.
     */
    public static void openNewPage(final ActivityControl activityControl, String url, boolean isInApp){
        if (TextUtils.isEmpty(url)){
            return;
        }
        Map<String, String> paramMap = new HashMap<>(2);
        paramMap.put("pageurl", url);
        if (isInApp){
            paramMap.put("pagestyle", "2");
        }
        PluginBridge.getInstance().invoke(activityControl.getContext(), "ejs.provider.openNewPage", paramMap, new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject jobject)
            {

            }

            @Override
            public void onFailure(int code, @Nullable String display_msg, @Nullable JsonObject jobject)
            {
                activityControl.toast(display_msg);
            }
        });
    }

    public static void openScanner(final ActivityControl activityControl){
        // Starts the scanner from the fragment when one exists, otherwise from the activity. If
        // both are null, nothing happens.
        if (activityControl.getFragment() != null){
            ScanCaptureActivity.go(activityControl.getFragment());
        } else if (activityControl.getActivity() != null){
            ScanCaptureActivity.go(activityControl.getActivity());
        }
    }

    /**
     * Returns an empty string when the package lookup fails. The result becomes the prefix of the
     * share image's file name.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * Makes the field focusable in both modes, focuses it, and sets the window's soft input mode
     * to always visible instead of calling InputMethodManager directly.
     */
    public static void showSoftInput(Activity activity, EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
