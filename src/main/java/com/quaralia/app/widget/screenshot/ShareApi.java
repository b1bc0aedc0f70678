/*
 * Shows a share dialog for a stored title, text, link and image, then passes the chosen platform
 * to ShareSDK's one-key share panel. initData fills the singleton's fields, shareApp opens the
 * ShareDialog, and its listener calls share, which builds the panel from those fields. For
 * screenshot shares, QQ and QZone get only the image. A completed share to any platform other than
 * WeChat shows a toast and sends a request through OaRequests.shareApp.
 */
package com.quaralia.app.widget.screenshot;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.quaralia.app.R;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.app.oa.weight.ShareDialog;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ShareApi
{
    /**
     * Set from the platform picked in the dialog: WeChat gives true and false, any other platform
     * gives false and true.
     */
    private boolean isWechat = false;
    /**
     * Reset to true on error, on cancel and after a counted success.
     */
    private boolean isWXCancel = true;
    private Context mContext;
    private String title = "";
    private String content = "";
    private String url = "";
    private String img = "";
    private ShareDialog dialog;
    private static ShareApi instance;

    /**
     * When true, share swaps in a callback that strips QQ and QZone shares down to the image.
     */
    private boolean isScreenShot = false;

    private static final String TAG = "ShareApi";

    public static ShareApi getInstance()
    {
        if (instance == null)
        {
            synchronized (ShareApi.class)
            {
                if (instance == null)
                {
                    instance = new ShareApi();
                }
            }
        }
        return instance;
    }

    /**
     * 分享参数设置
     *
     * @param title
     * @param content
     * @param url
     * @param img
     * @param isScreenShot 是否是截屏分享
     * @param mContext
     * @return
     */
    public ShareApi initData(String title, String content, String url, String img, boolean isScreenShot, Context mContext)
    {
        this.title = title;
        this.content = content;
        this.url = url;
        this.img = img;
        this.isScreenShot = isScreenShot;
        this.mContext = mContext;
        return this;
    }

    public ShareDialog getDialog()
    {
        return dialog;
    }

    /**
     * 分享dialog
     */
    public void shareApp()
    {
        Log.e(TAG, "shareApp:");
        // A new dialog is built on each call and kept in the field, so getDialog returns the
        // latest one.
        dialog = new ShareDialog(mContext);
        dialog.setListener(new ShareDialog.OnShareListener()
        {
            @Override
            public void onShare(String platform)
            {
                if (Wechat.NAME.equals(platform))
                {
                    isWechat = true;
                    isWXCancel = false;
                }
                else
                {
                    isWechat = false;
                    isWXCancel = true;
                }

                // The share is started before the dialog is dismissed; both use the dialog held in
                // the field.
                share(platform);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    private void share(String platform)
    {
        share(mContext, platform, new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
            {
                // WeChat completions never reach shareSuccess, so they get no toast and no server
                // request.
                if (!Wechat.NAME.equals(platform.getName()))
                {
                    shareSuccess();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable)
            {
                isWXCancel = true;
            }

            @Override
            public void onCancel(Platform platform, int i)
            {
                isWXCancel = true;
            }
        });
    }

    public void share(Context context, String platform, PlatformActionListener platformActionListener)
    {
        OnekeyShare oks = new OnekeyShare();
        // A platform is only fixed on the panel when one is given.
        if (platform != null)
        {
            oks.setPlatform(platform);
        }
        Log.e(TAG, "share: " + platform);
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setImagePath(img);
        Log.e(TAG, "share: img =  " + img);
        if (isScreenShot)
        {
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
            {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare)
                {
                    // Names are compared ignoring case; title, text and link are cleared and the
                    // image path set again, so these platforms receive the image alone.
                    if (platform.getName().equalsIgnoreCase(QQ.NAME) ||
                            platform.getName().equalsIgnoreCase(QZone.NAME)
                            )
                    {
                        paramsToShare.setText(null);
                        paramsToShare.setTitle(null);
                        paramsToShare.setTitleUrl(null);
                        paramsToShare.setImagePath(img);
                    }
                }
            });
        }
        // The listener receives completion, error and cancel events for this share.
        oks.setCallback(platformActionListener);
        oks.show(context);
    }

    private void shareSuccess()
    {
        ToastUtils2.show(mContext, mContext.getString(R.string.share_success));
        Call<ResponseBody> call = OaRequests.shareApp();
        // Both response handlers are empty, so the server's answer and any failure are ignored.
        SimpleRequest request = new SimpleRequest(call, new ResponseCallback<JsonObject>()
        {
            @Override
            public void onFailure(int errorCode, String message, @Nullable JsonObject errorData)
            {
            }

            @Override
            public void onResponse(JsonObject response)
            {
            }
        });
        request.call();
        isWXCancel = true;
    }
}
