/*
 * Shows a file preview in the web loader screen and, when it was opened from the web container,
 * offers a download from its navigation bar. The static go method packs the page URL and screen
 * orientation into an EJSBean. It passes that bean, with the file name, download URL and source
 * flag, as intent extras. initEJSBean later reads those values back, letting saved instance state
 * override the intent. onResume then wires the first right-hand navigation button, whose click
 * either starts the download screen with the stored name and URL or just closes this screen.
 */
package com.quaralia.app.widget.previewfile;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

public class PreviewFileActivity extends EJSWebLoader {
    private String TAG = "PreviewFileActivity";
    private String fileName;
    private String downloadurl;
    /**
     * Stays false when neither saved state nor the intent carries the flag, and then the
     * navigation button closes the screen instead of downloading.
     */
    private boolean isfromejs = false;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation bar is reached through fragment, so nothing is set up without it; the
        // button is reconfigured on every resume, and each setOnClickListener call replaces the
        // earlier listener.
        if (fragment != null) {
            fragment.getPageControl().getNbBar().getViewHolder().nbRightTexts[0].setText(getString(R.string.preview_right_btn));
            fragment.getPageControl().getNbBar().getViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
            fragment.getPageControl().getNbBar().getViewHolder().nbRightTexts[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isfromejs) {
                        DownloadActivity.go(PreviewFileActivity.this, "", downloadurl, fileName, "", true, false, false,false);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void initEJSBean(Bundle savedInstanceState) {
        // The base setup runs first. Each of the three values is then taken from saved state if it
        // is present there, otherwise from the launch intent, and is left unchanged if neither has
        // it.
        super.initEJSBean( savedInstanceState);
        if ( savedInstanceState != null && savedInstanceState.containsKey("filename")) {
            fileName = String.valueOf(savedInstanceState.getSerializable("filename"));
        } else if (getIntent().hasExtra("filename")) {
            fileName = String.valueOf(getIntent().getSerializableExtra("filename"));
        }
        if ( savedInstanceState != null && savedInstanceState.containsKey("downloadurl")) {
            downloadurl = String.valueOf(savedInstanceState.getSerializable("downloadurl"));
        } else if (getIntent().hasExtra("downloadurl")) {
            downloadurl = String.valueOf(getIntent().getSerializableExtra("downloadurl"));
        }
        if ( savedInstanceState != null && savedInstanceState.containsKey("isfromejs")) {
            isfromejs =  (boolean)savedInstanceState.getSerializable("isfromejs");
        } else if (getIntent().hasExtra("isfromejs")) {
            isfromejs =  (boolean)getIntent().getSerializableExtra("isfromejs");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs the new orientation; any other orientation value is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.log(TAG,"onConfigurationChanged: 竖屏");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.log(TAG,"onConfigurationChanged: 横屏");
        }
    }

    /**
     * 页面启动入口方法。
     *
     * @param context     上下文对象
     * @param pageURL     页面访问URL地址
     * @param filename    文件名
     * @param downloadurl 文件下载地址
     * @param orientation Android端屏幕方向，"-1" 对应 2
     * @param isfromejs   是否由EJS打开
     */
    public static void go(Context context, String pageURL, String filename, String downloadurl, String orientation, boolean isfromejs) {
        final EJSBean ejsBean = new EJSBean();
        ejsBean.pageUrl = pageURL;

        // For example, "-1" becomes 2 and "1" is parsed to 1; any other text goes through
        // NumberUtil.parseInt.
        ejsBean.orientation = "-1".equals(orientation) ? 2 : NumberUtil.parseInt(orientation);
        Intent intent = new Intent(context, (Class<?>) PreviewFileActivity.class);
        intent.putExtra("filename", filename);
        intent.putExtra("downloadurl", downloadurl);
        intent.putExtra("orientation", ejsBean.orientation);
        intent.putExtra("bean", ejsBean);
        intent.putExtra("isfromejs", isfromejs);
        context.startActivity(intent);
    }
}
