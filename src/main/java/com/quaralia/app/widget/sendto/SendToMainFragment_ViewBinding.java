/*
 * The constructor finds R.id.ll_root in the source view and stores it in the fragment's root
 * field. unbind clears that field and the target, and it can run only once.
 */
package com.quaralia.app.widget.sendto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

/**
 * Binds the entries row list of the picker's page (R.id.ll_root), where the my-computer entry goes.
 */
public class SendToMainFragment_ViewBinding implements Unbinder {
  private SendToMainFragment target;

  @UiThread
  public SendToMainFragment_ViewBinding(SendToMainFragment target, View source) {
    this.target = target;

    // Throws, naming "field 'root'", when the view is absent or is not a LinearLayout.
    target.root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'root'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SendToMainFragment target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
  }
}
