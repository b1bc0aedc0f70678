/*
 * Helpers that turn a saved crash log into report fields: a persistent device id, a formatted
 * crash time, the exception's short class name, the log text and the remote archive path.
 * CrashReporter2 creates one instance per report and calls these in turn. Device ids are read from
 * and written to the default SharedPreferences, which is the only state this class touches.
 */
package com.drabefen.manager.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashInfoUtil {
    private static final String TAG = "CrashInfoUtil";
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String A2_DEVICE_ID_KEY = "A2_device_id";
    private static final String EXCEPTION_KEYWORD = "Exception";

    public String getVersionName() {
        return CrashPrefs.getVersion();
    }

    /**
     * Tries each source in order until one is non-empty. The order is the A2 id, the id saved
     * earlier under device_id, the telephony device id, ANDROID_ID, and finally manufacturer plus
     * model plus current millis plus a random number below 100000. A telephony failure is only
     * logged, and the next source is tried.
     */
    public String getDeviceId(Context context) {
        String a2DeviceId = loadA2DeviceId(context);
        String deviceId = a2DeviceId;

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = loadDeviceId(context);
        }

        if (TextUtils.isEmpty(deviceId)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Build.MANUFACTURER + Build.MODEL + System.currentTimeMillis() + new Random().nextInt(100000);
        }

        // The result is saved under device_id unless it equals the A2 id. A generated id is
        // therefore reused on later calls instead of being made again. The A2 id is stored only
        // through saveA2DeviceId and is never copied to device_id.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals(a2DeviceId)) {
            saveDeviceId(context, deviceId);
        }

        return deviceId;
    }

    private void saveDeviceId(Context context, String deviceId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(DEVICE_ID_KEY, deviceId).commit();
    }

    private String loadDeviceId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(DEVICE_ID_KEY, "");
    }

    public static void saveA2DeviceId(Context context, String deviceId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(A2_DEVICE_ID_KEY, deviceId).commit();
    }

    public static String loadA2DeviceId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(A2_DEVICE_ID_KEY, "");
    }


    public String formatTime(long time) {
        // Uses the default locale and time zone: year-month-day, then 24-hour time, each part
        // zero-padded.
        DateFormat dfmat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dfmat.format(time);
    }

    /**
     * Returns the short exception name from the first line containing Exception. Returns null if
     * no line contains it or the file cannot be read.
     */
    public String extractExceptionName(File crashLogFile) {
        String exceptionName = null;
        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(crashLogFile);
            br = new BufferedReader(reader);
            String line;
            // The greedy pattern matches from the start of the line up to the last Exception on
            // it. Splitting on dots keeps the last piece containing the keyword:
            // java.lang.IllegalStateException: bad matches java.lang.IllegalStateException, splits
            // into java, lang and IllegalStateException, and yields IllegalStateException. A
            // message that names a second exception yields that later one.
            Pattern pattern = Pattern.compile(".*" + EXCEPTION_KEYWORD);
            while ((line = br.readLine()) != null) {
                boolean contains = line.contains(EXCEPTION_KEYWORD);
                Matcher matcher = pattern.matcher(line);
                if (contains && matcher.find()) {
                    String reg = matcher.group();
                    String[] split = reg.split("\\.");
                    for (String item : split) {
                        if (item.contains(EXCEPTION_KEYWORD)) {
                            exceptionName = item;
                        }
                    }
                    // only the first matching line is used
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }
        return exceptionName;
    }

    /**
     * Lines are joined without separators, so the result has no line breaks. A read failure
     * returns whatever was read so far, or an empty string if nothing was read.
     */
    public String readFileContent(File crashLogFile) {
        StringBuilder builder = new StringBuilder();
        Reader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(crashLogFile);
            br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return builder.toString();
    }


    /**
     * Joins ftpDir, CrashPrefs.formatDate(time) and CrashPrefs.getCrashDirName(time) plus .zip
     * with the platform separator, so the link points to an archive named from the same crash
     * time.
     */
    public String buildCrashFilePath(String ftpDir, long time) {
        String yearAndMonth = CrashPrefs.formatDate(time);
        String crashDirName = CrashPrefs.getCrashDirName(time);
        return ftpDir + File.separator + yearAndMonth + File.separator + crashDirName + ".zip";
    }
}
