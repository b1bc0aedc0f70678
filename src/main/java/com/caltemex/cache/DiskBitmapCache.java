/*
 * Caches rendered page bitmaps as JPEG files named "<page>.jpg" in one directory. That directory
 * is either a fixed folder on external storage or a path the caller passes in. Saving writes a
 * ".tmp" file first and then renames it, so a lookup never sees a half-written image under the
 * final name. Lookups scan the directory listing and decode the matching file.
 */
package com.caltemex.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskBitmapCache {
	private File cacheDir;

	public DiskBitmapCache(Context context) {
		// The path is the external storage root plus caltemex/cacheDir, and mkdirs also creates
		// any missing parent folders.
		cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator
				+ "caltemex" + File.separator + "cacheDir");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	// 自行设置cacheDir目录的构造函数
	public DiskBitmapCache(Context context, String cacheDirStr) {
		cacheDir = new File(cacheDirStr);
		if (!cacheDir.exists())
			cacheDir.mkdirs();

	}

	public Bitmap getPage(int page) {
		String fileName = String.valueOf(page) + ".jpg";
		// list() returns null when the directory is missing or unreadable, and that case is
		// treated as a cache miss.
		String[] fileNames = cacheDir.list();
		Bitmap b = null;
		if (fileNames == null)
			return null;
		for (String s : fileNames) {
			// Only an exact name counts, so page 12 matches "12.jpg" and never "12.jpg.tmp".
			if (fileName.equals(s)) {
				String fileStr = cacheDir.getAbsolutePath() + File.separator
						+ fileName;
				b = decodeFile(fileStr);
				break;
			}
		}
		return b;

	}

	public void savePage(int page, Bitmap bitmap) {
		File f = new File(cacheDir.getAbsolutePath() + File.separator
				+ String.valueOf(page) + ".jpg");
		// The old file is removed before the new write starts. If the write fails, writeJpeg
		// deletes the temp file, the rename is skipped, and the page is left uncached.
		if (f.exists())
			f.delete();
		File tmp = new File(f.getAbsolutePath() + ".tmp");
		writeJpeg(bitmap, tmp.getAbsolutePath());
		if (tmp.exists())
			tmp.renameTo(f);
	}

	private static void writeJpeg(Bitmap mBitmap, String filepath) {
		File file = null;
		file = new File(filepath);
		try {
			FileOutputStream fos = new FileOutputStream(filepath);
			// Written at full JPEG quality. A failed write removes the partial file; IOException is
			// only printed, so the caller cannot tell whether the save worked.
			boolean ok = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			if (!ok)
				file.delete();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		}
	}

	// decodes the cached image file
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Deletes each entry in the directory but keeps the directory itself. An absent or unreadable
	 * directory is left as it is.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
