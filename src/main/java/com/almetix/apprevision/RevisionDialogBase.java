/*
 * Holds text, stamp and sizing settings for dialogs that extend it, all set through these setters.
 * Subclasses read the fields when they show the dialog or save, so the setters must be called
 * before that. Negative size values mean unset and let the subclass compute defaults from the
 * screen.
 */
package com.almetix.apprevision;

import android.graphics.Color;

import com.almetix.iapprevision.FontInfo;
import com.almetix.iapprevision_iwebrevision.iAppRevisionSVGCommon;

import java.util.Locale;

class RevisionDialogBase {
	protected float textSize;
	protected int penColor = Color.BLACK;
	protected FontInfo penStyle = new FontInfo();
	protected iAppRevisionSVGCommon.StampAlign stampAlign = iAppRevisionSVGCommon.StampAlign.ALIGN_LEFT;
	/**
	 * -1 means no limit; the subclass only scales or right-aligns against it when it is greater
	 * than 0.
	 */
	protected float maxWidth = -1;
	protected int showHeight = -1;
	protected int showWidth = -1;
	protected String serverUrl;
	protected boolean stampVisible = true;
	protected boolean trailingEnabled = true;


	
	public void setShowSize(int w, int h){
		this.showWidth = w;
		this.showHeight = h;
	}

	/**
	 * Color and style are always replaced, but a size of zero or less keeps the current textSize.
	 */
	public void setPen(int color, float size, FontInfo penStyle){
		this.penColor = color;
		this.penStyle = penStyle;
		if(size > 0) {
			this.textSize = size;
		}
	}
	
	public void setStampAlign(iAppRevisionSVGCommon.StampAlign stampAlign){
		this.stampAlign = stampAlign;
	}

	public void setMaxWidth(float maxWidth){
		this.maxWidth = maxWidth;
	}
	
	public void setStampVisible(boolean stampVisible){
		this.stampVisible = stampVisible;
	}

	public void setTrailingEnabled(boolean trailingSignEnabled){
		this.trailingEnabled = trailingSignEnabled;
	}
	
	public void setServerUrl(String serverUrl){
		if(serverUrl.contains("WebAppServer")){
			this.serverUrl = serverUrl;
		}else{
			this.serverUrl = String.format(Locale.getDefault(), "http://%s/WebAppServer/server.do", serverUrl);
		}
	}

}
