/*
 * Captures either the web view (one screen or a long page) or the whole window into a bitmap, then
 * writes it as a JPEG into the camera folder or an app-named fallback folder. It registers the
 * file with the media store and reports the outcome to a JSON callback, then optionally opens the
 * share dialog. Callers take the shared singleton and call initFromH5, which sets the activity,
 * window, web view, capture mode and callback. After that they call a capture method, which stores
 * the bitmap in mBitmap and hands off to saveToSystemAlbum. All state lives in the singleton's
 * fields, so each init call replaces what the previous one set.
 */
package com.quaralia.app.widget.screenshot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.app.oa.todo.AppConstants;
import com.quaralia.app.widget.screenshot.wvscreen.Screenshot;
import com.quaralia.app.widget.screenshot.wvscreen.callback.ScreenshotListener;
import com.quaralia.app.widget.screenshot.wvscreen.callback.SimpleScreenshotListener;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenShotApi
{
    /**
     * Absolute path of the JPEG from the last save, passed to ShareApi as the image to share;
     * empty before any save.
     */
    private String sharePath = "";
    /**
     * When true, the share dialog opens after the result callback, but only if the save also
     * succeeded.
     */
    private boolean isShare = false;
    private Context mContext;
    /**
     * Reset to false by both init methods; set to true only after the JPEG has been written and
     * its stream closed.
     */
    private boolean saveResult = false;
    private ResponseCallback<JsonObject> callBack;
    private static ScreenShotApi instance;
    /**
     * Current web view capture job; the success listeners destroy it once they have taken the
     * bitmap.
     */
    private Screenshot screenshot = null;
    private ProgressDialog progressDialog = null;
    private Window mWindow;
    private EJSWebView ejsWebView;
    private Activity tAct;
    /**
     * Compared with AppConstants.FLAG_OFF: equal means a single-screen capture, any other value
     * means a long capture.
     */
    private String isLong;
    private static final String TAG = "ScreenShotApi";
    /**
     * Last captured bitmap; saveToSystemAlbum writes nothing, calls back nothing and shares
     * nothing while it is null.
     */
    private Bitmap mBitmap;

    public ScreenShotApi()
    {
    };

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * passed the first test from each creating an instance.
     */
    public static ScreenShotApi getInstance()
    {
        if (instance == null)
        {
            synchronized (ScreenShotApi.class)
            {
                if (instance == null)
                {
                    instance = new ScreenShotApi();
                }
            }
        }
        return instance;
    }

    /**
     * 从h5调用初始化参数
     *
     * @param isShare
     * @param mContext
     * @return
     */
    public ScreenShotApi initFromH5(boolean isShare, String isLong, Context mContext,
                                    ResponseCallback<JsonObject> callBack)
    {
        saveResult = false;
        this.isShare = isShare;
        this.mContext = mContext;
        this.isLong = isLong;
        // The activity comes from the application's top-activity tracker, not from the mContext
        // argument. findViewById returns null when that window has no view with id R.id.wv.
        this.tAct = AppContext.getInstance().getTopActivity();
        this.mWindow = tAct.getWindow();
        ejsWebView = mWindow.getDecorView().findViewById(R.id.wv);
        this.callBack = callBack;
        return this;
    }

    /**
     * 从androidApi调用初始化参数
     *
     * @param isShare  判断是否继续分享
     * @param mContext
     * @return
     */
    public ScreenShotApi initFromAndroid(boolean isShare, Context mContext)
    {
        // Only the share flag and context change here; tAct, mWindow, ejsWebView, isLong and
        // callBack keep whatever the last initFromH5 call set.
        saveResult = false;
        this.isShare = isShare;
        this.mContext = mContext;
        return this;
    }

    public String getSharePath()
    {
        return sharePath;
    }

    public Bitmap getmBitmap()
    {
        return mBitmap;
    }

    public boolean getSaveResult()
    {
        return saveResult;
    }

    /**
     * Serialized by Gson into a JSON object with "code" and "msg"; code "1" means saved and "0"
     * means not saved.
     */
    class ResultBean
    {
        public String code = "";
        public String msg = "";
    }

    /**
     * 在页面上临时覆盖一层白色视图，300毫秒后移除
     */
    private void captureOnePic()
    {
        // The layer is added over the activity's content and removed by a task posted to its
        // parent, so the screen shows white for 300 ms.
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundColor(Color.WHITE);

        tAct.addContentView(relativeLayout, layoutParams);
        // getParent is only non-null after addContentView has attached the layer, so this must
        // follow it.
        final ViewGroup parent = (ViewGroup) relativeLayout.getParent();
        parent.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                parent.removeView(relativeLayout);
            }
        }, 300);
    }


    public void saveToSystemAlbum()
    {
        // equals is called on the constant, so a null isLong just skips the white overlay.
        if (AppConstants.FLAG_OFF.equals(isLong))
        {
            captureOnePic();
        }

        // First choice is the external storage root plus DCIM/Camera/; if it is missing and cannot
        // be created, a folder named after the app with a screenshot subfolder is tried.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = new File(dirPath);
        if (!file.exists())
        {
            if (!file.mkdirs())
            {
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + AppUtil.getAppName(AppContext.getInstance()) + "/screenshot/";
                file = new File(dirPath);
                if (!file.exists())
                {
                    // If both folders fail, only a toast is shown. The write below then throws
                    // FileNotFoundException, which the IOException catch turns into another toast,
                    // and saveResult stays false.
                    if (!file.mkdirs())
                    {
                        ToastUtils2.show(mContext, mContext.getString(R.string.file_create_fail));
                    }
                }

            }
        }

        // Fixed file name, so each save overwrites the previous one in the same folder.
        File fileJPG = new File(file, "epointoa.jpg");
        Bitmap resultBitmap;
        if (mBitmap != null)
        {
            try
            {
                // 创建Bitmap 传入宽 高
                resultBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                // 创建Bitmap画布
                Canvas canvas = new Canvas(resultBitmap);
                // JPEG has no alpha, so painting white first makes transparent pixels come out
                // white instead of black.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(mBitmap, 0, 0, null);

                //create a file to write bitmap data
                OutputStream outputStream = new FileOutputStream(fileJPG);
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                //write the bytes in file
                outputStream.close();
                // Reached only if compress and close both finished without an exception.
                saveResult = true;
                try
                {
                    try
                    {
                        // insertImage adds a copy to the media store; a missing file is only
                        // logged and the scan broadcast still goes out.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), fileJPG.getAbsolutePath(),
                                "epointoa.jpg", null);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    // 最后通知图库更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(fileJPG);
                    mediaScanIntent.setData(contentUri);
                    mContext.sendBroadcast(mediaScanIntent);
                }
                catch (Exception e)
                {
                    ToastUtils2.show(mContext, mContext.getString(R.string.file_create_fail));
                }
            }
            catch (IOException e)
            {
                ToastUtils2.show(mContext, mContext.getString(R.string.file_create_fail));
            }
            // Set even when the write failed, so sharePath may name a file that was not written
            // this time.
            sharePath = fileJPG.getAbsolutePath();

            // 延迟300毫秒后返回结果并按需分享
            mWindow.getDecorView().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // 返回截屏成功与否的结果
                    if (callBack != null)
                    {
                        ResultBean resultBean = new ResultBean();
                        if (saveResult)
                        {
                            resultBean.code = "1";
                            resultBean.msg = "保存成功!";
                        }
                        else
                        {
                            resultBean.code = "0";
                            resultBean.msg = "保存失败!";
                        }
                        JsonObject result = (JsonObject) new Gson().toJsonTree(resultBean, ResultBean.class);
                        callBack.onResponse(result);
                    }

                    // Sharing needs both the request and a successful write, e.g. isShare true
                    // with saveResult false opens no dialog.
                    if (isShare && saveResult)
                    {
                        // ShareApi gets only the image path, with empty title, text and link, and
                        // isScreenShot true.
                        ShareApi.getInstance()
                                .initData("", "", "", sharePath, true, mContext)
                                .shareApp();
                    }
                }
            }, 300);
        }
    }

    // A capture that fails answers as a failed save.
    private void answerSaveFailed()
    {
        // Gives the same code "0" payload as the failure branch of saveToSystemAlbum, but at once,
        // with no delay and no share.
        if (callBack != null)
        {
            ResultBean resultBean = new ResultBean();
            resultBean.code = "0";
            resultBean.msg = "保存失败!";
            callBack.onResponse((JsonObject) new Gson().toJsonTree(resultBean, ResultBean.class));
        }
    }

    //截取网页，isLong决定截一屏还是截长图
    public void captureScreenWebView()
    {

        // Unlike saveToSystemAlbum, this calls equals on isLong, so isLong must have been set by
        // initFromH5.
        if (isLong.equals(AppConstants.FLAG_OFF))
        {
            //截一屏
            screenshot = (new Screenshot.Builder(mContext))
                    .setTarget(ejsWebView)
                    .setScreenshotListener(new SimpleScreenshotListener()
                    {
                        @Override
                        public void onSuccess(Bitmap screenshot, boolean saveSuccess)
                        {
                            mBitmap = screenshot;
                            saveToSystemAlbum();
                            // Single-screen mode shows no progress dialog; the job is destroyed
                            // after the save has been started.
                            ScreenShotApi.this.screenshot.destroy();
                        }

                        @Override
                        public void onFail(int code, String message)
                        {
                            answerSaveFailed();
                        }
                    }).build();
        }
        else
        {
            // Long mode passes true to setScreenshotType and a cache-directory file path to the
            // builder, and dismisses the progress dialog in both outcomes.
            screenshot = (new Screenshot.Builder(mContext))
                    .setTarget(ejsWebView)
                    .setScreenshotType(true)
                    .setFilePath(new File(mContext.getCacheDir(), "screenCache.jpg").getAbsolutePath())
                    .setScreenshotListener(new ScreenshotListener()
                    {
                        @Override
                        public void onSuccess(Bitmap screenshot, boolean saveSuccess)
                        {
                            mBitmap = screenshot;
                            ScreenShotApi.this.screenshot.destroy();
                            progressDialog.dismiss();
                            saveToSystemAlbum();
                        }

                        @Override
                        public void onPreStart()
                        {
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage)
                        {
                            progressDialog.dismiss();
                            answerSaveFailed();
                        }
                    })
                    .build();
            // The dialog is built after the screenshot and shown before start(), so it is visible
            // for the whole long capture. It is dismissed in onSuccess or onFail.
            progressDialog = new ProgressDialog(tAct, R.style.AlertDialogCustom);
            progressDialog.setMessage("正在截图，请稍等...");
            // 设置点击进度对话框外的区域对话框不消失【注意】
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // start runs the capture; from here the listener callbacks drive saving and answering.
        if (screenshot != null)
        {
            screenshot.start();
        }
    }


    /**
     * 截取带StatusBar的整个Window
     */
    public void captureScreenWindowWithStatusBar()
    {
        // The decor view's drawing cache holds the whole window including the status bar; the crop
        // is the display's full width and height from its top-left corner.
        View view = mWindow.getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        Bitmap b = Bitmap.createBitmap(b1, 0, 0, getScreenWidth(tAct),
                getScreenHeight(tAct));
        view.destroyDrawingCache();
        mBitmap = b;
        saveToSystemAlbum();
        Log.e(TAG, "captureScreenWindow: " + b1);
    }


    /**
     * 截取不带StatusBar的整个Window
     */
    public void captureScreenWindowWithOutStatusBar()
    {
        View view = mWindow.getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        mWindow.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height. For example,
        // with 72 on a 1080×1920 display, the crop starts at y = 72 and is 1080×1848.
        int statusBarHeight = frame.top;
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, getScreenWidth(tAct),
                getScreenHeight(tAct) - statusBarHeight);
        view.destroyDrawingCache();
        mBitmap = b;
        saveToSystemAlbum();
    }


    /**
     * 获取屏幕的宽度
     *
     * @param context
     * @return
     */

    public static int getScreenWidth(Context context)
    {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        return width;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context context)
    {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        return height;
    }

    /**
     * 获取通知栏高度
     */
    public static int getStatusHeight(Context context)
    {
        int statusHeight = -1;
        try
        {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int temp = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(temp);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
