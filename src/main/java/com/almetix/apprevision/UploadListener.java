package com.almetix.apprevision;

import android.graphics.Bitmap;
import android.view.View;

import com.almetix.iapprevision.RevisionItem;

/**
 * SVGRevisionNormalDialog passes its revision view as signView, "0" for SIGN and "1" for WORD.
 */
public interface UploadListener{
	/**
	 * 上传成功获得返回签批记录标
	 * @param revisionItem 签批记录标对象
	 */
	public void getUploadData(RevisionItem revisionItem);
	
	/**
	 * 签批完成后回调
	 * @param signView 显示签批内容的view
	 * @param bitmap 签批图片
	 * @param mode 0:手写笔签批，1：文字盖章
	 */
	public void setOnFinish(View signView, Bitmap bitmap, String mode);
}
