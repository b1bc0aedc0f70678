/*
 * Shows a full-width, bottom-anchored dialog with an iAppRevisionView for handwriting a signature,
 * plus erase, clear, undo, redo, save and close buttons. show() inflates the layout and wires the
 * buttons to onClick. It then opens the "pen_info" preferences and applies the saved pen color and
 * type before the dialog appears; openPreferences must run before initRevisionView because
 * loadColor and loadType read prefs. Saving takes the view's grid bitmap, shows it and hides the
 * toolbar, then captures a final bitmap with serverUrl, dismisses the dialog and hands the result
 * to SignFinishListener. setStrokeWidth and setPrefKeys only affect later show() calls.
 */
package com.almetix.apprevision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.almetix.iapprevision.iAppRevisionView;

public class FullScreenSignDialog implements View.OnClickListener, RevisionConstants{

	
	private static final String TAG = "RevisionFullScreenDialog";

	/**
	 * Pen palette; index 4 is the color loadColor falls back to when nothing has been saved under
	 * the color key.
	 */
	private static final int[] PEN_COLORS = new int[]{
			Color.argb(255, 0x2c, 0x98, 0x8c),
			Color.argb(255, 0x30, 0x73, 0xaa),
			Color.argb(255, 0x8b, 0x1a, 0x63),
			Color.argb(255, 0x70, 0x65, 0x59),
			Color.argb(255, 0x28, 0x24, 0x25),
			Color.argb(255, 0xe2, 0xe2, 0xe2),
			Color.argb(255, 0xdb, 0x58, 0x32),
			Color.argb(255, 0x81, 0xb8, 0x45),
			Color.argb(255, 0xFF, 0x00, 0x00),
			Color.argb(255, 0x00, 0xFF, 0x00)
	};
	private Activity activity;
	private View dialogView;
	private int penWidth;
	private AlertDialog dialog;
	private iAppRevisionView revisionView;
	private SignFinishListener onFinishListener;
	private RelativeLayout toolbarLayout;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Width passed to setPenStyle when the dialog is shown; it defaults to 30 and can be replaced
	 * by setStrokeWidth, and the saved size is not used for it.
	 */
	private int strokeWidth = 30;

	/**
	 * Widths that selectPenType copies into penWidth, one per pen type code.
	 */
	private final int brushWidth = 70;
	private final int steelPenWidth = 2;
	private final int pencilWidth = 5;
	private final int watercolorWidth = 30;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String copyright, serverUrl, fieldName;
	private Button toolButton, penColorButton1, penColorButton2, penColorButton3, penColorButton4, penColorButton5;

	/**
	 * Preference keys default to the RevisionConstants values; setPrefKeys lets a caller keep
	 * separate pen settings in the same "pen_info" store.
	 */
	private String colorKey = COLOR_KEY;
	private String sizeKey = SIZE_KEY;
	private String typeKey = TYPE_KEY;
	/**
	 * Remembers the erase state so the erase button can toggle it.
	 */
	private boolean erasing;

	public FullScreenSignDialog(Activity activity, String copyright, String serverUrl, String fieldName){
		this.activity=activity;
		this.copyright = copyright;
		this.serverUrl = serverUrl;
		this.fieldName = fieldName;
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	public void show(){
		// A call while the dialog is already visible does nothing, so no second dialog is stacked
		// on top.
		if(dialog != null && dialog.isShowing()){
			return;
		}
		dialogView = LayoutInflater.from(activity).inflate(R.layout.full_sign_dialog, null);
		initViews(dialogView);
		openPreferences();
		initRevisionView();
		// Alpha 0 makes the inflated root's own background fully transparent.
		dialogView.setBackgroundColor(Color.argb(0,0x00,0x00,0xff));
		dialog = new AlertDialog.Builder(activity).create();
		dialog.setView(dialogView);
		dialog.show();
		// Window attributes are adjusted after show(): anchored at the bottom, full screen width,
		// height wrapping the content, and the decor view's padding set to zero.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		dialog.getWindow().setAttributes(params);
		// Back presses and outside taps don't close it; only the close button or a successful save
		// dismiss it.
		dialog.setCancelable(false);
	}


	private void initViews(View dView) {
		/*控件*/
		revisionView = (iAppRevisionView) dView.findViewById(R.id.fullscreen_handwrite_view);
		toolbarLayout = (RelativeLayout) dView.findViewById(R.id.manager_btn_layout);
		// All six buttons share this object as listener, and onClick tells them apart by view id.
		for (int id : new int[]{R.id.earse_btn, R.id.clear_btn, R.id.undo_btn, R.id.redo_btn, R.id.save_btn, R.id.close_btn}) {
			dView.findViewById(id).setOnClickListener(this);
		}
	}

	private void initRevisionView() {
		revisionView.setCopyRight(activity, copyright);
		// Color and pen type come from preferences (defaults PEN_COLORS[4] and type 0); the width
		// comes from strokeWidth.
		revisionView.setPenStyle(loadColor(colorKey), strokeWidth, loadType(typeKey));
    	revisionView.setFieldName(fieldName);
	}

	/**
	 * Sets penWidth from the pen type and returns its label: 1 gives 70, 2 gives 5, 3 gives 30,
	 * and any other value, including 0, gives 2.
	 */
	private String selectPenType(int type) {
		String tv = "";
        switch (type) {
            case 1:
            	penWidth = brushWidth;
                tv = "毛笔";
                break;
            case 2:
            	penWidth = pencilWidth;
                tv = "铅笔";
                break;
            case 3:
            	penWidth = watercolorWidth;
                tv = "水彩笔";
                break;
            default:
            	penWidth = steelPenWidth;
                tv = "钢笔";
                break;
        }
        return tv;
    }

	private void openPreferences(){
		// Mode private store named "pen_info"; a single editor is kept for all the save methods.
		prefs = activity.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	private void saveColor(int newColor) {
		prefsEditor.putInt(colorKey, newColor);
		// commit() writes to storage synchronously before returning.
		prefsEditor.commit();
	}

	private void saveSize(float newSize) {
		prefsEditor.putFloat(sizeKey, newSize);
		prefsEditor.commit();
	}

	private void saveType(int newType){
		prefsEditor.putInt(typeKey, newType);
		prefsEditor.commit();
	}

	private int loadColor(String key){
		int colorDefVal = PEN_COLORS[4];
		return prefs.getInt(key, colorDefVal);
	}

	private float loadSize(String key){
		// Falls back to 2 when no size has been stored under the key.
		return prefs.getFloat(key, 2);
	}

	private int loadType(String key){
		return prefs.getInt(key, 0);
	}

	public void setStrokeWidth(int strokeWidth){
		this.strokeWidth = strokeWidth;
	}

	/**
	 * Parameters come in the order color, type, size; callers must pass them in that order.
	 */
	public void setPrefKeys(String colorKey, String typeKey, String sizeKey) {
		this.colorKey = colorKey;
		this.sizeKey = sizeKey;
		this.typeKey = typeKey;
	}

	/**
	 * Linear search over the palette; returns the index of an exact match, or -1 for any color not
	 * in it.
	 */
	private int indexOfColor(int color) {
		for (int i = 0; i < PEN_COLORS.length; i++) {
			if (color == PEN_COLORS[i]) {
				return i;
			}
		}
		return -1;
	}

	public void setOnFinishListener(SignFinishListener onFinishListener){
		this.onFinishListener = onFinishListener;
	}

	@Override
	public void onClick(View v) {
		// Toggles: erasing on at the first press, off at the next.
		if (v.getId() == R.id.earse_btn) {
			if (!erasing) {
				revisionView.setEarseMode(true);
				erasing = true;
			} else {
				revisionView.setEarseMode(false);
				erasing = false;
			}
		} else if (v.getId() == R.id.clear_btn) {
			revisionView.clearGrid();
		} else if (v.getId() == R.id.undo_btn) {
			revisionView.undo();
		} else if (v.getId() == R.id.redo_btn) {
			revisionView.redo();
		} else if (v.getId() == R.id.save_btn) {
			saveSignature();
		} else if (v.getId() == R.id.close_btn) {
			if(dialog != null){
				dialog.dismiss();
			}
		}

	}

	/**
	 * A null result from getGridBitmap() is only logged, and the dialog stays open.
	 */
	private void saveSignature() {
		// The grid bitmap is shown back in the view and the toolbar hidden before the final
		// capture in confirmSignature.
		Bitmap bitmap = revisionView.getGridBitmap();
		if(bitmap != null){
			revisionView.showSignedBitmap(bitmap, false);
			toolbarLayout.setVisibility(View.GONE);
			confirmSignature();
		} else {
			Log.e(TAG, "签批内容为空");
		}
	}

	private void confirmSignature(){
		// The dialog is dismissed only when the capture returns a bitmap, and the listener
		// receives mode "0", the handwriting mode.
		Bitmap bitmap = revisionView.captureBitmap(serverUrl, false);
		if(bitmap != null){
			if(dialog != null){
				dialog.dismiss();
			}
			if(onFinishListener != null){
				onFinishListener.onSignFinish(revisionView, bitmap , "0");
			}
		}else{
			Log.e(TAG, "签批内容为空");
		}

	}
	
}
