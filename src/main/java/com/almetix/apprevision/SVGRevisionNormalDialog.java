/*
 * Presents an iAppRevisionView in a bottom-anchored dialog, either in SIGN mode (handwriting on a
 * grid) or WORD mode (entered text), and saves the content as SVG with a stamp line. showDialog
 * builds a fresh dialog each time, sets the buttons for the mode, then sizes the window from
 * showWidth and showHeight, filling unset sizes from screen metrics. On save, saveRevision
 * dismisses the dialog, sets the stamp image, text and position from StampMode and stampAlign, and
 * calls one of the view's save methods. Its ResultCallback scales the bitmap down to maxWidth and
 * forwards it to UploadListener.
 */
package com.almetix.apprevision;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision.ImageUtil;
import com.almetix.iapprevision.ResultCallback;
import com.almetix.iapprevision.RevisionItem;
import com.almetix.iapprevision.StampLine;
import com.almetix.iapprevision_iwebrevision.iAppRevisionSVGCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * iAppRevisionView浮窗
 */
public class SVGRevisionNormalDialog extends RevisionDialogBase implements View.OnClickListener{

	/**
	 * Chooses which buttons are shown, which save method runs, and the mode string sent with the
	 * bitmap ("0" for SIGN, "1" for WORD).
	 */
	public enum Mode{
		SIGN,WORD;
	}

	private Mode mode;
	/*窗口*/
	private Dialog dialog;
	private Activity activity;
	/*窗口布局*/
	private View dialogView;
	private TextView penButton;
	private RelativeLayout buttonLayout;
	private TextView clearButton;
	private TextView undoButton;
	private TextView redoButton;
	private TextView saveButton;
	private TextView closeButton;
	private TextView earseButton;
	private TextView demoButton;
	private TextView writeModeButton;
	private TextView commonWordButton;

	/*控件*/
	private iAppRevisionView revisionView;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private Bitmap stampBitmap;
	private String copyright;
	private String fieldName;
	private String userName;

	private int stampBottomSpace;
	private boolean needRevisionGuide = false; //手写批注控件的指引状态
	/**
	 * False means the view only accepts pen input (setSignSupportEbenMode(true)); the write mode
	 * button flips it.
	 */
	private boolean fingerMode = false;
	private StampMode stampMode;
	private boolean timeEnabled;
	private int stampMargin;
	/**
	 * Set only by the demo button; when present, saving proceeds even if the view is blank and the
	 * image is saved instead of strokes.
	 */
	private Bitmap demoBitmap;
	/**
	 * Stamp text for the IMGTEXT and TEXTTEXT modes; in NULLTEXT mode a non-empty value replaces
	 * the current time.
	 */
	private String stampText = null;

	private UploadListener onFinishListener;
	/**
	 * Sizes follow screen density: at density 2.0 the text is 40px, the margin 4px and the bottom
	 * space 2px. userName goes to the save calls. The inherited serverUrl, set through
	 * setServerUrl, only reaches setCopyRight.
	 */
	public SVGRevisionNormalDialog(Activity activity, String copyright, String userName, String fieldName, boolean needRevisionGuide) {
		this.activity=activity;
		this.copyright = copyright;
		this.userName = userName;
		this.fieldName = fieldName;
		this.needRevisionGuide = needRevisionGuide;
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		this.textSize = 20 * displayMetrics.density;
		stampMargin = (int) (2 * displayMetrics.density);
		stampBottomSpace = (int) (1 * displayMetrics.density);
	}

	private void buildDialog(){
		// Each showDialog call inflates a new layout and view, so content from an earlier session
		// is not carried over; the view is set up before it becomes the content view.
		dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		dialogView = LayoutInflater.from(activity).inflate(R.layout.revision_dialog, null);
		initViews(dialogView);
		initRevisionView();
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
	}

	public void showDialog(Mode mode, boolean timeEnabled, StampMode stampMode, boolean needRetract){
		if(dialog != null && dialog.isShowing()){
			return;
		}
		buildDialog();
		this.stampMode = stampMode;
		this.timeEnabled = timeEnabled;
		this.mode = mode;
		if(mode == Mode.SIGN){
			showSignMode();
		}else if(mode == Mode.WORD){
			showWordMode(needRetract);
		}
		// maxWidth is passed as is, including -1 when unset.
		revisionView.setLoadBitmapSize(maxWidth);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		Window window = dialog.getWindow();
		// Guided sign mode: full width, and a height made of whole grid rows inside about 80% of
		// the screen height.
		if (needRevisionGuide && mode == Mode.SIGN){
			demoButton.setVisibility(View.GONE);
			if(showWidth <= 0){
				showWidth = WindowManager.LayoutParams.MATCH_PARENT;
			}
			if(showHeight <= 0){
				int screenHeight = displayMetrics.heightPixels;
				//自动计算需要修改高度（80%）
				int lenghtInPixel = (int) (screenHeight * 0.8);
				int singleGridHeight = (int) (displayMetrics.density * 75);
				//高度取整数个格子
				int rows = (lenghtInPixel % singleGridHeight == 0) ? lenghtInPixel / singleGridHeight : lenghtInPixel / singleGridHeight - 1;
                showHeight = rows * singleGridHeight;
			}
		}else{
			if (mode == Mode.WORD) {
				if(showWidth <= 0){
					showWidth = WindowManager.LayoutParams.MATCH_PARENT;
				}
				if(showHeight <= 0){
					// WORD height is 60% of the screen width, not of its height.
					showHeight = (int) (displayMetrics.widthPixels * 0.6);//自动计算需要修改高度（60%）
				}
				demoButton.setVisibility(View.GONE);
			}else{
				// Plain sign mode gets a square of 60% of the screen width on each side unless
				// sizes were set.
				if(showWidth <= 0){
					showWidth = (int) (displayMetrics.widthPixels * 0.6);//自动计算需要修改宽度（60%）
				}
				if(showHeight <= 0){
					showHeight = (int) (displayMetrics.widthPixels * 0.6);//自动计算需要修改高度（60%）
				}
				if(demoButton.getVisibility() == View.GONE){
					demoButton.setVisibility(View.VISIBLE);
				}
			}
		}
		//设置显示区域
		revisionView.setShowSize(showWidth, showHeight);

		// The window itself wraps its content in height and takes only the width from showWidth;
		// the view received both sizes above.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = showWidth;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		dialog.show();
	}

	public void setStampBitmap(Bitmap bitmap){
		this.stampBitmap = bitmap;
	}

	/**
	 * Decodes the bundled word_name_kg image on first use when no bitmap was set, and keeps it for
	 * later calls.
	 */
	public Bitmap getStampBitmap(){
		if(stampBitmap == null){
			stampBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.word_name_kg);
		}
		return stampBitmap;
	}

	/**
	 * Replaces the density-based values from the constructor; they are read when saving.
	 */
	public void setStampStyle(float textSize, int margin, int bottom){
		this.textSize = textSize;
		this.stampMargin = margin;
		this.stampBottomSpace = bottom;
	}

	private void showSignMode(){
		revisionView.setNeedRevisionGuild(needRevisionGuide);
		buttonLayout.setVisibility(View.VISIBLE);
		commonWordButton.setVisibility(View.GONE);
		undoButton.setVisibility(View.VISIBLE);
		redoButton.setVisibility(View.VISIBLE);
		revisionView.showGridMode();
		// Starts in pen-only input with fingerMode false, so the write mode button's first press
		// switches to hand and pen.
		revisionView.setSignSupportEbenMode(true);
		fingerMode = false;
		writeModeButton.setVisibility(View.VISIBLE);
	}

	private void showWordMode(boolean needRetract){
		buttonLayout.setVisibility(View.VISIBLE);
		earseButton.setVisibility(View.GONE);
		undoButton.setVisibility(View.GONE);
		redoButton.setVisibility(View.GONE);
		commonWordButton.setVisibility(View.VISIBLE);
		// Text style comes from the inherited penColor, textSize and the typeface of penStyle.
		revisionView.setTextStyle(penColor, textSize, penStyle.getTypeface());
		revisionView.setNeedRetract(needRetract);
		revisionView.showTextMode();
		revisionView.setBackgroundColor(Color.WHITE);
		demoButton.setVisibility(View.GONE);
		writeModeButton.setVisibility(View.GONE);
	}

	private void initViews(View dView) {
		/*按钮布局*/
		buttonLayout = (RelativeLayout) dView.findViewById(R.id.manager_btn_layout);
        penButton = (TextView) buttonLayout.findViewById(R.id.pen_btn);
        clearButton = (TextView) buttonLayout.findViewById(R.id.clear_btn);
        undoButton = (TextView) buttonLayout.findViewById(R.id.undo_btn);
        redoButton = (TextView) buttonLayout.findViewById(R.id.redo_btn);
        saveButton = (TextView) buttonLayout.findViewById(R.id.save_btn);
        closeButton = (TextView) buttonLayout.findViewById(R.id.close_btn);
        demoButton = (TextView) dView.findViewById(R.id.demo_btn);
        writeModeButton = (TextView) dView.findViewById(R.id.write_mode_btn);
        earseButton = (TextView) buttonLayout.findViewById(R.id.earse_btn);
        commonWordButton = (TextView) dView.findViewById(R.id.common_word);
        commonWordButton.setOnClickListener(this);
		/*控件*/
        revisionView = (iAppRevisionView) dView.findViewById(R.id.demo_revision_view);
	}

	
	private void initRevisionView() {
		/*控件初始化*/
		if(TextUtils.isEmpty(serverUrl)){
			revisionView.setCopyRight(activity, copyright);
		}else{
			revisionView.setCopyRight(activity, copyright, serverUrl);
		}
        // Reads the same "pen_info" store (mode 0 is private) with the fixed default keys;
        // defaults are black, 4 dp, and type 0.
        SharedPreferences prefs = activity.getSharedPreferences("pen_info", 0);
       	this.revisionView.setPenStyle(prefs.getInt("color_name", Color.BLACK),
       			prefs.getFloat("size_name", displayMetrics.density * 4),
       			prefs.getInt("type_name", 0));
		this.revisionView.setFieldName(fieldName);
        penButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);
        writeModeButton.setOnClickListener(this);
        earseButton.setOnClickListener(this);
	}

	public void setStampText(String text){
		stampText = text;
	}

	private void saveRevision(String fieldName, boolean continualSign) {
		// Nothing is saved only when the view is blank and no demo image was chosen; the dialog
		// then stays open.
		if(revisionView.isBlank() && demoBitmap == null){
			Toast.makeText(activity, "保存内容为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is dismissed before saving starts, and results arrive later through the
		// callback.
		if(dialog != null){
			dialog.dismiss();
		}
		revisionView.setStampTextBottomSpace(stampBottomSpace);
		revisionView.setBgIsWhite(false);
		// The stamp line is measured with textSize in black; its text size, height, baseline and
		// color place the stamp below.
		StampLine stampLine = revisionView.buildStampInfo(textSize, Color.BLACK);
		// Image stamp modes shift x right past the image and its padding. For example, text size 10, a
		// 48px image and 4px padding give x 62.
		int x = (int) stampLine.getTextSize();
		// With no stampMode, the view's stamp image and text are left as they were.
		if(stampMode != null){
			//X设置
			if(stampMode == StampMode.IMGNULL){
				//图片时间
				revisionView.setSVGStampBitmap(getStampBitmap());
				revisionView.setStampText(" ");
				x = (int) stampLine.getTextSize() + getStampBitmap().getWidth() + revisionView.getStampBitmapPadding();
			}else if(stampMode == StampMode.IMGTEXT){
				//图片自定义
				revisionView.setSVGStampBitmap(getStampBitmap());
				revisionView.setStampText(stampText);
				x = (int) stampLine.getTextSize() + getStampBitmap().getWidth() + revisionView.getStampBitmapPadding();
			}else if(stampMode == StampMode.NULLTEXT){
				//文字时间
				revisionView.setSVGStampBitmap(null);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timeInfo = "";
				// Non-empty custom text takes precedence; otherwise the current time is formatted,
				// for example 2-digit month and hour fields.
				if(stampText != null && !stampText.equals("")){
					timeInfo = stampText;
				}else{
					timeInfo = format.format(new Date());
				}
				revisionView.setStampText(timeInfo);
			}else if(stampMode == StampMode.TEXTTEXT){
				//文字自定义
				revisionView.setSVGStampBitmap(null);
				revisionView.setStampText(stampText);
			}
		}
		Paint.Align align = Paint.Align.LEFT;
		// Right alignment puts x at the right edge, which is maxWidth when set or else the screen
		// width, and overrides any image offset.
		if(stampAlign == iAppRevisionSVGCommon.StampAlign.ALIGN_RIGHT){
			x = (int) ((maxWidth > 0) ? maxWidth : displayMetrics.widthPixels);
			align = Paint.Align.RIGHT;
		}
		revisionView.setTimeTextInfo(x, stampLine.getTextColor(),
				stampMargin, (int)stampLine.getHeight(),
				stampLine.getBaseline(),
				align, penStyle);
		ResultCallback webSignResult = new ResultCallback() {

			@Override
			public void onBitmapReady(Bitmap bitmap){
				if(onFinishListener == null){
					return;
				}
				Bitmap output = bitmap;
				// Scales down only when maxWidth is positive and exceeded: an 800px bitmap with
				// maxWidth 400 is scaled by 0.5.
				if(output.getWidth() > maxWidth && maxWidth > 0){
					output = ImageUtil.scaleBitmap(output, maxWidth / output.getWidth());
				}
				onFinishListener.setOnFinish(revisionView, output, (mode == Mode.SIGN) ? "0" : "1");
			}

			@Override
			public void onRevisionReady(RevisionItem revisionItem) {
				if(onFinishListener == null){
					return;
				}
				onFinishListener.getUploadData(revisionItem);
			}

			@Override
			public void onDrawableReady(Drawable drawable) {

			}
		};
		if(mode == Mode.SIGN){
			// The demo button hides the clear button, so a hidden clear button means the demo
			// image is saved in place of strokes.
			if(clearButton.getVisibility() == View.VISIBLE){
				revisionView.saveSvgSign(userName, fieldName, stampVisible, continualSign, webSignResult);
			}else{
				if(demoBitmap != null){
					revisionView.saveSvgBitmap(demoBitmap, userName, fieldName, stampVisible, continualSign, webSignResult);
				}else{
					Toast.makeText(activity, "示例签批图片为空", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(mode == Mode.WORD){
			// WORD mode saves the entered text and sends mode "1" through the callback.
			revisionView.saveSvgText(userName, fieldName, stampVisible, continualSign, webSignResult);
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.pen_btn) {
			if(mode == Mode.SIGN){
				// In sign mode the settings dialog reports color, width and pen type, with width
				// range 30; in word mode it reports color and size, with range 50.
				PenSettingDialog dialog = new PenSettingDialog(activity, new PenSettingDialog.PenSettingListener() {
					
					@Override
					public void onSettingChanged(int color, int width, int penType) {
						revisionView.setPenStyle(color, width, penType);
					}
				});
				dialog.setWidthRange(30);
				dialog.show();
			}else if(mode == Mode.WORD){
				PenSettingDialog dialog = new PenSettingDialog(activity, new PenSettingDialog.PenSizeListener() {
					
					@Override
					public void onSizeChanged(int color, int size) {
						// The text typeface becomes the default one, not the one from penStyle.
						revisionView.setTextStyle(color, size, Typeface.DEFAULT);
					}
				});
				dialog.setWidthRange(50);
				dialog.show();
			}
		}  else if (clickedView.getId() == R.id.clear_btn) {
			if(mode == Mode.SIGN){
				revisionView.clearGrid();
			}else if(mode == Mode.WORD){
				revisionView.clearText();
			}
		} else if (clickedView.getId() == R.id.undo_btn) {
			revisionView.undo();
		} else if (clickedView.getId() == R.id.redo_btn) {
			revisionView.redo();
		} else if (clickedView.getId() == R.id.save_btn) {
			// trailingEnabled from the base class decides continuous signing for this save.
			saveRevision(fieldName, trailingEnabled);
		} else if (clickedView.getId() == R.id.close_btn) {
			if(dialog != null){
				dialog.dismiss();
			}
		} else if (clickedView.getId() == R.id.common_word) {
			showCommonWordMenu(commonWordButton);
		} else if (clickedView.getId() == R.id.demo_btn){
			// The demo hides the editing controls and shows the bundled sample in the view, then
			// hides itself so it can't be pressed twice.
			penButton.setVisibility(View.GONE);
			undoButton.setVisibility(View.GONE);
			redoButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			writeModeButton.setVisibility(View.GONE);
			
			demoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.demosountersign);
			revisionView.showSignedBitmap(demoBitmap, true);
			demoButton.setVisibility(View.GONE);
		} else if (clickedView.getId() == R.id.write_mode_btn){
			// Flips between pen-only input and hand-plus-pen input, updating the button label,
			// icon and a toast to match.
			if(fingerMode){
				fingerMode = false;
				writeModeButton.setText("手写笔");
				Drawable drawable= activity.getResources().getDrawable(R.drawable.icon_pen);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				writeModeButton.setCompoundDrawables(null, drawable, null, null);
				revisionView.setSignSupportEbenMode(true);
				Toast.makeText(activity, "已切换状态至：仅支持用笔书写", Toast.LENGTH_SHORT).show();
			}else{
				fingerMode = true;
				writeModeButton.setText("手/笔");
				Drawable drawable= activity.getResources().getDrawable(R.drawable.icon_finger);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				writeModeButton.setCompoundDrawables(null, drawable, null, null);
				revisionView.setSignSupportEbenMode(false);
				Toast.makeText(activity, "已切换状态至：同时支持手写和笔书写", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showCommonWordMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(activity,v);
		popupMenu.getMenuInflater().inflate(R.menu.popup_menu_common_word,popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The menu item's title text is placed into the view as common text.
				revisionView.setCommonText(item.toString());
				return true;
			}
		});
		popupMenu.show();
	}

	public void setOnFinishListener(UploadListener onFinishListener){
		this.onFinishListener = onFinishListener;
	}


}
