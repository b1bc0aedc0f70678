/*
 * Binds the file screen's fifteen views into FileManageActivity's fields by resource id. Typed
 * lookups cast each view to its declared class: TextView, DrawableText, Button or EpointViewPager.
 * The three fields declared as plain View use untyped lookups. The constructor must run before the
 * activity touches any bound field. unbind nulls every field and the stored target, so a second
 * unbind throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

public class FileManageActivity_ViewBinding implements Unbinder {

    private FileManageActivity target;

    @UiThread
    public FileManageActivity_ViewBinding(FileManageActivity target) {
        // When no source view is given, views are looked up under the activity window's decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FileManageActivity_ViewBinding(FileManageActivity target, View source) {
        this.target = target;

        // Each lookup is required, so a missing id or a view of the wrong class fails here while
        // binding, before any field is used.
        target.tvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
        target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", DrawableText.class);
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", DrawableText.class);
        // The field tvCount is bound to the view with id tv_tips.
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvCount'", TextView.class);
        target.tvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selectedcount, "field 'tvSelectedCount'", TextView.class);
        // rlNormal, rlAction and viewSlide are plain View fields, so no type cast is needed for
        // them.
        target.rlNormal = Utils.findRequiredView(source, R.id.rl_normal, "field 'rlNormal'");
        target.rlAction = Utils.findRequiredView(source, R.id.rl_action, "field 'rlAction'");
        target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
        target.tvMedia = Utils.findRequiredViewAsType(source, R.id.tv_media, "field 'tvMedia'", TextView.class);
        target.tvZip = Utils.findRequiredViewAsType(source, R.id.tv_zip, "field 'tvZip'", TextView.class);
        target.tvOther = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'tvOther'", TextView.class);
        target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", DrawableText.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'deleteBtn'", Button.class);
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", EpointViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FileManageActivity target = this.target;
        // A null target means unbind already ran, so a repeated call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is dropped before its fields are nulled, so this binding no longer
        // keeps the activity reachable.
        this.target = null;
        target.tvPrompt = null;
        target.tvDelete = null;
        target.tvOrder = null;
        target.tvCount = null;
        target.tvSelectedCount = null;
        target.rlNormal = null;
        target.rlAction = null;
        target.tvWord = null;
        target.tvMedia = null;
        target.tvZip = null;
        target.tvOther = null;
        target.tvSelect = null;
        target.deleteBtn = null;
        target.viewSlide = null;
        target.vp = null;
    }
}
