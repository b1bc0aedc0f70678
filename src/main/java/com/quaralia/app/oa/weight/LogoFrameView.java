package com.quaralia.app.oa.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays the login logo as a frame animation: each drawable of setBitmapResoursID is shown as the
 * background for the gap time, and the last one stays.
 */
public class LogoFrameView extends View {

    public interface OnFrameFinishedListener {
        void onFinished();

        void onStart();
    }

    private int[] frameIds = new int[0];
    private int gapTime = 100;
    private int frame;
    private OnFrameFinishedListener listener;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frame < frameIds.length) {
                setBackgroundResource(frameIds[frame++]);
                postDelayed(this, gapTime);
            } else if (listener != null) {
                listener.onFinished();
            }
        }
    };

    public LogoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapResoursID(int[] ids) {
        frameIds = ids;
    }

    public void setOnFrameFinisedListener(OnFrameFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Milliseconds each frame is shown.
     */
    public void setGapTime(int gapTime) {
        this.gapTime = gapTime;
    }

    /**
     * Plays the frames from the first; a play still running starts over.
     */
    public void play() {
        removeCallbacks(nextFrame);
        frame = 0;
        if (listener != null) {
            listener.onStart();
        }
        nextFrame.run();
    }
}
