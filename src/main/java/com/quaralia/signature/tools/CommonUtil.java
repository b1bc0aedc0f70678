/*
 * Logs a user into the signing view and returns the outcome as a string: "ok" on success,
 * otherwise text that starts with "fail-". A name starting with HWSEALDEMO goes straight to a
 * login. Any other name first passes a license check, chosen by the writesign_authType resource.
 * It then goes through a separate login under the display name held by Constant.
 */
package com.quaralia.signature.tools;

import android.content.Context;
import android.text.TextUtils;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.signature.R;

public class CommonUtil {
    public static String login(Context mContext, DJContentView djPdfView, String userName) {
        // Failure details are appended to this prefix, so a failed check and a failed login both
        // show. If both calls return 0, the result is fail-verifyRes=0;loginRes=0.
        String resultString = "fail-";
        if (TextUtils.isEmpty(userName)) {
            return "fail-空的登录名!";
        }
        if (userName.startsWith("HWSEALDEMO")) {
            int loginRes = djPdfView.login(userName, 4, "");
            if (loginRes == 1) {
                resultString = "ok";
            } else {
                resultString += "login=" + loginRes;
                return resultString;
            }
        } else {
            String authType = mContext.getString(R.string.writesign_authType);
            int verifyRes = -1;
            String verifyRes1 = "";
            // Mode 2 reports through verifyRes1 and leaves verifyRes at -1, which is why the final
            // check accepts either variable. An exception from the online call ends the method at
            // once.
            if ("1".equals(authType)) {
                verifyRes = djPdfView.verifyLic(mContext.getString(R.string.writesign_verifyLic));
                if (verifyRes == 1) {

                } else {
                    resultString += "verifyRes=" + verifyRes + ";";
                }
            } else if ("2".equals(authType)) {
                try {
                    verifyRes1 = djPdfView.getLicOnline("http://www.caltemex.cn:9239", userName);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "fail-" + e.getMessage();
                }
                if ("ok".equals(verifyRes1)) {

                } else {
                    resultString += "verifyRes1=" + verifyRes1 + ";";
                }
            } else if ("3".equals(authType)) {
                verifyRes = djPdfView.verifyLicById(userName);
                if (verifyRes == 1) {

                } else {
                    resultString += "verifyRes=" + verifyRes + ";";
                }
            } else {
                return "fail-异常的授权模式!";
            }

            //登录签名服务器
            int loginRes = djPdfView.login(Constant.getInstance().USER_DISPLAY_NAME, 2, "");
            if (loginRes == 1) {

            } else {
                resultString += "loginRes=" + loginRes;
            }

            if ((verifyRes == 1 || "ok".equals(verifyRes1)) && loginRes == 1) {
                resultString = "ok";
            }
        }
        return resultString;
    }
}
