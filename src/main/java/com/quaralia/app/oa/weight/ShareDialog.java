/*
 * Shows the share layout and maps each clicked button to that platform's NAME constant for the
 * listener. Cancel, or any click while no listener is set, only closes the dialog. A platform
 * click leaves the dialog open, so closing it is up to the listener.
 */
package com.quaralia.app.oa.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.quaralia.app.R;

/**
 * Lets the user pick the platform to share to; the listener gets the platform's name.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public interface OnShareListener {
        void onShare(String platformName);
    }

    private OnShareListener listener;

    public ShareDialog(Context context) {
        super(context);
        setContentView(R.layout.oa_share_dialog);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public void setListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Testing for a null listener here lets the later branches call it without a check.
        if (id == R.id.share_cancel || listener == null) {
            dismiss();
        } else if (id == R.id.share_wechat) {
            listener.onShare(Wechat.NAME);
        } else if (id == R.id.share_qq) {
            listener.onShare(QQ.NAME);
        } else if (id == R.id.share_qzone) {
            listener.onShare(QZone.NAME);
        } else {
            listener.onShare(SinaWeibo.NAME);
        }
    }
}
