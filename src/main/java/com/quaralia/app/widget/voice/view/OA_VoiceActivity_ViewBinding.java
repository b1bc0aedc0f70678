/*
 * Binds OA_VoiceActivity views through ButterKnife. The constructor looks up etTest and btnTest in
 * the source view and attaches a debouncing listener that calls btnTestClick, and the one-argument
 * form uses the window's decor view. unbind clears those references and the listener.
 */
package com.quaralia.app.widget.voice.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class OA_VoiceActivity_ViewBinding implements Unbinder {
  private OA_VoiceActivity target;

  private View btnTestView;

  @UiThread
  public OA_VoiceActivity_ViewBinding(OA_VoiceActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public OA_VoiceActivity_ViewBinding(final OA_VoiceActivity target, View source) {
    this.target = target;

    View view;
    target.etTest = Utils.findRequiredViewAsType(source, R.id.etTest, "field 'etTest'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnTest, "method 'btnTestClick'");
    btnTestView = view;
    // The debouncing listener drops a click that follows another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnTestClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OA_VoiceActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTest = null;

    btnTestView.setOnClickListener(null);
    btnTestView = null;
  }
}
