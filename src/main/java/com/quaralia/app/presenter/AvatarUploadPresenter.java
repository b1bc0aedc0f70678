/*
 * Uploads a local picture as the user's avatar and keeps a small string map for shared values.
 * requestShare checks that the path exists, takes the text after its last dot as the type, and
 * hands off to upload. upload picks a file upload or a data upload and sends it through
 * SimpleRequest. On success it evicts the old head image from the ImageLoader disk cache and
 * writes the returned photourl into UserSession before calling back. Both failure paths report
 * through the caller's callback.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.api.UserRequests;
import com.quaralia.app.contract.ShareContract;
import com.quaralia.contact.api.ContactRequests;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AvatarUploadPresenter extends ContactDetailPresenter implements ShareContract.ShareModel {

    /**
     * Backs saveShare and getShareUrl, and lives only as long as this presenter instance.
     */
    private Map<String, String> paramMap = new HashMap<>();

    public AvatarUploadPresenter(Context context) {
        super(context);
    }

    @Override
    public void requestShare(String userGuid, ResponseCallback callback) {
        File file = new File(userGuid);
        if (file.exists()) {
            // Takes the text after the last dot, e.g. "/sdcard/a.jpg" gives "jpg"; with no dot,
            // lastIndexOf is -1, so the whole path is used.
            String tart = userGuid.substring(userGuid.lastIndexOf(".") + 1, userGuid.length());
            // An empty hz with a non-empty path steers upload to the file branch.
            upload(context, tart, "", userGuid, callback);
        } else {
            callback.onFailure(-1, context.getString(R.string.file_not_found), null);
        }
    }

    @Override
    public void saveShare(String key, String value) {
        paramMap.put(key, value);
    }

    @Override
    public String getShareUrl(String key) {
        // A missing key yields an empty string rather than null.
        return paramMap.containsKey(key) ? paramMap.get(key) : "";
    }

    private void upload(Context context, String str, String hz, String shareBean, ResponseCallback<JsonObject>
            callback) {
        if (!checkParam(str, callback)) {
            return;
        }
        if (!checkParam(hz + shareBean, callback)) {
            return;
        }

        Call<ResponseBody> call = null;
        // A non-empty path whose file no longer exists leaves call null, which ends in
        // reportParamError.
        if (!TextUtils.isEmpty(shareBean)) {
            File file = new File(shareBean);
            if (file.exists()) {
                call = UserRequests.uploadPicture(str, file);
            }
        } else {
            // Reached only when the path is empty; it sends hz as the picture data instead of a
            // file.
            call = ContactRequests.uploadPictureData(str, hz);
        }

        if (call == null) {
            reportParamError(callback);
            return;
        }

        new SimpleRequest(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                String old_uri = UserSession.getInstance().getHeadUrl();
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The old head image file is deleted and its disk cache entry removed before the
                // response is read, so that URL is no longer served from the disk cache.
                imageLoader.getDiskCache().get(old_uri).delete();
                imageLoader.getDiskCache().remove(old_uri);
                // Only a response carrying photourl updates the stored user info; a JSON error
                // there is printed and the callback still fires.
                if (jsonObject.has("photourl")) {
                    String photourl = jsonObject.get("photourl").getAsString();
                    try {
                        JSONObject obj = UserSession.getInstance().getUserInfo();
                        obj.putOpt("photourl", photourl);
                        UserSession.getInstance().setUserInfo(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onResponse(jsonObject);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg, error);
                }
            }
        }).call();
    }

    @Override
    public boolean checkParam(Object ids, ResponseCallback callback) {
        if (ids == null) {
            reportParamError(callback);
            return false;
        }
        return true;
    }

    @Override
    public void reportParamError(ResponseCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "参数错误", (JsonObject) null);
        }
    }
}
