/*
 * One callback for each kind of result: a bitmap, a drawable or a RevisionItem.
 */
package com.almetix.iapprevision;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ResultCallback {
    public void onBitmapReady(Bitmap bm);
    public void onDrawableReady(Drawable d);
	public void onRevisionReady(RevisionItem revision);
}
