package com.almetix.apprevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.iAppRevisionView;

/**
 * FullScreenSignDialog calls this only with a non-null bitmap, and always with mode "0".
 */
public interface SignFinishListener{
	/**
	 * 签批完成后回调
	 * 
	 * @param signView 签批控件
	 * @param sign 签批图片
	 * @param mode 0手写笔签批，1文字盖章
	 */
	public void onSignFinish(iAppRevisionView signView, Bitmap sign, String mode);
}
