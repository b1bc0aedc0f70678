/*
 * Runs a to-do detail screen that combines H5 web fragments, a side file list and a bottom button
 * panel the user can drag up and down. Data arrives through the public lists: adapterFileList and
 * adapterButtonList bind them. A button tap passes through checkSaveFileLocal, then
 * loadWorkFlowUrl, which caches an EJSFragment per button text, and loadWebView, which shows it in
 * fl_WorkFlow; showFlWorkFlow and hideFlWorkFlow slide that panel. The nav-bar edit action opens
 * an external text editor through PluginBridge; after it saves or closes, uploadFile sends the
 * document and reloads the preview with the new attachment id. All panel positions depend on
 * contentMainHeight and llBottomMenuHeight, which are zero until the runnable posted in onCreate
 * measures the layout.
 */
package com.quaralia.signature;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.core.cache.CacheStore;
import com.quaralia.core.rxjava.RxHttpClient;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.Logger2;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.signature.adapter.ButtonListAdapter;
import com.quaralia.signature.adapter.FileListAdapter;
import com.quaralia.signature.bean.ButtonDataBean;
import com.quaralia.signature.bean.FileDataBean;
import com.quaralia.signature.bean.UploadResponseBean;
import com.quaralia.signature.restapi.Rest_ApiCall;
import com.quaralia.signature.tools.ConfigTools;
import com.quaralia.signature.tools.Constant;
import com.quaralia.signature.tools.KeyboardStateObserver;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the nextDoc, prevDoc and cataDoc buttons and the
 * ll_FileListLeft strip. onClick routes these to file navigation or to opening and closing the
 * file list.
 */
public class PublicActivity extends FrmBaseActivity implements View.OnClickListener {

    //待办预览页
    public TodoEjsFragment todoEjsFragment;
    //在线签批页
    public EJSFragment bottomFragment;

    //页面文件预览webview初始化
    boolean flFilePrevShowed = false;
    //H5界面缓存
    HashMap<String, EJSFragment> fragmentHashMap = new HashMap<>(16);

    //事件服务Intent
    Intent serviceIntent;
    //主界面
    RelativeLayout contentMain;
    //页面容器布局
    public FrameLayout fragmentContainer;
    //在线签批文件名展示布局
    public LinearLayout llShowFileName;
    //在线签批文件名
    public TextView tvShowFileName;
    /**
     * Tapping this icon is meant to hide the file-name strip. No listener for it is set in this
     * class.
     */
    public ImageView ivHideShowFileName;
    //左侧菜单布局
    LinearLayout ll_LeftMenu;
    //环节文件上一步下一步
    Button nextDoc, prevDoc, cataDoc;

    //左侧文件列表父类布局
    public LinearLayout llFileListParent;
    //左侧文件列表布局
    public LinearLayout preViewFileList, llFileListLeft;
    //左侧文件列表
    public RecyclerView fileListView;
    //关闭左侧
    public boolean hideLeftMenu = false;


    //右侧按钮布局
    public LinearLayout ll_BottomMenu;
    /**
     * Drag handle above the button row. onCreate makes it visible but fully transparent, so it
     * still takes space and is counted in the collapsed-offset formula.
     */
    public LinearLayout ll_BottomMenuReSize;
    //右侧按钮
    public RecyclerView buttonListView;
    //环节文件处理时展示
    FrameLayout fl_WorkFlow, fl_FilePrev;

    //文件改动标识
    public boolean updatePrevPage = false;

    //文件列表适配器
    public FileListAdapter fileListAdapter;
    //按钮列表适配器
    ButtonListAdapter buttonListAdapter;

    //当前显示Fragment
    EJSFragment ejsFragment;
    //上传附件时的clientguid
    String processversioninstanceguid;

    //是否是待办进入
    public boolean isSignatureData = true;
    //是否在编辑文档
    public boolean isWrite = false;

    //文件列表数据
    public List<FileDataBean> listFileDataBean;
    //按钮列表数据
    public List<ButtonDataBean> listButtonDataBean;
    //点击隐藏流程页面
    LinearLayout llHideWebView;
    /**
     * Y of the bottom panel saved before the keyboard moves it, so onKeyboardHide can put it back.
     * It is also set whenever adapterButtonList places the panel. It stays null until one of these
     * runs, and onKeyboardHide checks for that.
     */
    Float lastBottomY;
    /**
     * yDistance and yLast hold the finger drag. They are shared by llBottomMenuTouchEvent and by
     * the web-view touch listener the handler installs, so only one drag should be tracked at a
     * time.
     */
    public float yDistance;
    public float yLast;
    /**
     * Both heights stay 0 until the runnable posted in onCreate runs after layout. Any drag or
     * slide done before then uses 0 in the bounds formulas.
     */
    public int contentMainHeight = 0;
    public int llBottomMenuHeight = 0;
    //触摸操作右侧按钮布局滑动
    public void llBottomMenuTouchEvent(MotionEvent event) {
        // Drags the bottom panel. On release it snaps to fully open or to the collapsed position.
        // The valid y range runs from contentMainHeight - llBottomMenuHeight (fully open) to
        // contentMainHeight - button row height - handle height (only the buttons showing).
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                yDistance = 0;
                yLast = event.getY(); //获得点击时候的Y轴坐标
                break;
            case MotionEvent.ACTION_MOVE:
                //手指移动的时候计算手指移动了多少
                yDistance = event.getY() - yLast;  //移动之后的Y轴坐标减去点击的时候的Y轴坐标
                //获得线性布局的y轴
                if (Math.abs(yDistance) > 0) {
                    float y = ll_BottomMenu.getY() + yDistance;
                    // Moves the panel only while the new y stays inside that range. Example:
                    // height 1600, buttons 120, handle 40, panel 1000 gives a range of 600 to
                    // 1440, so a move to 1500 is ignored.
                    if (y <= (contentMainHeight - buttonListView.getMeasuredHeight()) - ll_BottomMenuReSize.getMeasuredHeight() && y >= (contentMainHeight - llBottomMenuHeight)) {
                        ll_BottomMenu.setY(y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //手指松开的时候
                int middleY = contentMainHeight / 2;
                ObjectAnimator animator;
                if (ll_BottomMenu.getY() <= middleY) {
                    animator = ObjectAnimator.ofFloat(ll_BottomMenu, "translationY", 0);
                } else {
                    animator = ObjectAnimator.ofFloat(ll_BottomMenu, "translationY", contentMainHeight - buttonListView.getMeasuredHeight() - ll_BottomMenuReSize.getMeasuredHeight());
                }
                animator.setDuration(500);
                animator.start();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the views and builds the service intent from this activity's extras. Measuring and
        // first placement of the panels are left to a posted runnable, because sizes are only
        // known after layout.
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_tab_sign);
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default page title.
        title = TextUtils.isEmpty(title) ? "待办详情" : title;
        setTitle(title);
        contentMain = findViewById(R.id.activity_main);
        fragmentContainer = findViewById(R.id.fragment_container);
        llShowFileName = findViewById(R.id.llShowFileName);
        tvShowFileName = findViewById(R.id.tvShowFileName);
        ivHideShowFileName = findViewById(R.id.ivHideShowFileName);
        ll_LeftMenu = findViewById(R.id.ll_LeftMenu);


        nextDoc = findViewById(R.id.nextDoc);
        nextDoc.setOnClickListener(this);
        prevDoc = findViewById(R.id.prevDoc);
        prevDoc.setOnClickListener(this);
        cataDoc = findViewById(R.id.cataDoc);
        cataDoc.setOnClickListener(this);

        llFileListParent = (LinearLayout) findViewById(R.id.ll_FileListParent);

        llFileListLeft = (LinearLayout) findViewById(R.id.ll_FileListLeft);
        llFileListLeft.setOnClickListener(this);

        preViewFileList = findViewById(R.id.preViewFileList);
        fileListView = findViewById(R.id.fileListView);
        ll_BottomMenu = findViewById(R.id.ll_BottomMenu);
        buttonListView = findViewById(R.id.buttonListView);
        fl_WorkFlow = findViewById(R.id.fl_WorkFlow);
        fl_FilePrev = findViewById(R.id.fl_FilePrev);
        llHideWebView = findViewById(R.id.llHideWebView);
        llHideWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFlWorkFlow();
                llHideWebView.setVisibility(View.GONE);
            }
        });

        ll_BottomMenuReSize = findViewById(R.id.ll_BottomMenuReSize);
        ll_BottomMenuReSize.setVisibility(View.VISIBLE);
        ll_BottomMenuReSize.setAlpha(0);
        // The intent is prepared here but only started from openWpsAndEdit on API 29 and above.
        // onResume and onDestroy stop it.
        serviceIntent = new Intent(pageControl.getContext(), WpsService.class);
        serviceIntent.putExtras(getIntent());
        // Posting to fl_WorkFlow runs this after the first layout pass, so getMeasuredHeight
        // returns real sizes. First it parks the bottom panel just below the visible area at y =
        // contentMainHeight.
        fl_WorkFlow.post(new Runnable() {
            @Override
            public void run() {
                llBottomMenuHeight = ll_BottomMenu.getMeasuredHeight();
                contentMainHeight = contentMain.getMeasuredHeight();
                ll_BottomMenu.setVisibility(View.VISIBLE);
                ll_BottomMenu.setY(contentMainHeight);
                // When not entered from a to-do item, the panel starts collapsed at the button
                // row. The fragment container is shortened to the same height so the page ends
                // where the buttons begin.
                if (!isSignatureData) {
                    ViewGroup.LayoutParams layoutParams = fragmentContainer.getLayoutParams();
                    int bottomHeight = ll_BottomMenuReSize != null ? (contentMainHeight - buttonListView.getMeasuredHeight()) - ll_BottomMenuReSize.getMeasuredHeight() : contentMainHeight - buttonListView.getMeasuredHeight();
                    layoutParams.height = bottomHeight;
                    int y1 = ll_BottomMenuReSize != null ? (contentMainHeight - buttonListView.getMeasuredHeight()) - ll_BottomMenuReSize.getMeasuredHeight() : contentMainHeight - buttonListView.getMeasuredHeight();
                    ll_BottomMenu.setY(y1);
                }
                // The workflow panel starts below the screen. showFlWorkFlow slides it up by
                // animating translationY back to 0.
                fl_WorkFlow.setY(contentMainHeight);

            }
        });
        KeyboardStateObserver.getKeyboardStateObserver(getActivity()).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // While a document is being edited, the keyboard does not move the panel.
                        if (isWrite) {
                            return;
                        }
                        Rect rect = new Rect();
                        contentMain.getWindowVisibleDisplayFrame(rect);
                        // Takes root-view height minus content height as the space to subtract
                        // from the visible frame's bottom, giving the room left for the panel.
                        // Example: rect.bottom 1000, root 1800, content 1600 gives 200, leaving
                        // room of 800.
                        float keyboardHeight = (contentMain.getRootView().getHeight() - contentMainHeight);
                        float buttonHeight = rect.bottom - keyboardHeight;
                        lastBottomY = ll_BottomMenu.getY();
                        // bottomHeight is how much of the panel shows below its top. If that is
                        // taller than the room, the panel is pinned at the top. Otherwise it moves
                        // up so its visible part ends at the room's edge; for example, a panel at
                        // 1440 shows 160 and moves to 640.
                        float bottomHeight = contentMainHeight - lastBottomY;

                        if (bottomHeight > buttonHeight) {
                            ll_BottomMenu.setY(0);
                        } else {
                            ll_BottomMenu.setY(buttonHeight - bottomHeight);
                        }
                    }

                    @Override
                    public void onKeyboardHide() {
                        // Restores the y saved in onKeyboardShow. If the keyboard was shown while
                        // writing, lastBottomY may be from an earlier placement.
                        if (lastBottomY != null && !isWrite) {
                            ll_BottomMenu.setY(lastBottomY);
                        }
                    }
                });

    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }






    /**
     * 改变列表文件
     */
    public void changeFileByPosition(int position) {


    }

    /**
     * 文件跳转
     */
    public void onChangeFileLoad(int type) {
        // Picks the target index for next (type 1) or previous (any other type), then calls
        // changeFileByPosition. Example with 3 files at index 2, going next: 3 > 2, so it shows a
        // toast and stops if the preview frame is visible, and otherwise stays on 2.
        if (fileListAdapter != null) {
            int position;
            if (type == 1) {//下一步
                // A list with one file or none always resolves to position 0.
                if (fileListAdapter.getList().size() > 1) {
                    if (fileListAdapter.getCurrentFileIndex() + 1 > (fileListAdapter.getList().size() - 1)) {
                        if (fl_FilePrev.getVisibility() != View.GONE) {
                            ToastUtils2.show(pageControl.getContext(), "已经是最后一个附件了");
                            return;
                        }
                        position = fileListAdapter.getList().size() - 1;
                    } else {
                        position = (fileListAdapter.getCurrentFileIndex() + 1);
                    }

                } else {
                    position = 0;
                }
            } else {//上一步
                if (fileListAdapter.getList().size() > 1) {
                    if (fileListAdapter.getCurrentFileIndex() - 1 >= 0) {
                        position = (fileListAdapter.getCurrentFileIndex() - 1);
                    } else {

                        if (fl_FilePrev.getVisibility() != View.GONE) {
                            ToastUtils2.show(pageControl.getContext(), "已经是第一个附件了");
                            return;
                        }
                        position = 0;
                    }
                } else {
                    position = 0;
                }
            }
            // Until the preview frame has been shown, non-to-do entries always go to the first
            // file, whatever index was computed.
            if (!flFilePrevShowed && !isSignatureData) {
                position = 0;
            }

            changeFileByPosition(position);
        } else {
            // A null adapter means adapterFileList has not bound any files, so only a failure
            // toast is shown.
            ToastUtils2.show(pageControl.getContext(), "获取附件列表失败");
        }
    }




    /**
     * Loads the file at storage path + filepath. An existing non-empty file opens directly unless
     * isWriteFile forces a fresh download. filepath is expected to include an extension: the part
     * before the last dot is passed as the download name, and the extension separately.
     */
    public void isSignFileDownload(int position, String filepath, String fileId, boolean isWriteFile) {

        File file = new File(PathUtil.getStoragePath() + filepath);
        if (file.exists() && file.length() > 0) {
            if (isWriteFile) {
                Constant.getInstance().downLoadFile(filepath.substring(0, filepath.lastIndexOf('.')), Constant.getInstance().getFileExtensionName(filepath), fileId, new ResponseCallback<String>() {
                    @Override
                    public void onResponse(@Nullable String responseData) {
                        try {
                            // Marks the list entry as downloaded. The catch ignores a bad index or
                            // a null adapter, so the file still opens.
                            fileListAdapter.getList().get(position).setMustDownload("1");
                        } catch (Exception e) {
                        }
                        // Both download paths open the file only after the download succeeds. On
                        // failure they show a toast and leave the view unchanged.
                        loadFileLocalView(filepath, position);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exData) {
                        ToastUtils2.show(pageControl.getContext(), "附件下载失败");

                    }
                });
            } else {
                loadFileLocalView(filepath, position);
            }
        } else {
            Constant.getInstance().downLoadFile(filepath.substring(0, filepath.lastIndexOf('.')), Constant.getInstance().getFileExtensionName(filepath), fileId, new ResponseCallback<String>() {
                @Override
                public void onResponse(@Nullable String responseData) {
                    try {
                        fileListAdapter.getList().get(position).setMustDownload("1");
                    } catch (Exception e) {
                    }
                    loadFileLocalView(filepath, position);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exData) {
                    ToastUtils2.show(pageControl.getContext(), "附件下载失败");

                }
            });
        }

    }


    /**
     * Sets the text and visibility of the first right-side nav-bar item. onNbRight compares that
     * same text with EDIT_DOC_NAME to decide whether a tap opens the editor.
     */
    public void showNbBarMenu(String text, int visibity) {
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setText(text);
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setVisibility(visibity);
    }


    public void checkSaveFileLocal(ResponseCallback response) {
    }

    public void loadFileLocalView(String pageUrl, int position) {
    }


    /**
     * Fragments are cached by button text. Only the first button with a given text builds one,
     * with pageStyle -1 and that button's H5 URL; later calls reuse it and keep the URL it was
     * created with.
     */
    public void loadWorkFlowUrl(ButtonDataBean buttonDataBean) {
        EJSBean ejsBean1 = null;
        if (fragmentHashMap.get(buttonDataBean.getText()) == null) {
            ejsBean1 = new EJSBean();
            ejsBean1.pageStyle = -1;
            ejsBean1.pageUrl = buttonDataBean.getH5Url();
            EJSFragment fragment = EJSFragment.newInstance(ejsBean1);
            fragment.setEJSBean(ejsBean1);
            fragmentHashMap.put(buttonDataBean.getText(), fragment);
        }


        loadWebView(buttonDataBean.getText(), R.id.fl_WorkFlow);

    }

    public void loadWebView(String tag, int containerId) {
        // Needs tag to be a key in fragmentHashMap. If the container already holds an EJSFragment,
        // that fragment is replaced. Otherwise the cached fragment is added, but only if it is not
        // already attached.
        ejsFragment = fragmentHashMap.get(tag);
        EJSFragment currentFragment = (EJSFragment) getSupportFragmentManager().findFragmentById(containerId);
        FragmentTransaction ft;
        if (currentFragment != null && currentFragment.getEJSBean() != null) {

            // updatePrevPage is set by uploadFile after an edited document gets a new attachment
            // id. The current web view first loads the new URL, then the cached fragment replaces
            // it, and the flag is cleared so later calls do a plain replace.
            if (updatePrevPage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = ejsFragment.getEJSBean().pageUrl;
                        currentFragment.getEjsWebView().loadUrl(url);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(containerId, ejsFragment, tag);
                        ft.commit();
                        updatePrevPage = false;
                    }
                });
            } else {
                ejsFragment.getEJSBean().pageUrl = ejsFragment.getEJSBean().pageUrl;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(containerId, ejsFragment, tag);
                fragmentTransaction.commit();
            }

        } else {
            // Runs pending commits first, so findFragmentByTag sees fragments added by earlier
            // calls. This avoids adding the same tag twice.
            getSupportFragmentManager().executePendingTransactions();
            ft = getSupportFragmentManager().beginTransaction();
            if (!ejsFragment.isAdded() && getSupportFragmentManager().findFragmentByTag(tag) == null) {
                ft.add(containerId, ejsFragment, tag);
                ft.commit();
            }
        }

    }

    /**
     * Builds the request JSON for Rest_ApiCall.uploadFile. It holds the upload URL with attachment
     * name, client tag, processversioninstanceguid and attachguid as query values; the local file
     * at storage path + filename; an empty "{}" form; and a bearer Authorization header. A
     * JSONException only prints a trace, and the partly built object is still sent.
     */
    public void uploadFile(String attachfilename, String filename, String clienttag, String attachguid, boolean isEditFile) {
        JSONObject uploadInfo = new JSONObject();
        try {

            String tempPath = PathUtil.getStoragePath() + filename;

            //上传参数
            uploadInfo.put("url", Rest_ApiCall.getInstance().getDefalutBaseUrl() + "uploadattach_v7?attachfilename=" + attachfilename + "&contenttype=&documenttype=&clienttag=" + clienttag + "&clientinfo=app&clientguid=" + processversioninstanceguid + "&attachguid=" + attachguid);
            //文件路径
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", tempPath);
            jsonObject.put("name", attachfilename);
            jsonObject.put("fileName", filename);
            uploadInfo.put("file", jsonObject);
            //自定义表单参数，如没有传{}
            uploadInfo.put("dataForm", "{}");
            //头部信息自定义
            JSONObject jheader = new JSONObject();
            jheader.put("Authorization", RxHttpClient.getBearerToken());
            uploadInfo.put("headers", jheader);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Rest_ApiCall.getInstance().uploadFile(uploadInfo, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject response) {
                // After an edit upload, each entry with a preview path named EDIT_DOC_FILENAME has
                // its old attachguid swapped for the one returned. For example, a filePath query
                // of "a=1&attachguid=abc" yields "abc"; a response attachguid of "def" turns every
                // "abc" in both paths into "def".
                if (isEditFile) {
                    for (FileDataBean fileDataBean : fileListAdapter.getList()) {
                        if (TextUtils.isEmpty(fileDataBean.getFilePrevPath()) || !fileDataBean.getFileName().equals(Constant.getInstance().EDIT_DOC_FILENAME)) {
                            continue;
                        }
                        String currentAttachGUIDEdit = fileDataBean.getFilePath();
                        String s = currentAttachGUIDEdit.substring(currentAttachGUIDEdit.indexOf("?") + 1);
                        String[] split = s.split("&");
                        for (String s1 : split) {
                            if (s1.contains("attachguid")) {
                                currentAttachGUIDEdit = s1.replace("attachguid=", "");
                            }
                        }
                        try {
                            UploadResponseBean uploadResponseBean = new Gson().fromJson(response.toString(), UploadResponseBean.class);
                            String attachguid1 = uploadResponseBean.getCustom().getAttachguid();
                            String replace = fileDataBean.getFilePrevPath().replace(currentAttachGUIDEdit, attachguid1);
                            fileDataBean.setFilePath(fileDataBean.getFilePath().replace(currentAttachGUIDEdit, attachguid1));
                            fileDataBean.setFilePrevPath(replace);
                            // Expects a fragment cached under EDIT_DOC_FILENAME. It points that
                            // fragment at the new preview URL and sets updatePrevPage, so
                            // loadWebView reloads the preview rather than only swapping fragments.
                            fragmentHashMap.get(Constant.getInstance().EDIT_DOC_FILENAME).getEJSBean().pageUrl = fileDataBean.getFilePrevPath();
                            updatePrevPage = true;
                            loadWebView(Constant.getInstance().EDIT_DOC_FILENAME, R.id.fl_FilePrev);
                            fl_FilePrev.setVisibility(View.VISIBLE);
                            hideFlWorkFlow();
                        } catch (Exception e) {
                            // Any failure here (parsing, a missing cached fragment) clears the
                            // flag, so a later loadWebView does not do a stale reload.
                            updatePrevPage = false;
                        }
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exData) {
                Logger2.e("onFailure uploadFile" + message);
            }
        });
    }

    public void openWpsAndEdit() {
        // The task id is read before the editor opens, so the pre-29 branch can bring this task
        // back to the front afterwards.
        int taskId = getTaskId();
        HashMap<String, String> path = new HashMap<>(16);
        path.put("zwFilePath", PathUtil.getStoragePath() + Constant.getInstance().EDIT_DOC_DOWNLOAD_NAME);
        // Opens the external text editor on the local copy at storage path +
        // EDIT_DOC_DOWNLOAD_NAME, passed under the key "zwFilePath". The callback gets the
        // editor's events as JSON carrying an "action" string.
        PluginBridge.getInstance().invoke(pageControl.getContext(), "EpointTextEditor.EpointTextEditorPluginProvider.EptTextEditorAction", path, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject responseData) {
                if (responseData != null) {
                    String aAction = responseData.get("action").getAsString();
                    switch (aAction) {
                        // The saved action falls through to the closed action, so both return to
                        // this screen and ask whether to upload. All other actions are ignored.
                        case "cn.wps.moffice.broadcast.AfterSaved":
                            //保存本地文件完成后将其上传到待办中。
                        case "cn.wps.moffice.broadcast.AfterClosed":
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (serviceIntent == null) {
                                    serviceIntent = new Intent(pageControl.getContext(), WpsService.class);
                                }
                                // The service gets type 1 for to-do entries and 0 otherwise, plus
                                // state 1. onResume stops it once this activity is in front again.
                                if (isSignatureData) {
                                    serviceIntent.putExtra("type", 1);
                                } else {
                                    serviceIntent.putExtra("type", 0);
                                }
                                serviceIntent.putExtra("state", 1);
                                startService(serviceIntent);

                            } else {
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                am.moveTaskToFront(taskId, 0);
                            }
                            DialogUtil.showConfirmDialog(pageControl.getContext(), "提示", "是否上传并更新文档?", true, "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String filename = Constant.getInstance().EDIT_DOC_FILENAME;
                                    String tempfilename = Constant.getInstance().EDIT_DOC_DOWNLOAD_NAME;
                                    // Uploads the edited local copy under the name
                                    // EDIT_DOC_FILENAME with client tag "revision" and no
                                    // attachguid. isEditFile true makes uploadFile rewrite the
                                    // preview paths and reload the preview.
                                    uploadFile(filename, tempfilename, "revision", "", true);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        case "cn.wps.moffice.activity.onPause":
                        case "cn.wps.moffice.activity.onResume":
                        case "com.kingsoft.writer.back.key.down":
                        case "com.kingsoft.writer.home.key.down":
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exData) {

            }
        });
    }


    //打开文件列表
    public void oncataDocClick() {
        // Refreshes the adapter before showing the list, so the highlighted current file matches
        // any change made since it was last shown.
        if (fileListAdapter != null) {
            fileListAdapter.notifyDataSetChanged();
        }
        preViewFileList.setVisibility(View.VISIBLE);
        llFileListParent.setVisibility(View.VISIBLE);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Each branch checks a different view id, so at most one runs per click.
        int id = v.getId();
        if (id == R.id.cataDoc) {
            oncataDocClick();
        }
        if (id == R.id.nextDoc) {//下一步
            onChangeFileLoad(1);
        }
        if (id == R.id.prevDoc) {//上一步
            onChangeFileLoad(0);
        }
        if (id == R.id.ll_FileListLeft) {//关闭侧边栏文件列表
            preViewFileList.setVisibility(View.GONE);
            llFileListParent.setVisibility(View.GONE);
        }

    }

    /**
     * 列表文件点击
     */
    public FileListAdapter.onItemClick itemClickFile = new FileListAdapter.onItemClick() {
        @Override
        public void itemClick(int position) {
            // Selecting a file in the side list goes to the same changeFileByPosition path as next
            // and previous.
            changeFileByPosition(position);
        }
    };

    /**
     * 右侧Button点击事件
     */
    public ButtonListAdapter.onItemClick buttonClick = new ButtonListAdapter.onItemClick() {
        @Override
        public void itemClick(int position) {
            // The button's action runs only after checkSaveFileLocal reports success. A failure
            // shows the message it returns.
            checkSaveFileLocal(new ResponseCallback<String>() {
                @Override
                public void onResponse(@Nullable String responseData) {

                    ButtonDataBean buttonDataBean = listButtonDataBean.get(position);
                    String defaulth5path = CacheStore.getValue(ConfigTools.getInstance().debug_h5_todohtml);
                    if (!TextUtils.isEmpty(defaulth5path)) {
                        try {
                            String[] split = buttonDataBean.getH5Url().split("\\?");
                            if (split != null && split.length > 0) {
                                buttonDataBean.setH5Url(defaulth5path + "?" + split[1]);
                                CacheStore.put(ConfigTools.getInstance().debug_h5_todohtml, "");
                            }
                        } catch (Exception e) {
                            ToastUtils2.show(pageControl.getContext(), "自定义localhtmlpath失败");
                        }

                    }


                    Uri uri = Uri.parse(buttonDataBean.getH5Url());

                    String is_showoperationpage = "";
                    String issongpy = "";
                    String is_requireopinion = "";

                    if (uri.getQueryParameter("is_showoperationpage") != null) {
                        is_showoperationpage = uri.getQueryParameter("is_showoperationpage");
                    }
                    if (uri.getQueryParameter("issongpy") != null) {
                        issongpy = uri.getQueryParameter("issongpy");
                    }
                    if (uri.getQueryParameter("is_requireopinion") != null) {
                        is_requireopinion = uri.getQueryParameter("is_requireopinion");
                    }
                    // issongpy "2" or is_requireopinion "10" loads the page and slides the
                    // workflow panel up. is_showoperationpage "20" asks for confirmation first and
                    // loads without sliding the panel up. Every other URL loads and shows the
                    // panel.
                    if ((!TextUtils.isEmpty(issongpy) && "2".equals(issongpy)) || (!TextUtils.isEmpty(is_requireopinion) && "10".equals(is_requireopinion))) {
                        loadWorkFlowUrl(buttonDataBean);
                        showFlWorkFlow();

                    } else if (!TextUtils.isEmpty(is_showoperationpage) && "20".equals(is_showoperationpage)) {
                        DialogUtil.showConfirmDialog(pageControl.getContext(), "提示", "确认提交操作吗?", true, "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadWorkFlowUrl(buttonDataBean);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                    } else {
                        loadWorkFlowUrl(buttonDataBean);
                        showFlWorkFlow();
                    }


                }

                @Override
                public void onFailure(int errorCode, @Nullable String message, @Nullable JsonObject exData) {
                    ToastUtils2.show(pageControl.getContext(), message);

                }
            });
        }
    };

    /**
     * Message 0 attaches a drag listener to the bottom fragment's web view. Until that web view
     * exists, the handler checks again every 1000 ms; once attached, it removes pending retries.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                EJSWebView ejsWebView = bottomFragment.getEjsWebView();
                if (ejsWebView != null) {
                    ejsWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    yDistance = 0;
                                    yLast = event.getY(); //获得点击时候的Y轴坐标
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    //手指移动的时候计算手指移动了多少
                                    yDistance = event.getY() - yLast;  //移动之后的Y轴坐标减去点击的时候的Y轴坐标
                                    // A drag moves the panel only when the page is scrolled to the
                                    // top and the finger moves down. Otherwise it returns false,
                                    // so the web view scrolls normally.
                                    int scrollY = ejsWebView.getWebScrollY();
                                    float y1 = ll_BottomMenu.getY();
                                    if (scrollY > 0) {
                                        return false;
                                    }
                                    if (yDistance > 0) {
                                        float y = y1 + yDistance;
                                        // Inside the same bounds as llBottomMenuTouchEvent, the
                                        // panel follows the finger. The page is held at scroll 0
                                        // and the event is consumed.
                                        if (y <= (contentMainHeight - buttonListView.getMeasuredHeight()) - ll_BottomMenuReSize.getMeasuredHeight() && y >= (contentMainHeight - llBottomMenuHeight)) {
                                            ll_BottomMenu.setY(y);
                                            ejsWebView.scrollTo(0, 0);
                                            return true;
                                        }
                                    } else {
                                        return false;
                                    }
                                    //超出滑动范围时按松开处理
                                case MotionEvent.ACTION_UP:
                                    //手指松开的时候
                                    int middleY = contentMainHeight / 2;
                                    ObjectAnimator animator;
                                    if (ll_BottomMenu.getY() <= middleY) {
                                        animator = ObjectAnimator.ofFloat(ll_BottomMenu, "translationY", 0);
                                    } else {
                                        animator = ObjectAnimator.ofFloat(ll_BottomMenu, "translationY", contentMainHeight - buttonListView.getMeasuredHeight() - ll_BottomMenuReSize.getMeasuredHeight());
                                    }
                                    animator.setDuration(500);
                                    animator.start();
                                    break;

                            }
                            return false;
                        }
                    });
                    handler.removeMessages(msg.what);
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }

        }
    };


    @Override
    public void onNbRight(View v, int index) {
        // Only a tap on the item whose text equals EDIT_DOC_NAME (set through showNbBarMenu) does
        // anything: it opens the editor.
        String text = pageControl.getNbBar().getViewHolder().nbRightTexts[index].getText().toString();


        if (Constant.getInstance().EDIT_DOC_NAME.equals(text)) {
            openWpsAndEdit();
        }
    }


    @Override
    public void onBackPressed() {
        // The hardware back key and the nav-bar back both go to onBackButtonClick, which calls the
        // base class's nav-bar back handling.
        onBackButtonClick();
    }

    @Override
    public void onNbBack() {
        onBackButtonClick();
    }

    public void onBackButtonClick() {
        super.onNbBack();
    }

    @Override
    protected void onResume() {
        // Stops the editor service started in openWpsAndEdit, now that this activity is in front
        // again, then rebinds the button list.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        adapterButtonList();
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Clears the shared JS bridge method table and pending callback, so a later screen does
        // not reuse handlers registered by this one's pages.
        if (ConfigTools.getInstance().JS_BRIDE_DATA != null) {
            ConfigTools.getInstance().JS_BRIDE_DATA.clear();
            ConfigTools.getInstance().JS_BRIDE_DATA = new HashMap<>();
            ConfigTools.getInstance().currentCallBack = null;

        }


        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
        // If a to-do item is marked for unlocking, sends the unlock request with the default retry
        // transformer and ignores the result. The shared id is then reset to empty either way.
        if (!TextUtils.isEmpty(Constant.getInstance().MESSAGE_ITEM_GUID_UNLOCK)) {
            Rest_ApiCall.getInstance().handle_unlock_v7(Constant.getInstance().MESSAGE_ITEM_GUID_UNLOCK).compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {
                @Override
                protected void onSuccess(@Nullable JsonObject responseData) {
                }

                @Override
                protected void onError(int errorCode, String message, JsonObject exData) {
                }
            });
        }
        Constant.getInstance().MESSAGE_ITEM_GUID_UNLOCK = "";
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment most recently shown by loadWebView. The to-do preview also
        // gets them when the workflow overlay is hidden, so both may receive the same result.
        if (ejsFragment != null) {
            ejsFragment.getWebloaderControl().onActivityResult(requestCode, resultCode, data);
        }
        if (llHideWebView.getVisibility() == View.GONE && todoEjsFragment != null) {
            todoEjsFragment.getWebloaderControl().onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showFlWorkFlow() {

        // Slides the workflow panel up to its layout position and shows the overlay, so a tap on
        // the overlay slides it back down.
        ObjectAnimator animator = ObjectAnimator.ofFloat(fl_WorkFlow, "translationY", 0);
        animator.setDuration(500);
        animator.start();
        llHideWebView.setVisibility(View.VISIBLE);
    }

    public void hideFlWorkFlow() {
        // Moves the panel down by the full content height, off the bottom. The overlay visibility
        // is left to the caller.
        ObjectAnimator animator = ObjectAnimator.ofFloat(fl_WorkFlow, "translationY", contentMainHeight);
        animator.setDuration(500);
        animator.start();

    }

    //调用页面已注册的js方法，未注册时回调失败
    public void callJS(String method, EJSFragment fragment, Map<String, Object> params, ResponseCallback currentCallBack) {
        // JS_BRIDE_DATA maps a method name to the callback port the page registered. Nothing
        // happens, and the callback is never called, if the fragment has no web view yet.
        EJSWebView ejsWebView = fragment.getEjsWebView();
        if (ejsWebView != null) {
            String port = (String) ConfigTools.getInstance().JS_BRIDE_DATA.get(method);
            // For an unregistered method, waitFormUpload counts as success with "1". Any other
            // method sends a native error to the page through port "3000" and fails the callback.
            if (TextUtils.isEmpty(port)) {
                Callback callback = new Callback("3000", ejsWebView);
                if (ConfigTools.getInstance().waitFormUpload.equals(method)) {
                    currentCallBack.onResponse("1");
                } else {
                    callback.applyNativeError(ejsWebView.getUrl(), method + "未注册");
                    currentCallBack.onFailure(0, method + "未注册", null);
                }
            } else {
                // Sends params to the page's port and keeps the callback in ConfigTools, where the
                // page's reply is expected to find it. A second call before that reply replaces
                // the stored callback.
                new Callback(port, ejsWebView).applySuccess(params);
                ConfigTools.getInstance().currentCallBack = currentCallBack;
            }
        }
    }

    public void adapterButtonList() {
        // Does nothing for a null or empty list. The adapter is created only once, so later calls
        // rebind it to the same list object.
        if (listButtonDataBean != null && listButtonDataBean.size() > 0) {

            if (buttonListAdapter == null) {
                buttonListAdapter = new ButtonListAdapter(listButtonDataBean);
            }
            ll_BottomMenu.setVisibility(View.VISIBLE);
            buttonListAdapter.setOnItemClickListener(buttonClick);
            // The span count equals the number of buttons, so all buttons share one row. For
            // example, 4 buttons give 4 equal columns.
            GridLayoutManager manager = new GridLayoutManager(pageControl.getContext(), listButtonDataBean.size());
            buttonListView.setLayoutManager(manager);
            buttonListView.setAdapter(buttonListAdapter);
            buttonListView.post(new Runnable() {
                @Override
                public void run() {
                    // After the row is measured, the panel collapses to show only the buttons and
                    // handle. This y is also saved for keyboard restores, unless a document is
                    // being edited.
                    if (!isWrite) {
                        int y = ll_BottomMenuReSize != null ? (contentMainHeight - buttonListView.getMeasuredHeight()) - ll_BottomMenuReSize.getMeasuredHeight() : contentMainHeight - buttonListView.getMeasuredHeight();
                        Float fy = Float.valueOf(y);
                        ll_BottomMenu.setY(fy);
                        lastBottomY = fy;
                    }
                }
            });


        }

    }

    public void adapterFileList() {
        // Runs its setup only the first time, while fileListAdapter is null. Later calls with new
        // data neither rebind nor relabel.
        if (listFileDataBean != null && listFileDataBean.size() > 0) {
            if (fileListAdapter == null) {
                tvShowFileName.setText("附件1："+listFileDataBean.get(0).getFileName());
                if (isSignatureData) {
                    llShowFileName.setVisibility(View.VISIBLE);
                }
                //文件列表宽度为屏幕宽度的3/4
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) preViewFileList.getLayoutParams();
                // On a 1080-pixel-wide screen the list becomes 810 wide. The first file starts
                // selected and labeled.
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(pageControl.getContext()) * 0.75);
                fileListAdapter = new FileListAdapter(listFileDataBean);
                fileListAdapter.setCurrentFileName(Constant.getInstance().getFileName(listFileDataBean.get(0).getFileName()));
                fileListAdapter.setOnItemClickListener(itemClickFile);
                LinearLayoutManager manager = new LinearLayoutManager(pageControl.getContext());
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                fileListView.setLayoutManager(manager);
                fileListView.setAdapter(fileListAdapter);
            }
        }
    }}
