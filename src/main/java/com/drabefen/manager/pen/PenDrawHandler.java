/*
 * Turns pen events into whiteboard strokes for a single shared listener that registers itself with
 * the default RenraDorManager when first created and unregisters in destroy. Each event is dropped
 * while the app is paused, while the handler is disabled, or unless the whiteboard model reports
 * the local user as main speaker or mark. It is then fitted into the board's scaled bitmap,
 * keeping its aspect ratio and centring it. A two-state flag turns the pen-down and pen-up
 * statuses into the start, middle and end calls of one stroke.
 */
package com.drabefen.manager.pen;

import android.graphics.Color;

import cn.renrador.model.PenPacket;

import com.drabefen.manager.util.AppState;
import com.drabefen.manager.share.WhiteBoard;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.manager.share.WhiteBoardOperation;
import com.drabefen.manager.share.WhiteBoardView;

/**
 * 蓝牙笔绘制处理器
 */
public class PenDrawHandler implements RenraDorManager.PenDataListener {

    /**
     * 笔离开白板
     */
    private static final int PEN_UP = 0x0010;

    /**
     * 笔在白板上按下
     */
    private static final int PEN_DOWN = 0x0011;

    /**
     * 笔不在机头范围
     */
    private static final int PEN_NONE = 0x0000;

    /**
     * Created lazily by getInstance and cleared by destroy, so a later getInstance builds and
     * registers a fresh listener.
     */
    private static PenDrawHandler instance;

    private WhiteBoardView whiteBoardView;

    private boolean enabled = true;

    private int penColor = Color.BLACK;

    //笔绘制状态，1：未绘制，0：绘制中
    private int drawState = 1;

    /**
     * Registration happens here, so the instance starts receiving onPenData as soon as getInstance
     * first creates it.
     */
    private PenDrawHandler() {
        RenraDorManager.getDefaultInstance().addPenDataListener(this);
    }

    public static PenDrawHandler getInstance() {
        if (instance == null) {
            instance = new PenDrawHandler();
        }

        return instance;
    }

    /**
     * 笔绘制停用
     */
    static void destroy() {
        if (instance != null) {
            instance.unregister();
            instance = null;
        }
    }

    private void unregister() {
        RenraDorManager.getDefaultInstance().removePenDataListener(this);
    }

    /**
     * 设置白板绘制画布，base画布
     */
    public void setWhiteBoardView(WhiteBoardView whiteBoardView) {
        this.whiteBoardView = whiteBoardView;
    }

    /**
     * 是否可用的标志
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置笔颜色
     */
    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    @Override
    public void onPenData(int type, int tool, int x, int y, byte status) {
        if (AppState.paused) {
            return;
        }

        // whiteBoardView is read below, so setWhiteBoardView must have been called before pen data
        // arrives while the handler is enabled.
        if (!enabled || !WhiteBoardModel.getInstance().isMainSpeakerOrMark()) {
            return;
        }

        PenPacket penPacket = PenPacket.obtain(type, tool, x, y, status);
        float sourceWidth = penPacket.getWidth();
        float sourceHeight = penPacket.getHeight();

        // Compares aspect ratios to decide which side of the pen area fills the board. Example: a
        // 100x50 source (ratio 2) on an 800x600 target (ratio 1.33) takes the else branch, giving
        // width 800 and height 50*800/100 = 400.
        float sourceRatio = sourceWidth / sourceHeight;
        WhiteBoard whiteBoard = whiteBoardView.getWhiteBoard();
        // The target size is the bitmap size multiplied by the board's current scale, so the fit
        // follows zoom.
        float targetWidth = whiteBoard.getBitmapWidth() * whiteBoard.getScale();
        float targetHeight = whiteBoard.getBitmapHeight() * whiteBoard.getScale();
        float targetRatio = targetWidth / targetHeight;

        if (sourceRatio <= targetRatio) {
            sourceWidth = sourceWidth * targetHeight / sourceHeight;
            sourceHeight = targetHeight;
        } else {
            sourceHeight = sourceHeight * targetWidth / sourceWidth;
            sourceWidth = targetWidth;
        }

        float ratioX = penPacket.toWindowX(sourceWidth);
        float ratioY = penPacket.toWindowY(sourceHeight);

        // The half-difference centres the fitted area. In the 800x600 example the x margin is 0
        // and the y margin is (600-400)/2 = 100, and the board offset is then added.
        float drawingX = (targetWidth - sourceWidth) / 2 + ratioX + whiteBoard.getOffsetX();
        float drawingY = (targetHeight - sourceHeight) / 2 + ratioY + whiteBoard.getOffsetY();

        // Only the first down event while idle starts a stroke. Later down events extend it, and a
        // none or up status ends it. An up status while already idle is ignored.
        if (this.drawState == 1 && status == PEN_DOWN) {
            this.drawState = 0;
            WhiteBoardOperation.willDraw(whiteBoard,
                    7, penColor, (byte) 2,
                    (int) drawingX, (int) drawingY);
        } else if (this.drawState == 0 && status == PEN_DOWN) {
            WhiteBoardOperation.drawing(whiteBoard, 7,
                    (int) drawingX, (int) drawingY);
        } else if (this.drawState == 0 && (status == PEN_NONE || status == PEN_UP)) {
            this.drawState = 1;
            WhiteBoardOperation.drawed(whiteBoard, 7, true);
        }
    }
}
