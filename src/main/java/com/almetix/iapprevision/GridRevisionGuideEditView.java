/*
 * Layers a GuideBackgroundView under a AlmeTixEditText in a RelativeLayout, and most public
 * methods pass straight through to the edit text. The static fields readOnly and lineHeight are
 * read while the view is built, so they must be set before construction and apply to every
 * instance made afterwards. The export methods turn the edit text's bitmap into a result,
 * optionally cropped and stamped with a mark line.
 */
package com.almetix.iapprevision;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.almetix.kinggridsign.AlmeTixEditText;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stacks a ruled guide background under a AlmeTixEditText with the same line height, and exports
 * the typed text as a bitmap.
 */
public class GridRevisionGuideEditView extends RelativeLayout {

	private static final String TAG = "GridRevisionGuideEditView";
	/**
	 * Shared by all instances and read only in init, so a change affects views built after it.
	 */
	public static boolean readOnly = false;
	private BitmapHelper bitmapHelper;
	private AlmeTixEditText editText;
	private Context context = null;
	private GuideBackgroundView guideView;
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Copied into the guide and the edit text at construction; setLineHeight does not update this
	 * field.
	 */
	public static int lineHeight = 150;// 首字母上方到次行首字母的距离

	/**
	 * The other constructors end here, with defStyle 0 and, from the one-argument form, null
	 * attrs.
	 */
	public GridRevisionGuideEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GridRevisionGuideEditView(Context context) {
		this(context, null);
	}

	public GridRevisionGuideEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void init(Context context) {
		this.context = context;
		this.bitmapHelper = BitmapHelper.getInstance();
		metrics = context.getResources().getDisplayMetrics();
		// 2 dp of vertical padding; for example, density 3 gives 6 px.
		int padding = (int) (2 * metrics.density);
		setPadding(0, padding, 0, padding);
		// The guide is added first, so it draws beneath the edit text.
		addGuideView(context);
		addEditText(context);
		if(readOnly ){
			setEnabled(false);
			guideView.setEnabled(false);
			// In read-only mode the edit text takes focus but the soft keyboard is suppressed;
			// otherwise addEditText leaves it unfocusable.
			editText.setFocusable(true); 
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			disableSoftInput(context, editText);
		}
	}
	   @SuppressLint("NewApi")
	public void disableSoftInput(final Context context, final EditText editText) {
	        // SDK 10 and below clears the input type; newer versions try both method names by
	        // reflection, each on its own, and ignore a failure.
	        if (Build.VERSION.SDK_INT <= 10) {//低版本 SDK
	            editText.setInputType(InputType.TYPE_NULL);
	        } else {
	            try {
	                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
	                method.setAccessible(true);
	                method.invoke(editText, false);
	            } catch (Exception e) {
	                // ignore
	            }

	            try {
	                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
	                method.setAccessible(true);
	                method.invoke(editText, false);
	            } catch (Exception e) {
	                // ignore
	            }
	        }
	        // This also hides the keyboard whenever focus arrives, in case the calls above had no
	        // effect.
	        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
	            @Override public void onFocusChange(final View v, final boolean hasFocus) {
	                if (hasFocus) {
	                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	                }
	            }
	        });
	 }
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}

	private void addGuideView(Context context) {

		// The guide takes its line height from this static field when it is built, so it must be
		// set first.
		GuideBackgroundView.lineHeight = lineHeight;
		guideView = new GuideBackgroundView(context);
		// Starts as tall as the screen in pixels; updateGuideLayout later resizes it to this
		// view's height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, metrics.heightPixels);
		addView(guideView, params);
	}

	private void addEditText(Context context) {
		RelativeLayout.LayoutParams rp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editText = new AlmeTixEditText(context);
		// 8 dp of horizontal padding on each side.
		editText.setPadding((int) (metrics.density * 8.0F), 0, (int) (metrics.density * 8.0F), 0);// 左右预留空出来
		editText.setLine_height(lineHeight);

		addView(editText, rp);
		editText.setFocusable(false);
	}

	private boolean isLargeScreen() {
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 7.0) {
			return true;
		}
		return false;
	}

	public void showText() {
		editText.showText();
	}

	public void hideText() {
		editText.hideText();
	}

	/**
	 * Returns null if there is no text bitmap or the crop returns null. A mark line is
	 * "userName\r" plus the current time, unless markDateTime is given, in which case it is used
	 * as is.
	 */
	public Bitmap exportBitmap(String userName, String markDateTime, boolean brevision) {
		Bitmap editTextBmp = editText.getTextBitmap();
		if (editTextBmp != null) {
			Bitmap bitmap = bitmapHelper.cropBitmap(editTextBmp, false);
			if (bitmap != null) {
				if(brevision){
					String pMarkDateTime = "";
					if (TextUtils.isEmpty(markDateTime)) {	
						pMarkDateTime = userName + "\r" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					} else {
						pMarkDateTime = markDateTime;
					}
					return bitmapHelper.addMarkText(bitmap, pMarkDateTime, true);
				} else {
					return Bitmap.createBitmap(bitmap);
				}
			}
		}
		return null;
	}

	public void pauseEditing() {
		editText.pauseEditing();
	}

	public void resumeEditing() {
		editText.resumeEditing();
	}

	/**
	 * getHeight() is 0 before layout, so this is meant to be called after this view has been laid
	 * out.
	 */
	public void updateGuideLayout() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getHeight());
		guideView.setLayoutParams(params);
	}

	public void setLineHeight(int height) {
		this.editText.setLine_height(height);
		// The guide keeps the line height it was built with, so a new one takes its place.
		GuideBackgroundView.lineHeight = height;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
		removeView(guideView);
		guideView = new GuideBackgroundView(context);
		// Inserted at index 0 with the old layout params, so the new guide stays under the edit
		// text at the same size.
		addView(guideView, 0, params);
	}

	public int getLineCount() {
		return this.editText.getLineCount();
	}

	public int getCurrentCursorLine() {
		this.editText.getCurrentCursorLine();
		return this.editText.getCurrentCursorLine();
	}

	public int getLineHeight() {
		return this.editText.getLine_height();
	}

	public int getGuideHeight() {
		return this.guideView.getHeight();
	}

	/**
	 * Same as exportBitmap, but without cropping the text bitmap first.
	 */
	public Bitmap exportRawBitmap(String userName, String markDateTime, boolean brevision) {
		Bitmap editTextBmp = editText.getTextBitmap();
		if (editTextBmp != null) {
			if(brevision){
				String pMarkDateTime = "";
				if (TextUtils.isEmpty(markDateTime)) {	
					pMarkDateTime = userName + "\r" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				} else {
					pMarkDateTime = markDateTime;
				}
				return bitmapHelper.addMarkText(editTextBmp, pMarkDateTime, true);
			}else {
				return Bitmap.createBitmap(editTextBmp);
			}
		}
		return null;
	}

	public boolean isEditing() {
		return this.editText.isEditing();
	}

	public Bitmap getLineBitmap(int getLineWidth) {
		return this.editText.getLineBitmap(getLineWidth);
	}

	public int getTotalCount() {
		// Counts characters in the edit text's content, not lines.
		return editText.getText().length();
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		this.editText.setBackgroundBitmap(bitmap);
	}

	private float computeScale(Bitmap bitmap, float maxHeight, float maxWidth) {
		float scale = 1f;
		if (bitmap.getHeight() > maxHeight) {
			scale = maxHeight / bitmap.getHeight();
		}
		float newWidth = bitmap.getWidth() * scale;
		if (newWidth > maxWidth) {
			scale = scale * (maxWidth / (bitmap.getWidth() * scale));
		}
		return scale;
	}
}
