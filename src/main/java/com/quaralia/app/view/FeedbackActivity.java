/*
 * Collects free-text feedback and submits it to the server. The navigation bar's back arrow is
 * replaced by a cancel text on the left and a submit text in the first right slot. On submit, the
 * trimmed text is checked first: empty text only shows a toast, otherwise a loading indicator is
 * shown and AppRequests.sendFeedback runs through the default retry transformer. Success hides
 * loading, thanks the user and closes the screen. Failure hides loading and shows the server
 * message, or a generic error when that message is empty.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.api.AppRequests;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends FrmBaseActivity implements PageControl {

    /**
     * Filled in by FeedbackActivity_ViewBinding and cleared again by its unbind.
     */
    @BindView(R.id.et_content)
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_feedback_activity);
        setTitle(getString(R.string.feedback_title));
        initView();
    }

    @Override
    public void initView() {
        // The back arrow is hidden so the left text becomes the only way out through the bar, and
        // it finishes the screen.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbRightTexts[0].setText(getString(R.string.submit));
        getNbViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        finish();
    }

    @Override
    public void onNbRight(View view, int btnIndex) {
        super.onNbRight(view, btnIndex);
        // Trimming makes whitespace-only input count as empty, so it is rejected before any
        // request is made.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast(getString(R.string.feedback_is_empty));
        } else {
            showLoading();
            AppRequests.sendFeedback(content).compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver() {
                @Override
                protected void onSuccess(Object o) {
                    // The success payload is cast to JsonObject, so any other payload type would
                    // throw ClassCastException here.
                    onSubmitSuccess((JsonObject) o);
                }

                @Override
                protected void onError(int code, String msg, JsonObject data) {
                    hideLoading();
                    // The server's own message is preferred, and the generic text is used only
                    // when it is null or empty.
                    pageControl.toast(TextUtils.isEmpty(msg) ? getString(R.string.toast_submit_error) : msg);
                }

                protected void onSubmitSuccess(JsonObject data) {
                    hideLoading();
                    toast(getString(R.string.feedback_thanks));
                    finish();
                }
            });
        }
    }

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }
}
