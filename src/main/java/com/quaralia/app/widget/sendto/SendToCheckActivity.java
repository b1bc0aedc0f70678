/*
 * Invisible entry point for files shared or opened from other apps. It extracts the file path,
 * then routes to login, an app restart, or the send-to picker.
 */
package com.quaralia.app.widget.sendto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class SendToCheckActivity extends FrmBaseActivity {

    @Override
    public void restartApp() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before the login check so reLogin can forward the path to the login screen.
        SendToUtil.getInstance().sendFileUrl = getSendFileUrl();
        // Both the root view and the window are made fully transparent, so this trampoline never
        // shows.
        pageControl.getRootView().setAlpha(0f);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0f;
        getWindow().setAttributes(layoutParams);

        if (!UserSession.getInstance().isLogin()) {
            SendToUtil.getInstance().reLogin(pageControl.getContext());
            return;
        }
        // Calls the base restartApp directly, because this class overrides it with an empty body.
        if (AppContext.getInstance().needRestart()){
            super.restartApp();
        }
        else
            SendToActivity.go(this);

    }

    private String getSendFileUrl(){
        String fileUrl = "";
        Intent intent = pageControl.getActivity().getIntent();
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Only ACTION_VIEW, or ACTION_SEND with an EXTRA_STREAM, produces a path; any other intent
        // yields an empty string.
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            fileUrl = FileUtil.getPathFromIntent(getContext(), intent);
        }
        else if (TextUtils.equals(action, Intent.ACTION_SEND) && bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)) {
            Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
            // Copies the stream URI into the intent data before calling the same FileUtil helper
            // that handles ACTION_VIEW.
            intent.setData(uri);
            fileUrl = FileUtil.getPathFromIntent(getContext(), intent);
        }
        return fileUrl;
    }


}
