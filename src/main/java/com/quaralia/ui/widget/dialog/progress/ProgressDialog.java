package com.quaralia.ui.widget.dialog.progress;

import android.content.Context;

import java.util.Locale;

/**
 * Horizontal progress dialog that also shows how much of a total size is done.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
    }

    /**
     * @param value progress out of getMax()
     * @param total the whole size, in the unit the caller measured it; shown as "done/total"
     */
    public void setProgress(int value, double total) {
        setProgressNumberFormat(String.format(Locale.US, "%.2f/%.2f", total * value / getMax(), total));
        setProgress(value);
    }

    public void resetProgress() {
        setIndeterminate(false);
        setProgress(0);
    }
}
