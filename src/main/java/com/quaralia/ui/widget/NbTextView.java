/*
 * A plain TextView used for navigation bar buttons; both constructors only pass their arguments
 * on.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text button of the navigation bar.
 */
public class NbTextView extends TextView {

    public NbTextView(Context context) {
        super(context);
    }

    public NbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
