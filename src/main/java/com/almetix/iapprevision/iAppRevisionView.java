/*
 * Stacks full-size child views in a RelativeLayout and switches between them to collect a
 * handwritten signature, typed text or a shown bitmap. It then turns the result into bitmaps, PNG
 * files and SVG files built by CreateSVGTask. Children are added in the order bgImageView,
 * guideView, gridBgImage, gridView, editText, so later ones draw above earlier ones, and the show*
 * methods pick a mode by toggling visibility. Many getters and pen setters act only while gridView
 * or editText is visible, so the matching mode must be active first. Per-field PNG layers from the
 * save*Bitmap methods are merged by composeFinalBitmap, which needs setFieldName to have run; the
 * save-SVG methods fill stampText and the stamp codes, report to ResultCallback at once, and
 * report again from the task's callback.
 */
package com.almetix.iapprevision;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.almetix.iapprevision_iwebrevision.StampRenderer;
import com.almetix.kinggridsign.AlmeTixView;
import com.almetix.kinggridsign.Point;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * iAppRevision的入口类,实现签名,显示印章文字,图片等,也作为KinggridView显示时,外置的背景bitmap等级高于当前view的布局
 */
public class iAppRevisionView extends RelativeLayout {

    /** 0表示签名模式 */
    public static final int MODE_SIGN = 0;
    /** 1表示文字模式 */
    public static final int MODE_WORD = 1;
    /** 2表示Bitmap显示模式 */
    public static final int MODE_BITMAP = 2;
    public static final int MODE_GRID = 3;

    public static final int COPYRIGHT_YEAR = 2015;
    public static boolean ENABLE_DRAWING = true;

    /**
     * This hint setting and the three after it are static and read only in initEditText, so a
     * change applies to views built afterwards and is shared by every instance.
     */
    public static int HINT_GRAVITY = Gravity.LEFT;
    public static boolean SHOW_HINT = true;
    public static String HINT_TEXT = "请输入签批意见";
    public static boolean FILL_WITH_BACKSPACE = false;
    public static int FILL_COUNT = 500;

    private Context context;

    /**
     * Applied only when a bitmap is next set on bgImageView; setImageScaleType does not touch an
     * image already shown.
     */
    private ScaleType scaleType = ScaleType.CENTER;
    private ImageView bgImageView;
    private ImageView gridBgImage;
    private GuideView guideView;
    private AlmeTixView gridView;
    private EditText editText;

    /**
     * Screen-type string from ImageUtil, placed into every SvgParams built by the export methods.
     */
    private String deviceInfo;
    /**
     * Shared instance from BitmapHelper.getInstance; all capture, merge, save, load and stamp work
     * goes through it, so its time-text settings are common to every view using it.
     */
    private BitmapHelper bitmapHelper;
    /**
     * While true, composeFinalBitmap merges and saves nothing and returns null.
     */
    private boolean readOnly = false;
    /**
     * Null or empty means callers build a default; createStampBitmap, addStampToBitmap and
     * captureWithStamp store that default here, so later calls reuse the same timestamp, and the
     * save-SVG methods overwrite it with the StampResult text.
     */
    private String stampText;
    /**
     * Filled from StampResult by the save-SVG methods together with stampCodeY, then carried into
     * SvgParams and into every RevisionItem built in the SVG callbacks.
     */
    private String stampCodeX = "";
    private String stampCodeY = "";
    /**
     * Replaced in initView by the resources' metrics; density and widthPixels are read later by
     * setRevisionHandler, buildStampInfo and the SVG exports.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Starts at 0, which equals Color.TRANSPARENT, so restorePenColor without an earlier save
     * leaves the pen transparent.
     */
    private int savedPenColor;
    /**
     * Line cache written by getWordTotalLineText and read by getLineText.
     */
    private List<StampLine> wordLines = null;

    /**
     * Chooses between the app files directory and external storage as the parent of the SVG export
     * folder.
     */
    private boolean useExternalStorage = false;
    /**
     * Static, so setBgIsWhite changes it for every instance; it goes to every merge, process and
     * stamp call in this class.
     */
    public static boolean BG_IS_WHITE = true;
    /**
     * One params object shared by all five children, so each child fills the whole view.
     */
    private LayoutParams fullLayoutParams;
    private boolean needRetract = false;
    /**
     * Read by the two-argument setCopyRight; empty until setRegisterUrl runs.
     */
    private String registerUrl = "";

    /**
     * Read only by showGridMode to decide whether guideView is shown.
     */
    private boolean needRevisionGuide = false;

    /**
     * These five paths are built by setFieldName in the files directory by prefixing the field
     * name, e.g. field memo gives memotempSignBitmap.png.
     */
    private String signBitmapPath;
    private String wordBitmapPath;
    private String signatureBitmapPath;
    private String finalFieldPath;
    private String finalHistoryPath;
    private String fieldName;

    /**
     * The sign, word, signature and history files are set by the matching save*Bitmap call and
     * cleared by composeFinalBitmap, so each saved layer takes part in one composition;
     * finalFieldFile is set by setFieldName instead.
     */
    private File signBitmapFile;
    private File wordBitmapFile;
    private File signatureBitmapFile;
    private File finalFieldFile;
    private File finalHistoryFile;

    /**
     * -1 means unset; getTextBitmap uses it only when positive, and saveSvgSign whenever it
     * differs from -1, in both cases as a target width in pixels.
     */
    private float loadBitmapSize = -1;


    /**
     * All three constructors funnel into initView, so the child stack exists however the view is
     * created.
     */
    public iAppRevisionView(Context context) {
        super(context);
        initView(context);
    }

    public iAppRevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public iAppRevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // Metrics are read before any child is built; later density and screen-width reads depend
        // on them.
        displayMetrics = context.getResources().getDisplayMetrics();
        // Zero padding lets each MATCH_PARENT child start at the view's own corner, so captured
        // bitmaps and sign rectangles share one origin.
        setPadding(0, 0, 0, 0);

        bitmapHelper = BitmapHelper.getInstance();

        // Must exist before the init calls below, which all add their children with it.
        fullLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.context = context;
        // The call order fixes z-order: children added later draw on top, so editText ends
        // uppermost and bgImageView lowest.
        initBgImage(context);//添加一个透明的Image作为显示层
        initGuideView(context);
        initGridView(context);
        initEditText(context);
        deviceInfo = ImageUtil.getScreenType(context);
    }

    /**
     * gridBgImage goes just beneath gridView and starts hidden; gridView starts visible but with
     * drawing off, so the grid-only methods work at once while nothing can be drawn until
     * setSignEnabled(true).
     */
    private void initGridView(Context context) {
        gridBgImage = new ImageView(context);
        addView(gridBgImage, fullLayoutParams);
        gridBgImage.setVisibility(GONE);

        gridView = new AlmeTixView(context);
        addView(gridView, fullLayoutParams);
        // Transparent so gridBgImage and bgImageView beneath it show through.
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setVisibility(VISIBLE);
        gridView.setCanDraw(false);
    }

    private void initBgImage(Context context) {
        bgImageView = new ImageView(context);
        addView(bgImageView, fullLayoutParams);
        bitmapHelper.configureImageView(bgImageView);
        bgImageView.setPadding(0, 0, 0, 0);
        bgImageView.setBackgroundColor(Color.TRANSPARENT);
        bgImageView.setVisibility(View.GONE);
    }

    /**
     * With FILL_WITH_BACKSPACE the field is prefilled instead of given gravity and a hint, so the
     * two settings never apply together.
     */
    private void initEditText(Context context) {
        editText = new EditText(context);
        addView(editText, fullLayoutParams);
        if (FILL_WITH_BACKSPACE) {
            fillWithBackspace();
        } else {
            editText.setGravity(HINT_GRAVITY);
            if (SHOW_HINT) {
                editText.setHint(HINT_TEXT);
            }
        }

        // Transparent so lower layers stay visible behind the text; hidden until showTextMode
        // runs.
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setVisibility(View.GONE);
    }

    /**
     * Added second, so it lies above bgImageView but under gridBgImage, gridView and editText.
     */
    private void initGuideView(Context context) {
        guideView = new GuideView(context);
        addView(guideView, fullLayoutParams);
        guideView.setVisibility(View.GONE);
    }

    /**
     * set the bitmap which was signature finished
     *
     * @param bitmap the bitmap
     * @param lock   need or doesn't need lock Bitmap editing
     */
    public void showSignedBitmap(Bitmap bitmap, boolean lock) {
        // Switches to bitmap display: bgImageView shows the bitmap while the text, grid and guide
        // layers are hidden.
        bgImageView.setVisibility(View.VISIBLE);
        bgImageView.setImageBitmap(bitmap);
        bgImageView.setScaleType(scaleType);
        // Only ever disables; nothing in this class re-enables bgImageView, so a lock stays in
        // place for later bitmaps too.
        if (lock) {
            bgImageView.setEnabled(false);
        }
        editText.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        guideView.setVisibility(GONE);

        // The template lies above bgImageView, so it is hidden to keep the signed bitmap
        // uncovered.
        if (gridBgImage != null && gridBgImage.getVisibility() == VISIBLE) {
            gridBgImage.setVisibility(GONE);
        }
    }

    /**
     * when in textMode can't display this bitmap
     *
     * @param background the background in bitmap version.if exist
     * @param lock       lock the background,can't touch
     */
    public void setBackgroudImage(Bitmap background, boolean lock) {
        // Unlike showSignedBitmap, leaves the grid, text and guide layers as they are, so the
        // bitmap appears beneath them as a background.
        bgImageView.setVisibility(View.VISIBLE);
        bgImageView.setImageBitmap(background);
        bgImageView.setScaleType(scaleType);
        if (lock) {
            bgImageView.setEnabled(false);
        }
        // The template sits above bgImageView, so it is hidden to keep the new background in view.
        if (gridBgImage != null && gridBgImage.getVisibility() == VISIBLE) {
            gridBgImage.setVisibility(GONE);
        }
    }

    /**
     * 设置显示为只读模式,不能编辑,默认为false
     *
     * @param readOnly true表示只能查看信息
     */
    public void setOnlyRead(boolean readOnly) {
        // Stored for composeFinalBitmap, which does nothing while read-only; gridView.a or
        // gridView.b is called for the new state and editText is enabled to match.
        this.readOnly = readOnly;
        if (this.readOnly) {
            gridView.a();
            editText.setEnabled(false);
        } else {
            gridView.b();
            editText.setEnabled(true);
        }
    }

    /**
     * 未设置时,默认为"admin临时"加当前日期
     *
     * @param stampText 设置印章的文字
     */
    public void setStampText(String stampText) {
        // Replaces the default that the stamp and capture methods would otherwise build from a
        // title and the current time.
        this.stampText = stampText;
    }

    /**
     * 设置显示时间文字,距离印章底部的距离
     *
     * @param space 距离多少
     */
    public void setStampTextBottomSpace(int space) {
        bitmapHelper.setBottomSpace(space);
    }

    /**
     * 设置签注时,时间标签的文字设置
     *
     * @param textSize      字体的尺寸
     * @param textColor     字体颜色
     * @param width         宽度
     * @param height        高度
     * @param bottom_margin 距离显示的底部的距离
     * @param textAlign     对齐方式
     * @param fontInfo      字体信息
     */
    public void setTimeTextInfo(int textSize, int textColor, int width, int height, int bottom_margin,
                                Align textAlign, FontInfo fontInfo) {

        // These settings live in the shared BitmapHelper and are read back by the getTime_*
        // getters and by the stamp lines built for SVG export.
        bitmapHelper.setTimeText(textSize, textColor, width, height, bottom_margin, textAlign, fontInfo);
    }

    /**
     * 截取当前整个视图的bitmap
     *
     * @param title    未使用
     * @param addStamp 未使用
     * @return the bitmap after signed.
     */
    public Bitmap captureBitmap(String title, boolean addStamp) {
        // Captures the whole view with every visible layer; both parameters go unread, and a null
        // capture gives a null result.
        Bitmap source = bitmapHelper.captureView(this);

        Bitmap result = null;
        if (source != null) {
            // Bitmap.createBitmap(source) gives an immutable bitmap with the capture's pixels.
            result = Bitmap.createBitmap(source);

        }
        return result;
    }


    /**
     * 获取当前签名或签批部分在此视图上的所有的矩形部分
     *
     * @return 坐标矩形
     */
    public RectF getSignRect() {
        // Callers must handle null, returned whenever gridView.c() is true; the same test gates
        // getSignPoints, drawPoints, isBlank and the grid bitmap getters.
        if (!gridView.c()) {
            return gridView.getCoordinatesRect();
        }
        return null;
    }

    /**
     * @return 获取所有的点,未签名时返回null
     */
    public LinkedList<Point> getSignPoints() {
        if (gridView.c()) {
            return null;
        }
        return gridView.getWritePoints();
    }

    /**
     * 在空白的面板上绘制传入的点
     *
     * @param writePoints 需要绘制的坐标
     **/
    @SuppressLint("NewApi")
    public void drawPoints(LinkedList<Point> writePoints) {
        // Replays points only while gridView.c() is true, the opposite state from getSignPoints;
        // each point goes through gridView.a with 1.0f and the grid's current Y, then one
        // invalidate redraws them all.
        if (gridView.c()) {
            for (Point aWritePoint : writePoints) {
                gridView.a(aWritePoint, 1.0f, true, gridView.getY());
            }
            gridView.invalidate();
        }
    }

    /**
     * @return if not signed(draw) return true ,otherwise return false;
     */
    public boolean isBlank() {

        // Text is checked even when editText is hidden, so leftover text from text mode still
        // counts as content, and any state where gridView.c() is false counts as not blank.
        if (gridView.c()) {
            return TextUtils.isEmpty(editText.getText().toString());
        }
        return false;
    }

    /**
     * 判断最后的合并的的背景色是不是白色,默认是白色
     *
     * @param isBgWhite ture,默认为白色
     */
    public void setBgIsWhite(boolean isBgWhite) {
        BG_IS_WHITE = isBgWhite;
    }

    /**
     * 截取部分作为印章,传入传出的都是相对原始大小的
     *
     * @param titile       此处用text作为title
     * @param signRect     签名区域,是缩放的过程中,取的是相对的区域
     * @return 截取当前view的中的一部分作为印章的bitmap,返回的是相对原始大小的bitmap
     */
    public Bitmap createStampBitmap(String titile, RectF signRect) {

        // Captures the view, builds a stamp as wide as signRect carrying stampText, and merges it
        // onto the capture at signRect's top-left corner.
        Bitmap source = bitmapHelper.captureView(this);
        Bitmap result = null;
        if (source != null) {
            // The default, a title then a carriage return then a yyyy-MM-dd HH:mm:ss time, is
            // stored in stampText, so later stamp calls keep this same text until setStampText
            // replaces it.
            if (TextUtils.isEmpty(stampText)) {
                stampText = titile + "\r" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            }
            // The width is truncated to int, so a rectangle 120.8 wide asks for a stamp 120 pixels
            // wide.
            Bitmap week = bitmapHelper.createStampBitmap((int) signRect.width(), stampText);
            // The capture keeps its origin while the stamp is placed at signRect.left and
            // signRect.top.
            float[] DEFAULT_POINT = new float[]{0, 0};
            float[] rect_point = new float[]{signRect.left, signRect.top};
            result = bitmapHelper.mergeBitmaps(source, week, BG_IS_WHITE, DEFAULT_POINT, rect_point);
        }
        return result;
    }

    /**
     * 修改原始bitmap,在框位置merge
     *
     * @param oriBitmap  中间的原始的bitmap,例如指定的部分图片,或者其它
     * @param signRect   签名区域,是缩放的过程中,取的是相对的区域
     * @return 返回merge后的bitmap
     */
    public Bitmap addStampToBitmap(Bitmap oriBitmap, RectF signRect) {

        // Same flow as createStampBitmap, but the stamp is built from oriBitmap at signRect's
        // width and height, and the default text is only the time without a title.
        Bitmap source = bitmapHelper.captureView(this);
        Bitmap result = null;
        if (source != null) {
            if (TextUtils.isEmpty(stampText)) {
                stampText = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            Bitmap stamp = bitmapHelper.createStampBitmap((int) signRect.width(), (int) signRect.height(), oriBitmap,
                    stampText);
            float[] DEFAULT_POINT = new float[]{0, 0};
            float[] rect_point = new float[]{signRect.left, signRect.top};
            result = bitmapHelper.mergeBitmaps(source, stamp, BG_IS_WHITE, DEFAULT_POINT, rect_point);
        }
        return result;
    }

    /**
     * 生成附带印章的bitmap返回
     *
     * @param titile     默认以操作员,作为印章的第一行
     * @param addStamp   是否添加印章
     * @return the bitmap and stamp after signed.
     */
    public Bitmap captureWithStamp(String titile, boolean addStamp) {
        // The raw capture is processed with the background setting and then recycled at once, so
        // only the processed bitmap and the result stay alive.
        Bitmap gridBitmap = bitmapHelper.captureView(this);
        Bitmap noStampBitmap = null;
        Bitmap result = null;
        if (gridBitmap != null) {
            noStampBitmap = bitmapHelper.processBitmap(gridBitmap, BG_IS_WHITE);
            if (gridBitmap != null && !gridBitmap.isRecycled()) {
                gridBitmap.recycle();
            }
            if (noStampBitmap != null) {
                // With a stamp, addTimeText draws stampText onto the processed bitmap; the default
                // is a title line plus the time, and it is stored for later calls.
                if (addStamp) {
                    if (TextUtils.isEmpty(stampText)) {
                        stampText = titile + "\r" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    }
                    result = bitmapHelper.addTimeText(noStampBitmap, stampText, BG_IS_WHITE);
                } else {
                    result = Bitmap.createBitmap(noStampBitmap);
                    if (noStampBitmap != null && !noStampBitmap.isRecycled()) {
                        noStampBitmap.recycle();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 当当前格子文字模式下,本模式默认为false
     *
     * @param need true为需要,此需要在我们这,正常的签名是不需要引导的
     */
    public void setNeedRevisionGuild(boolean need) {
        this.needRevisionGuide = need;
    }

    /**
     * 显示格子模式,此模式不再输出文字
     */
    public void showGridMode() {
        // Guide visibility follows needRevisionGuide; bgImageView is hidden but gridBgImage is
        // left as it was, so a template shown by setGridStyle stays under the strokes.
        if (needRevisionGuide) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }

        gridView.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        bgImageView.setVisibility(View.GONE);
    }

    /**
     * 显示文字模式
     */
    public void showTextMode() {
        // Text mode hides every other layer, the template included, and shows editText with its
        // cursor.
        gridView.setVisibility(View.GONE);
        guideView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.setCursorVisible(true);
        bgImageView.setVisibility(View.GONE);
        if (gridBgImage != null && gridBgImage.getVisibility() == VISIBLE) {
            gridBgImage.setVisibility(GONE);
        }
        // The indent is appended on every call, so entering text mode twice adds two runs of four
        // spaces.
        if (needRetract) {
            appendIndent();
        }
    }

    private void appendIndent() {
        editText.append("    ");
    }

    /**
     * 设置当为文字输入模式时,开录时,在edittext的顶部增加一个tap缩进
     *
     * @param tap 缩进
     */
    public void setNeedRetract(boolean tap) {
        this.needRetract = tap;
    }


    /**
     * 设置当前缩放模式,默认为{@link ScaleType#CENTER},在下次加载bitmap时生效
     *
     * @param scaleType 当前的缩放模式
     * @see ScaleType#CENTER
     */
    public void setImageScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * 签名过程中,禁用面板上的笔
     */
    public void disableGridPen() {
        // This and the other pen and grid calls below act only while gridView is visible, which
        // holds from construction until showSignedBitmap or showTextMode hides it; otherwise they
        // do nothing.
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.i();
        }
    }

    /**
     * 重新启用面板上的笔
     */
    public void enableGridPen() {

        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.f();
        }
    }

    /**
     * @see #FILL_WITH_BACKSPACE
     */
    private void fillWithBackspace() {
        // Cleared first so repeated fills do not stack.
        editText.setText("");
        editText.setDrawingCacheEnabled(true);
        // Each pass appends a backspace and a tab, so the default FILL_COUNT of 500 yields 1000
        // characters.
        for (int i = 0; i < FILL_COUNT; i++) {
            editText.append("\b\t");
        }
    }

    /**
     * 文本模式时,快速删除内容,按钮清除时,增加执行此函数
     * 当为{@link iAppRevisionView#FILL_WITH_BACKSPACE}=true时,重新填充占位字符
     */
    public void clearText() {
        // Acts only in text mode; in fill mode the placeholders are written again rather than left
        // empty, so setCommonText still finds characters to overwrite.
        if (editText.getVisibility() == View.VISIBLE) {
            if (!FILL_WITH_BACKSPACE) {
                editText.setText("");
            } else {
                fillWithBackspace();
            }
        }
    }


    /**
     * 在灰板模式下,启用橡皮擦作用,必须调用showGridMode
     */
    public void setEarseMode(boolean enable) {
        gridView.setErasureMode(enable);
    }

    /**
     * 保存当前的笔画颜色,并且透明话
     */
    public void saveAndClearPenColor() {
        // The color is saved only while the grid shows, so a restore after a save made with the
        // grid hidden brings back an older saved value, or 0 if none.
        if (gridView.getVisibility() == View.VISIBLE) {
            savedPenColor = gridView.getPenColor();
            gridView.setPenColor(Color.TRANSPARENT);
        }
    }

    public void restorePenColor() {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setPenColor(savedPenColor);
        }
    }

    /**
     * 清楚当前的模板上面的所有的已经签名的笔画
     */
    public void clearGrid() {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.h();
        }
    }

    /**
     * 模板上的自动提交签名到主线程的时间
     *
     * @param time 自动提交
     */
    public void setGridStyleAutoSaveTime(long time) {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setAutoSaveTime(time);
        }
    }

    /**
     * 返回整个面板,把整板返回
     *
     * @param saveAll true,代表需要保存所有部分
     */
    public void setGridStyleSaveAllArea(boolean saveAll) {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.a(saveAll, null);
        }
    }

    /**
     * 分块保存
     */
    public void setGridStyleSaveAllArea(boolean saveAll, RectF area) {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.a(saveAll, area);
        }

    }

    /**
     * 设置是否保存上下区域
     */
    public void setGridStyleSaveTopAndBottom(boolean saveTopAndBottom) {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.a(saveTopAndBottom);
        }
    }


    /**
     * 输出默认的采样大小是2倍
     *
     * @return 模版上的bitmap,默认采样为2倍
     */
    public Bitmap getGridBitmap() {
        Bitmap result = null;
        // gridView.a(2f) yields a RectF that is handed to gridView.a(RectF) for the bitmap;
        // saveSvgSign asks for the same 2f rectangle, so the rectangle it reports matches the area
        // used here.
        if (gridView.getVisibility() == View.VISIBLE && !gridView.c()) {
            //默认输出为2倍的范围
            result = gridView.a(gridView.a(2f));
        }
        return result;
    }

    /**
     * @return the bitmap is not withstamp
     */
    public Bitmap getGridFullBitmap() {

        Bitmap result = null;
        if (gridView.getVisibility() == View.VISIBLE && !gridView.c()) {

            // Spans the grid's full size from (0,0), so the bitmap covers the whole panel instead
            // of the 2f area used by getGridBitmap.
            RectF myRect = new RectF(0, 0, gridView.getWidth(), gridView.getHeight());
            result = gridView.a(myRect);
        }
        return result;
    }

    /**
     * 当输入文字的时候,可以获取文字集成的。未设置loadBitmapSize时,宽度取自最后一行的信息
     *
     * @return bitmap
     */
    public Bitmap getTextBitmap() {
        Bitmap result = null;
        if (editText.getVisibility() != View.VISIBLE || TextUtils.isEmpty(editText.getText().toString())) {
            return result;
        }
        // Uses loadBitmapSize when it is positive, otherwise the last line's maxWidth, the widest line.
        // Non-empty text guarantees at least one line, so count - 1 is never negative.
        int maxWidth = (int) (loadBitmapSize > 0 ? loadBitmapSize : getLineText(getWordTotalCount() - 1).getMaxWidth());
        // When the laid-out width exceeds the target, e.g. 600 against 400, renderText draws the
        // text again at maxWidth with the field's size and color; otherwise the EditText layout
        // itself goes to renderLayout.
        if (editText.getLayout().getWidth() > maxWidth) {
            result = bitmapHelper.renderText(editText.getText().toString(), editText.getTextSize(),
                    editText.getCurrentTextColor(), maxWidth);
        } else {
            result = bitmapHelper.renderLayout(editText.getLayout(), maxWidth);
        }
        return result;
    }

    public void setLoadBitmapSize(float loadBitmapSize) {
        this.loadBitmapSize = loadBitmapSize;
    }

    public Bitmap getTextBitmapFromFile() {
        Bitmap result = null;
        if (editText.getVisibility() != View.VISIBLE || TextUtils.isEmpty(editText.getText().toString())) {
            return null;
        }

        // The cursor is hidden first so it does not appear in the capture.
        editText.setCursorVisible(false);
        Bitmap source = bitmapHelper.captureView(editText);
        if (source != null) {
            // The capture goes through temp.png in the cache directory and back, so the result is
            // what decoding the saved PNG gives; each call overwrites the same file.
            String temp = context.getCacheDir() + File.separator + "temp.png";
            bitmapHelper.saveBitmap(temp, source, Bitmap.CompressFormat.PNG, true);
            result = bitmapHelper.loadBitmap(new File(temp));
        }

        return result;
    }

    /**
     * @return the all word in the easitext;
     */
    public String getWord() {

        // Returns an empty string rather than hidden text, so getWordTotalLineText and saveSvgText
        // see nothing outside text mode.
        if (editText.getVisibility() == View.VISIBLE) {
            return editText.getText().toString();
        }
        return "";
    }

    /**
     * @return 获取所有的文字按照行来划分,采用了自适应宽度规则
     */
    public List<StampLine> getWordTotalLineText() {

        // Builds one StampLine per layout line from editText's Layout, with its substring, size,
        // baseline and a running maximum width; the list replaces the cache even when text mode is
        // hidden and it is empty.
        List<StampLine> list = new ArrayList<StampLine>();
        if (editText.getVisibility() == View.VISIBLE) {
            Layout layout = editText.getLayout();
            String text = getWord();
            int count = getWordTotalCount();
            int maxWidth = 0;
            for (int i = 0; i < count; i++) {
                // Line ends from the layout include any trailing newline, so a line's text may end
                // with a newline while sourceText has every newline replaced by
                // StampRenderer.LINE_BREAK.
                String lineText = text.substring(layout.getLineStart(i), layout.getLineEnd(i));

                float width = layout.getLineWidth(i);
                float height = layout.getLineBottom(i) - layout.getLineTop(i);

                StampLine stampItem = new StampLine();
                stampItem.setIndex(i);
                stampItem.setText(lineText);
                stampItem.setWidth(width);
                stampItem.setHeight(height);
                stampItem.setBaseline(layout.getLineBaseline(i));
                stampItem.setSourceText(text.replace("\n", StampRenderer.LINE_BREAK));
                // Running maximum: line widths 120, 80 and 150 give maxWidth 120, 120 and 150, so
                // only the last StampLine is sure to carry the widest line, which getTextBitmap
                // relies on; each step truncates, so 150.7 becomes 150.
                width = maxWidth > width ? maxWidth : width;
                maxWidth = (int) width;
                stampItem.setMaxWidth(maxWidth);
                stampItem.setLayoutHeight(layout.getHeight());
                stampItem.setTextColor(editText.getCurrentTextColor());
                stampItem.setTextSize(editText.getTextSize());
                stampItem.setFontName(ImageUtil.getFontInfo().getFontName());
                list.add(stampItem);
            }
        }
        this.wordLines = list;
        return list;
    }

    /**
     * 从第一行开始,即index=0
     *
     * @param index 从第一行开始,index为0
     * @return stampItem 从0行开始,总宽度为最大的的那行的宽度,没有进行预留工作
     */
    public StampLine getLineText(int index) {
        StampLine resultItem = null;
        if (editText.getVisibility() == View.VISIBLE) {
            // The cache is rebuilt when absent or when its size differs from the current line
            // count; the index must lie in 0 to count minus 1, since List.get throws outside that
            // range.
            if (wordLines == null || wordLines.size() != editText.getLineCount()) {
                getWordTotalLineText();
            }
            if (wordLines != null && wordLines.size() > 0) {
                resultItem = wordLines.get(index);
            }
        }
        return resultItem;
    }


    /**
     * @see EditText#getLineCount()
     */
    public int getWordTotalCount() {

        int count = 0;
        if (editText.getVisibility() == View.VISIBLE) {
            count = editText.getLineCount();
        }
        return count;
    }


    /**
     * 设置笔画的样式,颜色尺寸大小,笔类型
     */
    public void setPenStyle(int color, float penSize, int penType) {

        gridView.setPenColor(color);
        gridView.setPenSize(penSize);
        gridView.setPenType(penType);
    }

    /**
     * 设置文字的样式
     *
     * @param color     颜色
     * @param textSize  字体的尺寸
     * @param typeface  字体
     */
    public void setTextStyle(int color, float textSize, Typeface typeface) {
        editText.setTextColor(color);
        // COMPLEX_UNIT_PX takes textSize as raw pixels, with no scaling by density or font scale.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTypeface(typeface);
    }

    /**
     * 开启签名内容的自动保存
     *
     * @param revisionHandle 签名后的触发的handle Msg
     */
    public void setRevisionHandler(Handler revisionHandle) {
        // Five density-independent pixels converted to pixels, e.g. density 2.0 gives 10, set
        // before auto save is switched on with the handler.
        gridView.setAdjustiveValue(5 * displayMetrics.density);
        gridView.setCanAutoSaveContent(true, revisionHandle);

    }

    /**
     * {@link AlmeTixView#j()}
     */
    public void resetGrid() {
        gridView.j();

    }

    /** Takes back the last stroke. */
    public void undo() {
        gridView.undo();
    }

    /** Puts back the last stroke taken back. */
    public void redo() {
        gridView.redo();
    }

    /**
     * @param activity     需要使用gridview,必须设置此参数,才能显示笔画
     * @param packageName1 当前类的包名
     * @param devCode      注册地址
     */
    public void setCopyRight(Activity activity, String packageName1, String devCode) {

        // Nothing happens when activity is null, so the grid receives no authorization; the same
        // activity fills both context arguments, alongside fixed values.
        if (activity != null) {
            gridView.setAuthorization(activity, activity, packageName1, "4", "",
                    "", devCode);
        }

    }

    /**
     * 使用{@link #registerUrl}作为注册地址
     *
     * @param activity     上下文的显示界面
     * @param packageName1 当前类的包名
     */
    public void setCopyRight(Activity activity, String packageName1) {

        // Uses whatever registerUrl holds now, which is empty until setRegisterUrl runs.
        setCopyRight(activity, packageName1, registerUrl);
    }


    /**
     * set register request address
     *
     * @param registerUrl host:port,或包含WebAppServer的完整地址
     */
    public void setRegisterUrl(String registerUrl) {

        if (registerUrl.contains("WebAppServer")) {
            this.registerUrl = registerUrl;
        } else {
            this.registerUrl = "http://" + registerUrl + "/WebAppServer/server.do";
        }

    }

    /**
     * @param show true代表显示默认的模板
     */
    public void setGridStyle(boolean show) {
        // Only true has an effect; false leaves both layers as they were. The built-in asset is
        // loaded again on each call and stretched with FIT_XY over the whole view, and bgImageView
        // is shown too.
        if (show) {
            gridBgImage.setVisibility(VISIBLE);
            Bitmap temp = bitmapHelper.loadAssetBitmap(context, "almetix_matts");
            gridBgImage.setImageBitmap(temp);
            gridBgImage.setScaleType(ScaleType.FIT_XY);
            bgImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * @param show 是否显示模板背景
     * @param lock true时加载默认的模板图片
     */
    public void setGridStyle(boolean show, boolean lock) {
        // lock picks the built-in template; without it the layers are shown with whatever image
        // gridBgImage already holds.
        if (lock) {
            setGridStyle(show);
        } else {

            if (show) {
                gridBgImage.setVisibility(VISIBLE);
                bgImageView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * @param bitmap 自定义的模板图片
     * @param show   是否显示模板背景
     */
    public void setGridStyle(boolean show, Bitmap bitmap) {
        // The custom bitmap keeps gridBgImage's current scale type, since FIT_XY is set only by
        // the asset overload.
        if (show) {
            gridBgImage.setVisibility(VISIBLE);
            gridBgImage.setImageBitmap(bitmap);
            bgImageView.setVisibility(VISIBLE);
        }
    }


    /**
     * @param length 和高是相同的尺寸
     */
    public void setShowSize(int length) {
        // getLayoutParams returns params only once the view has them from a parent or a caller, so
        // these size setters need that to have happened.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = length;
        params.height = length;
        setLayoutParams(params);
    }

    public void setShowSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * After the new size is set, the grid receives it through gridView.a(width, height), existing
     * write points are passed back through gridView.a(list, true) when there are any, and one
     * invalidate redraws.
     */
    public void resize(int width, int height) {

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        if (gridView != null) {
            gridView.a(width, height);
            LinkedList<Point> mList = gridView.getWritePoints();
            if (mList.size() != 0) {
                gridView.a(mList, true);
            }
            gridView.invalidate();
        }
    }

    /**
     * @return the stamp text
     */
    public String getStampText() {
        return stampText;
    }

    /**
     * 构建印章信息,如果印章文字为空,则默认以admin + 当前时间 创建
     *
     * @param textSize  字体尺寸
     * @param textColor 字体颜色
     */
    public StampLine buildStampInfo(float textSize, int textColor) {
        // Unlike the capture methods, the default built here is not stored in stampText; the stamp
        // line is laid out against the full screen width.
        String stampStr = TextUtils.isEmpty(stampText) ? "admin临时"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) : stampText;
        return bitmapHelper.buildStampLine(stampStr, textSize, textColor, displayMetrics.widthPixels);

    }

    /**
     * 或者印章的bitmap相对于签名的bitmap多余的尺寸.
     *
     * @return the padding
     */
    public int getStampBitmapPadding() {
        return bitmapHelper.getBitmapPadding();
    }

    /**
     * These getters read values held by the shared BitmapHelper, so they reflect setTimeTextInfo
     * and setStampTextBottomSpace calls from any view using it.
     */
    public float getTime_textSize() {

        return bitmapHelper.getTimeTextSize();
    }

    public int getTime_textColor() {
        return bitmapHelper.getTimeTextColor();
    }

    public Align getTime_textAlign() {
        return bitmapHelper.getTimeTextAlign();
    }

    public int getTimeTextWidth() {

        return bitmapHelper.getTimeTextWidth();
    }

    public int getTimeTextHeight() {

        return bitmapHelper.getTimeTextHeight();
    }

    public int getTimeTextSpace() {

        return bitmapHelper.getTimeTextSpace();
    }

    public int getTimeTextBottomSpace() {

        return bitmapHelper.getTimeTextBottomSpace();
    }

    public int getOverlapSpace() {

        return bitmapHelper.getOverlapSpace();
    }

    public void setCommonText(String text) {

        // In fill mode characters at the cursor are overwritten rather than inserted: with the
        // cursor at 10 and text abc, positions 10 to 12 are deleted and abc goes in their place,
        // keeping the length; the cursor position plus the text length must stay within the text.
        if (FILL_WITH_BACKSPACE) {
            int position = editText.getSelectionStart();
            Editable editable = editText.getText();
            editable.delete(position, position + text.length());
            editable.insert(position, text);

        } else {
            // Outside fill mode the text goes to the end, not to the cursor.
            editText.append(text);
        }
    }

    /**
     * 支持Eben板
     *
     * @param isSupport when true,支持eben的签名板
     */
    public void setSignSupportEbenMode(boolean isSupport) {
        gridView.setSupportEbenT7Mode(isSupport);
    }

    /**
     * 设置面板是否可以绘制
     *
     * @param canDraw true时可以绘制
     */
    public void setSignEnabled(boolean canDraw) {
        gridView.setCanDraw(canDraw); //要能绘图,还需调用showGridMode
    }

    /**
     * merge bitmap,the target is fit the source
     *
     * @param source     need merge bitmap
     * @param waterPrint need draw in the source,the draw area can be configed
     * @param dstRect    the waterppint draw area
     *
     * @see iAppRevisionView#setBgIsWhite(boolean)
     */
    public Bitmap mergeStamp(Bitmap source, Bitmap waterPrint, RectF dstRect) {

        // Passes the current stampText and the shared background flag, so setStampText or an
        // earlier save-SVG call changes what is drawn.
        return bitmapHelper.mergeWithStamp(source, waterPrint, dstRect, stampText, BG_IS_WHITE);
    }

    public Bitmap addStampText(Bitmap source, String waterPrintText) {

        return bitmapHelper.addStampText(source, waterPrintText, stampText, BG_IS_WHITE);
    }

    /**
     * Builds the five per-field PNG paths and deletes any earlier final image for the field, so
     * composition starts fresh; the four layer File fields are left as they are.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        signBitmapPath = context.getFilesDir() + File.separator + fieldName + "tempSignBitmap.png";
        wordBitmapPath = context.getFilesDir() + File.separator + fieldName + "tempWordBitmap.png";
        signatureBitmapPath = context.getFilesDir() + File.separator + fieldName + "tempSignatureBitmap.png";
        finalFieldPath = context.getFilesDir() + File.separator + fieldName + "finalFieldBitmap.png";
        finalHistoryPath = context.getFilesDir() + File.separator + fieldName + "finalHistoryBitmap.png";
        finalFieldFile = new File(finalFieldPath);
        if(finalFieldFile.exists()){
            finalFieldFile.delete();
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Saves only when fieldName matches the one given to setFieldName, which must run first
     * because equals is called on the stored name; a mismatch leaves files and fields untouched,
     * and the three save methods below follow the same pattern.
     */
    public void saveSignBitmap(String fieldName, Bitmap source) {
        if (this.fieldName.equals(fieldName)) {
            bitmapHelper.saveBitmap(signBitmapPath, source, Bitmap.CompressFormat.PNG, true);
            // Recording the File is what lets composeFinalBitmap include this layer.
            signBitmapFile = new File(signBitmapPath);
        }
    }

    public void saveWordBitmap(String fieldName, Bitmap source) {
        if (this.fieldName.equals(fieldName)) {
            bitmapHelper.saveBitmap(wordBitmapPath, source, Bitmap.CompressFormat.PNG, true);
            wordBitmapFile = new File(wordBitmapPath);
        }
    }

    public void saveSignatureBitmap(String fieldName, Bitmap source) {
        if (this.fieldName.equals(fieldName)) {
            bitmapHelper.saveBitmap(signatureBitmapPath, source, Bitmap.CompressFormat.PNG, true);
            signatureBitmapFile = new File(signatureBitmapPath);
        }
    }

    public void saveHistoryBitmap(String fieldName, Bitmap source) {
        if (this.fieldName.equals(fieldName)) {
            bitmapHelper.saveBitmap(finalHistoryPath, source, Bitmap.CompressFormat.PNG, true);
            finalHistoryFile = new File(finalHistoryPath);
        }
    }

    public Bitmap composeFinalBitmap(String fieldName) {
        Bitmap finalBitmap = null;
        // Nothing is merged or saved while read-only or for another field name, yet the layer
        // references are still cleared at the end.
        if (!readOnly && this.fieldName.equals(fieldName)) {

            // With both sign and word saved, sign goes first to mergeBitmaps and word second, both
            // at the origin; with only one, word is checked before sign and used alone.
            if (signBitmapFile != null && signBitmapFile.exists() && wordBitmapFile != null && wordBitmapFile.exists()) {
                Bitmap signBitmap = bitmapHelper.loadBitmap(signBitmapFile);
                Bitmap wordBitmap = bitmapHelper.loadBitmap(wordBitmapFile);
                float[] DEFAULT_POINT = new float[]{0, 0};
                float[] postPoint = new float[]{0, 0};
                finalBitmap = bitmapHelper.mergeBitmaps(signBitmap, wordBitmap, BG_IS_WHITE, DEFAULT_POINT, postPoint);
            } else if (wordBitmapFile != null && wordBitmapFile.exists()) {
                finalBitmap = bitmapHelper.loadBitmap(wordBitmapFile);
            } else if (signBitmapFile != null && signBitmapFile.exists()) {
                finalBitmap = bitmapHelper.loadBitmap(signBitmapFile);
            }

            // The final image saved by an earlier composition goes first in a merge with the new
            // result, or is used alone when no new layer exists, so repeated compositions
            // accumulate.
            if (finalFieldFile.exists() && finalBitmap != null) {
                Bitmap tempBitmap = bitmapHelper.loadBitmap(finalFieldFile);
                float[] DEFAULT_POINT = new float[]{0, 0};
                float[] postPoint = new float[]{0, 0};
                finalBitmap = bitmapHelper.mergeBitmaps(tempBitmap, finalBitmap, BG_IS_WHITE, DEFAULT_POINT, postPoint);
            } else if (finalFieldFile.exists()) {
                finalBitmap = bitmapHelper.loadBitmap(finalFieldFile);
            }

            if (finalBitmap != null) {
                // The signature layer is handled the same way: first argument in a merge with the
                // result so far, or used alone when there is no result yet.
                if (signatureBitmapFile != null && signatureBitmapFile.exists()) {
                    Bitmap sourceBitmap = bitmapHelper.loadBitmap(signatureBitmapFile);
                    float[] DEFAULT_POINT = new float[]{0, 0};
                    float[] postPoint = new float[]{0, 0};
                    finalBitmap = bitmapHelper.mergeBitmaps(sourceBitmap, finalBitmap, BG_IS_WHITE, DEFAULT_POINT, postPoint);
                }
            } else if (signatureBitmapFile != null && signatureBitmapFile.exists()) {
                finalBitmap = bitmapHelper.loadBitmap(signatureBitmapFile);
            }

            if (finalBitmap != null) {
                // The history layer follows the same rule and is merged last, so it is the final
                // layer added before saving.
                if (finalHistoryFile != null && finalHistoryFile.exists()) {
                    Bitmap tempBitmap = bitmapHelper.loadBitmap(finalHistoryFile);
                    float[] DEFAULT_POINT = new float[]{0, 0};
                    float[] postPoint = new float[]{0, 0};
                    finalBitmap = bitmapHelper.mergeBitmaps(tempBitmap, finalBitmap, BG_IS_WHITE, DEFAULT_POINT, postPoint);
                }
            } else if (finalHistoryFile != null && finalHistoryFile.exists()) {
                finalBitmap = bitmapHelper.loadBitmap(finalHistoryFile);
            }

            // Saving to finalFieldPath makes this result the base of the next composeFinalBitmap
            // for the field.
            if (finalBitmap != null) {
                bitmapHelper.saveBitmap(finalFieldPath, finalBitmap, Bitmap.CompressFormat.PNG, true);
            }
        }

        // References are cleared after every call, so a layer must be saved again to appear in the
        // next composition; finalFieldFile is kept.
        signBitmapFile = null;
        wordBitmapFile = null;
        signatureBitmapFile = null;
        finalHistoryFile = null;

        return finalBitmap;
    }

    /**
     * if svg use bitmap need
     */
    public void setSVGStampBitmap(Bitmap stampBitmap) {
        bitmapHelper.setStampBitmap(stampBitmap);
    }

    /**
     * 将面板上的签名导出为svg
     */
    public void saveSvgSign(String userName, String fieldName, boolean overlap, boolean isAlarm, final ResultCallback resultCallback) {

        // Runs only when gridView.c() is false, the same state in which getGridBitmap returns a
        // bitmap.
        if (!gridView.c()) {
            RectF signRect = gridView.a(2f);
            // A separate RectF holds the 2f rectangle for the stamp result and the export.
            RectF finalRect = new RectF(signRect.left,signRect.top,signRect.right,signRect.bottom);

            final Bitmap bitmap = getGridBitmap();
            Bitmap saveBitmap = bitmap;
            // Scales down only when wider than loadBitmapSize: width 600 with a size of 300 gives
            // scale 0.5, while narrower bitmaps are saved as they are.
            if(loadBitmapSize != -1){
                if(bitmap.getWidth() > loadBitmapSize){
                    float scale = loadBitmapSize / bitmap.getWidth();
                    saveBitmap = ImageUtil.scaleBitmap(bitmap, scale);
                }
            }



            // Written under a fixed name in the files directory, so each call overwrites the last,
            // then reloaded below as the image handed to the export.
            String getSignBitmap = context.getFilesDir() + File.separator + "bitmapsvgsigntemp";
            bitmapHelper.saveBitmap(getSignBitmap, saveBitmap, Bitmap.CompressFormat.PNG, true);

            // buildStampResult supplies the stamp text, codes, rectangle, flag and bitmap used for
            // the SVG; storing them here means exportSvgSign and later stamp calls use them.
            StampResult stampResult = bitmapHelper.buildStampResult(stampText,saveBitmap,overlap,userName,finalRect);
            stampText = stampResult.getText();
            stampCodeX = stampResult.getCodeX();
            stampCodeY = stampResult.getCodeY();
            // onRevisionReady fires here with the StampResult item and fires again from the SVG
            // callback with a file-based item, so callers should expect two calls.
            if(resultCallback != null){
                resultCallback.onBitmapReady(saveBitmap);
                resultCallback.onRevisionReady(stampResult.getRevisionItem());
            }

            Bitmap imageBm = bitmapHelper.loadBitmap(new File(getSignBitmap));
            exportSvgSign(context, imageBm, userName, fieldName, finalRect, stampResult.getRect(),overlap, stampResult.isFlagged(),stampResult.getBitmap(), isAlarm, resultCallback);
        }
    }

    /**
     * 将传入的bitmap导出为svg
     */
    public void saveSvgBitmap(final Bitmap bitmap, String userName, String fieldName, boolean overlap, boolean isAlarm, final ResultCallback resultCallback) {

        // A null bitmap does nothing and no callback fires; otherwise the whole bitmap, from the
        // origin, is taken as the rectangle.
        if(bitmap != null){
            String getSignBitmap = context.getFilesDir() + File.separator + "bitmapsvgtemp";
            bitmapHelper.saveBitmap(getSignBitmap, bitmap, Bitmap.CompressFormat.PNG, true);

            final RectF finalRect = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());

            StampResult stampResult = bitmapHelper.buildStampResult(stampText,bitmap,overlap,userName,finalRect);
            stampText = stampResult.getText();
            stampCodeX = stampResult.getCodeX();
            stampCodeY = stampResult.getCodeY();
            if(resultCallback != null){
                resultCallback.onBitmapReady(bitmap);
                resultCallback.onRevisionReady(stampResult.getRevisionItem());
            }

            Bitmap imageBm = bitmapHelper.loadBitmap(new File(getSignBitmap));
            exportSvgBitmap(context, imageBm, userName, fieldName, finalRect, stampResult.getRect(),overlap, stampResult.isFlagged(),stampResult.getBitmap(), isAlarm, resultCallback);
        }
    }

    /**
     * 将输入的文字导出为svg
     */
    public void saveSvgText(String userName, String fieldName, boolean overlap, boolean isAlarm, final ResultCallback resultCallback) {

        // isBlank can be false because of grid strokes alone. The text bitmap below is null unless
        // text mode is visible with text, and in that case nothing is saved.
        if (!isBlank()) {
            final String text = getWord();

            Bitmap writeTextBitmap = getTextBitmap();
            if (writeTextBitmap == null) {
                return;
            }

            // The rectangle is the text bitmap's own size from the origin.
            RectF finalRect = new RectF(0, 0, writeTextBitmap.getWidth(), writeTextBitmap.getHeight());

            StampResult stampResult = bitmapHelper.buildStampResult(stampText,writeTextBitmap,overlap,userName,finalRect);
            stampText = stampResult.getText();
            stampCodeX = stampResult.getCodeX();
            stampCodeY = stampResult.getCodeY();
            if(resultCallback != null){
                resultCallback.onBitmapReady(writeTextBitmap);
                resultCallback.onRevisionReady(stampResult.getRevisionItem());
            }

            // Calling getWordTotalLineText again refreshes the line cache from the current layout
            // before export.
            List<StampLine> getWordTotalLineText = getWordTotalLineText();
            int fontColor = editText.getCurrentTextColor();
            float fontSize = editText.getTextSize();
            // stampText here is the field just updated from StampResult, passed explicitly to
            // exportSvgText.
            exportSvgText(context, userName, fieldName, finalRect, getWordTotalLineText, text, fontColor, fontSize,overlap, stampText, stampResult.getRect(), stampResult.isFlagged(),stampResult.getBitmap(), isAlarm, resultCallback);
        }
    }

    /**
     * 根据面板上的笔画点异步生成svg文件
     */
    private void exportSvgSign(Context context, final Bitmap bm, String userName, String fieldName, RectF saveRect, RectF saveRectStamp, boolean overlap, final boolean isFlagged,final Bitmap flagBitmap, boolean isAlarm, final ResultCallback resultCallback) {
        // Copies saveRect so the task holds its own rectangle.
        final RectF rect = new RectF(saveRect.left,saveRect.top,saveRect.right,saveRect.bottom);

        // SVG files go to an iAppRevision_V4 folder in the app files directory, or on external
        // storage when useExternalStorage is set; mkdirs creates the folder when missing.
        String exportSvg = context.getFilesDir().getAbsolutePath() + File.separator + "iAppRevision_V4";
        if (useExternalStorage) {
            exportSvg = Environment.getExternalStorageDirectory() + File.separator + "iAppRevision_V4";
        }

        File exportFile = new File(exportSvg);
        if (!exportFile.exists()) {
            exportFile.mkdirs();
        }

        // The name joins user, field and current milliseconds, so repeated exports for one field
        // get new names unless made within the same millisecond.
        final String svgPath = exportSvg + File.separator + userName + fieldName + System.currentTimeMillis() + ".svg";
        LinkedList<Point> svgList = gridView.getWritePoints();

        // With no points no task runs and no second callback comes, though onRevisionReady has
        // already fired in saveSvgSign.
        if (svgList == null || svgList.size() <= 0) {
            return;
        }

        // The stamp line uses the time-text size and color at the stamp rectangle's width, or 0
        // when there is no stamp rectangle.
        StampLine stampLine = bitmapHelper.buildStampLine(stampText, bitmapHelper.getTimeTextSize(), bitmapHelper.getTimeTextColor(), saveRectStamp != null ? (int)saveRectStamp.width() : 0);
        final SvgParams svgParams = new SvgParams(userName, deviceInfo, displayMetrics.density, stampCodeX, stampCodeY);
        // Points are copied into an array here, so strokes added to the list after this call are
        // not in the task's input.
        CreateSVGTask task = new CreateSVGTask(svgList.toArray(new Point[svgList.size()])
                , context, fieldName, svgPath, rect, overlap, saveRectStamp, stampLine, isFlagged,flagBitmap, isAlarm, svgParams);
        task.setCallback(new SvgCallback() {
            @Override
            public void notifyFile(File svgFile) {
                // Each finished file is registered with StampRenderer under the field name.
                StampRenderer.getInstance().addEntryPath(fieldName, svgFile.getAbsolutePath());
            }

            @Override
            public void onSvgReady(String filePath, RectF newSize) {
                if (resultCallback != null) {
                    RevisionItem result = null;
                    // An empty path still delivers onRevisionReady, with null; otherwise the item
                    // carries bm's compressToBytes output as Base64 without line breaks, in both
                    // image slots.
                    if(!TextUtils.isEmpty(filePath)){
                        String imageBase64 = Base64.encodeToString(BitmapHelper.getInstance().compressToBytes(bm), Base64.NO_WRAP);
                        result = new RevisionItem(fieldName, filePath, imageBase64,imageBase64,"",stampCodeX,stampCodeY,newSize);
                    }
                    resultCallback.onRevisionReady(result);
                }
            }

            @Override
            public void onSvgError(String fileError) {

            }
        });
        // execute starts the task; results reach the caller only through the callbacks above.
        task.execute();
    }

    /**
     * 根据bitmap异步生成svg文件
     */
    private void exportSvgBitmap(Context context, final Bitmap bm, String userName, String fieldName, RectF saveRect, RectF saveRectStamp, boolean overlap, final boolean isFlagged,
                                 final Bitmap flagBitmap, boolean isAlarm, final ResultCallback resultCallback) {

        // Same folder and naming as exportSvgSign; the task is built from the bitmap instead of
        // points, and saveRect is passed without a copy.
        String exportSvg = context.getFilesDir().getAbsolutePath() + File.separator + "iAppRevision_V4";
        if (useExternalStorage) {
            exportSvg = Environment.getExternalStorageDirectory() + File.separator + "iAppRevision_V4";
        }

        File exportFile = new File(exportSvg);
        if (!exportFile.exists()) {
            exportFile.mkdirs();
        }

        final String svgPath = exportSvg + File.separator + userName + fieldName + System.currentTimeMillis() + ".svg";

        StampLine stampLine = bitmapHelper.buildStampLine(stampText, bitmapHelper.getTimeTextSize(), bitmapHelper.getTimeTextColor(), saveRectStamp != null ? (int)saveRectStamp.width() : 0);
        final SvgParams svgParams = new SvgParams(userName, deviceInfo, displayMetrics.density, stampCodeX, stampCodeY);
        CreateSVGTask task = new CreateSVGTask(bm
                , context, fieldName, svgPath, saveRect, overlap, saveRectStamp, stampLine, isFlagged,flagBitmap, isAlarm, svgParams);
        task.setCallback(new SvgCallback() {
            @Override
            public void notifyFile(File svgFile) {
                StampRenderer.getInstance().addEntryPath(fieldName, svgFile.getAbsolutePath());
            }

            @Override
            public void onSvgReady(String filePath, RectF newSize) {
                if (resultCallback != null) {
                    RevisionItem result = null;
                    if(!TextUtils.isEmpty(filePath)){
                        String imageBase64 = Base64.encodeToString(BitmapHelper.getInstance().compressToBytes(bm), Base64.NO_WRAP);
                        result = new RevisionItem(fieldName, filePath, imageBase64,imageBase64,"",stampCodeX,stampCodeY,newSize);
                    }
                    resultCallback.onRevisionReady(result);
                }
            }

            @Override
            public void onSvgError(String fileError) {

            }
        });
        task.execute();
    }

    /**
     * 根据文字行信息异步生成svg文件
     */
    private void exportSvgText(Context context, String userName, String fieldName, RectF boundRect, List<StampLine> getWordTotalLineText,
                               final String text,
                               int fontColor, float fontSize, boolean overlap, String stampText, RectF saveRect, boolean isFlagged, Bitmap flagBitmap, boolean isAlarm, final ResultCallback resultCallback) {

        String exportSvg = context.getFilesDir().getAbsolutePath() + File.separator + "iAppRevision_V4";
        if (useExternalStorage) {
            exportSvg = Environment.getExternalStorageDirectory() + File.separator + "iAppRevision_V4";
        }

        File exportFile = new File(exportSvg);
        if (!exportFile.exists()) {
            exportFile.mkdirs();
        }

        final String svgPath = exportSvg + File.separator + userName + fieldName + System.currentTimeMillis() + ".svg";

        StampLine stampLine = bitmapHelper.buildStampLine(stampText, bitmapHelper.getTimeTextSize(), bitmapHelper.getTimeTextColor(), saveRect != null ? (int)saveRect.width() : 0);
        final SvgParams svgParams = new SvgParams(userName, deviceInfo, displayMetrics.density, stampCodeX, stampCodeY);
        // The task receives the per-line StampLines and the bounding rectangle rather than an
        // image.
        CreateSVGTask task = new CreateSVGTask(getWordTotalLineText, context, fieldName, svgPath,boundRect, overlap, saveRect, stampLine, isFlagged, flagBitmap, isAlarm, svgParams);
        task.setCallback(new SvgCallback() {
            @Override
            public void notifyFile(File svgFile) {
                StampRenderer.getInstance().addEntryPath(fieldName, svgFile.getAbsolutePath());
            }

            @Override
            public void onSvgReady(String filePath, RectF newSize) {
                if (resultCallback != null) {
                    RevisionItem result = null;
                    if(!TextUtils.isEmpty(filePath)){
                        // The text item carries no image data, only the typed text.
                        result = new RevisionItem(fieldName, filePath, "", "", text,stampCodeX,stampCodeY,newSize);
                    }
                    resultCallback.onRevisionReady(result);
                }
            }

            @Override
            public void onSvgError(String fileError) {
                // On error the error string goes to StampRenderer.loadSvg, and once that returns a
                // drawable the typed text is cleared through clearText, which acts only while text
                // mode is visible.
                StampRenderer.getInstance().loadSvg(fileError, new StampRenderer.SvgCallback() {
                    @Override
                    public void onSvgLoaded(Drawable drawable) {
                        iAppRevisionView.this.clearText();
                    }
                });
            }
        });
        task.execute();
    }

    public void setOnPenTouchEvent(AlmeTixView.d listener){
        if(gridView != null){
            gridView.setOnPenTouchListener(listener);
        }
    }

}
