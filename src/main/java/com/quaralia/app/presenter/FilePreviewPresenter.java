/*
 * Holds the parameters of one file preview, read from the launching Intent, and asks the server
 * for a preview URL for the attachment. The attachment guid comes from the Intent or, failing
 * that, from the URL's text. The SyncModel getters map onto these fields: the token is the URL,
 * the user id is a digest of it, the device id is the file type, and the three flags are the
 * Intent's boolean extras.
 */
package com.quaralia.app.presenter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.SyncContract.SyncModel;
import com.quaralia.app.oa.api.OaRequests;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.security.DigestUtil;
import com.google.gson.JsonObject;

public class FilePreviewPresenter implements SyncModel {

    private String url;
    private String attachGuid;
    private String urlHash;
    private String fileName;
    private String fileType;
    private String placeholderTag;

    private boolean reDownloaded;
    private boolean openAfterComplete;
    private boolean defaultStart;

    public FilePreviewPresenter(Intent intent) {
        this.url = intent.getStringExtra("url");
        this.attachGuid = intent.getStringExtra("attachguid");
        this.fileName = intent.getStringExtra("filename");
        this.fileType = intent.getStringExtra("type");
        // When the extras are absent, reDownloaded and openAfterComplete default to true and
        // defaultStart defaults to false.
        this.reDownloaded = intent.getBooleanExtra("reDownloaded", true);
        this.openAfterComplete = intent.getBooleanExtra("openAfterComplete", true);
        this.defaultStart = intent.getBooleanExtra("defaultStart", false);

        // An empty or missing URL gives an empty string instead of a digest.
        urlHash = TextUtils.isEmpty(url) ? "" : DigestUtil.digest(url);

        // 未传 attachguid 时从 url 参数中取
        if (TextUtils.isEmpty(attachGuid)) {
            if (!TextUtils.isEmpty(url) && url.contains("attachguid=")) {
                // Takes the text after the last attachguid= up to the next &; for example,
                // ...?attachguid=abc&x=1 gives abc.
                attachGuid = url.substring(url.lastIndexOf("attachguid="));
                attachGuid = attachGuid.replace("attachguid=", "");
                if (attachGuid.contains("&")) {
                    attachGuid = attachGuid.substring(0, attachGuid.indexOf("&"));
                }
            }
        }
    }

    @Override
    public String getSyncToken() {
        return url;
    }

    @Override
    public String getUserId() {
        return urlHash;
    }

    @Override
    public String getDeviceId() {
        return fileType;
    }

    @Override
    public boolean isFirstSync() {
        return reDownloaded;
    }

    @Override
    public boolean isAutoSync() {
        return openAfterComplete;
    }

    @Override
    public boolean isWifiOnly() {
        return defaultStart;
    }

    @Override
    public String getFileName() {
        // Null or empty names are returned unchanged.
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        // 扩展名前的部分最长保留 40 个字符
        if (fileName.lastIndexOf(".") >= 0) {
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            if (name.length() > 40) {
                name = name.substring(0, 40);
                // Example: a 45-character stem plus .pdf becomes its first 40 characters plus
                // .pdf. The shortened name is stored back in fileName, so later calls return it
                // directly.
                fileName = name + fileName.substring(fileName.lastIndexOf("."));
            }
        }

        // Each slash becomes a colon, so the returned name holds no path separator.
        fileName = fileName.replace("/", ":");
        return fileName;
    }

    /**
     * Fetches a preview URL for attachGuid with the default retry transformer applied. The
     * callback is answered only with a non-empty previewurl; on error or an empty result it is not
     * called.
     */
    @Override
    public void requestSync(final ResponseCallback<String> callback) {
        OaRequests.getPreviewUrl(attachGuid).compose(RetryTransformers.defaultTransformer())
                .subscribe(new SimpleObserver<JsonObject>() {

                    @Override
                    protected void onSuccess(@Nullable JsonObject object) {
                        if (object != null && object.has("previewurl")) {
                            String previewUrl = object.get("previewurl").getAsString();
                            if (!TextUtils.isEmpty(previewUrl)) {
                                callback.onResponse(previewUrl);
                            }
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg, JsonObject object) {
                    }
                });
    }
}
