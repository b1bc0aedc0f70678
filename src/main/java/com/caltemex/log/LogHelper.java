/*
 * Writes debug logs and saves document snapshots into day-named folders under a "dianjulog"
 * directory on external storage. createDailyDir makes today's folder and, on the first call of a
 * new day, removes day folders older than three days and may empty the shared log text file.
 * saveDocumentSnapshot writes the view's node text, an .aip copy and one JPEG per page into that
 * folder. backupFile copies an .aip or .pdf there. Each public action is gated by a static flag:
 * debugEnabled, logcatEnabled or saveEnabled.
 */
package com.caltemex.log;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.DJSOInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogHelper {
	/**
	 * cleanOldLogs deletes day folders whose age, counted in whole days, is greater than this.
	 */
	private static final int MAX_LOG_AGE_DAYS = 3;
	/**
	 * This is compared with DAY_OF_WEEK minus 1, where Sunday is 0, so 2 means Tuesday.
	 */
	private static final int CLEAR_LOG_WEEKDAY = 2;

	private static final String TAG = "DJLog";
	private static final String LOG_DIR = Environment
			.getExternalStorageDirectory() + File.separator + "dianjulog" + File.separator;
	private static final String LOG_FILE = LOG_DIR + "dianjulog.txt";
	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat(
			"yyyyMMdd");
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	private static boolean debugEnabled = false;
	private static boolean logcatEnabled = false;
	private static boolean saveEnabled = false;

	static {
		// Runs once when the class loads, so the log root exists before any other method builds
		// paths under it.
		File dir = new File(LOG_DIR);
		if (!dir.exists() || dir.isFile()) {
			dir.mkdirs();
		}

		if (logcatEnabled) {
			try {
				// Starts a logcat process that writes to the shared log file in the log root.
				Runtime.getRuntime()
						.exec("logcat -f " + LOG_FILE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void createDailyDir() {
		String todayStr = getDayStamp();
		String dirStr = LOG_DIR + todayStr;
		File dir = new File(dirStr);
		// Cleanup runs only when today's folder is missing, so it happens once per new day folder
		// rather than on every call.
		if (!dir.exists()) {
			cleanOldLogs();
			dir.mkdirs();
		}
	}

	public static void removeEmptyLog() {
		if (logcatEnabled) {
			File logFile = new File(LOG_FILE);
			if (logFile.exists()) {
				long size = logFile.length();
				if (size <= 0) {
					logFile.delete();
				}
			}
		}
	}

	public static void saveDocumentSnapshot(DJContentView contentView) {
		if (!saveEnabled) {
			return;
		}

		if (contentView == null) {
			debug(TAG, "DJLog.saveAipAndJpg失败 contentView=null");
			return;
		}

		String dayStr = getDayStamp();
		String timeStr = getTimeStamp();
		// FileOutputStream does not create parent folders, so these writes need today's folder to
		// exist, which createDailyDir provides.
		String dirStr = LOG_DIR + dayStr + File.separator;
		String username = contentView.getCurrUserName();
		if (TextUtils.isEmpty(username)) {
			// String concatenation prints a null reference as "null", so an empty user name
			// produces names like "<timestamp>_null.txt".
			username = null;
		}

		String txtFileName = timeStr + "_" + username + ".txt";
		writeBytes(contentView.getNodes().getBytes(), dirStr + txtFileName);

		String aipFileName = timeStr + "_" + username + ".aip";
		debug(TAG, "DJLog.saveAipAndJpg日志调用saveFileEx");
		contentView.saveFileEx(dirStr + aipFileName, 0);
		// The page images are named with the prefix "<timestamp>_<user>_" followed by the page
		// index, so page 0 ends in "_0.jpg".
		exportPagesAsJpg(dirStr + aipFileName, dayStr, timeStr + "_" + username
				+ "_");
	}

	public static void backupFile(String filePath, String username) {
		if (!saveEnabled) {
			return;
		}

		if (TextUtils.isEmpty(filePath)) {
			debug(TAG, "copyFile失败_filePath=null");
			return;
		}

		File pathFile = new File(filePath);
		if (!pathFile.exists()) {
			debug(TAG, "copyFile失败_文件不存在");
			return;
		}

		String dayStr = getDayStamp();
		String timeStr = getTimeStamp();
		// Example: username "ann" gives "<day>/<timestamp>_ann_copy" with ".aip" or ".pdf"
		// appended from the source extension.
		String backupPath = LOG_DIR + dayStr + File.separator + timeStr + "_"
				+ username + "_copy";
		if (filePath.endsWith(".aip")) {
			backupPath += ".aip";
		} else if (filePath.endsWith(".pdf")) {
			backupPath += ".pdf";
		} else {
			debug(TAG, "copyFile失败_文件格式错误");
			return;
		}
		copyFile(filePath, backupPath);
	}

	public static void debug(String tag, String logStr) {
		if (debugEnabled) {
			tag = tagWithTime(tag);
			Log.d(tag, logStr);
		}
	}

	private static String getDayStamp() {
		return DAY_FORMAT.format(new Date());
	}

	private static String getTimeStamp() {
		return TIME_FORMAT.format(new Date());
	}

	private static String tagWithTime(String tag) {
		return tag + "_" + getTimeStamp();
	}

	public static String randomViewName() {
		// Math.random() is below 1, so the suffix ranges from 0 to 999.
		return "djview" + (int) (Math.random() * 1000);
	}

	private static void cleanOldLogs() {
		File logDir = new File(LOG_DIR);
		File[] logFiles = logDir.listFiles();
		Date today = new Date();
		// A null listing from a missing or unreadable root is treated as empty.
		for (File file : logFiles != null ? logFiles : new File[0]) {
			if (file.isDirectory()) {
				try {
					String fileName = file.getName();
					// Only folders named in yyyyMMdd form are considered. Any other folder name
					// throws ParseException and is skipped.
					Date date = DAY_FORMAT.parse(fileName);
					long diffInMillis = today.getTime() - date.getTime();
					// The integer division drops partial days. A folder dated four days back,
					// checked at 20:00, is 4.83 days old, becomes 4 and is deleted. One three days
					// back gives 3 and is kept.
					int diffInDays = (int) (diffInMillis / (1000 * 60 * 60 * 24));
					if (diffInDays > MAX_LOG_AGE_DAYS) {
						deleteDirectory(new File(LOG_DIR + fileName));
					}
				} catch (ParseException e) {
					e.printStackTrace();	
				}
			}
		}

		Calendar cal = Calendar.getInstance();
		int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// On Tuesday the log file is always emptied.
		if (weekday == CLEAR_LOG_WEEKDAY) {
			clearLogFile();
		} else if (weekday == 3) {
			// On Wednesday the calendar moves back one day to Tuesday. The file is emptied only if
			// no Tuesday folder exists, which covers a Tuesday with no createDailyDir call.
			cal.add(Calendar.DATE, CLEAR_LOG_WEEKDAY - weekday);
			String dayStr = DAY_FORMAT.format(cal.getTime());
			File dir = new File(LOG_DIR + dayStr);
			if (!dir.exists()) {
				clearLogFile();
			}
		}
	}

	private static void clearLogFile() {
		File logFile = new File(LOG_FILE);
		if (logFile.exists()) {
			FileWriter filerWriter = null;
			try {
				// FileWriter opened without append truncates the file, so writing an empty string
				// leaves it at zero length.
				filerWriter = new FileWriter(logFile);
				filerWriter.write("");
				filerWriter.flush();
				filerWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				if (filerWriter != null) {
					try {
						filerWriter.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
	}

	private static void deleteDirectory(File path) {
		if (!path.exists() || !path.isDirectory()){
			return;
		}

		File[] files = path.listFiles();
		// A folder is deleted only after its contents are gone, which is why entries are removed
		// first and subfolders recursively.
		if (files == null || files.length == 0) {
			path.delete();
			return;
		}

		for (File file : files) {
			if (file.exists() && file.isFile()) {
				file.delete();
			} else if (file.exists() && file.isDirectory()) {
				deleteDirectory(file);
			}
		}
		path.delete();
	}

	private static boolean writeBytes(byte[] resData, String fileStr) {
		try {
			File file = new File(fileStr);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(resData);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean copyStream(InputStream is, String outStr)
			throws IOException {
		File file = new File(outStr);
		OutputStream os = new FileOutputStream(file);
		int length = 0;
		byte[] buffer = new byte[1024];
		// read returns -1 at end of stream, and only the bytes actually read are written on each
		// pass.
		while ((length = (is.read(buffer))) != -1) {
			os.write(buffer, 0, length);
		}
		os.flush();
		is.close();
		os.close();
		return true;
	}

	private static boolean copyFile(String rscFileStr, String tgtFileStr) {
		File file = new File(rscFileStr);
		if (!file.exists() || !file.isFile()) {
			return false;
		}

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// copyStream closes both streams on success.
			return copyStream(in, tgtFileStr);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void exportPagesAsJpg(String aipPath, String dirName,
			String fileNamePre) {
		if (TextUtils.isEmpty(aipPath)) {
			debug(TAG, "switchAipToJpg失败_aipPath=null");
			return;
		}

		DJSOInterface soi = new DJSOInterface();
		int openRes = -1;
		if (aipPath.endsWith(".aip")) {
			openRes = soi.openTempFile(aipPath);
		} else if (aipPath.endsWith(".pdf")) {
			openRes = soi.openFile(aipPath);
		} else {
			debug(TAG, "switchAipToJpg失败_未知文件格式aipPath=" + aipPath);
			return;
		}

		// The open calls report failure with a result of zero or below.
		if (openRes <= 0) {
			debug(TAG, "switchAipToJpg失败_打开文件失败openRes=" + openRes
					+ ";aipPath=" + aipPath);
			return;
		}

		// Each page index becomes the file suffix, so a three-page document yields files ending in
		// 0, 1 and 2.
		for (int i = 0; i < soi.getPageCount(); i++) {
			String jpgPath = LOG_DIR + dirName + File.separator + fileNamePre
					+ i + ".jpg";
			saveBitmapJpg(soi.getBitmap(i, 0, 0, 1.0F), jpgPath);
		}
		soi.saveFile("");
	}

	private static void saveBitmapJpg(Bitmap bitmap, String filePath) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
