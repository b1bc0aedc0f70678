/*
 * Signing screen fragment that downloads the current document and lets a DJContentView draw on it,
 * with pen width and colour held in the Constant singleton. initViews binds the pen buttons,
 * downloads the file chosen by currentFileIndex and, on success, calls the setContenLayout hook.
 * Document events arrive through myHandler, which triggers initDiagram and onDocPageChange. Pen
 * width and colour are pushed to contentView whenever they change and are written to CacheStore
 * when the view is destroyed. While contentView is null, drawing, undo and saving calls do nothing
 * or report an error.
 */
package com.quaralia.signature;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.DJImageView;
import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.signature.tools.Constant;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.core.util.common.ToastUtil;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签章主界面
 *
 */
public class PublicFragment extends FrmBaseFragment implements View.OnClickListener
{
    public LinearLayout contentLayout;
    public DJContentView contentView;
    public DJImageView djIV;
    public RadioGroup colorChose;
    ImageView sPen, mPen, bPen;

    /**
     * Index into Constant.otherSignFileBean choosing which document is downloaded and saved; it
     * must be valid before initViews or saveFileLocal run.
     */
    public int currentFileIndex = 0;

    public int ll_BottomMenuHeight = 0;

    public boolean preDrawListener = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the bar returned by pageControl.getNbBar() once the activity exists.
        pageControl.getNbBar().hide();
    }

    /**
     * 绘制初始化
     */
    public void initDiagram() {
        // Thumbnails and pen state need a document view, but the activity's file and button lists
        // are refreshed either way; the host must be a TabSignActivity or the casts below throw
        // ClassCastException.
        if (contentView != null) {
            adapterThumbs();
            setColor();
        }
        ((TabSignActivity) pageControl.getActivity()).adapterFileList();
        ((TabSignActivity) pageControl.getActivity()).adapterButtonList();
    }

    public boolean isWrite = false;

    /**
     * initViews:(初始化控件). <br/>
     */
    public void initViews() {
        sPen = (ImageView) findViewById(R.id.ivSpen);
        sPen.setOnClickListener(this);
        mPen = (ImageView) findViewById(R.id.ivMpen);
        mPen.setOnClickListener(this);
        bPen = (ImageView) findViewById(R.id.ivBpen);
        bPen.setOnClickListener(this);
        colorChose = (RadioGroup) findViewById(R.id.colorChose);

        //第一步、获取在线及下载文件路径
        final String fileName = Constant.getInstance().DEF_DOWNLOAD_FILENAME;
        // The extension comes from the current bean's own path, even when the download source is
        // the fallback chosen below; fileType decides the PDF handling in the callback.
        final String fileType = Constant.getInstance().getFileExtensionName(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath());
        String localPath = Constant.getInstance().DOWNLOAD_SIGN_FILE_URL;
        // An empty configured URL falls back to the first entry of the current bean's file list,
        // which must then be non-empty.
        if (TextUtils.isEmpty(localPath)) {
            localPath = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFileList().get(0).getFilePath();
        }
        //第二步、下载文件
        Constant.getInstance().downLoadFile(fileName, fileType, localPath, new ResponseCallback<String>() {
            // A failed download is ignored, so setContenLayout is not reached and no layout is
            // built.
            @Override
            public void onFailure(final int errorCode, @Nullable String error, @Nullable JsonObject errorJson) {
            }

            @Override
            public void onResponse(@Nullable final String content) {
                //PDF文件加入上传列表
                if (fileType.equals(Constant.getInstance().CAN_SIGN_FILE_PDF)) {
                    // For a PDF, an entry with the storage path and the name DEF_DOWNLOAD_FILENAME
                    // plus extension is appended to UPLOAD_FILE_ARRAY; a JSON error drops the
                    // entry, but the layout step still runs.
                    try {
                        JSONObject pdfSetJson = new JSONObject();
                        pdfSetJson.put("path", PathUtil.getStoragePath() + Constant.getInstance().DEF_DOWNLOAD_FILENAME + "." + fileType);
                        pdfSetJson.put("name", Constant.getInstance().DEF_DOWNLOAD_FILENAME + "." + fileType);
                        pdfSetJson.put("clienttag", "bwd");
                        pdfSetJson.put("attachGuid", "");
                        Constant.getInstance().UPLOAD_FILE_ARRAY.put(pdfSetJson);
                    } catch (JSONException e1) {
                    }
                }
                //第三步、setContenLayout
                setContenLayout();
            }
        });
    }

    /**
     * 设置线条宽度
     */
    public void setPenWidth(int id) {
        if (id == R.id.ivSpen) {
            sPen.setImageResource(R.mipmap.iv_spen_s);
            mPen.setImageResource(R.mipmap.iv_mpen);
            bPen.setImageResource(R.mipmap.iv_bpen);
        }
        // pos maps the small, medium and big pen to 0, 1 and 2 as an index into PEN_WIDTH_SCOPE;
        // an unmatched id keeps 0.
        int pos = 0;
        if (id == R.id.ivMpen) {
            pos = 1;
            sPen.setImageResource(R.mipmap.iv_spen);
            mPen.setImageResource(R.mipmap.iv_mpen_s);
            bPen.setImageResource(R.mipmap.iv_bpen);
        }
        if (id == R.id.ivBpen) {
            pos = 2;
            sPen.setImageResource(R.mipmap.iv_spen);
            mPen.setImageResource(R.mipmap.iv_mpen);
            bPen.setImageResource(R.mipmap.iv_bpen_s);

            setPenWidth(2);
        }
        // Example: with the medium pen pos is 1, so PEN_WIDTH becomes PEN_WIDTH_SCOPE[1] parsed as
        // an int and is applied with the current colour.
        Constant.getInstance().PEN_WIDTH = NumberUtil.parseInt(Constant.getInstance().PEN_WIDTH_SCOPE[pos]);
        if (contentView != null) {
            contentView.setPenAttr(Constant.getInstance().PEN_WIDTH, Color.parseColor(Constant.getInstance().PEN_COLOR));
        }
    }

    //设置画笔颜色监听及颜色、宽度的选中状态
    public void setColor() {
        if (contentView != null) {
            contentView.setPenAttr(Constant.getInstance().PEN_WIDTH, Color.parseColor(Constant.getInstance().PEN_COLOR));
        }
        // DEFAULT_BUTTON_ID and DEFAULT_COLOR are parallel arrays: the checked button's index
        // picks the colour and that button shows a tick, while every other button is cleared.
        colorChose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < Constant.getInstance().DEFAULT_BUTTON_ID.length; i++) {
                    RadioButton text = (RadioButton) group.findViewById(Constant.getInstance().DEFAULT_BUTTON_ID[i]);
                    if (checkedId == Constant.getInstance().DEFAULT_BUTTON_ID[i]) {
                        Constant.getInstance().PEN_COLOR = Constant.getInstance().DEFAULT_COLOR[i];
                        text.setText("✔");
                        if (contentView != null) {
                            contentView.setPenAttr(Constant.getInstance().PEN_WIDTH, Color.parseColor(Constant.getInstance().PEN_COLOR));
                        }
                    } else {
                        text.setText("");
                    }
                }
            }
        });
        // Runs after the listener is set, so checking the saved colour's button also draws its
        // tick and reapplies the colour; child i must correspond to DEFAULT_COLOR[i].
        for (int i = 0; i < colorChose.getChildCount(); i++) {
            RadioButton text = (RadioButton) colorChose.getChildAt(i);
            if (Constant.getInstance().PEN_COLOR.equals(Constant.getInstance().DEFAULT_COLOR[i])) {
                text.setChecked(true);
            }
        }
        // PEN_WIDTH is compared as a string with each scope entry to highlight the matching icon;
        // with no match the icons stay as they are.
        for (int i = 0; i < Constant.getInstance().PEN_WIDTH_SCOPE.length; i++) {
            if (String.valueOf(Constant.getInstance().PEN_WIDTH).equals(Constant.getInstance().PEN_WIDTH_SCOPE[i])) {
                switch (i) {
                    case 0:
                        sPen.setImageResource(R.mipmap.iv_spen_s);
                        mPen.setImageResource(R.mipmap.iv_mpen);
                        bPen.setImageResource(R.mipmap.iv_bpen);
                        break;
                    case 1:
                        sPen.setImageResource(R.mipmap.iv_spen);
                        mPen.setImageResource(R.mipmap.iv_mpen_s);
                        bPen.setImageResource(R.mipmap.iv_bpen);
                        break;
                    case 2:
                        sPen.setImageResource(R.mipmap.iv_spen);
                        mPen.setImageResource(R.mipmap.iv_mpen);
                        bPen.setImageResource(R.mipmap.iv_bpen_s);
                        break;

                    default:
                        sPen.setImageResource(R.mipmap.iv_spen_s);
                        mPen.setImageResource(R.mipmap.iv_mpen);
                        bPen.setImageResource(R.mipmap.iv_bpen);
                        break;
                }
            }
        }
    }

    /**
     * 处理文档加载(10001)及翻页(10006)消息
     */
    public Handler myHandler = new Handler() {
        // Message 10001 starts drawing setup only when arg1 is 1; other arg1 values are ignored.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                if (msg.arg1 == 1) {
                    initDiagram();
                }
            }
            if (msg.what == 10006) {
                onDocPageChange();
            }
        }
    };

    /**
     * Does nothing here, so the downloaded document is shown only when this method is overridden.
     */
    public void setContenLayout() {
    }

    /**
     * Empty here, like onDocPageChange below; initDiagram and page messages still call both.
     */
    public void adapterThumbs() {
    }

    public void onDocPageChange() {
    }

    /**
     * 清除批注内容
     */
    public void onivClearClick() {
        // Only the confirm button clears, through undoAll(true) and then freshPDF; cancel does
        // nothing.
        DialogUtil.showConfirmDialog(pageControl.getContext(), "提示", "该操作将清除所有批注内容，确定吗？", true, "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (contentView != null) {
                            contentView.undoAll(true);
                            contentView.freshPDF();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

    }

    /**
     * 撤消一次批注操作
     */
    public void onivBackClick() {
        if (contentView != null) {
            // Uses undoAll(false), where the clear action passes true; the view is refreshed after
            // either.
            contentView.undoAll(false);
            contentView.freshPDF();
        }
    }

    public boolean isEraSure = false;

    public boolean isMove = false;

    @Override
    public void onClick(View v) {
        // Each group of ids has its own check, so pen, clear and back buttons from different
        // layouts share this one handler.
        int id = v.getId();
        if (id == R.id.ivSpen || id == R.id.ivMpen || id == R.id.ivBpen) {
            setPenWidth(id);
        }

        if (id == R.id.ivClear || id == R.id.llClear || id == R.id.llPadClear) {
            onivClearClick();
        }

        if (id == R.id.ivBack || id == R.id.llBack || id == R.id.llPadBack) {
            //撤消一次批注操作
            onivBackClick();
        }
    }

    /**
     * hideInputMthod:(隐藏键盘). <br/>
     *
     */
    public void hideInputMthod() {
        // Any failure, such as a detached fragment with no activity, is caught, so hiding the
        // keyboard never throws.
        try {
            InputMethodManager inputManager = (InputMethodManager) pageControl.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * getIsSaved:(判断当前文件是否保存). <br/>
     */
    public int getIsSaved() {
        if (contentView != null) {
            return contentView.isSaved();
        }
        // -1 means no document view exists; any other value comes straight from
        // contentView.isSaved().
        return -1;
    }

    /**
     * saveFileLocal:(保存当前签章本地文件). <br/>
     *
     */
    public void saveFileLocal() {
        if (contentView != null) {
            //获取笔迹nodes数据
            String getNodes = contentView.getNodes();
            // Missing or error-prefixed node data is logged only for the first file, the one whose
            // nodes are cached below.
            if ((TextUtils.isEmpty(getNodes) || getNodes.startsWith("error")) && currentFileIndex == 0) {
                Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.error_getnodes) + getNodes + "文件路径：" + Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath());
            }
            //保存公文笔迹node数据
            if (currentFileIndex == 0) {
                // Only the handwriting nodes of file 0 are cached under EJS_AIP_NODES, even when
                // they are empty or an error string.
                CacheStore.put(Constant.getInstance().EJS_AIP_NODES, getNodes);
            }
            //本地保存签章
            int result = contentView.saveFileEx(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath(), 0);
            if (result != 1) {
                Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.error_savefile) + result + "文件路径：" + Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath());
            }
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.save_file));
        } else {
            // Without a document view nothing is saved; the user sees a toast and the failure is
            // logged.
            ToastUtil.show(
                    pageControl.getContext().getResources().getString(R.string.error_savefile) + "contentview is null");
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.error_savefile) + "contentview is null");
        }
    }

    @Override
    public void onDestroyView() {
        if (contentView != null) {
            // The document is saved before its resources are released; after disposeResource the
            // view reference is dropped.
            contentView.saveFile("");
            contentView.disposeResource();
            contentView = null;
        }
        if (djIV != null) {
            djIV = null;
        }
        if (myHandler != null) {
            // Pending messages are removed so initDiagram or onDocPageChange cannot run against a
            // destroyed view.
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        //保存画笔宽度和颜色
        CacheStore.put("penWidth", "" + Constant.getInstance().PEN_WIDTH);
        CacheStore.put("penColor", "" + Constant.getInstance().PEN_COLOR);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
