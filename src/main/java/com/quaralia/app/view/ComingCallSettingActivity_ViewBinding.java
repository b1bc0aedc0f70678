/*
 * Binds ComingCallSettingActivity's switch and sync-time label by id. Clicks on tb_btn and
 * rl_syn_org go to clickSwtich and synOrg through debouncing listeners. The one-argument
 * constructor searches from the window's decor view. unbind clears the target's fields and the two
 * listeners, and can run only once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class ComingCallSettingActivity_ViewBinding implements Unbinder {
  private ComingCallSettingActivity target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View viewTbBtn;

  private View viewRlSynOrg;

  @UiThread
  public ComingCallSettingActivity_ViewBinding(ComingCallSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComingCallSettingActivity_ViewBinding(final ComingCallSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each findRequired call throws if the id is missing or has another type; the quoted text
    // names the field or method in the error message.
    target.tbOpenFile = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tbOpenFile'", SwitchButton.class);
    target.tvSynTime = Utils.findRequiredViewAsType(source, R.id.tv_syn_time, "field 'tvSynTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tb_btn, "method 'clickSwtich'");
    viewTbBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSwtich();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_syn_org, "method 'synOrg'");
    viewRlSynOrg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.synOrg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComingCallSettingActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbOpenFile = null;
    target.tvSynTime = null;

    viewTbBtn.setOnClickListener(null);
    viewTbBtn = null;
    viewRlSynOrg.setOnClickListener(null);
    viewRlSynOrg = null;
  }
}
