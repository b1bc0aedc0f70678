/*
 * Wires a PersonalInfoActivity to its layout. The constructor looks up seven required views by id
 * and stores them in the activity's fields, then puts a debounced click listener on the rl_head
 * view that calls the activity's changeHeadPhoto. unbind reverses this: it nulls those fields,
 * detaches the click listener and drops its own references. Each binding can be unbound only once,
 * because a second call finds the target already null and throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class PersonalInfoActivity_ViewBinding implements Unbinder {
    private PersonalInfoActivity target;

    /**
     * Kept so that unbind can clear the click listener set in the constructor; this is the rl_head
     * row, not the iv_head image.
     */
    private View headView;

    @UiThread
    public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
        // Binds against the window's decor view, so every id is searched for in the whole activity
        // hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
        this.target = target;

        View view;
        target.iv_head = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'iv_head'", RoundedImageView.class);
        target.tv_head = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tv_head'", TextView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.tv_dept = Utils.findRequiredViewAsType(source, R.id.tv_dept, "field 'tv_dept'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.tv_sex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'tv_sex'", TextView.class);
        target.llParent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'llParent'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.rl_head, "method 'changeHeadPhoto'");
        headView = view;
        // Debounced, so a rapid double tap on the header row calls changeHeadPhoto once rather
        // than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeHeadPhoto();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalInfoActivity target = this.target;
        // This guard makes unbind single-use; the target is cleared before the fields, so a
        // repeated call fails here instead of touching stale views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_head = null;
        target.tv_head = null;
        target.tv_name = null;
        target.tv_dept = null;
        target.tv_title = null;
        target.tv_sex = null;
        target.llParent = null;

        // Detaching the listener releases the anonymous class that captured target, so the view no
        // longer holds the activity.
        headView.setOnClickListener(null);
        headView = null;
    }
}
