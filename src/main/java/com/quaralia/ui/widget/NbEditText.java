/*
 * An EditText with the two usual constructors and no behaviour of its own, ready for use in
 * layouts or code.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NbEditText extends EditText {

    public NbEditText(Context context) {
        super(context);
    }

    public NbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
