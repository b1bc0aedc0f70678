/*
 * Shows the app's share page in a WebView and lets the user share the app link through a platform
 * dialog; a successful share shows a toast and is reported with OaRequests.shareApp. Most
 * platforms signal success through onComplete. WeChat is handled differently: choosing it marks a
 * share as pending, and onStart reports it 500 ms later, when the user comes back, unless an error
 * or cancel callback has already cleared it. reportShareSuccess clears the pending state, so one
 * share is counted once.
 */
package com.quaralia.app.oa.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.quaralia.app.R;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.app.oa.todo.UiUtils;
import com.quaralia.app.oa.weight.ShareDialog;
import com.quaralia.app.util.AppConstants;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class OA_ShareActivity extends FrmBaseActivity {
    @BindView(R.id.webview)
    WebView wb;

    /**
     * True when the last platform chosen in the dialog was WeChat.
     */
    private boolean wechatSelected = false;

    /**
     * False only while a WeChat share is pending; onError, onCancel or a report set it back to
     * true.
     */
    private boolean shareFinished = true;

    private String shareUrl;

    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_share);
        pageControl.getNbBar().hide();
        loadShareUrl();
    }

    private void loadShareUrl() {
        shareUrl = AppConstants.getShareAppUrl();
        // The suffix starts with an ampersand, so shareUrl is expected to already carry a query
        // string.
        wb.loadUrl(shareUrl + "&isHide=1");
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = wb.getSettings();
        settings.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if stale; the network is used only
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @OnClick(R.id.btn_close)
    public void close(){
        finish();
    }

    @OnClick(R.id.btn_share)
    public void shareApp(){
        if(shareDialog == null){
            shareDialog = new ShareDialog(this);
            shareDialog.setListener(new ShareDialog.OnShareListener() {
                @Override
                public void onShare(String platformName) {
                    // Set before shareTo, so the onStart that runs when the user returns from
                    // WeChat sees a pending share.
                    if(Wechat.NAME.equals(platformName)){
                        wechatSelected = true;
                        shareFinished = false;
                    } else {
                        wechatSelected = false;
                        shareFinished = true;
                    }
                    shareTo(platformName);
                    shareDialog.dismiss();
                }
            });
        }
        shareDialog.show();
    }

    private void shareTo(String platform){
        String content = String.format(getString(R.string.share_content),getString(R.string.app_name));
        UiUtils.showShareDialog(getActivity(),platform,getString(R.string.share_title) + getString(R.string.app_name),content,shareUrl,
                new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // WeChat is skipped because its success is counted in onStart; reporting
                        // here too would count it twice.
                        if (!Wechat.NAME.equals(platform.getName())) {
                            reportShareSuccess();
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        shareFinished = true;
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        shareFinished = true;
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After 500 ms, an onError or onCancel that arrived first has already set shareFinished,
        // and then nothing is reported. On the first start wechatSelected is false, so nothing is
        // reported either.
        wb.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (wechatSelected && !shareFinished) {
                    reportShareSuccess();
                }
            }
        }, 500);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * The toast is shown before the request is sent, and both the response and a failure are
     * ignored.
     */
    private void reportShareSuccess(){
        ToastUtils2.show(getActivity(),getString(R.string.share_success));
        final Call<ResponseBody> call = OaRequests.shareApp();
        SimpleRequest request = new SimpleRequest(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JsonObject jsonObject){

            }

            @Override
            public void onFailure(int errorType, String message, @Nullable JsonObject jsonObject) {

            }
        });
        request.call();
        // Cleared so a later onStart does not report the same WeChat share again.
        shareFinished = true;
    }

}
