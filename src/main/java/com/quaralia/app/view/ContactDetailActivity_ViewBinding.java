/*
 * Wires ContactDetailActivity's fields to views by id. Clicks on the avatar and the back icon go
 * to its click method, each through a debouncing listener. iv_head is both a field and a click
 * target, so it is looked up once and cast; the back icon is kept only for its listener. unbind
 * nulls all eight fields, detaches both listeners, and can run only once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;

public class ContactDetailActivity_ViewBinding implements Unbinder {
  private ContactDetailActivity target;

  private View viewIvHead;

  private View viewIvBack;

  @UiThread
  public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
    // Uses the decor view as the search root, so ids anywhere in the activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
    this.target = target;

    View view;
    target.llInfocontainer = Utils.findRequiredViewAsType(source, R.id.ll_infocontainer, "field 'llInfocontainer'", LinearLayout.class);
    target.llMenucontainer = Utils.findRequiredViewAsType(source, R.id.ll_menucontainer, "field 'llMenucontainer'", LinearLayout.class);
    // The lookup text names both the field and the method, so a missing view reports both uses.
    view = Utils.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'click'");
    target.ivHead = Utils.castView(view, R.id.iv_head, "field 'ivHead'", ImageView.class);
    viewIvHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on, and click tells the two sources apart by its id.
        target.click(v);
      }
    });
    target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", DrawableText.class);
    target.nbRoot = Utils.findRequiredViewAsType(source, R.id.contact_nbRoot, "field 'nbRoot'", RelativeLayout.class);
    target.llHead = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'llHead'", LinearLayout.class);
    target.infoWater = Utils.findRequiredViewAsType(source, R.id.infoWater, "field 'infoWater'", FrmFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'click'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactDetailActivity target = this.target;
    // Throws on a second call, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llInfocontainer = null;
    target.llMenucontainer = null;
    target.ivHead = null;
    target.tvHead = null;
    target.tvName = null;
    target.nbRoot = null;
    target.llHead = null;
    target.infoWater = null;

    // Listeners are removed before the references are dropped, so the views no longer reach the
    // activity through them.
    viewIvHead.setOnClickListener(null);
    viewIvHead = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
