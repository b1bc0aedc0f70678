/*
 * Builds an SVG file on a background thread for one of three kinds of content: signature points,
 * text lines or an image. It adds an optional title (an image and a text line) and a mark element,
 * then writes the file. The constructor picks the kind, and initialize stores the shared
 * parameters and fetches or registers the PageInfo for the field in StampRenderer. doInBackground
 * computes offsets and the document rectangle, builds the markup, records the bounds on the
 * PageInfo and writes the file. onPostExecute then zips the file into the app's files directory,
 * Base64-encodes the zip and passes it with the content bounds to SvgCallback.onSvgReady.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.almetix.iapprevision_iwebrevision.ImageHelper;
import com.almetix.iapprevision_iwebrevision.PageInfo;
import com.almetix.iapprevision_iwebrevision.StampRenderer;
import com.almetix.kinggridsign.Point;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

class CreateSVGTask extends AsyncTask<Void, Void, File> {
	private String TAG = "CreateSVGTask";
	private SvgCallback callback = null;
	private StampLine signItem = null;
	private List<StampLine> textItems;
	private String filePath;
	private Point[] signPoints;
	private RectF pageRect = null;
	private boolean includeTitle = false;
	private Context context = null;
	private RectF contentRect = null;
	private Bitmap image = null;
	private SvgParams svgParams;
	private PageInfo svgDocument = null;
	private boolean showImage = false;
	private Bitmap bitmap = null;
	private boolean embedBackground = true;
	private float scale = 1;
	/**
	 * Set only when embedBackground is true.
	 */
	private RectF callbackRect = null;

	private Type type;

	public enum Type {
		SIGN, TEXT, IMAGE
	}

	/**
	 * IMAGE kind: image is the main content; bitmap is the separate title picture used when
	 * showImage is set.
	 */
	public CreateSVGTask(Bitmap image, Context c, String fieldName, String filePath, RectF pageRect, boolean includeTitle, RectF contentRect, StampLine signItem, boolean showImage,
			Bitmap bitmap, boolean embedBackground, SvgParams svgParams) {
		type = Type.IMAGE;
		this.image = image;
		initialize(c, fieldName, filePath, pageRect, includeTitle, contentRect, signItem, showImage, bitmap, embedBackground, svgParams);
	}

	/**
	 * TEXT kind: createMark reads the first item's text, so the list must not be empty.
	 */
	public CreateSVGTask(List<StampLine> textItems, Context c, String fieldName, String filePath, RectF pageRect, boolean includeTitle, RectF contentRect, StampLine signItem,
			boolean showImage, Bitmap bitmap, boolean embedBackground, SvgParams svgParams) {
		type = Type.TEXT;
		this.textItems = textItems;
		initialize(c, fieldName, filePath, pageRect, includeTitle, contentRect, signItem, showImage, bitmap, embedBackground, svgParams);
	}

	public CreateSVGTask(Point[] p, Context c, String fieldName, String filePath, RectF pageRect, boolean includeTitle, RectF contentRect, StampLine signItem, boolean showImage,
			Bitmap bitmap, boolean embedBackground, SvgParams svgParams) {
		type = Type.SIGN;
		this.signPoints = p;
		initialize(c, fieldName, filePath, pageRect, includeTitle, contentRect, signItem, showImage, bitmap, embedBackground, svgParams);
	}

	/**
	 * Only one PageInfo exists per field name. It is created and registered in StampRenderer if
	 * absent, so later tasks for the same field share it.
	 */
	private void initialize(Context context, String fieldName, String filepath, RectF pageRect, boolean includeTitle, RectF contentRect, StampLine signItem, boolean showImage, Bitmap bitmap,
			boolean embedBackground, SvgParams svgParams) {
		this.context = context;
		this.pageRect = pageRect;
		this.filePath = filepath;
		this.includeTitle = includeTitle;
		this.signItem = signItem;
		this.contentRect = contentRect;
		this.showImage = showImage;
		this.bitmap = bitmap;
		this.embedBackground = embedBackground;
		this.svgParams = svgParams;
		svgDocument = StampRenderer.getInstance().getEntry(fieldName);
		if (svgDocument == null) {
			svgDocument = new PageInfo(fieldName);
			StampRenderer.getInstance().putEntry(fieldName, svgDocument);
		}
	}

	/**
	 * Runs on the UI thread after doInBackground, so zipping and encoding happen there.
	 */
	protected void onPostExecute(File file) {
		notifyFile(file);
	}

	@Override
	protected File doInBackground(Void... params) {

		// Offsets stay zero without a background, and callbackRect then reaches onSvgReady as null.
		float[] offsets = new float[] { 0, 0 };
		// With an embedded background, the shared PageInfo's content bounds give the offsets
		// applied to every coordinate.
		if (embedBackground) {
			RectF rect = ImageHelper.getInstance().getContentBounds(svgDocument);
			callbackRect = rect;
			offsets = ImageHelper.getInstance().getOffsets(rect);
		}
		// For example, "note" becomes "note.svg"; notifyFile later cuts the name at ".svg" to name
		// the zip.
		if (!filePath.endsWith(".svg")) {
			filePath += ".svg";
		}
		SvgBuilder builder = new SvgBuilder();
		RectF maxDocumentRect;
		if (includeTitle) {
			// Width is the wider of the page and content rectangles, height runs to
			// contentRect.bottom; e.g. offsets (10,20), widths 200 and 300, bottom 80 give
			// (10,20,310,100).
			maxDocumentRect = new RectF(offsets[0], offsets[1], offsets[0] + (pageRect.width() > contentRect.width() ? pageRect.width() : contentRect.width()), offsets[1] + contentRect.bottom);
		} else {
			maxDocumentRect = new RectF(offsets[0], offsets[1], offsets[0] + pageRect.width(), offsets[1] + pageRect.height());
		}

		StringBuilder content = builder.createHeader(maxDocumentRect);// 获取文件内容加入的svg头

		// 获取签章部分
		StringBuilder signContent = null;
		if (type == Type.TEXT) {
			// Shifting by -pageRect.left places the text relative to the page's own left edge.
			signContent = builder.createText(textItems, offsets[0] - pageRect.left, offsets[1], 0, 0);

		} else if (type == Type.IMAGE) {
			signContent = builder.createImage(image, offsets[0], offsets[1], false);

		} else if (type == Type.SIGN) {
			signContent = builder.createPath(signPoints, offsets, pageRect, scale);
		}
		StringBuilder svgMarkSignContent = null;
		if (type == Type.TEXT) {
			// Only the TEXT kind puts content text into the mark; the other two pass an empty
			// string.
			svgMarkSignContent = builder.createMark(svgParams.getMarkId(), maxDocumentRect, svgParams.getUserName(), textItems.get(0).getText(), svgParams.getMarkDate(), svgParams.getMarkType(),
					String.valueOf(svgParams.getMarkIndex()));
		} else if (type == Type.IMAGE) {
			svgMarkSignContent = builder.createMark(svgParams.getMarkId(), maxDocumentRect, svgParams.getUserName(), "", svgParams.getMarkDate(), svgParams.getMarkType(), String.valueOf(svgParams.getMarkIndex()));
		} else if (type == Type.SIGN) {
			svgMarkSignContent = builder.createMark(svgParams.getMarkId(), maxDocumentRect, svgParams.getUserName(), "", svgParams.getMarkDate(), svgParams.getMarkType(), String.valueOf(svgParams.getMarkIndex()));
		}
		// 如果含有title标签
		if (includeTitle) {
			// The title line goes into a single-item list because createText takes a list.
			List<StampLine> signItems = new ArrayList<StampLine>();
			signItems.add(signItem);
			StringBuilder svgImage = null;
			StringBuilder svgText = null;
			if (showImage) {// 包含图片
				// 获取图片位置（图片应该按底线向下分布）
				float maxHeight = bitmap.getHeight() > signItem.getHeight() ? bitmap.getHeight() : signItem.getHeight();
				// Image and text share a bottom line: image height 40, text height 30, top and
				// offsets 0 put the image at 0 and the text at 10.
				float cropTop = offsets[1] + contentRect.top + maxHeight - bitmap.getHeight();

				svgImage = builder.createImage(bitmap, offsets[0], cropTop, true);// 获取印章图片的节点信息

				// 获取文字位置，文字的显示跟随图片，保持在同一条线
				float cropTop1 = offsets[1] + contentRect.top + maxHeight - signItem.getHeight();
				float left = offsets[0] + bitmap.getWidth() + BitmapHelper.getInstance().getSpacing();
				// When the text is taller than the image, its y is placed from its ascent, less 5.
				if (signItem.getHeight() > bitmap.getHeight()) {
					cropTop1 = offsets[1] + contentRect.top + maxHeight - signItem.getAscent() - 5;
				}

				svgText = builder.createText(signItems, left, cropTop1, 0, 0);
				// append works in place, so signContent and content become one builder in this
				// order: header, content, title image, title text, mark.
				signContent = content.append(signContent).append(svgImage).append(svgText).append(svgMarkSignContent);

			} else {
				float cropTop1 = offsets[1] + contentRect.top;
				 svgText = builder.createText(signItems,  maxDocumentRect.left, cropTop1, 0, 0);
				signContent = content.append(signContent).append(svgText).append(svgMarkSignContent);
			}
		} else {
			signContent = content.append(signContent).append(svgMarkSignContent);
		}

		if (signContent == null) {
			return null;
		}
		// Recorded on the shared PageInfo before writing, so later tasks for the same field see
		// these bounds.
		svgDocument.setOriginalBounds(maxDocumentRect);

		BufferedWriter bw = null;
		File file = null;
		try {
			file = new File(filePath);
			// OutputStreamWriter without a charset uses the platform default.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));// 新建之后会往这个流放入svg信息
			bw.write(signContent.toString());
			bw.flush();
			// This callback call runs on the background thread, before finally closes the stream;
			// onSvgReady follows later from onPostExecute.
			if (callback != null) {
				callback.notifyFile(file);
			}
		} catch (IOException ex) {
			Log.e(TAG, "Error saving SVG to disk", ex);
			// A null file makes notifyFile return early, and onSvgReady is never called.
			file = null;
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException ex) {
				// A close failure is only logged, and the file is still returned.
				Log.e(TAG, "Error closing output stream");
			}
		}
		return file;
	}

	/**
	 * A missing file ends here without a callback. A failed zip still calls onSvgReady, with an
	 * empty string.
	 */
	protected void notifyFile(File svgFile) {// 创建完svgfile之后该函数
		if (svgFile == null) {
			return;
		}
		Log.v("svgtask", "CreatSVGTask, svgFile = " + svgFile.getAbsolutePath());
		if (!svgFile.exists()) {
			return;
		}
		String name = svgFile.getName();
		name = name.substring(0, name.indexOf(".svg"));
		// For example, "note.svg" becomes "note.zip" in getFilesDir().
		String zipSavePath = context.getFilesDir() + File.separator + name + ".zip";
		Log.v("svgtask", "CreatSVGTask, zipSavePath = " + zipSavePath);
		ArrayList<File> files = new ArrayList<File>();
		files.add(svgFile);
		boolean isSuccuss = StampRenderer.getInstance().zipFiles(zipSavePath, files);
		Log.v("svgtask", "CreatSVGTask, isSuccuss = " + isSuccuss);
		String result = "";
		if (isSuccuss) {
			byte[] bytes = StampRenderer.getInstance().readFileBytes(zipSavePath);
			// NO_WRAP gives the Base64 text as a single line.
			result = Base64.encodeToString(bytes, Base64.NO_WRAP);
		}
		Log.v("svgtask", "CreatSVGTask, result = " + result);
		if (callback != null) {
			callback.onSvgReady(result, callbackRect);
		}
	}

	/**
	 * Returns this so it can be chained before execute().
	 */
	public CreateSVGTask setCallback(SvgCallback callback) {
		this.callback = callback;
		return this;
	}

}
