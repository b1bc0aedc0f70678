/*
 * Keeps the crash time and a snapshot of the meeting user's and room's state in the default
 * SharedPreferences, and builds the date-based names that CrashHandler2 uses for the day log
 * folder, the crash log file and the temporary crash folder. saveCrashState writes the snapshot,
 * and getCrashSummary reads it back as one semicolon-separated string for the report. The
 * remaining getters forward device, product and version data for the XML report. getCrashTime
 * returns -1 when nothing is stored, which callers treat as no pending crash.
 */
package com.drabefen.manager.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabefen.log.Logger2;
import com.drabefen.manager.util.ClientUtils;
import com.drabefen.manager.util.DeviceUtils;
import com.drabefen.manager.util.ProductUtils;
import com.drabefen.manager.util.TimeUtils;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class CrashPrefs
{
	private static final String USERNAME_KEY = "crash_username";
	private static final String USER_ID_KEY = "crash_userid";
	private static final String USER_LEVEL_KEY = "crash_userlevel";
	private static final String ROOM_ID_KEY ="crash_roomid";
	private static final String ROOM_NAME_KEY ="crash_roomname";
	private static final String DATA_STATE_KEY = "crash_datastate";
	private static final String AUDIO_STATE_KEY = "crash_audiostate";
	private static final String VIDEO_STATE_KEY = "crash_videostate";
	private static final String LOGIN_ADDR_KEY = "crash_loginaddr";
	private static final String TIME_KEY  = "crash_time";
	/**
	 * Shared by getCrashDirName and getCrashLogFileName, so both names of one crash carry the same
	 * timestamp text.
	 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd-HH-mm-ss";
	/**
	 * Default for missing numeric keys. It shows up as -1 in the summary and marks "no crash" for
	 * getCrashTime.
	 */
	private static final int NO_VALUE = -1;
	
	
	public static String getTimeInfo()
	{
		
		return TimeUtils.getTimeString();
	}
	
	/**
	 * Day only, in the default locale and time zone. This is the shape CrashHandler2 appends to
	 * the log root to find the day folder.
	 */
	public static String formatDate(long time){
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd",Locale.getDefault());
		return formatter.format(time);
	}
	
	/**
	 * Formats the time, then builds a name-based (type 3) UUID from that text's bytes, so the
	 * result is deterministic: one time always yields the same "yyyy-MM-dd-HH-mm-ss-{uuid}" name,
	 * with literal braces.
	 */
	public static String getCrashDirName(long time){
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_PATTERN,Locale.getDefault());
		String crashTime = formatter.format(time);
		UUID uuid = UUID.nameUUIDFromBytes(formatter.format(time).getBytes());

		return (crashTime + "-{" + uuid + "}");
	}
	
	public static String getCrashLogFileName(long time){
		return "crash-" + new SimpleDateFormat(DATE_TIME_PATTERN,Locale.getDefault()).format(time) + ".log";
	}

	/**
	 * Returns -1 when the key has never been written or was reset after an upload.
	 */
	public static long getCrashTime(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    return prefs.getLong(TIME_KEY, NO_VALUE);
	}
	
	public static void saveCrashTime(Context context,long time){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(TIME_KEY, time);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}
	
	public static String getOsInfo()
	{
		return DeviceUtils.getOsInfo();
	}
	
	public static String getCpuInfo()
	{
		return DeviceUtils.getCpuInfo();
	}

	@SuppressLint("NewApi")
	public static String getMemInfo()
	{
		return DeviceUtils.getMemInfo();
	}
	
	public static String getProductId()
	{
		
		return ProductUtils.getProductId();
	}
	
	public static String getProductName()
	{

		return ProductUtils.getProductName();
	}
	
	public static String getVersion()
	{
		
		return ClientUtils.getVersion();
	}
	
	/**
	 * A null userInfo removes the six user keys, so the summary shows their defaults. The room
	 * name, room ID and login address are written in every case. VIDEO_STATE_KEY stores the video
	 * channel count, cast to int.
	 */
	public static void saveCrashState(Context context, RoomUserInfo userInfo)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Outside a meeting there is no local user: the user fields of an earlier crash go.
		if (userInfo == null) {
			editor.remove(USERNAME_KEY).remove(USER_ID_KEY).remove(USER_LEVEL_KEY)
					.remove(DATA_STATE_KEY).remove(AUDIO_STATE_KEY).remove(VIDEO_STATE_KEY);
		} else {
		Logger2.d("ftpLog", "NickName"+userInfo.strNickName +" roomName : "+userInfo.userID);
		editor.putString(USERNAME_KEY, userInfo.strNickName);
		editor.putLong(USER_ID_KEY, userInfo.userID);
		editor.putInt(USER_LEVEL_KEY, userInfo.userRight);
		editor.putInt(DATA_STATE_KEY, userInfo.dataState);
		editor.putInt(AUDIO_STATE_KEY, userInfo.audioChannel.state);
		editor.putInt(VIDEO_STATE_KEY, (int)userInfo.vclmgr.getChannelCount());
		}

		RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
		editor.putString(ROOM_NAME_KEY, roomInfo.roomName);
		editor.putLong(ROOM_ID_KEY, roomInfo.roomID);
		editor.putString(LOGIN_ADDR_KEY, ConfDataContainer.getInstance().getLoginInfoFromCache().loginAddrLink);
		editor.commit();
	}
	
	/**
	 * Reads the snapshot in a fixed order. With nothing stored, the result is
	 * "LoginSrvAddr:;UserName:;UserID:-1;Right:-1;AudioState:-1;DataState:-1;VideoCount:-1;RoomID:-1;RoomName:",
	 * with no trailing semicolon.
	 */
	public static String getCrashSummary(Context context)
	{
		StringBuffer bufInfo = new StringBuffer();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		bufInfo.append("LoginSrvAddr:")
			   .append(prefs.getString(LOGIN_ADDR_KEY, ""))
			   .append(";");
		bufInfo.append("UserName:")
			   .append(prefs.getString(USERNAME_KEY, ""))
			   .append(";");
		bufInfo.append("UserID:")
			   .append(prefs.getLong(USER_ID_KEY, NO_VALUE))
			   .append(";");
		bufInfo.append("Right:")
			   .append(prefs.getInt(USER_LEVEL_KEY, NO_VALUE))
			   .append(";");
		bufInfo.append("AudioState:")
			   .append(prefs.getInt(AUDIO_STATE_KEY, NO_VALUE))
			   .append(";");
		bufInfo.append("DataState:")
			   .append(prefs.getInt(DATA_STATE_KEY, NO_VALUE))
			   .append(";");
		bufInfo.append("VideoCount:")
			   .append(prefs.getInt(VIDEO_STATE_KEY, NO_VALUE))
			   .append(";");
		bufInfo.append("RoomID:")
			   .append(prefs.getLong(ROOM_ID_KEY, NO_VALUE))
			   .append(";");
		bufInfo.append("RoomName:")
			   .append(prefs.getString(ROOM_NAME_KEY, ""));
		return bufInfo.toString();
	}

	public static String getVideoCapInfo()
	{
		return DeviceUtils.getVideoCapInfo();
	}
}
