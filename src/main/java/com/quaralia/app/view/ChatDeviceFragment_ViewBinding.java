/*
 * Connects the fragment's computer row to clickComputer, and removes that click handler when
 * unbind is called.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChatDeviceFragment_ViewBinding implements Unbinder {
  private ChatDeviceFragment target;

  private View computerView;

  @UiThread
  public ChatDeviceFragment_ViewBinding(final ChatDeviceFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_computer, "method 'clickComputer'");
    computerView = view;
    // The debouncing listener ignores taps that arrive in quick succession, so a rapid double tap
    // opens only one chat page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickComputer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The view is kept in a field only so that its listener can be removed here. unbind may be
    // called once; a second call throws.
    computerView.setOnClickListener(null);
    computerView = null;
  }
}
