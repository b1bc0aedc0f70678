/*
 * Runs a modal dialog for handwriting in a grid. Each cell the user writes in the revision view
 * arrives as a bitmap through a Handler message, is fitted into a square and appended to the edit
 * view, and Save then stamps the composed text and exports it. Callers set options such as the
 * grid bitmap, line count, cut type, stamp bitmap, text, style and line height before show2,
 * because bindViews and configureRevisionView read them only when the dialog is built.
 * saveRevision picks the stamp from stampMode and hands the results to the UploadListener set
 * through setOnFinishListener.
 */
package com.almetix.apprevision;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.almetix.iapprevision.iAppRevisionEditView;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision.ImageUtil;
import com.almetix.iapprevision.ResultCallback;
import com.almetix.iapprevision.RevisionItem;
import com.almetix.iapprevision.StampLine;
import com.almetix.iapprevision_iwebrevision.iAppRevisionSVGCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SVGRevisionGridDialog extends RevisionDialogBase implements View.OnClickListener {
    private Activity activity;
    private UploadListener finishListener;
    private AlertDialog dialog;
    private View dialogView;
    private iAppRevisionEditView editView;
    /**
     * Selects which area the grid view saves; configureRevisionView maps VALID to
     * setGridStyleSaveAllArea(false), LEFTANDRIGHT to setGridStyleSaveTopAndBottom(true) and
     * LEFTANDRIGHT_CALC, the default, to setGridStyleSaveAllArea(true).
     */
    public static enum CutTypeInGridStype {
        VALID,
        LEFTANDRIGHT,
        LEFTANDRIGHT_CALC;
    }
    private iAppRevisionView revisionView;
    private String copyright;
    private Button clearButton;
    private Button undoButton;
    private Button spaceButton;
    private Button enterButton;
    private Button saveButton;
    private Button cancelButton;
    private Button setButton;
    private String signer;
    private CutTypeInGridStype cutType = CutTypeInGridStype.LEFTANDRIGHT_CALC;
    /**
     * Passed to editView.save as the line count when saving.
     */
    private int lineCount = 12;
    /**
     * Side length in pixels of the square that each handwritten cell bitmap is fitted into before
     * it is added to the edit view.
     */
    private int singleWidth = 100;
    private Bitmap stampBitmap;
    private Bitmap gridBitmap = null;
    private String stampText = null;
    private DisplayMetrics dm;
    /**
     * Stamp text size; the constructor sets it to 20dp and setStampStyle replaces it.
     */
    private float stampSize;
    /**
     * Zero means bindViews uses a default of 100dp for the edit view line height.
     */
    private int lineHeight = 0;
    private int stampLeftSpace;
    private int stampBottomSpace;
    private StampMode stampMode;
    private String sealName;
    private boolean keepPosition;

    /**
     * Derives stamp defaults from screen density; for example, density 3.0 gives stampSize 60,
     * stampLeftSpace 6 and stampBottomSpace 3 pixels.
     */
    public SVGRevisionGridDialog(Activity activity, String copyright, String signer, String sealName) {
        this.activity = activity;
        this.copyright = copyright;
        this.signer = signer;
        this.dm = this.activity.getResources().getDisplayMetrics();
        this.sealName = sealName;
        this.stampSize = 20.0f * this.dm.density;
        this.stampLeftSpace = (int) (2.0f * this.dm.density);
        this.stampBottomSpace = (int) (1.0f * this.dm.density);
    }

    public void show2(boolean keepPosition, StampMode stampMode) {
        // A call while the dialog is already showing does nothing, so stampMode and keepPosition
        // change only when a new dialog is built.
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.stampMode = stampMode;
            this.keepPosition = keepPosition;
            this.dialogView = LayoutInflater.from(this.activity).inflate(R.layout.intersected_dialog, null);
            bindViews(this.dialogView);
            this.dialog = new AlertDialog.Builder(this.activity).create();
            this.dialog.setView(this.dialogView);
            this.dialog.show();

            // Once this is set, Back cannot close the dialog; only Cancel, or Save with non-empty
            // content, dismisses it.
            this.dialog.setCancelable(false);
            // Must follow bindViews, since it dereferences revisionView and every button that
            // bindViews assigns.
            configureRevisionView();
        }
    }

    private void bindViews(View view) {
        this.revisionView = (iAppRevisionView) view.findViewById(R.id.demo_get_revision);
        this.editView = (iAppRevisionEditView) view.findViewById(R.id.revisionEditView);
        // With lineHeight 0 and density 2.0, the edit view line height becomes 200 pixels.
        this.editView.setLineHeight(this.lineHeight == 0 ? (int) (100.0f * this.dm.density) : this.lineHeight);
        this.setButton = (Button) view.findViewById(R.id.set_btn);
        this.saveButton = (Button) view.findViewById(R.id.save_btn);
        // Stays disabled until the handler receives its first cell message.
        this.saveButton.setEnabled(false);
        this.cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        this.clearButton = (Button) view.findViewById(R.id.clear_btn);
        this.undoButton = (Button) view.findViewById(R.id.undo_btn);
        this.spaceButton = (Button) view.findViewById(R.id.space_btn);
        this.enterButton = (Button) view.findViewById(R.id.enter_btn);
    }

    private void configureRevisionView() {
        Log.v("jqd", "SVGRevisionGridDialog, offLineUrl:" + this.serverUrl);
        // The server URL comes from the base class; the three-argument form is used only when it
        // is non-empty.
        if (TextUtils.isEmpty(this.serverUrl)) {
            this.revisionView.setCopyRight(this.activity, this.copyright);
        } else {
            this.revisionView.setCopyRight(this.activity, this.copyright, this.serverUrl);
        }

        this.revisionView.setRevisionHandler(new RevisionMessageHandler());
        // Pen color, size and type come from the "pen_info" preferences, with defaults of black,
        // 4dp and type 0.
        SharedPreferences localSharedPreferences = this.activity.getSharedPreferences("pen_info", 0);
        int color = localSharedPreferences.getInt("color_name", Color.BLACK);
        this.revisionView.setPenStyle(color, localSharedPreferences.getFloat("size_name", 4.0f * this.dm.density), localSharedPreferences.getInt("type_name", 0));
        if (this.gridBitmap != null) {
            // The explicit show size is applied only when both dimensions are positive; otherwise
            // the view keeps its own size for the custom grid.
            if (this.showWidth > 0 && this.showHeight > 0) {
                this.revisionView.setShowSize(this.showWidth, this.showHeight);
            }

            this.revisionView.setGridStyle(true, this.gridBitmap);
        } else {
            // Without a grid bitmap, the show size is two thirds of the screen width; for example,
            // 1080 pixels gives 720.
            this.revisionView.setShowSize((int) (this.dm.widthPixels / 1.5D));
            this.revisionView.setGridStyle(true);
        }

        this.revisionView.setGridStyleAutoSaveTime(500L);
        if (this.cutType == CutTypeInGridStype.VALID) {
            this.revisionView.setGridStyleSaveAllArea(false);
        } else if (this.cutType == CutTypeInGridStype.LEFTANDRIGHT) {
            this.revisionView.setGridStyleSaveTopAndBottom(true);
        } else if (this.cutType == CutTypeInGridStype.LEFTANDRIGHT_CALC) {
            this.revisionView.setGridStyleSaveAllArea(true);
        }

        this.saveButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.spaceButton.setOnClickListener(this);
        this.enterButton.setOnClickListener(this);
        this.setButton.setOnClickListener(this);
    }

    public void setGridBitmap(Bitmap bitmap) {
        this.gridBitmap = bitmap;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setStampBitmap(Bitmap stampBitmap) {
        this.stampBitmap = stampBitmap;
    }

    public void setCutType(CutTypeInGridStype cutType) {
        this.cutType = cutType;
    }

    /**
     * Decodes the word_name_kg drawable on first use when no stamp bitmap was set, and caches it
     * in the field.
     */
    public Bitmap getStampBitmap() {
        if (this.stampBitmap == null) {
            this.stampBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.word_name_kg);
        }

        return this.stampBitmap;
    }

    public void setStampText(String stampText) {
        this.stampText = stampText;
    }

    /**
     * The values are stored as given, without the density scaling the constructor applies.
     */
    public void setStampStyle(float textSize, int spaceLeft, int spaceBottom) {
        this.stampSize = textSize;
        this.stampLeftSpace = spaceLeft;
        this.stampBottomSpace = spaceBottom;
    }

    private void saveRevision() {
        // Empty content shows a toast and leaves the dialog open.
        if (this.editView.isEmpty()) {
            Toast.makeText(this.activity, "没有签批数据，不需要保存", Toast.LENGTH_SHORT).show();
        } else {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }

            this.revisionView.setStampTextBottomSpace(this.stampBottomSpace);
            this.revisionView.setBgIsWhite(false);
            // A null stampMode skips every stamp setup here; IMGNULL pairs the image with a
            // single-space text, and NULLTEXT falls back to the current time when stampText is
            // null or empty.
            if (this.stampMode != null) {
                if (this.stampMode == StampMode.IMGNULL) {
                    this.revisionView.setSVGStampBitmap(getStampBitmap());
                    this.editView.setEditStampText(" ");
                } else if (this.stampMode == StampMode.IMGTEXT) {
                    this.revisionView.setSVGStampBitmap(getStampBitmap());
                    this.editView.setEditStampText(this.stampText);
                } else {
                    if (this.stampMode == StampMode.NULLTEXT) {
                        this.revisionView.setSVGStampBitmap(null);
                        String text = this.stampText != null && !this.stampText.equals("") ? this.stampText
                                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                        this.editView.setEditStampText(text);
                    } else if (this.stampMode == StampMode.TEXTTEXT) {
                        this.revisionView.setSVGStampBitmap(null);
                        this.editView.setEditStampText(this.stampText);
                    }
                }
            }

            // left starts at the measured stamp text size, for example 60 for a 60-pixel stamp,
            // with left alignment.
            StampLine stampLine = this.revisionView.buildStampInfo(this.stampSize, Color.BLACK);
            int left = (int) stampLine.getTextSize();

            android.graphics.Paint.Align align = Paint.Align.LEFT;

            if (this.stampAlign == iAppRevisionSVGCommon.StampAlign.ALIGN_RIGHT) {
                // Right alignment anchors at maxWidth when it is positive, otherwise at the full
                // screen width.
                left = (int) (maxWidth > 0 ? maxWidth : this.dm.widthPixels);
                align = Paint.Align.RIGHT;
            }

            this.revisionView.setTimeTextInfo(left, stampLine.getTextColor(), this.stampLeftSpace, (int) stampLine.getHeight(), stampLine.getBaseline(), align, this.penStyle);
            this.editView.setLoadBitmapSize(maxWidth);
            // Results go to finishListener through the callbacks below; if no listener is set,
            // they are dropped.
            this.editView.save(this.activity, this.lineCount, this.signer, this.sealName, this.stampVisible, trailingEnabled, new ResultCallback() {

                @Override
                public void onRevisionReady(RevisionItem revisionItem) {
                    Log.v("jqd", "saveRevisionEntity = " + revisionItem);

                    if (finishListener != null) {
                        finishListener.getUploadData(revisionItem);
                    }

                }

                @Override
                public void onDrawableReady(Drawable drawable) {
                }

                @Override
                public void onBitmapReady(Bitmap bitmap) {

                    if (finishListener != null) {
                        Bitmap b = null;
                        // The bitmap is rescaled only when maxWidth is positive and the bitmap is
                        // wider than it; otherwise it is passed on unchanged.
                        if (bitmap.getWidth() > maxWidth && maxWidth > 0) {
                            b = ImageUtil.scaleBitmap(bitmap, maxWidth / bitmap.getWidth());
                        } else {
                            b = bitmap;
                        }
                        finishListener.setOnFinish(revisionView, b, "0");
                    }

                }
            });
        }

    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_btn) {
            saveRevision();
        } else if (view.getId() == R.id.cancel_btn) {
            // Resets the grid view before dismissing, so a later show2 starts from an empty grid.
            this.revisionView.resetGrid();
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        } else if (view.getId() == R.id.clear_btn) {
            this.editView.clear();
        } else if (view.getId() == R.id.undo_btn) {
            this.editView.undo();
        } else if (view.getId() == R.id.space_btn) {
            // The space size is set to 10 before every space is added.
            this.editView.setSpaceSize(10);
            this.editView.addSpace();
        } else if (view.getId() == R.id.enter_btn) {
            this.editView.addEnter();
        } else if (view.getId() == R.id.set_btn) {
            // Pen changes apply only to the live revisionView; they are not written back to the
            // "pen_info" preferences here.
            PenSettingDialog penSettingDialog = new PenSettingDialog(this.activity, new PenSettingDialog.PenSettingListener() {
                @Override
                public void onSettingChanged(int penColor, int penSize, int penStyle) {
                    revisionView.setPenStyle(penColor, penSize, penStyle);
                }
            });
            penSettingDialog.setWidthRange(30);
            penSettingDialog.show();
        }

    }

    // Fits the bitmap into a centered wh x wh square.
    private Bitmap scaleToSquare(Bitmap bitmap, int wh) {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();


        float scale = 1.0F;
        float offset_x = 0.0F;
        float offset_y = 0.0F;

        // Bitmaps smaller than the square on both sides are centered unscaled; for example, wh 100
        // and 40x30 give offsets 30 and 35. A side equal to wh falls through to the scaling
        // branches with scale 1.
        if (wh > h && wh > w) {
            offset_x = (wh - w) / 2;
            offset_y = (wh - h) / 2;
        } else if (h < w) {
            scale = (float) wh / w;
            offset_y = (wh - h * scale) / 2;
        } else if (h >= w) {
            scale = (float) wh / h;
            offset_x = (wh - w * scale) / 2;
        }

        Log.v("jqd", "scale = " + scale + ", offset_x = " + offset_x + ", offset_y = " + offset_y);
        Bitmap scaleBitmap = this.editView.scaleBitmap(bitmap, scale);
        // A freshly created bitmap is fully transparent, so the area around the scaled image stays
        // clear.
        Bitmap bgBitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bgBitmap);
        canvas.drawBitmap(scaleBitmap, offset_x, offset_y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bgBitmap;
    }

    /**
     * Returns the smaller of the two per-axis factors, each 1 unless that side exceeds wh; for
     * example, a 200x50 bitmap with wh 100 gives 0.5, and the result is never above 1.
     */
    private float computeScale(Bitmap bitmap, float wh) {
        float scaleHeight = 1.0F;
        float scaleWidth = 1.0F;

        if (bitmap.getHeight() > wh) {
            scaleHeight = wh / bitmap.getHeight();
        }

        if (bitmap.getWidth() > wh) {
            scaleWidth = wh / bitmap.getWidth();
        }

        return scaleHeight > scaleWidth ? scaleWidth : scaleHeight;
    }

    @SuppressLint({"HandlerLeak"})
    class RevisionMessageHandler extends Handler {
        RevisionMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2015) {
                SVGRevisionGridDialog.this.saveButton.setEnabled(true);
                Bitmap tempBitmap = msg.getData().getParcelable("bitmap");
                if (tempBitmap != null) {
                    Log.v("jqd", "tempBitmap.getHeight() = " + tempBitmap.getHeight() + ", tempBitmap.getWidth() = " + tempBitmap.getWidth());
                    Log.v("jqd", "signleWidth = " + SVGRevisionGridDialog.this.singleWidth);
                    Bitmap singleTempBitmap = SVGRevisionGridDialog.this.scaleToSquare(tempBitmap, SVGRevisionGridDialog.this.singleWidth);
                    SVGRevisionGridDialog.this.editView.addBitmap(singleTempBitmap);
                }
            }

        }
    }

    /**
     * Must be set before Save for the revision item and bitmap to be delivered.
     */
    public void setOnFinishListener(UploadListener finishListener) {
        this.finishListener = finishListener;
    }
}
