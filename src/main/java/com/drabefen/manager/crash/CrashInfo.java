/*
 * Gathers the pieces of one crash report: a device id found through a chain of fallbacks and
 * cached in the default SharedPreferences, a formatted crash time, the exception's simple name and
 * the full text of a crash log file, and the archive path under the crash upload directory.
 * getUniqueId reads the stored A2 id and the cached id before asking the system, then writes its
 * result back so later calls stop at the cache. Both file methods open and close their own reader
 * and swallow read errors, returning null or whatever text was read.
 */
package com.drabefen.manager.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drabefen.log.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashInfo implements Serializable {
    private static final String TAG = "CrashInfo";
    private static final String EXCEPTION_FILTER = "Exception";


    private static final String XML_DEVICE_ID = "device_id";
    private static final String XML_A2_DEVICE_ID = "A2_device_id";

    /**
     * Tries each source in order and stops at the first non-empty one: stored A2 id, stored
     * device_id, TelephonyManager.getDeviceId, ANDROID_ID, then manufacturer, model, current
     * millis and a random number below 100000 joined together. The result is stored under
     * device_id unless it equals the A2 id, so an A2 id is never copied into that key.
     */
    public String getUniqueId(Context context) {
        // 默认值为""，为空时下面依次按策略重新赋值
        String a2DeviceId = getA2DeviceId(context);
        String uniqueId = a2DeviceId;
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = getDeviceId(context);
        }

        // 利用TelephonyManager
        if (TextUtils.isEmpty(uniqueId)) {
            try {
                TelephonyManager tm = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                // Exceptions such as a missing phone permission are logged, and the chain moves on
                // to the next source.
                uniqueId = tm.getDeviceId();
            } catch (Exception exception) {
                Logger2.e(TAG, exception.toString());
            }
        }

        // 利用系统提供的id
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // 利用时间、型号和随机数
        if (TextUtils.isEmpty(uniqueId)) {
            // For example, millis 123456789 and random 4217 give maker + model + "1234567894217".
            // This value differs on every call, so saving it below is what keeps it stable.
            uniqueId = Build.MANUFACTURER + Build.MODEL + System.currentTimeMillis() +
                    new Random().nextInt(100000);
        }

        // 如果解析出有效的id且与A2设备id不同，就保存到本地
        if (!TextUtils.isEmpty(uniqueId)) {
            if (!uniqueId.equals(a2DeviceId)) {
                setDeviceId(context, uniqueId);
            }
        }

        return uniqueId;
    }

    /**
     * 保存设备id
     */
    private void setDeviceId(Context context, String id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(XML_DEVICE_ID, id);
        // commit writes synchronously, so the next getDeviceId call sees the new id.
        editor.commit();
    }

    /**
     * 读取保存到SharedPreferences的设备id
     */
    private String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when nothing is stored, and getUniqueId treats that as missing.
        return sharedPreferences.getString(XML_DEVICE_ID, "");
    }


    /**
     * 保存A2设备id
     */
    public static void setA2DeviceId(Context context, String uniqueId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(XML_A2_DEVICE_ID, uniqueId);
        editor.commit();
    }

    /**
     * 读取保存到SharedPreferences的A2设备id
     */
    public static String getA2DeviceId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(XML_A2_DEVICE_ID, "");
    }

    public String getCrashTime(long crashTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Formats epoch milliseconds in the device's default time zone. A fresh SimpleDateFormat
        // per call means no instance is shared between threads, because SimpleDateFormat is not
        // thread-safe.
        return sdf.format(crashTime);
    }


    /**
     * Finds the first line containing "Exception" and takes the greedy match up to the last
     * "Exception" on that line. It splits the match on dots and keeps the last piece that still
     * contains the word. For example, "java.lang.IllegalStateException: bad" gives
     * "IllegalStateException". Returns null when no line matches or the file cannot be read.
     */
    public String getCrashAddress(File file) {
        FileReader fr = null;
        BufferedReader br = null;
        String crashAddress = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String str;
            Pattern p = Pattern.compile(".*" + EXCEPTION_FILTER);
            while ((str = br.readLine()) != null) {
                if (!str.contains(EXCEPTION_FILTER)) {
                    continue;
                }
                Matcher m = p.matcher(str);
                if (m.find()) {
                    String[] splitMsg = m.group().split("\\.");
                    for (String item : splitMsg) {
                        if (item.contains(EXCEPTION_FILTER)) {
                            crashAddress = item;
                        }
                    }
                    // Only the first matching line is used.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fr) {
                    fr.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (Exception e) {
                Logger2.w(TAG, e.toString());
            }
        }
        return crashAddress;
    }

    /**
     * Returns the file's lines joined with no separators, so line breaks are lost. On a read error
     * it returns the text read so far, which may be empty.
     */
    public String getCrashDesc(File file) {
        StringBuilder sb = new StringBuilder();
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fr) {
                    fr.close();
                }
                if (null != br) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Builds ftpDir/<date>/<crash dir name>.zip from CrashPrefs naming, joined with
     * File.separator.
     */
    public String getDownloadUrl(String ftpDir, long crashTime) {
        String downloadUrl = ftpDir + File.separator + CrashPrefs.formatDate(crashTime)
                + File.separator + CrashPrefs.getCrashDirName(crashTime) + ".zip";
        return downloadUrl;
    }
}
