/*
 * Public entry point for creating a server document and for saving or deleting signatures. Each
 * operation stores the document context in the static RevisionConfig fields, builds a
 * RequestClient for RevisionParams.serverUrl, and sends one named command. Failures arrive as
 * reply text that checkResult from the base class judges. Saving and deleting run in AsyncTasks,
 * with work on a background thread and the listener callbacks, progress and completion, on the UI
 * thread. createDoc blocks the calling thread until the server replies.
 */
package com.almetix.iapprevision_iwebrevision;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.almetix.iapprevision.RevisionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * iApp套红：用于创建文档、保存和删除签批的API
 *
 */
public class iAppRevisionServer extends RevisionBase{

	private Context context;

	public iAppRevisionServer(Context context) {
		this.context = context;
	}

	/**
	 * Maps to the type code sent with SAVEDOC: TYPE_FW sends "1" and TYPE_SW sends "2".
	 */
	public enum DocType{
		TYPE_FW,
		TYPE_SW
	}
	/**
	 * createDoc:创建服务器文档. <br/>
	 * 
	 * @param docID
	 *            文档编号
	 * @param usrID
	 *            用户编号
	 * @param docType
	 *            文档类型
	 * @return boolean 是否成功
	 */
	public boolean createDoc(String docID, String usrID, DocType docType) {
		boolean result;
		// The current time in milliseconds becomes the shared revision timestamp for the new
		// document.
		RevisionConfig.revisionTime = new Date().getTime()+"";
		RevisionConfig.docId = docID;
		// The user id is stored in areaName, which SaveRevisionTask later uses in its progress
		// text.
		RevisionConfig.areaName = usrID;
		String resultString = "";
		RequestClient client = new RequestClient(RevisionParams.serverUrl);
		try {
			// A null docType falls through to the default of "1".
			String type="1";
			if (docType == DocType.TYPE_FW){
				type = "1";
			}else if (docType == DocType.TYPE_SW){
				type = "2";
			}
			client.setDocType(type);
			resultString = client.execute(client, "SAVEDOC");
		} catch (Exception e) {
			// Exceptions are turned into reply text so that checkResult classifies them the same
			// way as server errors.
			resultString = "createDoc error:" + e.toString();
		}
		if (RevisionBase.debugEnabled) {
			Log.i("iAppRevision", "createDoc:" + resultString);
		}
		result = checkResult(resultString);
		if (result) {
			return true;
		}
		// An empty reply is reported to the caller as a document-creation failure instead of a
		// generic empty-data error.
		if (lastErrorCode == iAppRevisionCommon.ErrorCode.ERROR_CODE_DATA_NULL) {
			lastErrorCode = iAppRevisionCommon.ErrorCode.ERROR_CODE_CREATE_DOC_ERROR;
		}
		return false;
	}

	/**
	 * setRevisionArea:(设置套红区域信息，会改变原设置值，请谨慎使用). <br/>
	 * 
	 * @param fieldName
	 *            文字名称
	 * @param bounds
	 *            界面在手机屏幕位置，一般为矩形；为null时清除该区域
	 */
	public void setRevisionArea(String fieldName, RectF bounds) {
		// The existing entry is updated in place when bounds are given. A null bounds stores null
		// under fieldName, which clears that area.
		PageInfo routine = StampRenderer.getInstance().getEntry(fieldName);
		if (bounds != null) {
			routine.setBounds(bounds);
		}else{
			routine = null;
		}
		StampRenderer.getInstance().putEntry(fieldName, routine);
	}

	/**
	 * saveRevisions:(保存套红：将套红列表逐条保存到服务器). <br/>
	 * 
	 * @param docId
	 *            处理文件编号
	 * @param timStamp
	 *            处理文件当前时间戳（毫秒值）
	 * @param areaName
	 *            区域名称
	 * @param revisionItemList
	 *            套红列表
	 * @param onSaveRevisionListener
	 *            保存套红监听
	 *        <p>
	 *        1.设置当前区域、文档相关信息</br>
	 *        </p>
	 *        <p>
	 *        2.实例化SaveRevisionTask任务</br>
	 *        </p>
	 *        <p>
	 *        3.启动异步任务</br>
	 *        </p>
	 */
	public void saveRevisions(String docId, String timStamp, String areaName,
			                  List<RevisionItem> revisionItemList, OnSaveRevisionListener onSaveRevisionListener) {
		// A null or empty list does nothing, and the listener is never called.
		if (revisionItemList != null && revisionItemList.size() > 0) {
			RevisionConfig.docId = docId;
			RevisionConfig.areaName = areaName;
			RevisionConfig.revisionTime = timStamp;
			// AsyncTask.execute must be called on the main thread, and the listener callbacks also
			// run there.
			new SaveRevisionTask(revisionItemList, onSaveRevisionListener)
					.execute();
		}
	}

	private class SaveRevisionTask extends
			AsyncTask<Void, String, List<RevisionItem>> {
		private List<RevisionItem> revisionItemList;
		private OnSaveRevisionListener onSaveRevisionListener;

		public SaveRevisionTask(List<RevisionItem> revisionItemList,
				OnSaveRevisionListener onSaveRevisionListener) {
			this.revisionItemList = revisionItemList;
			this.onSaveRevisionListener = onSaveRevisionListener;
		}

		@Override
		protected List<RevisionItem> doInBackground(Void... params) {
			List<RevisionItem> resultRevisionItemList = new ArrayList<RevisionItem>();
			String tmpString="";
			// The first progress message announces the total count before any item is sent.
			publishProgress("需保存" + revisionItemList.size() + "条签批数据");
			for (int i = 0; i < revisionItemList.size(); i++) {
				RevisionItem revisionItem = revisionItemList.get(i);
				String fieldName =revisionItem.getFieldName();
				String signerName =revisionItem.getSignerName();
				String imagePath = revisionItem.getImagePath();
				String resultString ="";
				try {
					// Each item gets a fresh client carrying only that item's fields and is sent
					// as one SAVESVGSIGNATURE request, so a failed item does not stop the rest.
					RequestClient client = new RequestClient(RevisionParams.serverUrl);
					client.setFieldName(fieldName);
					client.setSignerName(signerName);
					client.setImagePath(imagePath);
					client.setFieldValue(revisionItem.getFieldValue());
					client.setPageNo(revisionItem.getPageNo());
					client.setBounds(revisionItem.getBounds());
					client.setRemark(revisionItem.getRemark());
					client.setExtraData(revisionItem.getExtraData());
					if (debugEnabled) {
						Log.i("iAppRevision", "call webGetMsgByName begin");
					}
					resultString = client.execute(client, "SAVESVGSIGNATURE");
				} catch (Exception e) {
					resultString = "error:" + e.toString();
					Log.e("iAppRevision", fieldName+"SaveRevisionTask:" + resultString);
				}
				if (debugEnabled) {
					Log.i("iAppRevision", "call webGetMsgByName end");
				}
				// Messages number items from 1, so index 0 is reported as item 1.
				int order = i + 1;
				tmpString = "第" + (order) + "条数据：" + fieldName + "区域，" +
							 RevisionConfig.areaName;
				if (checkResult(resultString)) {
					tmpString += "签批保存成功";
					revisionItem.setSaveSuccess(true);
				} else if (resultString.contains("SocketTimeoutException")) {
					tmpString += "保存时出现超时，请刷新后再操作";
					revisionItem.setSaveSuccess(false);
				} else {
					tmpString += "区域签批数据保存失败：" + resultString;
					revisionItem.setSaveSuccess(false);
				}
				// Every item is returned whether or not it was saved. The same RevisionItem
				// objects are marked through setSaveSuccess, so callers should read that flag.
				resultRevisionItemList.add(revisionItem);
				publishProgress(tmpString);
			}
			return resultRevisionItemList;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (onSaveRevisionListener != null) {
				// Each publishProgress call passes a single string, so values[0] is the whole
				// message.
				onSaveRevisionListener.onSaveRevisionState(values[0]);
			}
		}

		@Override
		protected void onPostExecute(List<RevisionItem> result) {
			super.onPostExecute(result);
			if (onSaveRevisionListener != null) {
				// Called once with every item, in input order, after all requests have finished.
				onSaveRevisionListener.onSaveRevisionFinish(result);
			}
		}
	}

	/**
	 * 保存套红回调监听
	 */
	public interface OnSaveRevisionListener {
		public void onSaveRevisionFinish(List<RevisionItem> revisionItemList);

		public void onSaveRevisionState(String state);
	}

	/**
	 * 读取套红回调监听
	 */
	public interface OnLoadRevisionListener {
		public void onLoadRevisionFinish(List<FieldEntity> fieldreviBitmapList);

		public void onLoadingState(String state);
	}

	/**
	 * deleteRevision:(删除单个套红). <br/>
	 * 
	 * @param docId
	 *            处理文件编号
	 * @param revisionDocId
	 *            签批所在文件编号
	 * @param revisionFieldname
	 *            签批字段-签批名
	 * @param _usrID
	 *            用户编号
	 * @param onDeleRevisionListener
	 *            删除套红监听
	 */
	public void deleteRevision(String docId, String revisionDocId,
			String revisionFieldname, String _usrID,
			OnDelRevisionListener onDeleRevisionListener) {
		// Only docId is stored globally. The target document, field and user travel inside the
		// task.
		RevisionConfig.docId = docId;
		new DeleteRevisionTask(revisionDocId, revisionFieldname,
				_usrID, onDeleRevisionListener).execute();
	}

	/**
	 * Sends one DELSIGNATURE request in the background and reports a single boolean.
	 */
	private class DeleteRevisionTask extends AsyncTask<Void, Integer, Boolean> {
		private String revisionDocId;
		private String revisionFieldname;
		private String usrID;
		private OnDelRevisionListener onDeleRevisionListener;

		public DeleteRevisionTask(String revisionDocId,
				String revisionFieldname, String usrID,
				OnDelRevisionListener onDeleRevisionListener) {
			this.revisionDocId = revisionDocId;
			this.revisionFieldname = revisionFieldname;
			this.usrID = usrID;
			this.onDeleRevisionListener = onDeleRevisionListener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			String resultString ="";
			try {
				RequestClient client = new RequestClient(RevisionParams.serverUrl);
				client.setRevisionDocId(revisionDocId);
				client.setUserId(usrID);
				client.setFieldName(revisionFieldname);
				if (debugEnabled) {
					Log.i("iAppRevision", "call webGetMsgByName begin");
				}
				resultString = client.execute(client, "DELSIGNATURE");
				if (debugEnabled) {
					Log.i("iAppRevision", "call webGetMsgByName end webString == " + resultString);
				}
				result = checkResult(resultString);
			} catch (Exception e) {
				resultString = "error:" + e.toString();
				Log.e("iAppRevision", "saveRevisionByView error:" + e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (onDeleRevisionListener != null) {
				// The Boolean is unboxed here and is never null, because doInBackground always
				// returns a primitive value.
				onDeleRevisionListener.onDelRevisionFinish(result);
			}
		}
	}

	/**
	 * 删除签批回调监听
	 */
	public interface OnDelRevisionListener {
		public void onDelRevisionFinish(boolean isDelSuccess);
	}
}
