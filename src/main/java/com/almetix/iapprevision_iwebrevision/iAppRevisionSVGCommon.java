/*
 * Loads a document's signature annotations from a server and turns them into one stacked thumbnail
 * bitmap per field. loadRevision2 stores the server parameters in the static RevisionParams fields
 * and starts a LoadRevisionTask. For each field, that task fetches the signature id list,
 * downloads the payloads in groups of five ids and passes them to parseGroupResults, which fills
 * lists of SVG paths, drawables and bitmaps. It then merges the bitmaps with mergeBitmaps and
 * registers a PageInfo with StampRenderer. parseGroupResults leaves the sizes in the shared
 * maxWidth and totalHeight fields, so mergeBitmaps must run after it for the same field. Progress
 * text and the final FieldEntity list reach the caller through the listener.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import net.lingala.zip4j.exception.ZipException;

import org.xml.sax.SAXException;

import com.almetix.iapprevision.ImageUtil;

/**
 * Singleton that keeps the first caller's context and display metrics, plus the optional text
 * settings from setConfig that override the values each SVG carries.
 */
public class iAppRevisionSVGCommon {
	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static iAppRevisionSVGCommon instance = null;

	private Context context;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * A value of -1 means "not configured": while textColor, textSize or textWidth still hold it,
	 * parseGroupResults takes that setting from each SVG instead.
	 */
	private final int placeholder = -1;
	private int textColor = -1;
	private float textSize = -1f;
	private int textWidth = -1;
	/**
	 * Set only by setConfig; while it is false, loadRevision2 pushes density-based defaults into
	 * ImageUtil before each load.
	 */
	private boolean configured = false;
	/**
	 * Compared with each SVG's platform value to decide whether a decoded image is rescaled for
	 * density, and passed to needReType.
	 */
	private String signType;
	/**
	 * maxWidth and totalHeight are reset and accumulated by parseGroupResults, then read by
	 * mergeBitmaps to size the merged canvas, so they describe only the field parsed last.
	 */
	private int maxWidth;
	private int totalHeight;
	
	public enum StampAlign{
		ALIGN_LEFT,
		ALIGN_RIGHT
	}
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static iAppRevisionSVGCommon getInstance(Context context) {
		if (instance == null) {
			instance = new iAppRevisionSVGCommon(context);
		}
		
		return instance;
	}

	private iAppRevisionSVGCommon(Context context) {
		displayMetrics = context.getResources().getDisplayMetrics();
		this.context = context;
		signType = ImageUtil.getScreenType(context);
	}

	/**
	 * Only ALIGN_RIGHT changes the renderer; ALIGN_LEFT leaves whatever alignment StampRenderer
	 * already has.
	 */
	public void applyAlign(StampAlign align){
		if(align == StampAlign.ALIGN_RIGHT)
			StampRenderer.getInstance().setAlign(Paint.Align.RIGHT);
	}
	
	/**
	 * A request exception becomes error text, so isSuccessAndSetErrorCode judges it like any
	 * failed response and records an error code; on failure the method returns null rather than an
	 * empty list.
	 */
	public List<FieldData> loadDocList(String uri) {
		RevisionParams.serverUrl = uri;

		String data = "";
		RequestClient client = new RequestClient(RevisionParams.serverUrl);
		try {
			data = client.execute(client, "DOCLIST");
		} catch (Exception ex) {
			data = "loadDocList error:" + ex.toString();
		}

		if (iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(data)) {
			// Records are CRLF-separated lines in groups of name, unit, value, code and remark;
			// integer division drops an incomplete tail, e.g. 12 lines give 2 entries and the last
			// 2 lines are ignored.
			String[] signatureStr = data.split("\r\n");

			List<FieldData> arrayList = new ArrayList<FieldData>();
			// every document entry consists of 5 consecutive lines
			for (int i =0; i < signatureStr.length / 5; i++) {
				FieldData data2 = new FieldData();
				for (int j = 0; j< 5; j++) {
					String str = signatureStr[5 * i + j];
					if (j == 0) {
						data2.setName(str);
					} else if (j == 1) {
						data2.setUnit(str);
					} else if (j == 2) {
						data2.setValue(str);
					} else if (j == 3) {
						data2.setCode(str);
					} else if (j == 4) {
						data2.setRemark(str);
					}
				}
				arrayList.add(data2);
			}
			return arrayList;
		}
		return null;
	}

	/**
	 * The parameters go into static RevisionParams fields that the background task reads while it
	 * runs, so they must be set before execute; synchronized only serializes these setup steps,
	 * not the task itself.
	 */
	public synchronized void loadRevision2(String serverUrl, String recordId, List<FieldEntity> list, String userCode, iAppRevisionServer.OnLoadRevisionListener l) {
		RevisionParams.serverUrl = serverUrl;
		RevisionParams.recordId = recordId;
		RevisionParams.userCode = userCode;
		StampRenderer.getInstance().setDebugEnabled(RevisionBase.debugEnabled);
		ImageHelper.getInstance().setDebugEnabled(RevisionBase.debugEnabled);
		// Without setConfig, the defaults scale with density: at density 2.0 this passes 4 and
		// 40.0 with black, then 2 to setMode and 20 to setPageIndex.
		if(!configured){
			ImageUtil.drawText(ImageUtil.getLineSpacing(), ImageUtil.getTextSize(), (int)(2*displayMetrics.density), 20*displayMetrics.density, Color.BLACK, ImageUtil.getAlign());
			ImageUtil.setMode((int)(1*displayMetrics.density));
			ImageUtil.setPageIndex((int)(10*displayMetrics.density));
		}
		LoadRevisionTask task = new LoadRevisionTask(list, l);
		task.execute();
	}
	
	/**
	 * A textSize, textColor or textWidth of -1 keeps the current value; because Color.WHITE equals
	 * -1, passing white leaves the color taken from each SVG.
	 */
	public void setConfig(float textSize, int textColor, int textWidth, float lineSpacing, int textLineSpacing, int mode, int align, int pageIndex){
		configured = true;
		if (textSize != placeholder)
			this.textSize = textSize;
		if (textColor != placeholder)
			this.textColor = textColor;
		if (textWidth != placeholder)
			this.textWidth = textWidth;
		// Unlike the three fields above, these arguments reach ImageUtil even when they are -1.
		ImageUtil.drawText(ImageUtil.getLineSpacing(), ImageUtil.getTextSize(), mode, lineSpacing, textLineSpacing, ImageUtil.getAlign());
		ImageUtil.setMode(align);
		ImageUtil.setPageIndex(pageIndex);
	}

	/**
	 * Returns the message from the shared iAppRevisionCommon, last set by isSuccessAndSetErrorCode
	 * or setErrorCode during a load.
	 */
	public String getLastError() {
		return iAppRevisionCommon.getInstance().getErrorMessage();
	}

	/**
	 * The request carries the field name through setRecordId; the raw response is returned
	 * unjudged, and exceptions propagate to loadAllRevisions, which turns them into error entries.
	 */
	private String loadSignatureList(String recordId, String docId, String fieldName) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		RequestClient client = new RequestClient(RevisionParams.serverUrl);
		if(RevisionBase.debugEnabled) Log.i("iAppRevision", "开始:通过recordId " + fieldName + "获取签批列表");
		long currentTime = System.currentTimeMillis();
		client.setRecordId(fieldName);
		String data = client.execute(client, "GETSIGNATURELIST");
		long endTime = System.currentTimeMillis();
		if(RevisionBase.debugEnabled) Log.i("iAppRevision", "结束:通过recordId获取" + fieldName + "签批列表:" + data + "，花费时间：" + (endTime - currentTime) + "毫秒");
		return data;
	}

	/**
	 * Sends one LOADSIGNATUREBYIDLIST request per group of up to five ids, reusing one client with
	 * the ids and field name reset each time; e.g. 12 ids give 3 requests. The first unsuccessful
	 * response stops the loop, so the list holds only the responses before it.
	 */
	private List<String> loadSignatureByIds(String fieldName, String[] idsValue) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		List<String> list = splitIntoGroups(idsValue, 5);
		String data = "";
		List<String> imagesList = new ArrayList<>();
		RequestClient client = new RequestClient(RevisionParams.serverUrl);
		for (String idsStr : list) {
			// A group joins to an empty string only when all of its ids are empty.
			if (TextUtils.isEmpty(idsStr)) {
				Log.e("iAppRevision", "LOADSIGNATUREBYIDLIST 请求数据为空");
				continue;
			}
			client.setSignatureIds(idsStr);
			client.setRecordId(fieldName);
			long currentTime = System.currentTimeMillis();
			if (RevisionBase.debugEnabled) Log.d("iAppRevision", "LOADSIGNATUREBYIDLIST开始" + idsStr);
			data = client.execute(client, "LOADSIGNATUREBYIDLIST");
			long endTime = System.currentTimeMillis();
			if (RevisionBase.debugEnabled) Log.d("iAppRevision", "LOADSIGNATUREBYIDLIST结束，花费时间：" + (endTime - currentTime));
			if (iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(data)) {
				imagesList.add(data);
			} else {
				break;
			}
		}
		return imagesList;
	}
	
	/**
	 * The number of groups rounds up: 12 ids with quantity 5 gives 12 % 5 = 2, so 2 + 1 = 3 groups
	 * of 5, 5 and 2; an empty array gives no groups and an empty result.
	 */
	private List<String> splitIntoGroups(String[] data, int quantity){
		List<List<String>> list = new ArrayList<List<String>>();
		//确认分组的个数，有余数就再加一个数组
		int count = data.length % quantity == 0 ? data.length / quantity : (data.length / quantity) + 1;
		for (int i = 0; i < count; i++) {
			List<String> list2 = new ArrayList<String>();
			//把需要请求的密章id放到新创建的数组中
			for (int j = i * quantity, k = 0; k < quantity && j < data.length; k++, j++) {
				list2.add(data[j]);
			}
			list.add(list2);
		}
		//把每1组的id全部取出存到数组中
		List<String[]> idsList1 = new ArrayList<String[]>();
		// Copies each group list into an array of the same size for joinGroups.
		for (int i = 0; i < list.size(); i++) {
			List<String> list2 = list.get(i);
			String[] temp = new String[list2.size()];
			for (int j = 0; j < list2.size(); j++) {
				temp[j] = list2.get(j);
			}
			idsList1.add(temp);
		}
		//转换成server需要的格式
		return joinGroups(idsList1);
	}

	//转换成server需要的格式
	private List<String> joinGroups(List<String[]> splitted) {
		// Ids are separated by ';' with no trailing separator, e.g. ["a","b"] becomes "a;b" and a
		// one-id group stays unchanged.
		List<String> joined = new ArrayList<String>();
		for (String[] array : splitted) {
			String sb = "";
			for (int i = 0; i < array.length; i++) {
				String temp = array[i];
				if(i == array.length - 1){
					sb += temp;
				}else {
					sb += temp + ";";
				}
			}
			joined.add(sb);
		}
		return joined;
	}

	/**
	 * The available width is reintWidth when positive, otherwise 90% of the screen width, divided
	 * by svgWidth (callers pass the text size) and truncated: on a 1080-pixel screen with width 0
	 * and size 40, 972 / 40 = 24.3 gives 24.
	 */
	public int countCharsPerLine(float reintWidth, float svgWidth){
		double reintW = 0f;
		if(reintWidth > 0){
			reintW = reintWidth;
		}else {
			reintW = displayMetrics.widthPixels * 0.9;
		}
		return (int) (reintW / svgWidth);
	}

	/**
	 * 20 dp in pixels, e.g. 60 at density 3; also the threshold above which textWidth is
	 * recomputed.
	 */
	public float getDefaultTextSize(){
		return 20 * displayMetrics.density;
	}

	// parses "left,top,right,bottom"; negative left/top values are clamped to 0
	private static RectF parseAreaBound(String areaStr) {
		// Parts beyond the fourth are ignored, and right and bottom are not clamped: "-5, 10, 200,
		// 300" gives (0, 10, 200, 300). Any failure returns null, and the caller then renders the
		// whole drawable.
		String[] rects = areaStr.split(",");
		if (rects.length < 4) {
			return null;
		}
		float[] v = new float[4];
		try {
			for (int i = 0; i < 4; i++) {
				v[i] = Float.parseFloat(rects[i].trim());
				if (Float.isNaN(v[i]) || Float.isInfinite(v[i])) {
					return null;
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return new RectF(v[0] < 0 ? 0 : v[0], v[1] < 0 ? 0 : v[1], v[2], v[3]);
	}

	/**
	 * Runs one load per loadRevision2 call: it takes no input, reports progress as strings and
	 * produces one list of FieldEntity results.
	 */
	private class LoadRevisionTask extends AsyncTask<Void, String, List<FieldEntity>> {
		private List<FieldEntity> list;
		private iAppRevisionServer.OnLoadRevisionListener callback;
		public LoadRevisionTask(List<FieldEntity> list, iAppRevisionServer.OnLoadRevisionListener l) {
			callback = l;
			this.list = list;
		}

		/**
		 * Runs on the UI thread before loading, so StampRenderer holds only the entries that this
		 * run puts in.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			StampRenderer.getInstance().clearEntries();
		}

		@Override
		protected List<FieldEntity> doInBackground(Void... arg0) {
			return loadAllRevisions(arg0);
		}

		@Override
		protected void onPostExecute(List<FieldEntity> result) {
			notifyFinished(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			publishState(values);
		}

		/**
		 * Most outcomes append one FieldEntity per field: with a thumbnail on success, or a null
		 * bitmap and a message on failure. The exception is an id list that splits into no ids,
		 * which sets ERROR_CODE_NO_SIGNATURE_LIST and adds nothing.
		 */
		protected List<FieldEntity> loadAllRevisions(Void... arg0) {
			long time = System.currentTimeMillis();
			List<FieldEntity> unionList = new ArrayList<FieldEntity>();
			unionList.clear();
			for (FieldEntity fieldEntity : list) {
				String fieldName = fieldEntity.getName();
				// 标签的宽度作为密章的宽
				int width = fieldEntity.getIndex();

				// The width from getIndex reaches parseGroupResults; -1 skips the shrink-to-width
				// steps and a non-positive value makes the text sizing fall back to the screen
				// width.
				String data = "";
				boolean isException = false;
				String errorMsg = "";
				try {
					data = loadSignatureList(RevisionParams.recordId, RevisionParams.userCode, fieldName);
				} catch (Exception e) {
					isException = true;
					errorMsg = e.toString();
					data = "";
				}
				// The exception text is passed through isSuccessAndSetErrorCode only so that
				// lastErrorCode gets set, and its message is then published.
				if (isException) {
					//用来设置错误码
					iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(errorMsg);
					publishProgress(fieldName + "，" + iAppRevisionCommon.getInstance().messageFor(RevisionBase.lastErrorCode));
					FieldEntity fieldEntity1 = new FieldEntity(fieldName, null, getLastError());
					unionList.add(fieldEntity1);
					if(RevisionBase.debugEnabled) Log.i("iAppRevision", fieldName + " loadRevision() getSignatureIdList:" + errorMsg);
				} else {
					//判断是否有签批
					if (iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(data)) {
						// isReady decides whether the SVG paths and drawables are attached to the
						// PageInfo as labels and images.
						boolean isRemark = fieldEntity.isReady();
						// Ids arrive comma-separated, e.g. "12,13,14" gives 3 ids; that count is
						// compared later with the number of parsed drawables.
						String[] idValue = data.split(",");
						if(idValue == null || idValue.length <= 0){
							iAppRevisionCommon.getInstance().setErrorCode(iAppRevisionCommon.ErrorCode.ERROR_CODE_NO_SIGNATURE_LIST);
							continue;

						}
						if(RevisionBase.debugEnabled) Log.i("iAppRevision", fieldName + "区域签批个数：" + idValue.length);
						publishProgress("正在下载" + fieldName + "区域数据，请稍候...");
						List<String> signatures = null;
						String errorStr = "";
						boolean isError = false;
						long startTime = System.currentTimeMillis();
						try {
							signatures = loadSignatureByIds(fieldName, idValue);
						} catch (Exception e) {
							isError = true;
							errorStr = e.toString();
							signatures = null;
						}

						if (isError) {
							iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(errorStr);
							publishProgress(fieldName + "，" + iAppRevisionCommon.getInstance().messageFor(RevisionBase.lastErrorCode));
							FieldEntity fieldEntity1 = new FieldEntity(fieldName, null, getLastError());
							unionList.add(fieldEntity1);
							if(RevisionBase.debugEnabled) Log.i("iAppRevision", fieldName + " loadRevision() getSignatueById:" + errorStr);
							continue;
						}
						if(RevisionBase.debugEnabled) Log.i("iAppRevision", "下载" + fieldName + "区域" + idValue.length + "签批,花费时间" + (System.currentTimeMillis() - startTime));

						// Empty when the first group failed or when every group was skipped as
						// empty.
						if(signatures != null && signatures.size() > 0){
							publishProgress("下载" + fieldName + "区域数据完成，正在解析，请稍候...");
							List<String> svgElementList = new ArrayList<>();
							List<Drawable> svgDrawables = new ArrayList<>();
							List<Bitmap> imagePathList = new ArrayList<>();
							isError = false;
							errorStr = "";
							startTime = System.currentTimeMillis();
							try {
								// Fills the three lists and sets maxWidth and totalHeight, which
								// mergeBitmaps reads below, so the merge must follow this call for
								// the same field.
								parseGroupResults(width, signatures, svgElementList, svgDrawables, imagePathList);
								if(RevisionBase.debugEnabled) Log.v("iAppRevision", "解析" + svgDrawables.size() + "个svg文件，结束，解密解压保存在本地并解析，花费时间：" + (System.currentTimeMillis() - startTime));
							} catch (FileNotFoundException e) {
								errorStr ="FileNotFoundException:" + e.toString();
								isError =true;
							} catch (ParserConfigurationException e) {
								errorStr = "ParserConfigurationException:" + e.toString();
								isError =true;
							} catch (SAXException e) {
								errorStr = "SAXException:" + e.toString();
								isError =true;
							} catch (IOException e) {
								errorStr = "IOException:" + e.toString();
								isError =true;
							} catch (ZipException e) {
								errorStr = "ZipException:" + e.toString();
								isError =true;
							}
							if (isError){
                                publishProgress(fieldName + "，" + errorStr);
								FieldEntity fieldEntity1 = new FieldEntity(fieldName, null,"区域数据解析出现异常");
								unionList.add(fieldEntity1);
                                if(RevisionBase.debugEnabled) Log.i("iAppRevision", "loadRevision() parseGroupResultValue:" + errorStr);
                                continue;
							}
							//没获取全数据则提示重新连接
							if(svgDrawables.size() == idValue.length){
								publishProgress("解析"+fieldName+"区域数据完成，正在获取显示数据，请稍候...");
								PageInfo pageInfo = new PageInfo(fieldName);

								// The title is the raw comma-separated id list.
								pageInfo.setTitle(data);
								if(isRemark){
									if(svgElementList.size() > 0)
										pageInfo.setLabels(svgElementList);
									if(svgDrawables.size() > 0)
										pageInfo.setImages(svgDrawables);
								}
								System.currentTimeMillis();
								Bitmap bmpCache = null;
								if(imagePathList.size() > 0){
									bmpCache = mergeBitmaps(fieldName, imagePathList);
									pageInfo.setThumbnail(bmpCache);
								}else {
									if(RevisionBase.debugEnabled) Log.i("iAppRevision", "loadRevision imagePathList is null");
								}

								pageInfo.setBounds(null);
								// Entries are keyed by field name; the returned FieldEntity
								// carries the merged thumbnail and a null error.
								StampRenderer.getInstance().putEntry(fieldName, pageInfo);
								FieldEntity fieldEntity1 = new FieldEntity(fieldName, bmpCache, null);
								unionList.add(fieldEntity1);
								publishProgress("获取显示数据结束，正在返回" + fieldName + "区域数据，请稍候...");
							}else if(svgDrawables.size() == 0){
								if(RevisionBase.debugEnabled) Log.i("iAppRevision", fieldName + "区域数据获取为空，请检查网络连接后重试");
								publishProgress(fieldName + "区域数据获取为空，请检查网络连接后重试");

								FieldEntity fieldEntity1 = new FieldEntity(fieldName, null, "区域数据获取为空，请检查网络连接后重试");
								unionList.add(fieldEntity1);
							}else {
								if(RevisionBase.debugEnabled) Log.i("iAppRevision", fieldName + "区域数据获取不完整，svgDrawables.size()==" + svgDrawables.size() + ",ids.length==" + idValue.length);
								publishProgress(fieldName + "区域数据获取不完整，请检查网络或核对后台数据");

								FieldEntity fieldEntity1 = new FieldEntity(fieldName, null, "区域数据获取不完整，请检查网络或核对后台数据");
								unionList.add(fieldEntity1);
							}
						}else {
							if(RevisionBase.debugEnabled) Log.i("iAppRevision", "loadRevision() getSignatueById id_value_images is null");
							publishProgress("下载" + fieldName + "区域数据完成，没有获取到对应的签批数据");
							FieldEntity fieldEntity1 = new FieldEntity(fieldName, null, "数据下载完成，没有获取到对应的签批数据");
							unionList.add(fieldEntity1);
						}
					} else {
						if(RevisionBase.debugEnabled) Log.i("iAppRevision", "loadRevision() getSignatureIdList isSuccessAndSetErrorCode is false");
						publishProgress(fieldName + "，" + iAppRevisionCommon.getInstance().getErrorMessage());
						// The error text is left empty when the code is ERROR_CODE_DATA_NULL; any
						// other failure carries the last error message.
						FieldEntity fieldEntity1 = new FieldEntity(fieldName,null, (iAppRevisionCommon.getInstance().getErrorCode() == iAppRevisionCommon.ErrorCode.ERROR_CODE_DATA_NULL) ? "" : getLastError());
						unionList.add(fieldEntity1);
					}
				}
			}
			if(RevisionBase.debugEnabled) Log.e("iAppRevision", "加载该文档所有区域下载并解析共花费时间" + (System.currentTimeMillis() - time));
			return unionList;
		}


		/**
		 * Each publishProgress call passes a single string, so only values[0] is forwarded to the
		 * callback.
		 */
		protected void publishState(String... values) {
			super.onProgressUpdate(values);
			if (callback != null) {
				callback.onLoadingState(values[0]);
			}
		}

		/**
		 * Runs on the UI thread; with no callback the result is dropped.
		 */
		protected void notifyFinished(List<FieldEntity> result) {
			if (callback != null) {
				callback.onLoadRevisionFinish(result);
			}
		}

		/**
		 * Removes any file named after the field in the app's files directory, then draws onto a
		 * fresh ARGB_4444 bitmap that is maxWidth wide.
		 */
		private Bitmap mergeBitmaps(String fieldName, List<Bitmap> imagePathList) {
			if(imagePathList.size() <= 0){
				return null;
			}

			if(RevisionBase.debugEnabled) Log.i("iAppRevision", "imagePathList.size()" + imagePathList.size());

			String pathName = context.getFilesDir() + File.separator + fieldName;
			File file = new File(pathName);
			if(file.exists()){
				file.delete();
			}

			// stack all bitmaps vertically, separated by the configured spacing
			Bitmap cacheBmp = Bitmap.createBitmap(maxWidth, totalHeight + ((imagePathList.size() - 1) * ImageUtil.getTotalPages()), Bitmap.Config.ARGB_4444);
			// Height is totalHeight plus one gap of ImageUtil.getTotalPages() between neighbors:
			// heights 100 and 150 with gap 10 give 260, and the second image starts at y = 110;
			// narrower images sit at x = 0.
			Canvas canvas = new Canvas(cacheBmp);
			int thisHeight = 0;
			for (int i = 0; i < imagePathList.size(); i++) {
				Bitmap bitmap = imagePathList.get(i);
				canvas.drawBitmap(bitmap, 0, thisHeight, null);
				thisHeight += (bitmap.getHeight() + ImageUtil.getTotalPages());
			}

			System.gc();
			return cacheBmp;
		}

	}

	/**
	 * Each response is "values,images": parts after the second comma are ignored, and each half is
	 * split on ';' into parallel lists, so "v1;v2,img1" pairs v1 with img1 and v2 with no image.
	 */
	private void parseGroupResults(float width, List<String> signatures, List<String> svgElements,
								   List<Drawable> svgDrawables, List<Bitmap> imagesBitmap) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException, ZipException {
		if(signatures == null || signatures.size() <= 0){
			Log.e("iAppRevision", "服务器返回的组数据为空");
			return;
		}
		// Reset on each call, so the totals cover only this field's responses.
		maxWidth = 0;
		totalHeight = 0;
		long currentTime;
		for (String data : signatures) {
			String values = "";
			String images = "";
			String[] vimStr = data.split(",");
			if(vimStr.length > 0) values = vimStr[0];
			if(vimStr.length > 1) images = vimStr[1];

			String[] vim = values.split(";");
			String[] id_image = images.split(";");
			for (int i = 0; i< vim.length; i++) {
				String value = vim[i];
				String image = "";
				if(id_image.length > i) image = id_image[i];//有些签批只有value，而id_image缺少

				if(TextUtils.isEmpty(value)){
					Log.e("iAppRevision", "签批FieldValue为空");
					continue;
				}
				currentTime = System.currentTimeMillis();
				// A value that resolves to no existing file is skipped with no drawable, which
				// later makes the drawable count fall short of the id count.
				String path = ImageHelper.getInstance().resolveSvgFile(context, value);
				if(!TextUtils.isEmpty(path) && new File(path).exists()){
					svgElements.add(path);
					// Start from the shared settings, then replace each one still at -1 with the
					// value derived from this SVG.
					int currentTextColor = textColor;
					float currentTextSize = textSize;
					int currentTextWidth = textWidth;
					
					currentTime = System.currentTimeMillis();
					ElementEntity elementEntity = StampRenderer.getInstance().parseSvgInfo(new FileInputStream(path));
					boolean mLayout = false;
					boolean hasDraw = false;
					if(elementEntity != null){
						hasDraw = !TextUtils.isEmpty(elementEntity.getText());
						// Platform "1" uses the 20 dp default; any other platform rescales by
						// density, e.g. size 40 saved at density 2 and shown at density 3 gives 40
						// / 2 * 3 = 60.
						if(textSize == placeholder){//没有公共配置，则是自己的
							float svgTextSize = Float.parseFloat(elementEntity.getFontSize());
							float dpi = Float.parseFloat(elementEntity.getDensity());
							if(!TextUtils.isEmpty(elementEntity.getPlatform()) && elementEntity.getPlatform().equals("1"))
								currentTextSize = getDefaultTextSize();
							else {
								//计算需要的textSize（svg单位dip和当前手机单位dpi比较）
					            currentTextSize = (svgTextSize / dpi) * displayMetrics.density;
							} 
							
							if(RevisionBase.debugEnabled) Log.d("iAppRevision", "textSize == " + currentTextSize + "====svg_textSize:" + svgTextSize);
					   }
						
						if(textColor == placeholder)//没有公共配置，则是自己的
							currentTextColor = Color.parseColor(elementEntity.getFill());
						
						//如果字体大于默认大小（textSize改变）就需要重新计算textWidth
						if(textWidth == placeholder || currentTextSize > getDefaultTextSize())//没有公共配置，则是自己的
							//计算当前提取的文字（既signText）一行最多显示多少汉字
							currentTextWidth = countCharsPerLine(width, currentTextSize);
						
						// When a re-layout is needed and the SVG has text, the bitmap is rebuilt
						// from that text; otherwise it comes from the base64 image or from
						// rendering the SVG itself.
						mLayout = StampRenderer.getInstance().needReType(elementEntity, signType, currentTextWidth, displayMetrics.density);
					}else{
						if(RevisionBase.debugEnabled) Log.d("iAppRevision", "elementEntity  is null");
					}

					if(RevisionBase.debugEnabled) Log.d("iAppRevision", new File(path).getName() + (mLayout ? "需要" : "不需要") + "文字重排" + ",isWordSign == " + hasDraw);
					
					Bitmap tempBitmap = null;
					if (mLayout && hasDraw){
						float maxWidth = width > 0 ? width : displayMetrics.widthPixels;
						tempBitmap = StampRenderer.getInstance().buildTextBitmap(currentTextColor, currentTextSize, elementEntity.getText(), elementEntity.getTextUser(), elementEntity.getTextTime(), currentTextWidth, maxWidth);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(tempBitmap);
						svgDrawables.add(bitmapDrawable);
					}else{
						byte[] bytes;
						if (!TextUtils.isEmpty(image)) {
							if(RevisionBase.debugEnabled) Log.d("iAppRevision", "id_image:" + image);
							bytes = Base64.decode(image, Base64.NO_WRAP);
							if(bytes != null){
								currentTime = System.currentTimeMillis();
								tempBitmap = ImageUtil.decodeBitmap(bytes);
								if(elementEntity != null){
									float dpi = Float.parseFloat(elementEntity.getDensity());
									// Rescale only when the saved density differs and the SVG's
									// platform equals this device's signType; the factor is
									// density / dpi, e.g. 3 / 2 = 1.5.
									if(dpi != displayMetrics.density && signType.equals(elementEntity.getPlatform())){
										float rs = displayMetrics.density / dpi;
										if(RevisionBase.debugEnabled) Log.v("iAppRevision", "分辨率不同，进行缩放，比例==" + rs);
										tempBitmap = ImageUtil.scaleBitmap(tempBitmap, rs);
									}
								}																
								// width is a float, so the factor is a fractional division, e.g.
								// 600 / 900 ≈ 0.667 for a 900-pixel-wide image.
								if(width != -1 && tempBitmap != null && tempBitmap.getWidth() > width && !hasDraw)
									tempBitmap = ImageUtil.scaleBitmap(tempBitmap, width / tempBitmap.getWidth());								
								if(RevisionBase.debugEnabled) Log.d("iAppRevision", "elementEntity:" + elementEntity);
								if(elementEntity != null){
									String svgUser = elementEntity.getTextUser();
									String svgTime = elementEntity.getTextTime();
									if(RevisionBase.debugEnabled) Log.d("iAppRevision", "user:" + svgUser + ", time:" + svgTime);
									// User or time text found in the SVG is drawn onto the decoded
									// bitmap.
									if(!TextUtils.isEmpty(svgUser) || !TextUtils.isEmpty(svgTime)){
										tempBitmap = StampRenderer.getInstance().drawTextOnBitmap(tempBitmap, elementEntity.getTextUser(), elementEntity.getTextTime(), currentTextColor, currentTextSize, width > 0 ? width : displayMetrics.widthPixels);
									}
								}
								
								if(tempBitmap != null){
									BitmapDrawable bitmapDrawable = new BitmapDrawable(tempBitmap);
									svgDrawables.add(bitmapDrawable);
								}else {
									Log.d("iAppRevision", "parseGroupResultValue getBitmapFromByte is null ");
								}
								
							}else{
								Log.d("iAppRevision", "parseGroupResultValue bytes is null");
								tempBitmap = null;
							}
						}else{
							// With no image from the server, the SVG itself is rendered; the
							// drawable is added before the bitmap is drawn from it, cropped to the
							// area rectangle when one parses.
							Drawable drawable = StampRenderer.getInstance().createPictureDrawable(path);
							if(drawable != null){
								svgDrawables.add(drawable);	
								currentTime = System.currentTimeMillis();
								
								String areaStr = "";
								if(elementEntity != null){
									areaStr = elementEntity.getAreaRect();
								}

								RectF areaBound = TextUtils.isEmpty(areaStr) ? null : parseAreaBound(areaStr);
								if (areaBound != null) {
									tempBitmap = ImageHelper.getInstance().drawToBitmap(drawable, areaBound);
									if(RevisionBase.debugEnabled) Log.i("iAppRevision", "create_area_bmp_begin time:" + (System.currentTimeMillis() - currentTime));
								}else {
									tempBitmap = ImageHelper.getInstance().drawToBitmap(drawable);
								}

								if(width != -1 && tempBitmap.getWidth() > width && !hasDraw)
									tempBitmap = ImageUtil.scaleBitmap(tempBitmap, width / tempBitmap.getWidth());

							}
						}
					}
					// Only non-null bitmaps count toward the totals and the merge list, so the
					// totals always match what mergeBitmaps draws.
					if (tempBitmap != null){
						totalHeight += tempBitmap.getHeight();
						maxWidth = maxWidth > tempBitmap.getWidth() ? maxWidth : tempBitmap.getWidth();
						imagesBitmap.add(tempBitmap);													
					}
				}else {
					if(RevisionBase.debugEnabled) Log.v("iAppRevision", "svg文件生成失败");
				}
			}
		}
		System.gc();
	}
		
}
