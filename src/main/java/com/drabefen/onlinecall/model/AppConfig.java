/*
 * Holds the app's network settings and builds request signatures from them. loadConfig fills the
 * fields once, from the installed package version and the network.xml asset. The getters and
 * getBasicAuthHeader read those fields, and the sign methods hash a prefix, a version and the
 * current time. Each sign call stores the time it used in lastTimestamp, so getLastTimestamp and
 * the login JSON must be read after the signature they belong to. loadConfig has to run before any
 * getter or header is used, because the fields start out null.
 */
package com.drabefen.onlinecall.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drabefen.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppConfig {

    /**
     * Shared instance, created lazily: getInstance builds it on the first call and returns the
     * same object afterwards.
     */
    private static AppConfig instance;

    /**
     * Time in milliseconds used by the most recent signature; it stays zero until a sign method
     * runs.
     */
    private long lastTimestamp;

    private String appVersion;
    private String oauthServerUrl;
    private String serverInterfaceUrl;
    private String oauthId;
    private String oauthValue;
    private String privateOauthId;
    private String privateOauthValue;
    /**
     * Starts empty so loadConfig can tell whether the config has been read; a non-empty value
     * counts as loaded.
     */
    private String appKey = "";
    private String onlineServerUrl;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Hashes the string with MD5 and returns the 32-character uppercase hex form, or an empty
     * string if MD5 is unavailable.
     */
    private String md5Upper(String sign) {
        String result;
        byte[] byteSign = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sign.getBytes());
            byteSign = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : byteSign) {
                // Java bytes are signed, so negative values are shifted into 0..255; for example,
                // byte -1 becomes 255 and prints as "ff".
                int i = b;
                if (i < 0) {
                    i += 256;
                }
                // Pads values below 16 with a leading zero so every byte gives two digits; byte 10
                // yields "0a", not "a".
                if (i < 16) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(i));
            }
            result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.e(e.toString());
            result = "";
        }
        return result.toUpperCase();
    }

    public void loadConfig(Context context) {
        // 检查是否加载过配置文件
        boolean isLoaded = !"".equals(appKey);
        // If network.xml has no appKey element, or that element is empty, this check stays false
        // and the whole file is parsed again on the next call.
        if (isLoaded) {
            return;
        }

        try {
            // The version name is fetched first, and a failed lookup is only logged; appVersion
            // then stays null, and the sign methods append it as the text "null".
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e(e.toString());
        }

        try (InputStream input = context.getAssets().open("network.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(input, "utf-8");
            int type = parser.getEventType();
            // Walks the XML events one by one and examines only start tags. nextText reads the
            // text inside the element, so the element name decides which field receives it, and
            // unknown tags are skipped.
            while (type != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (type) {
                    case XmlPullParser.START_TAG: {
                        nodeName = parser.getName();
                        switch (nodeName) {
                            case "serverOauth": {
                                oauthServerUrl = parser.nextText();
                                break;
                            }
                            case "serverInterface": {
                                serverInterfaceUrl = parser.nextText();
                                break;
                            }
                            case "oauthId": {
                                oauthId = parser.nextText();
                                break;
                            }
                            case "oauthValue": {
                                oauthValue = parser.nextText();
                                break;
                            }
                            case "privateOauthId": {
                                privateOauthId = parser.nextText();
                                break;
                            }
                            case "privateOauthValue": {
                                privateOauthValue = parser.nextText();
                                break;
                            }
                            case "appKey": {
                                appKey = parser.nextText();
                                break;
                            }
                            case "onlineServerInterface": {
                                onlineServerUrl = parser.nextText();
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                }
                type = parser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            // A parse or read error is only logged; fields read before the error keep their new
            // values and the rest keep their old ones.
            Logger2.e(e.toString());
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOauthServerUrl() {
        return oauthServerUrl;
    }

    public String getServerInterfaceUrl() {
        return serverInterfaceUrl;
    }

    public String getOauthId() {
        return oauthId;
    }

    public String getOauthValue() {
        return oauthValue;
    }

    public String getPrivateOauthId() {
        return privateOauthId;
    }

    public String getPrivateOauthValue() {
        return privateOauthValue;
    }

    public String getOnlineServerUrl() {
        return onlineServerUrl;
    }

    public String getBasicAuthHeader() {
        // oauthId must be non-null, because concat is called on it; the result is "Basic " plus
        // the Base64 of "id:value".
        byte[] bytes = Base64.encodeBase64(oauthId.concat(":").concat(oauthValue).getBytes());
        return "Basic ".concat(new String(bytes));
    }

    /**
     * Carries lastTimestamp, so it matches whichever signature was generated last.
     */
    private JSONObject buildLoginJson() {
        JSONObject loginObject = new JSONObject();
        try {
            loginObject.put("code", "login");
            loginObject.put("time", lastTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginObject;
    }

    /**
     * Signs with the appKey as prefix, so the prefix appears twice: for appKey "k", version "1.0"
     * and time 1000 it hashes "kk1.01000".
     */
    private String generateSign() {
        lastTimestamp = System.currentTimeMillis();
        String baseSign = appKey + appVersion + lastTimestamp;
        return md5Upper(appKey + baseSign);
    }

    /**
     * 复用，改变签名的基础前缀
     **/
    public String buildSign(String sign) {
        // Uses the same scheme as generateSign with a caller-given prefix, and also overwrites
        // lastTimestamp.
        lastTimestamp = System.currentTimeMillis();
        String baseSign = sign + appVersion + lastTimestamp;
        return md5Upper(sign + baseSign);
    }

    /**
     * 使用固定版本号 5.1.1.12 生成签名
     *
     * @param sign 签名前缀
     * @return 签名
     */
    public String buildSignFixedVersion(String sign) {
        lastTimestamp = System.currentTimeMillis();
        // Differs from buildSign only in the version part: this literal string replaces the
        // installed app version.
        String baseSign = sign + "5.1.1.12" + lastTimestamp;

        return md5Upper(sign + baseSign);
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }
}
