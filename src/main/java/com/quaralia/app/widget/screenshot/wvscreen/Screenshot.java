package com.quaralia.app.widget.screenshot.wvscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.quaralia.app.widget.screenshot.wvscreen.callback.ScreenshotListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Draws a view into a bitmap on the main thread: the visible part, or for a long screenshot the
 * whole content of a web view (its full content height), then written to the file path when one
 * is set. The listener gets the bitmap, or a failure when there is no view or nothing to draw.
 */
public class Screenshot {
    private final View target;
    private final ScreenshotListener listener;
    private final boolean isLong;
    private final String filePath;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;

    private Screenshot(Builder builder) {
        target = builder.target;
        listener = builder.listener;
        isLong = builder.isLong;
        filePath = builder.filePath;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        });
    }

    private void capture() {
        if (listener != null) {
            listener.onPreStart();
        }
        int width = target == null ? 0 : target.getWidth();
        int height = target == null ? 0 : target.getHeight();
        if (isLong && target instanceof WebView) {
            height = Math.max(height, (int) (((WebView) target).getContentHeight() * target.getResources().getDisplayMetrics().density));
        }
        if (width <= 0 || height <= 0) {
            if (listener != null) {
                listener.onFail(1, "nothing to capture");
            }
            return;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-target.getScrollX(), isLong ? 0 : -target.getScrollY());
        target.draw(canvas);
        boolean saved = false;
        if (filePath != null) {
            try (OutputStream out = new FileOutputStream(filePath)) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        if (listener != null) {
            listener.onSuccess(bitmap, isLong && saved);
        }
    }

    /**
     * Stops a capture not yet run; the bitmap stays with whoever received it.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        bitmap = null;
    }

    public static class Builder {
        private View target;
        private ScreenshotListener listener;
        private boolean isLong;
        private String filePath;

        public Builder(Context context) {
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setScreenshotListener(ScreenshotListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * true: the whole page, not only what shows.
         */
        public Builder setScreenshotType(boolean isLong) {
            this.isLong = isLong;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Screenshot build() {
            return new Screenshot(this);
        }
    }
}
