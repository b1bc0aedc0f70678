/*
 * Binds ChatGroupFragment's refresh layout, expandable list and status container from the inflated
 * view, and clears them on unbind so that the fragment does not keep views after they are
 * released.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChatGroupFragment_ViewBinding implements Unbinder {
  private ChatGroupFragment target;

  @UiThread
  public ChatGroupFragment_ViewBinding(ChatGroupFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of another type, makes binding fail instead
    // of leaving the field null.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.elv = Utils.findRequiredViewAsType(source, R.id.elv, "field 'elv'", ExpandableListView.class);
    target.flStatus = Utils.findRequiredViewAsType(source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatGroupFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.elv = null;
    target.flStatus = null;
  }
}
