package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor document viewer view (a native AIP/PDF/OFD renderer that is not to be
 * had here). It opens the given file (see {@link DJDocument}), shows one page at a time as a plain
 * page, records pen strokes while the pen action (4) is on, wipes strokes with the eraser (3),
 * keeps text nodes and the write block, and writes all of it back on save. Licence calls always
 * refuse.
 */
public class DJContentView extends View {
    public boolean canMoveWriteArea;
    public boolean canZoomWriteArea;
    public String currNodeName;

    private final DJDocument doc = new DJDocument();
    private final Map<String, String> values = new HashMap<>();
    private Handler handler;
    private int currPage;
    private int currAction;
    private int penColor = Color.BLACK;
    private float penWidth = 5;
    private boolean locked;
    private String userName = "";
    private int blockSize = 2000;
    private final Rect block = new Rect();
    private int areaPage = -1;
    private String checkedNode;
    private int clickX, clickY;
    private DJDocument.Stroke stroke;

    public DJContentView(Context context) {
        super(context);
    }

    public int openFile(String path) {
        int result = doc.open(path);
        if (result > 0) {
            currPage = 0;
            if (handler != null) {
                handler.obtainMessage(10001, 1, 0).sendToTarget();
            }
            invalidate();
        }
        return result;
    }

    public int openTempFile(String path) {
        return openFile(path);
    }

    public int saveFile(String path) {
        return doc.save(path);
    }

    public int saveFileEx(String path, int type) {
        return doc.save(path);
    }

    /** 1 when nothing was drawn or changed since the file was opened or saved, else 0. */
    public int isSaved() {
        return doc.changed ? 0 : 1;
    }

    public void disposeResource() {
        doc.strokes.clear();
        doc.nodes.clear();
        doc.path = null;
        doc.body = null;
    }

    public String getNodes() {
        return listNodes(-1, null);
    }

    public String getNodesEx(int page, String user) {
        return listNodes(page, user);
    }

    private String listNodes(int page, String user) {
        StringBuilder sb = new StringBuilder();
        for (DJDocument.Node n : doc.nodesOf(page, user)) {
            sb.append(n.name).append(',').append(n.page).append(';');
        }
        if (doc.hasStrokes(page) || (page < 0 && !doc.strokes.isEmpty())) {
            sb.append("pen,").append(page).append(';');
        }
        return sb.length() == 0 ? "error:no nodes" : sb.toString();
    }

    public List<String> getEditNodes(String user) {
        List<String> names = new ArrayList<>();
        for (DJDocument.Node n : doc.nodesOf(-1, user)) {
            names.add(n.name);
        }
        return names;
    }

    public int getPageCount() {
        return doc.pageCount;
    }

    public int getCurrPage() {
        return currPage;
    }

    public void gotoPage(int page) {
        if (page >= 0 && page < doc.pageCount && page != currPage) {
            currPage = page;
            if (handler != null) {
                handler.obtainMessage(10006, page, 0).sendToTarget();
            }
            invalidate();
        }
    }

    public Bitmap getBitmapNoReset(int page, int width, int height, float scale) {
        return doc.render(page, width, height);
    }

    public Bitmap getBitmapNoResetNoWait(int page, int width, int height, float scale, int fitDevice) {
        return doc.render(page, width, height);
    }

    public void setPageMode(PageMode mode) {
    }

    public void setMyhandler(Handler handler) {
        this.handler = handler;
    }

    public void setUseFingerWrite(boolean use) {
    }

    /** A node's text, or one of its properties (":PROP:NAME:value"); else a viewer setting. */
    public void setValue(String name, String value) {
        DJDocument.Node n = doc.nodes.get(name);
        if (n == null) {
            values.put(name, value);
        } else if (value.startsWith(":PROP:")) {
            int colon = value.indexOf(':', 6);
            n.props.put(value.substring(6, colon), value.substring(colon + 1));
        } else {
            n.value = value;
            doc.changed = true;
        }
    }

    public void setValueEx(String name, int field, int flag, String value) {
        if (field == 2) {
            setValue(name, value);
        }
    }

    /** Field 2 the text, 6 to 9 x, y, width and height, 20 the page; "" for an unknown node. */
    public String getValueEx(String name, int field, String s, int i, String s2) {
        DJDocument.Node n = name == null ? null : doc.nodes.get(name);
        if (n == null) {
            return "";
        }
        switch (field) {
            case 2: return n.value;
            case 6: return "" + n.x;
            case 7: return "" + n.y;
            case 8: return "" + n.w;
            case 9: return "" + n.h;
            case 20: return "" + n.page;
            default: return "";
        }
    }

    public void setPenAttr(int width, int color) {
        penWidth = width;
        penColor = color;
    }

    /** 0 move, 3 eraser, 4 pen. */
    public void setCurrAction(int action) {
        currAction = action;
    }

    public void freshPDF() {
        invalidate();
    }

    public void freshClearPDF() {
        invalidate();
    }

    public void freshPDF_gt() {
        invalidate();
    }

    /** Takes back every stroke (true) or the last one (false). */
    public void undoAll(boolean all) {
        if (!doc.strokes.isEmpty()) {
            if (all) {
                doc.strokes.clear();
            } else {
                doc.strokes.remove(doc.strokes.size() - 1);
            }
            doc.changed = true;
        }
    }

    public void lockScreen() {
        locked = true;
    }

    public void unLockScreen() {
        locked = false;
    }

    public void recoveryBreakPoint() {
    }

    public void cancelAutoDrag() {
    }

    public void cancelDraw() {
    }

    public void cancelDrawWait() {
    }

    public void recoverDraw() {
    }

    public String getCurrUserName() {
        return userName;
    }

    public Rect getBlockLocation() {
        return block;
    }

    /** The write block while an area is being edited, else null. */
    public Rect getBlockRect() {
        return areaPage < 0 ? null : block;
    }

    public void setBlockLocation(int x, int y) {
        block.set(x, y, x + blockSize, y + blockSize / 2);
    }

    public int[] getPageXY(float x, float y) {
        float scale = getWidth() > 0 ? DJDocument.PAGE_W / getWidth() : 1;
        return new int[]{(int) (x * scale), (int) (y * scale)};
    }

    public int getScopeRectPage() {
        return areaPage;
    }

    public void editArea(int page, String name) {
        areaPage = page;
    }

    public void editArea(String name) {
        DJDocument.Node n = doc.nodes.get(name);
        areaPage = n == null ? currPage : n.page;
    }

    public void closeArea() {
        areaPage = -1;
    }

    public void setDragRange(String name) {
    }

    public int check(String name, int type) {
        checkedNode = doc.nodes.containsKey(name) ? name : null;
        return checkedNode == null ? 0 : 1;
    }

    public void uncheck() {
        checkedNode = null;
    }

    public int delNode(String name) {
        if (name == null || doc.nodes.remove(name) == null) {
            return 0;
        }
        doc.changed = true;
        return 1;
    }

    public int forceDelNode(String name) {
        return delNode(name);
    }

    public void setDrawColorNode(String name) {
    }

    public int insertNoteByWH(String name, int type, int page, int x, int y, int w, int h) {
        return insertNote(name, type, page, x, y, w, h);
    }

    public int insertNote(String name, int type, int page, int x, int y, int w, int h) {
        DJDocument.Node n = doc.nodes.get(name);
        if (n == null) {
            n = new DJDocument.Node();
            n.name = name;
            doc.nodes.put(name, n);
        }
        n.user = userName;
        n.type = type;
        n.page = page;
        n.x = x;
        n.y = y;
        n.w = w;
        n.h = h;
        doc.changed = true;
        return 1;
    }

    /** Moves to the previous node (false at the first or with none). */
    public boolean lastBlock() {
        return stepBlock(-1);
    }

    public boolean nextBlock() {
        return stepBlock(1);
    }

    private boolean stepBlock(int step) {
        List<String> names = new ArrayList<>(doc.nodes.keySet());
        int at = names.indexOf(checkedNode) + step;
        if (at < 0 || at >= names.size() || (checkedNode == null && step < 0)) {
            return false;
        }
        checkedNode = names.get(at);
        gotoPage(doc.nodes.get(checkedNode).page);
        return true;
    }

    public void setAutoPlayVoice(boolean play) {
    }

    public void setDjIV(DJImageView view) {
    }

    public void setBlockSize(int size) {
        blockSize = size;
    }

    public void setBlockColor(int color) {
    }

    public void setScopeColor(int color) {
    }

    public void setScopeFillColor(String color) {
    }

    public void setCopyModeTime(int time) {
    }

    public void setXukuangColor(int color) {
    }

    public void setMaxBBScale(int scale) {
    }

    public void setUserInfoEx(String user, int type, int right, String pic) {
        userName = user == null ? "" : user;
    }

    /** The licence and sign-server login: refused. */
    public int login(String user, int mode, String password) {
        return -1;
    }

    public int verifyLic(String licence) {
        return 0;
    }

    public String getLicOnline(String url, String user) {
        return "fail";
    }

    public int verifyLicById(String user) {
        return 0;
    }

    public boolean isDateNode(String name) {
        DJDocument.Node n = name == null ? null : doc.nodes.get(name);
        return n != null && "DATE".equals(n.props.get("TYPE"));
    }

    public boolean isChineseDateNode(String name) {
        DJDocument.Node n = name == null ? null : doc.nodes.get(name);
        return n != null && "CNDATE".equals(n.props.get("TYPE"));
    }

    /** "2026-12-16" as 二〇二六年十二月十六日. */
    public String dateTransform(String date) {
        String[] p = date.split("\\D+");
        if (p.length < 3) {
            return date;
        }
        StringBuilder year = new StringBuilder();
        for (char c : p[0].toCharArray()) {
            year.append("〇一二三四五六七八九".charAt(c - '0'));
        }
        return year + "年" + chineseNumber(Integer.parseInt(p[1])) + "月" + chineseNumber(Integer.parseInt(p[2])) + "日";
    }

    private static String chineseNumber(int n) {
        String digits = "〇一二三四五六七八九";
        String tens = n >= 20 ? digits.charAt(n / 10) + "十" : n >= 10 ? "十" : "";
        return tens + (n % 10 == 0 && n >= 10 ? "" : String.valueOf(digits.charAt(n % 10)));
    }

    /** An amount such as "1024.5" in capital Chinese figures, 壹仟零贰拾肆元伍角. */
    public String amountInWord(String amount) {
        String digits = "零壹贰叁肆伍陆柒捌玖", units = "元拾佰仟万拾佰仟亿拾佰仟";
        long cents = Math.round(Double.parseDouble(amount) * 100);
        long whole = cents / 100;
        StringBuilder sb = new StringBuilder();
        String s = Long.toString(whole);
        boolean zero = false;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0', pos = s.length() - 1 - i;
            if (d == 0) {
                zero = true;
                if (pos % 4 == 0) {
                    sb.append(units.charAt(pos));
                    zero = false;
                }
            } else {
                if (zero) {
                    sb.append('零');
                    zero = false;
                }
                sb.append(digits.charAt(d)).append(units.charAt(pos));
            }
        }
        int jiao = (int) (cents / 10 % 10), fen = (int) (cents % 10);
        if (jiao == 0 && fen == 0) {
            return sb.append('整').toString();
        }
        if (jiao > 0) {
            sb.append(digits.charAt(jiao)).append('角');
        }
        if (fen > 0) {
            sb.append(digits.charAt(fen)).append('分');
        }
        return sb.toString();
    }

    /** 2 when forced deletion is set (DEL_FORCETYPE_VALUE), else 1. */
    public int getActionDeleteType() {
        return values.containsKey("DEL_FORCETYPE_VALUE") ? 2 : 1;
    }

    public int getClickNodeX() {
        return clickX;
    }

    public int getClickNodeY() {
        return clickY;
    }

    public void setComboxIndex(String name, int index) {
        DJDocument.Node n = name == null ? null : doc.nodes.get(name);
        if (n != null) {
            n.props.put("COMBOINDEX", "" + index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touch(event, currAction);
    }

    /** A touch on the page with the given action, from this view or its writing pad. */
    boolean touch(MotionEvent event, int action) {
        if (locked || doc.body == null) {
            return false;
        }
        int[] xy = getPageXY(event.getX(), event.getY());
        float scale = getWidth() > 0 ? DJDocument.PAGE_W / getWidth() : 1;
        float x = event.getX() * scale, y = event.getY() * scale;
        clickX = xy[0];
        clickY = xy[1];
        if (action == 4) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stroke = new DJDocument.Stroke();
                stroke.page = currPage;
                stroke.color = penColor;
                stroke.width = penWidth;
                doc.strokes.add(stroke);
                doc.changed = true;
            }
            if (stroke != null) {
                stroke.points.add(new float[]{x, y});
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                stroke = null;
            }
            invalidate();
        } else if (action == 3) {
            for (int i = doc.strokes.size() - 1; i >= 0; i--) {
                DJDocument.Stroke s = doc.strokes.get(i);
                for (float[] p : s.points) {
                    if (s.page == currPage && Math.abs(p[0] - x) < 10 && Math.abs(p[1] - y) < 10) {
                        doc.strokes.remove(i);
                        doc.changed = true;
                        break;
                    }
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (doc.body == null || getWidth() == 0) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.scale(getWidth() / DJDocument.PAGE_W, getWidth() / DJDocument.PAGE_W);
        doc.draw(canvas, currPage);
        canvas.restore();
    }
}
