/*
 * Renders stamp imagery: it turns SVG files into drawables, reads custom attributes from an SVG's
 * kg element so needReType can decide whether a stamp must be redrawn, and builds text bitmaps for
 * a title, a user name and a time. One shared instance keeps a map from name to PageInfo, filled
 * through getEntry, putEntry and addEntryPath, which loadLayers later reads to stack each entry's
 * label SVGs with a background in one LayerDrawable. The two AsyncTask loaders report on the main
 * thread through whichever SvgCallback or LayerCallback was supplied most recently. Helpers also
 * read files into bytes, write strings to files and zip file lists with zip4j.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.svgsupport.SVG;
import com.android.svgsupport.SVGParseException;
import com.almetix.iapprevision.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.exception.ZipException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StampRenderer {
    private final String logTag = "zxg";
    private static StampRenderer instance;
    /**
     * Checked before most Log.i calls; the Log.v and Log.e calls and the layer-composition log in
     * composeLayers ignore it.
     */
    private boolean logEnabled = true;
    /**
     * Single callback slots shared by every load: each loadSvg or loadLayers call replaces the
     * stored callback, so a task that finishes after a newer call reports to the newer callback.
     */
    private SvgCallback svgCallback;
    private LayerCallback layerCallback;

    /**
     * Shared by getEntry, putEntry, addEntryPath and clearEntries, and read by LayerLoadTask when
     * it is constructed; keys are whatever name the caller uses for a page.
     */
    private Map<String, PageInfo> entryMap = new HashMap<>();
    /**
     * XML numeric character references for a carriage return followed by a line feed.
     */
    public static final String LINE_BREAK= "&#13;&#10;";

    /**
     * On an empty map the call registers a fresh PageInfo under fileName but still returns null,
     * so the next call with that name returns the new entry; on a non-empty map a missing name
     * gives null and nothing is inserted.
     */
    public PageInfo getEntry(String fileName) {
        if (entryMap == null || entryMap.isEmpty()) {
            PageInfo entry = new PageInfo(fileName);
            entryMap.put(fileName, entry);
            return null;
        } else {
            if (entryMap.containsKey(fileName)) {
                return entryMap.get(fileName);
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces any entry already stored under the same name.
     */
    public void putEntry(String fileName, PageInfo entry){
        entryMap.put(fileName,entry);
    }

    /**
     * Read by drawTextOnBitmap to choose between per-text widths (LEFT) and the caller's width;
     * createTextBitmap itself always lays text out with ALIGN_NORMAL.
     */
    private Paint.Align align = Paint.Align.LEFT;

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    /**
     * Tasks already constructed keep the PageInfo they looked up, so clearing does not affect a
     * load in progress.
     */
    public void clearEntries(){
        entryMap.clear();
    }

    /**
     * Lazily creates the single instance; synchronization keeps two threads from each creating
     * one, and all callers then share its map, callbacks and alignment.
     */
    public static synchronized StampRenderer getInstance() {
        if (instance == null) {
            instance = new StampRenderer();
        }
        return instance;
    }

    private StampRenderer() {
    }

    /**
     * Copies the whole file through a 1024-byte buffer into memory; a missing file gives null
     * because buffer is not yet assigned when the open fails, and a read error also gives null.
     */
    public byte[] readFileBytes(String filePath) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = null;
        try {
            FileInputStream fi = new FileInputStream(filePath);
            buffer = new byte[1024];
            int len = 0;
            while ((len = fi.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            fi.close();
            buffer = bos.toByteArray();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.e(logTag, "" + e.toString());
        } catch (IOException e) {
            Log.e(logTag, "" + e.toString());
            buffer = null;
        }
        return buffer;
    }

    /**
     * Adds every file in filesToAdd to the archive at zipFilePath and waits for zip4j to finish;
     * returns true only when the progress monitor reports result 0, and false on a ZipException or
     * any other result.
     */
    public boolean zipFiles(String zipFilePath, ArrayList<File> filesToAdd) {
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFilePath);

            // Initiate Zip Parameters which define various properties such
            // as compression method, etc.
            net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();

            // set compression method to deflate compression
            parameters.setCompressionMethod(8);
            parameters.setCompressionLevel(5);

            // Now add files to the zip file
            zipFile.setRunInThread(true);
            // Because run-in-thread is on, addFiles returns at once and the work continues on a
            // zip4j thread, which is why the loop below polls the monitor until it stops reporting
            // busy.
            zipFile.addFiles(filesToAdd, parameters);

            net.lingala.zip4j.progress.ProgressMonitor progressMonitor = zipFile.getProgressMonitor();

            // poll the progress monitor while the operation is busy
            while (progressMonitor.getState() == 1) {

                if (logEnabled)
                    Log.i(logTag, "Percent Done: " + progressMonitor.getPercentDone());
                if (logEnabled)
                    Log.i(logTag, "File: " + progressMonitor.getFileName());

                // The switch only chooses a log message for the current operation code; it has no
                // effect on the loop or the result.
                switch (progressMonitor.getCurrentOperation()) {
                    case -1:
                        if (logEnabled)
                            Log.i(logTag, "no operation being performed");
                        break;
                    case 0:
                        if (logEnabled)
                            Log.i(logTag, "Add operation");
                        break;
                    case 1:
                        if (logEnabled)
                            Log.i(logTag, "Extract operation");
                        break;
                    case 2:
                        if (logEnabled)
                            Log.i(logTag, "Remove operation");
                        break;
                    case 3:
                        if (logEnabled)
                            Log.i(logTag, "Calcualting CRC");
                        break;
                    case 4:
                        if (logEnabled)
                            Log.i(logTag, "Merge operation");
                        break;
                    default:
                        if (logEnabled)
                            Log.i(logTag, "invalid operation");
                        break;
                }

            }
            // Result 2 logs the stored exception or a generic message, and any value other than 0
            // falls through to return false.
            int result = progressMonitor.getResult();
            Log.v(logTag, "progressMonitor result = " + result);
            if (result == 2) {
                if (progressMonitor.getException() != null) {
                    Log.e(logTag, "progressMonitor Exception");
                    progressMonitor.getException().printStackTrace();
                } else {
                    System.err.println("An error occurred without any exception");
                    Log.e(logTag, "An error occurred without any exception");
                }
            } else if (result == 0) {
                return true;
            }

        } catch (ZipException e) {
            Log.e(logTag, "ZipException");
            e.printStackTrace();
        }
        Log.v(logTag, "zipFiles return false");
        return false;
    }

    /**
     * Replaces any existing file: it deletes it, creates missing parent directories and a new
     * file, then writes xml.getBytes() in the platform default charset. Errors are printed rather
     * than thrown, so a caller cannot tell whether the write happened.
     */
    public void writeFile(String xml, String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(xml.getBytes());
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives an already parsed SVG as params[0]; renderSvg runs off the main thread and
     * onPostExecute passes its result, which is null if any exception was thrown, to the SVG
     * callback on the main thread.
     */
    private class SvgLoadTask extends AsyncTask<Object, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Object... params) {
            return renderSvg(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            //将图片显示
            notifyDrawable(drawable);

        }

        protected Drawable renderSvg(Object... params) {
            Drawable mDrawable = null;
            try {
                SVG mSVG = (SVG) params[0];
                mDrawable = mSVG.c();
            } catch (Exception e) {
                Log.e(logTag, e.getMessage(), e);
            }
            return mDrawable;
        }

        /**
         * Reads the shared field at delivery time, so the callback of the latest loadSvg call
         * receives the drawable; a null callback drops it silently.
         */
        protected void notifyDrawable(Drawable drawable) {
            if (svgCallback != null) {
                svgCallback.onSvgLoaded(drawable);
            }

        }
    }


    public interface SvgCallback {
        void onSvgLoaded(Drawable drawable);
    }

    /**
     * Parsing runs synchronously on the calling thread and only the drawable step runs in the
     * task; on a parse error the exception is logged and the callback is never called, though it
     * stays stored.
     */
    public void loadSvg(String svgPath, SvgCallback callback) {
        this.svgCallback = callback;
        try {
            final SVG mSVG = new com.android.svgsupport.e().a(svgPath).b();
            new SvgLoadTask().execute(mSVG);
        } catch (SVGParseException e) {
            Log.e(logTag, "SVGParseException getDrawable:", e);
        }
    }

    /**
     * Namespace awareness makes the parser fill in localName, which SvgSaxHandler matches against
     * kg and text; a new handler per call gives each document its own ElementEntity and first-text
     * flag.
     */
    public ElementEntity parseSvgInfo(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser saxParser = factory.newSAXParser();
        SvgSaxHandler mSaxHandler = new SvgSaxHandler();
        saxParser.parse(inputStream, mSaxHandler);
        return mSaxHandler.getInfo();
    }

    /**
     * Returns true when the stored platform differs from currentPlatform, when the densities
     * differ as strings, or when the stored user is a Base64 image; a null entity or an empty
     * stored platform gives false. textColor is not consulted.
     */
    public boolean needReType(ElementEntity elementEntity, String currentPlatform, int textColor, float desity) {
        if (elementEntity != null) {
            String svgPlatform = elementEntity.getPlatform();
            if (!TextUtils.isEmpty(svgPlatform)) {
                if (!svgPlatform.equals(currentPlatform)) {
                    //平台不一致
                    if (logEnabled) {
                        Log.i(logTag, "inequable platform,need reType ");
                    }
                    return true;
                } else {
                    // The density is compared as text against String.valueOf(float), so a stored
                    // "2" does not match 2.0f, which becomes "2.0", and triggers a redraw.
                    boolean desitIsSame = elementEntity.getDensity().equals(String.valueOf(desity));
                    if (logEnabled) {
                        Log.i(logTag, "platform is same as svg_platform,and density isSame ==" + desitIsSame);
                    }
                    if (!desitIsSame) {
                        return true;
                    }

                    if (!TextUtils.isEmpty(elementEntity.getUser())) {
                        //判断username是不是base64图片
                        if (isBase64Bitmap(elementEntity.getUser())) {
                            if (logEnabled) {
                                Log.i(logTag, "StampUser is image,need reType");
                            }
                            return true;
                        }
                    }
                }
            } else {
                //svg文档不存在自定义属性,不需要重新绘制
                if (logEnabled) {
                    Log.i(logTag, "svg_platform is null,not need reType");
                }
            }
        } else {
            if (logEnabled) {
                Log.i(logTag, "elementEntity is null,not need reType");
            }
        }
        return false;
    }

    /**
     * A length that is not a multiple of four is rejected without decoding, e.g. "abc"; otherwise
     * the string counts as an image only if the Base64 bytes decode to a non-null bitmap, and any
     * decode exception counts as false.
     */
    private boolean isBase64Bitmap(String base64Str) {
        if (base64Str.length() % 4 != 0) {
            return false;
        } else {
            try {
                Bitmap decodedImage = ImageUtil.decodeBitmap(Base64.decode(base64Str, Base64.NO_WRAP));
                if (decodedImage != null)
                    return true;
            } catch (Exception e) {
                Log.e(logTag, "checkBase64 error:" + e.toString());
            }
        }
        return false;
    }

    /**
     * With LEFT alignment the layout width is
     * recomputed as textSize times character count, for example 30 × 5 characters = 150. Other
     * alignments keep the caller's baseW as both layout and content width. If bimatap is null the
     * result is always null. If no text bitmap was made, bimatap is returned unchanged.
     */
    public Bitmap drawTextOnBitmap(Bitmap bimatap, String userName, String timeText, int textColor, float textSize, float baseW) {
        // mBitmap holds the user part: a decoded image when userName is Base64 image data,
        // otherwise a text bitmap; it stays null when userName is empty.
        Bitmap mBitmap = null;
        if (!TextUtils.isEmpty(userName)) {
            if (isBase64Bitmap(userName)) {
                mBitmap = ImageUtil.decodeBitmap(Base64.decode(userName, Base64.NO_WRAP));
            } else {
                if (align == Paint.Align.LEFT) {
                    // baseW is overwritten here, so under LEFT the time text below recomputes its
                    // own width, while other alignments keep the caller's value for both parts.
                    baseW = textSize * userName.length();
                }

                mBitmap = createTextBitmap(textColor, textSize, userName, baseW);
            }
        }
        if (!TextUtils.isEmpty(timeText)) {
            if (align == Paint.Align.LEFT) {
                baseW = textSize * timeText.length();
            }

            // mContentW and mContentH start from the time bitmap alone and are widened below only
            // when a user bitmap exists.
            Bitmap mTimeBitmap = createTextBitmap(textColor, textSize, timeText, baseW);
            int mContentW = 0;
            int mContentH = 0;
            mContentW = mTimeBitmap.getWidth();
            mContentH = mTimeBitmap.getHeight();
            if (align != Paint.Align.LEFT) {
                mContentW = (int) baseW;
            }
            // The height is the taller of the two parts and the width their sum under LEFT, e.g. a
            // 150×40 user bitmap and a 300×30 time bitmap give 450×40; other alignments use baseW
            // as the width.
            if (mBitmap != null) {
                mContentH = mBitmap.getHeight();
                if (mTimeBitmap.getHeight() > mBitmap.getHeight()) {
                    mContentH = mTimeBitmap.getHeight();
                }
                mContentW = mBitmap.getWidth() + mTimeBitmap.getWidth();
                if (align != Paint.Align.LEFT) {
                    mContentW = (int) baseW;
                }
            }
            ImageUtil.drawText(mTimeBitmap.getWidth(),mContentH, ImageUtil.getColumnCount(),
                    textSize, textColor, align);
            // The height passed on is the column count plus the content height plus the row count,
            // e.g. 4 + 40 + 4 = 88.
            mBitmap = ImageUtil.drawBitmap(mContentW, ImageUtil.getColumnCount()+
                    mContentH+ImageUtil.getRowCount(), mBitmap, timeText);
        }
        // The two bitmaps are merged only when both exist; with no text bitmap the input comes
        // back as is, and a null input stays null even if text was rendered.
        if (bimatap != null && mBitmap != null) {
            bimatap = ImageUtil.combineBitmaps(bimatap, mBitmap,false);
        } else if (bimatap == null) {
            bimatap = null;
        }
        return bimatap;
    }

    /**
     * Lays the title out at a width of charsPerLine times textsize, then hands that title bitmap
     * to drawTextOnBitmap as the base for the user and time parts; baseW is used only for those
     * parts.
     */
    public Bitmap buildTextBitmap(int textColor, float textsize, String title, String userName, String timeText, int charsPerLine, float baseW) {

        // The title layout width is charsPerLine times textsize, for example 4 × 20 = 80 pixels.
        int mContentW = (int) (charsPerLine * textsize);
        Bitmap mBitmap = createTextBitmap(textColor, textsize, title, mContentW);
        mBitmap = drawTextOnBitmap(mBitmap, userName, timeText, textColor, textsize, baseW);
        return mBitmap;
    }


    /**
     * Wraps text at baseW pixels with a StaticLayout using the font from ImageUtil, then draws it
     * into a bitmap sized to the layout; the bitmap uses ARGB_4444.
     */
    public Bitmap createTextBitmap(int color, float textSize, String text, float baseW) {
        Bitmap mBitmap = null;

        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);

        mTextPaint.setTypeface(ImageUtil.getFontInfo().getTypeface());

        StaticLayout layout = new StaticLayout(text, mTextPaint, (int) baseW,
                Layout.Alignment.ALIGN_NORMAL, 1F, 0.0F, true);

        // A single line is cropped to its measured width, while wrapped text keeps the full layout
        // width; e.g. at baseW 150 a line measuring 24.7 gives a 24-pixel-wide bitmap. Math.max
        // keeps the width at least 1, since Bitmap.createBitmap rejects a width of zero.
        mBitmap = Bitmap.createBitmap(Math.max(1, layout.getLineCount() > 1 ? layout.getWidth() : (int) layout.getLineWidth(0)), layout.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(mBitmap);
        canvas.save();
        layout.draw(canvas);
        canvas.restore();
        return mBitmap;
    }

    /**
     * Parses the SVG at filePath synchronously and closes the stream in every case; an empty path
     * or any exception while opening, parsing or converting gives null.
     */
    public Drawable createPictureDrawable(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                FileInputStream is = new FileInputStream(filePath);
                try {
                    final SVG mSVG = new com.android.svgsupport.e().a(is).b();
                    return mSVG.c();
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                Log.e(logTag, "createPictureDrawable:" + e.getMessage(), e);
            }

        } else {
            Log.e(logTag, "getDrawableFromPath path is null");
        }
        return null;
    }

    /**
     * Stacks a page's images into one LayerDrawable: loadDrawables builds the list off the main
     * thread and composeLayers passes the result to the layer callback on the main thread.
     */
    private class LayerLoadTask extends AsyncTask<Object, Void, List<Drawable>> {
        private String key;
        private PageInfo entry;

        /**
         * The entry is looked up when the task is created, on the calling thread, so later changes
         * to the map do not reach this task.
         */
        public LayerLoadTask(String key) {
            entry = entryMap.get(key);
        }

        @Override
        protected List<Drawable> doInBackground(Object... params) {
            //加载图片
            return loadDrawables(params);
        }

        @Override
        protected void onPostExecute(List<Drawable> drawables) {
            //将图片显示
            composeLayers(drawables);
        }

        /**
         * A null background skips all work and yields null, which composeLayers reports as a null
         * drawable.
         */
        protected List<Drawable> loadDrawables(Object... params) {
            //背景
            Drawable background = (Drawable) params[0];
            List<Drawable> drawables = null;
            if (background != null) {
                entry.setBackground(background);
                drawables = entry.getImages();

                // When the entry already has images, the background is appended to that same list,
                // so the entry's images list grows by one on each such load.
                if (drawables != null && !drawables.isEmpty()) {
                    //所有图片
                    drawables.add(background);
                    entry.setIcons(drawables);
                } else {
                    // Otherwise each non-empty label path is parsed as an SVG in order; a path
                    // that fails to open or parse is logged and skipped, so the list can be
                    // shorter than the labels.
                    List<String> filePaths = entry.getLabels();
                    drawables = new ArrayList<>();
                    if (filePaths != null && !filePaths.isEmpty()) {
                        for (int i = 0; i < filePaths.size(); i++) {
                            String path = filePaths.get(i);
                            if (!TextUtils.isEmpty(path)) {
                                try {
                                    FileInputStream is = new FileInputStream(path);
                                    Drawable d;
                                    try {
                                        final SVG mSVG = new com.android.svgsupport.e().a(is).b();
                                        d = mSVG.c();
                                    } finally {
                                        is.close();
                                    }
                                    if (d != null) {
                                        drawables.add(d);
                                    }

                                } catch (Exception e) {
                                    Log.e(logTag, e.getMessage(), e);
                                }

                            }
                        }
                    }
                    // The background goes last, and since a LayerDrawable draws later layers over
                    // earlier ones, it ends up on top.
                    drawables.add(background);
                    entry.setIcons(drawables);
                }
            }
            return drawables;
        }

        /**
         * Copies the list into an array for LayerDrawable; a null or empty list reports null to
         * the callback instead.
         */
        protected void composeLayers(List<Drawable> drawables) {
            LayerDrawable mLayer;
            if (drawables != null && drawables.size() > 0) {
                Drawable[] allDrawables = new Drawable[drawables.size()];

                for (int i = 0; i < allDrawables.length; i++) {
                    allDrawables[i] = drawables.get(i);
                }

                mLayer = new LayerDrawable(allDrawables);
                for (int i = 0; i < allDrawables.length; i++) {
                    // Zero insets make every layer fill the whole bounds of the LayerDrawable.
                    mLayer.setLayerInset(i, 0, 0, 0, 0);
                }
                Log.i("wmm", "onPostExecute 获取完成图片,结束拼接");
                if (layerCallback != null) {
                    layerCallback.onLayersReady(mLayer);
                }
            } else {
                if (layerCallback != null) {
                    layerCallback.onLayersReady(null);
                }
            }
        }
    }

    public interface LayerCallback {
        void onLayersReady(Drawable d);
    }

    public interface EntryListener {
        public void onEntryDrawable(String key, Drawable background);
    }

    /**
     * Overwrites the shared layer callback before starting, so the latest caller receives
     * whichever load finishes next.
     */
    public void loadLayers(String key, Drawable background, LayerCallback callback) {
        this.layerCallback = callback;
        new LayerLoadTask(key).execute(background);
    }

    /**
     * Collects the kg attributes and the style of the first text element into an ElementEntity
     * that is recreated at the start of each document.
     */
    class SvgSaxHandler extends DefaultHandler {
        private ElementEntity info;

        public ElementEntity getInfo() {
            return info;
        }

        @Override
        public void startDocument() throws SAXException {
            info = new ElementEntity();
            super.startDocument();
        }

        // Never load external entities referenced by the document
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
            return new InputSource(new StringReader(""));
        }

        /**
         * Never reset within a handler, so only the first text element of a document is read.
         */
        private boolean firstText = true;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Every listed attribute is copied even when absent, in which case Attributes.getValue
            // gives null; with several kg elements the last one wins.
            if ("kg".equals(localName)) {
                info.setUser(attributes.getValue("user"));
                info.setAreaRect(attributes.getValue("areaRect"));
                info.setPlatform(attributes.getValue("platform"));
                info.setText(attributes.getValue("text"));
                info.setTextUser(attributes.getValue("textUser"));
                info.setTextTime(attributes.getValue("textTime"));
                info.setDensity(attributes.getValue("density"));
            }
            // Only fill and font-size are taken from the first text element; later text elements
            // are ignored.
            if ("text".equals(localName) && firstText) {
                firstText = false;
                info.setFill(attributes.getValue("fill"));
                info.setFontSize(attributes.getValue("font-size"));
            }

        }

    }

    /**
     * Appends path to the labels of an existing entry, creating the list if it is null; an unknown
     * key is ignored and duplicate paths are kept, each loaded as its own layer.
     */
    public void addEntryPath(String key,String path) {
        if (entryMap != null && !entryMap.isEmpty() &&entryMap.containsKey(key)){
            PageInfo entry = entryMap.get(key);
            List<String> labels = entry.getLabels();
            if (labels == null){
                labels = new ArrayList<>();
            }
            labels.add(path);
            entry.setLabels(labels);
        }
    }

    public void setDebugEnabled(boolean enabled) {
    }
}
