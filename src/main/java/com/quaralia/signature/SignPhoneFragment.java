/*
 * Runs a phone screen for signing a document. It shows a document view with a handwriting pad, a
 * text panel at the bottom of the screen with saved opinion templates, a page thumbnail list and a
 * tool menu on the right. setContenLayout builds the document view just before the layout first
 * draws, and it opens the current file named in the shared Constant singleton. The flags in that
 * singleton also decide which tools are shown. Text nodes the user may edit are cached in
 * handNodeList with their page rectangles: getClickPosition must run before checkNodeClicked can
 * hit-test a tap, and updateNodePostion reads a node again after it moves or is resized. Opinion
 * templates are loaded, added and deleted through the REST client, and each success reloads the
 * list into the current file's bean and the template adapter.
 */
package com.quaralia.signature;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.DJImageView;
import com.caltemex.showpdf.PageMode;
import com.quaralia.core.rxjava.retry.RetryTransformers;
import com.quaralia.core.rxjava.observer.SimpleObserver;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.adapter.PageAdapter;
import com.quaralia.signature.adapter.TemplateAdapter;
import com.quaralia.signature.bean.OpinionListBean;
import com.quaralia.signature.bean.TemplateDataBean;
import com.quaralia.signature.restapi.Rest_ApiCall;
import com.quaralia.signature.tools.Constant;
import com.quaralia.ui.widget.toast.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several fields used here are not declared in this class, so they come from PublicFragment:
 * contentView, djIV, contentLayout, pageControl, currentFileIndex, myHandler, preDrawListener,
 * isWrite and isEraSure. Most view fields are public so that code outside this class can reach the
 * panels and the thumbnail adapter.
 */
public class SignPhoneFragment extends PublicFragment {

    LinearLayout llErasure;
    LinearLayout llSetting;
    public LinearLayout llSubSetting;

    LinearLayout llClear;
    LinearLayout llBack;
    LinearLayout ll_RightMenu;
    LinearLayout llsign;
    ImageView ivErasure;
    TextView tvErasure;
    TextView tvSetting;
    ImageView ivSetting;
    ImageView ivClear;
    ImageView ivBack;
    ImageView ivWrite;
    ImageView ivKeyboard;
    public ImageView ivLeft;
    public ImageView ivRight;
    ImageView ivThumbs;
    TextView tvThumbs;
    Button btnDone;
    public RelativeLayout mainContent;
    public PageAdapter thumbAdapter;
    public LinearLayout llFormSignPad;
    EditText etSignValue;//文本框键盘
    Button btnKeyboardCalcel;
    Button btnKeyboardDone;
    Button btnKeyboardDelete;
    TextView tvKeyboardDelete;
    public LinearLayout llKeyboardParent;

    public RelativeLayout rl_HandWriteParent;
    public LinearLayout rl_HandSetting;
    public LinearLayout preViewLayout;
    public LinearLayout llCatalogParent;
    public LinearLayout llCatalogLeft;
    public ListView listView;
    TextView tvKeyboardSave;
    TextView tvTemplate;
    LinearLayout llTemplateParent;
    ListView templateList;
    TemplateAdapter templateAdapter;
    ImageView ivTemplate;

    /**
     * Handles rows in the template list. A delete asks the server to remove the opinion by its
     * guid, then reloads the whole list. A tap copies the template text into the text box.
     */
    private TemplateAdapter.DeleteItemListener deleteItemListner = new TemplateAdapter.DeleteItemListener() {
        @Override
        public void DeleteItem(int position) {
            // The row position indexes the adapter's current list, so the guid belongs to the row
            // that was tapped.
            String guid = ((TemplateDataBean) templateAdapter.getItem(position)).getguid();

            Rest_ApiCall.getInstance().deleteOpinion(guid)
                    .compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {

                @Override
                protected void onError(int errorCode, String msg, JsonObject data) {
                    ToastUtils2.show(pageControl.getContext(), "删除意见模板失败" + msg);
                }

                @Override
                protected void onSuccess(@Nullable JsonObject data) {
                    // The list is fetched again instead of removing the row locally, so the cached
                    // templates in the file bean and the adapter match the server.
                    getTemplateList();
                    ToastUtils2.show(pageControl.getContext(), "删除意见模板成功");
                }
            });

        }

        @Override
        public void OnItemClick(int position) {


            // An empty template value leaves the text box as it is, but the row is still marked as
            // selected below.
            String text = ((TemplateDataBean) templateAdapter.getItem(position)).getValue();
            if (!TextUtils.isEmpty(text)) {
                etSignValue.setText(text);
                Editable editable = etSignValue.getText();
                // Moves the cursor to the end of the inserted text, so further typing appends to
                // it.
                etSignValue.setSelection(editable.length());
            }

            // The selected position is stored in the adapter, which must then be invalidated to
            // redraw the highlight. setSelection also scrolls the list to that row.
            templateAdapter.setSelectedPosition(position);
            /** 通知listView刷新 */
            templateAdapter.notifyDataSetInvalidated();
            templateList.setSelection(position);

        }
    };


    /**
     * Page coordinates of the last tap, returned by contentView.getPageXY; index 0 is x and index
     * 1 is y.
     */
    public int[] turnXY;
    public float xLast, yLast, xDistance, yDistance;
    /**
     * Copied from turnXY by getClickPosition and read by checkNodeClicked, so the two calls must
     * run in that order for each tap.
     */
    public int clickX, clickY;
    /**
     * Set once after the first layout pass; the keyboard panel position is computed from it.
     */
    public int mainContentHeight;
    /**
     * Resting y of the keyboard panel. It stays 0 until the delayed measurement in initViews runs,
     * and the hide logic checks for that value so it does not move the panel before then.
     */
    public float lastllKeyboardParentY = 0;
    /**
     * Measured panel height plus a 60 px margin; hideInputMthod never lets the panel sit higher
     * than this height allows.
     */
    public int initllKeyboardParentHeight = 0;

    /**
     * Tolerance for comparing the float lastllKeyboardParentY with 0, since exact float equality
     * is not reliable.
     */
    public static final float diff = 1e-6f;




    /**
     * Editable text nodes keyed by node name. Entries are added by initDiagram and replaced by
     * updateNodePostion, and an entry with no data is removed by checkNodeClicked when a tap lands
     * outside every node.
     */
    public HashMap<String, HandNodes> handNodeList = new HashMap<>();

    public boolean isMove = false;
    public String hasTextArea = null;
    public String cacheNodeName = "tempNode";
    /**
     * Set by updateNodePostion when a node's width or height changed since the last read. A failed
     * read resets it to false.
     */
    public boolean isReSizeTextNode = false;
    /**
     * Node name that updateNodePostion uses when it is called with an empty name.
     */
    public String checkReSizeNode = "";

    /**
     * Cached copy of one document node: its name, its rectangle and page, a type string ("text"
     * for nodes loaded here), and its values, with the current text at index 0.
     */
    public class HandNodes {
        public String name;
        public NodePosition nodePosition;
        public String type;
        public List<String> data = new ArrayList<>();
    }

    /**
     * A node's rectangle in page coordinates, plus p, the page index. p is compared with
     * contentView.getCurrPage(), so both use the same page numbering.
     */
    public class NodePosition {
        public int x, y, w, h, p;
    }


    /**
     * Name of the node hit by the last tap. It holds "" or null when no node is selected; the Done
     * button and checkNodeClicked both read it.
     */
    public String lastCheckNode;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The layout id is set before the superclass call, and views are looked up only after that
        // call returns.
        setLayout(R.layout.activity_sign_phone);
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        llCatalogParent = (LinearLayout) findViewById(R.id.ll_CatalogParent);
        llCatalogLeft = (LinearLayout) findViewById(R.id.ll_CatalogLeft);
        llCatalogLeft.setOnClickListener(this);

        preViewLayout = (LinearLayout) findViewById(R.id.preViewLayout);
        listView = (ListView) findViewById(R.id.listView);
        ll_RightMenu = (LinearLayout) findViewById(R.id.ll_RightMenu);
        ivWrite = (ImageView) findViewById(R.id.ivWrite);
        ivWrite.setOnClickListener(this);

        ivKeyboard = (ImageView) findViewById(R.id.ivKeyboard);
        ivKeyboard.setOnClickListener(this);

        ivThumbs = (ImageView) findViewById(R.id.ivThumbs);
        ivThumbs.setOnClickListener(this);
        tvThumbs = (TextView) findViewById(R.id.tvThumbs);

        rl_HandWriteParent = (RelativeLayout) findViewById(R.id.rl_HandWriteParent);
        // The handwriting area takes its transparency from the configured SIGNPAD_ALPHA.
        rl_HandWriteParent.setAlpha(Constant.getInstance().SIGNPAD_ALPHA);
        rl_HandSetting = (LinearLayout) findViewById(R.id.rl_HandSetting);
        ivLeft = (ImageView) findViewById(R.id.iv_popLeft);
        ivLeft.setOnClickListener(this);
        ivRight = (ImageView) findViewById(R.id.iv_popRight);
        ivRight.setOnClickListener(this);
        llErasure = (LinearLayout) findViewById(R.id.llErasure);
        llErasure.setOnClickListener(this);
        ivErasure = (ImageView) findViewById(R.id.ivErasure);
        tvErasure = (TextView) findViewById(R.id.tvErasure);
        ivErasure.setOnClickListener(this);
        llSetting = (LinearLayout) findViewById(R.id.llSetting);
        llSetting.setOnClickListener(this);
        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener(this);
        tvSetting = (TextView) findViewById(R.id.tvSetting);
        llSubSetting = (LinearLayout) findViewById(R.id.subSetting);
        llClear = (LinearLayout) findViewById(R.id.llClear);
        llClear.setOnClickListener(this);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        llsign = (LinearLayout) findViewById(R.id.llsign);
        llsign.setOnClickListener(this);

        btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
        mainContent = (RelativeLayout) findViewById(R.id.mainContent);
        llKeyboardParent = (LinearLayout) findViewById(R.id.ll_KeyboardParent);
        btnKeyboardCalcel = (Button) findViewById(R.id.btnKeyboardCancel);
        btnKeyboardDone = (Button) findViewById(R.id.btnKeyboardDone);
        tvKeyboardSave = (TextView) findViewById(R.id.tvSaveAsTemplate);
        tvTemplate = (TextView) findViewById(R.id.tvTemplate);
        tvKeyboardSave.setOnClickListener(this);
        tvTemplate.setOnClickListener(this);

        ivTemplate = (ImageView) findViewById(R.id.ivTemplate);//模板列表的展开箭头
        ivTemplate.setOnClickListener(this);
        btnKeyboardCalcel.setOnClickListener(this);
        btnKeyboardDone.setOnClickListener(this);

        etSignValue = (EditText) findViewById(R.id.etSignValue);

        setetSignValueListener();

        btnKeyboardDelete = (Button) findViewById(R.id.btnKeyboardDelete);
        btnKeyboardDelete.setOnClickListener(this);
        tvKeyboardDelete = (TextView) findViewById(R.id.tvKeyboardDelete);
        llTemplateParent = (LinearLayout) findViewById(R.id.llTemplateParent);
        templateList = (ListView) findViewById(R.id.templateList);
        // Sizes are read inside post() because views have no measured size until layout has run.
        // The extra 500 ms delay gives the keyboard panel time to get its own measured height
        // first.
        mainContent.post(new Runnable() {
            @Override
            public void run() {
                mainContentHeight = mainContent.getMeasuredHeight();
                llKeyboardParent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with mainContent 1600 px tall and the panel measured at 340 px,
                        // the stored height is 400 and the resting y is 1200, which leaves the
                        // panel's top 400 px above the bottom.
                        initllKeyboardParentHeight = llKeyboardParent.getMeasuredHeight() + 60;
                        lastllKeyboardParentY = mainContentHeight - initllKeyboardParentHeight;
                        llKeyboardParent.setY(lastllKeyboardParentY);
                        llKeyboardParent.setAlpha(1.0f);
                        // The panel is placed and made opaque, then hidden. The keyboard button
                        // can show it later at the position already computed.
                        llKeyboardParent.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });

        // Moves the text panel so it stays visible above the soft keyboard, and puts it back when
        // the keyboard closes.
        QMUIKeyboardHelper.setVisibilityEventListener(getActivity(), new QMUIKeyboardHelper.KeyboardVisibilityEventListener() {
            @Override
            public boolean onVisibilityChanged(boolean visible, int height) {
                if (visible) {//  弹出键盘
                    if (llKeyboardParent.getVisibility() == View.VISIBLE) {//仅在点击情况下解决
                        // 获取屏幕可视区域大小
                        Rect outRect1 = new Rect();
                        mainContent.getWindowVisibleDisplayFrame(outRect1);

                        // marginTop is the part of the root view that mainContent does not cover,
                        // such as a status or title bar.
                        int marginTop = mainContent.getRootView().getHeight() - mainContentHeight;//适配虚拟标题栏
                        // Example: root height 1680 and mainContentHeight 1600 give marginTop 80.
                        // With the visible frame's bottom at 1000 and a resting y of 1200, yDis =
                        // 1000 − 80 − (1600 − 1200) = 520, so the panel's top sits 400 px above
                        // the top of the keyboard.
                        float yDis = outRect1.bottom - marginTop - (mainContentHeight - lastllKeyboardParentY);
                        llKeyboardParent.setY(yDis);
                    }
                } else {
                    //收起键盘
                    if (Math.abs(lastllKeyboardParentY - 0) > diff) {//已经设置过等于0的代码判断原始值，如果不等于0的话
                        hideInputMthod();
                    }
                }
                return false;
            }
        });

        // View mode "0" makes the file read-only, and both entry tools are then hidden no matter
        // what the other flags say.
        if ("0".equals(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode())) {
            //文件不可编辑，iv键盘和ivWrite均不显示
            ivWrite.setVisibility(View.GONE);
            ivKeyboard.setVisibility(View.GONE);
        } else {
            //文件可编辑
            if ("0".equals(Constant.getInstance().IS_SHOW_HANDWRITE)) {
                ivWrite.setVisibility(View.GONE);
            } else {
                //按钮的隐藏控制
                if ("0".equals(Constant.getInstance().IS_SHOW_ERASERMENU)) {
                    // A sub-tool flag is checked only when handwriting is enabled, because these
                    // tools are used only while writing.
                    llErasure.setVisibility(View.GONE);
                }
                if ("0".equals(Constant.getInstance().IS_SHOW_BACKMENU)) {
                    llBack.setVisibility(View.GONE);
                }
                if ("0".equals(Constant.getInstance().IS_SHOW_CLEARMENU)) {
                    llClear.setVisibility(View.GONE);
                }
            }

            // The keyboard flag is checked separately, so text entry can stay available when
            // handwriting is turned off.
            if ("0".equals(Constant.getInstance().IS_SHOW_KEYBOARD)) {
                ivKeyboard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds three listeners to the text box: two close the template list when the user returns to
     * typing, and one decides whether to offer "save as template".
     */
    public void setetSignValueListener() {

        etSignValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the template list and brings back the "Template" label in
                // place of the arrow.
                if (hasFocus) {
                    if (llTemplateParent.getVisibility() != View.GONE) {
                        llTemplateParent.setVisibility(View.GONE);
                        ivTemplate.setVisibility(View.GONE);
                        tvTemplate.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        etSignValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a box that already has focus fires no focus change, so the click
                // listener repeats the same closing step.
                if (llTemplateParent.getVisibility() != View.GONE) {
                    llTemplateParent.setVisibility(View.GONE);
                    ivTemplate.setVisibility(View.GONE);
                    tvTemplate.setVisibility(View.VISIBLE);
                }
            }
        });
        etSignValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save link is hidden first, so an empty box never shows it.
                tvKeyboardSave.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(s.toString())) {
                    boolean flag = false;
                    // Compares the text with every cached template of the current file. The save
                    // link appears only if no template has exactly the same text; for example,
                    // "Agree" is offered for saving unless a template "Agree" already exists.
                    List<TemplateDataBean> templates = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getTemplateList();
                    if (templates != null) {
                        for (TemplateDataBean dataBean : templates) {
                            if (dataBean.getValue().equals(s.toString())) {
                                flag = true;
                            }
                        }
                    }
                    if (!flag) {
                        tvKeyboardSave.setVisibility(View.VISIBLE);
                    } else {
                        tvKeyboardSave.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public void hideInputMthod() {
        // The superclass closes the soft keyboard first, and this method then puts the text panel
        // back at the bottom.
        super.hideInputMthod();
        if (Math.abs(lastllKeyboardParentY - 0) > diff) {//已经设置过等于0的代码判断原始值，如果不等于0的话
            if (llKeyboardParent.getVisibility() == View.VISIBLE) {
                // The 100 ms delay gives the panel time to relayout after the keyboard closes, so
                // its measured height is current.
                llKeyboardParent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int ll_KeyboardParentHeight = llKeyboardParent.getMeasuredHeight();//获取终极高度
                        // The panel is never placed higher than its initial height allows.
                        // Example: mainContentHeight 1600 with a measured height of 350, below
                        // 400, gives y = 1600 − 400 = 1200; a measured height of 520 gives 1080.
                        if (ll_KeyboardParentHeight < initllKeyboardParentHeight) {//获取当前没显示文本框的高度
                            ll_KeyboardParentHeight = initllKeyboardParentHeight;
                        }
                        float YDiff = mainContentHeight - ll_KeyboardParentHeight;
                        llKeyboardParent.setY(YDiff);
                    }
                }, 100);
            } else {
                // A hidden panel goes straight back to its resting position, so it shows in the
                // right place when it opens again.
                llKeyboardParent.setY(lastllKeyboardParentY);
            }
        }
        // The document is redrawn after the layout shift.
        if (contentView != null) {
            contentView.freshPDF();
        }
    }

    @Override
    public void adapterThumbs() {

        if (contentView != null) {
            // The page label starts at page 1; onDocPageChange updates it later as pages change.
            String pagePosition = "1" + "/" + contentView.getPageCount();
            tvThumbs.setText(pagePosition);
        }

        // The flag is "1" to show thumbnails and "0" to hide them.
        if ("0".equals(Constant.getInstance().IS_SHOW_THUMBS)) {//yes:1;no:0
            ivThumbs.setVisibility(View.GONE);
        } else {
            ivThumbs.setVisibility(View.VISIBLE);
        }
        thumbAdapter = new PageAdapter(pageControl.getContext(), contentView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) preViewLayout.getLayoutParams();
        // The thumbnail panel is a fraction of the screen width; for example, 1080 px × 0.25 gives
        // 270 px.
        lp.width = (int) ((ScreenUtils.getScreenWidth(pageControl.getContext()) * Constant.getInstance().DEFAULT_THUMBS_WIDTH));
        listView.setAdapter(thumbAdapter);

        // The browse-only view mode hides both entry tools. Otherwise each tool is shown only when
        // its flag equals the write-mode value.
        if (!Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode().//无法编辑时，iv键盘和ivWrite均不显示
                equals(Constant.getInstance().VIEW_MODE_BROWER)) {
            if (Constant.getInstance().IS_SHOW_HANDWRITE.equals(Constant.getInstance().VIEW_MODE_WRITE)) {
                ivWrite.setVisibility(View.VISIBLE);
            }
            if (Constant.getInstance().IS_SHOW_KEYBOARD.equals(Constant.getInstance().VIEW_MODE_WRITE)) {//是否显示键盘
                ivKeyboard.setVisibility(View.VISIBLE);
            }
        } else {
            ivWrite.setVisibility(View.GONE);
            ivKeyboard.setVisibility(View.GONE);
        }

        // A tapped thumbnail closes the panel, jumps to that page, updates the page label,
        // redraws, and unlocks the screen that onivThunmsClick locked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                llCatalogParent.setVisibility(View.GONE);
                preViewLayout.setVisibility(View.GONE);
                if (contentView != null) {
                    // recoveryBreakPoint is called before gotoPage, the same order used when the
                    // catalog closes without a page change.
                    contentView.recoveryBreakPoint();
                    contentView.gotoPage(i);
                    onDocPageChange();
                    contentView.freshClearPDF();
                    contentView.unLockScreen();
                }
            }
        });
        contentView.freshClearPDF();

    }


    public void ontvSaveAdTemplateClick() {

        // Sends the current text box content as a new opinion template.
        String opinion = etSignValue.getText().toString();
        //添加意见模板
        Rest_ApiCall.getInstance().addOpinion(opinion)
                .compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {

            @Override
            protected void onError(int errorCode, String msg, JsonObject data) {
                ToastUtils2.show(pageControl.getContext(), "新增意见模板失败" + msg);
            }

            @Override
            protected void onSuccess(@Nullable JsonObject data) {
                // On success the list is reloaded and the template panel is toggled by
                // ontvTemplateClick. The save link is hidden because the text now matches a
                // template.
                getTemplateList();
                ontvTemplateClick();
                tvKeyboardSave.setVisibility(View.GONE);
                ToastUtils2.show(pageControl.getContext(), "新增意见模板成功");
            }
        });
    }


    public void getTemplateList() {
        Rest_ApiCall.getInstance().getTemplateList()
                .compose(RetryTransformers.defaultTransformer()).subscribe(new SimpleObserver<JsonObject>() {

            @Override
            protected void onError(int errorCode, String msg, JsonObject data) {
                ToastUtils2.show(pageControl.getContext(), "opinion_getuseropinion_v7 onerror 获取个人意见模板失败" + msg);

            }

            @Override
            protected void onSuccess(@Nullable JsonObject data) {

                try {
                    // Builds a fresh list of TemplateDataBean, mapping opiniontext to value and
                    // opinionguid to guid.
                    List<TemplateDataBean> temlateList = new ArrayList<>();
                    Gson gson = new Gson();
                    OpinionListBean opinionListBean = gson.fromJson(data, OpinionListBean.class);
                    // A missing list leaves the cached templates and the adapter as they were.
                    // Only a parse failure empties the adapter.
                    if (opinionListBean != null && opinionListBean.getOpinionlist() != null) {
                        for (OpinionListBean.OpinionlistBean bean : opinionListBean.getOpinionlist()) {
                            TemplateDataBean dataBean = new TemplateDataBean();
                            dataBean.setValue(bean.getOpiniontext());
                            dataBean.setguid(bean.getOpinionguid());
                            temlateList.add(dataBean);
                        }
                        // The parsed list is stored on the current file's bean, which is the list
                        // that afterTextChanged and adapterTemplateList read.
                        Constant.getInstance().otherSignFileBean.get(currentFileIndex).setTemplateList(temlateList);
                        // The adapter is created, given the delete listener and attached only the
                        // first time. Later loads swap in the new list and notify the adapter.
                        if (templateAdapter == null) {
                            templateAdapter = new TemplateAdapter(pageControl.getContext(), Constant.getInstance().otherSignFileBean.get(currentFileIndex).getTemplateList());
                            templateAdapter.setListener(deleteItemListner);
                            templateList.setAdapter(templateAdapter);
                        } else {
                            templateAdapter.setList(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getTemplateList());
                            templateAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    if (templateAdapter != null) {
                        templateAdapter.setList(null);
                        templateAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }


    public void adapterTemplateList() {
        // Attaches an adapter only when the current file already has at least one cached template;
        // an empty or missing list leaves the ListView without an adapter until getTemplateList
        // fills it.
        if (Constant.getInstance().otherSignFileBean.get(currentFileIndex).getTemplateList() != null && //已有模板列表
                Constant.getInstance().otherSignFileBean.get(currentFileIndex).getTemplateList().size() > 0) {
            if (templateAdapter == null) {
                templateAdapter = new TemplateAdapter(pageControl.getContext(), Constant.getInstance().otherSignFileBean.get(currentFileIndex).getTemplateList());
            }
            // The listener is set again on every call, so an adapter created elsewhere still gets
            // the delete and tap handlers.
            templateAdapter.setListener(deleteItemListner);
            templateList.setAdapter(templateAdapter);
        }
    }


    @Override
    public void initDiagram() {
        // The superclass runs first, then the template list is attached.
        super.initDiagram();
        adapterTemplateList();

        // When the default write mode is on and the file is writable, the screen opens straight
        // into handwriting, or into the keyboard if handwriting is off. The return skips loading
        // the node cache below.
        if (Constant.getInstance().WRITE_MODE_DEFAULT.equals(Constant.getInstance().VIEW_MODE_WRITE)
                && Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode().equals(Constant.getInstance().VIEW_MODE_WRITE)) {
            if (Constant.getInstance().IS_SHOW_HANDWRITE.equals(Constant.getInstance().VIEW_MODE_WRITE)) {
                onivWriteClick();
                return;
            } else if (Constant.getInstance().IS_SHOW_KEYBOARD.equals(Constant.getInstance().VIEW_MODE_WRITE)) {//是否显示键盘
                onivKeyboardClick();
                return;
            }
        }

        // The node cache is filled only when DEL_FORCETYPE_VALUE equals the write-mode value.
        if (Constant.getInstance().DEL_FORCETYPE_VALUE.equals(Constant.getInstance().VIEW_MODE_WRITE)) {

            // Gets the nodes that the current user can edit, then reads each one's geometry, text
            // and page.
            List<String> editNodes = contentView.getEditNodes(Constant.getInstance().DJ_USER_NAME);
            for (int index = 0; index < editNodes.size(); index++) {
                String nodeName = editNodes.get(index);

                HandNodes handNodes = new HandNodes();

                // Code 6 is stored as x, 7 as y, 8 as width, 9 as height, 2 as the text value and
                // 20 as the page, the same codes updateNodePostion uses.
                String strX = contentView.getValueEx(nodeName, 6, "", 0, "");
                String strY = contentView.getValueEx(nodeName, 7, "", 0, "");
                String strW = contentView.getValueEx(nodeName, 8, "", 0, "");
                String strH = contentView.getValueEx(nodeName, 9, "", 0, "");
                String nodeValue = contentView.getValueEx(nodeName, 2, "", 0, "");
                String pageCurrent = contentView.getValueEx(nodeName, 20, "", 0, "");

                NodePosition nodePosition = new NodePosition();
                nodePosition.x = NumberUtil.parseInt(strX);
                nodePosition.y = NumberUtil.parseInt(strY);
                nodePosition.w = NumberUtil.parseInt(strW);
                nodePosition.h = NumberUtil.parseInt(strH);
                nodePosition.p = NumberUtil.parseInt(pageCurrent);
                handNodes.name = nodeName;
                handNodes.type = "text";
                handNodes.nodePosition = nodePosition;
                // The node's current text goes at index 0, which checkNodeClicked and the Done
                // button read.
                handNodes.data.add(0, nodeValue);
                // A name seen twice replaces the earlier entry, since the map is keyed by name.
                handNodeList.put(nodeName, handNodes);
            }
        }
    }

    @Override
    public void onDocPageChange() {
        if (contentView != null) {
            // getCurrPage is zero-based, so page index 2 of 10 shows as "3/10".
            String pagePosition = (contentView.getCurrPage() + 1) + "/" + contentView.getPageCount();
            tvThumbs.setText(pagePosition);
        }
    }

    @Override
    public void setContenLayout() {
        // The image view used by the signing pad is created once and reused when the layout is
        // rebuilt.
        if (djIV == null) {
            djIV = new DJImageView(pageControl.getContext());
        }

        if (llFormSignPad == null) {
            llFormSignPad = (LinearLayout) findViewById(R.id.ll_formSign);
        }

        // The pad's old child views are removed first, so the same image view is never added
        // twice.
        llFormSignPad.removeAllViews();
        int screenHeight = ScreenUtils.getScreenHeight(pageControl.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(pageControl.getContext());
        // The pad is as wide as the screen, and its height is the SIGNPAD_HEIGHT fraction of the
        // screen; for example, 2000 px × 0.3 gives 600 px.
        int llFormSignHeight = (int) (screenHeight * Constant.getInstance().SIGNPAD_HEIGHT);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llFormSignPad.getLayoutParams();
        lp.width = screenWidth;
        lp.height = llFormSignHeight;
        llFormSignPad.setLayoutParams(lp);

        llFormSignPad.addView(djIV);
        if (contentLayout == null) {
            // The pre-draw listener removes itself at set-up. The preDrawListener flag makes the
            // document set-up run once per time it is set to true, not on every frame.
            contentLayout = (LinearLayout) findViewById(R.id.fileContent);
        }
        // Old document views are removed before a new set-up is scheduled.
        contentLayout.removeAllViews();
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (preDrawListener) {
                    preDrawListener = false;
                    contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    // When a document view already exists, its file is saved and its resources
                    // released before it is set up again for the current file.
                    if (contentView == null) {
                        contentView = new DJContentView(pageControl.getContext());
                    } else {
                        contentView.saveFile("");
                        contentView.disposeResource();
                    }
                    contentView.canMoveWriteArea = true;
                    contentView.canZoomWriteArea = true;
                    contentView.setAutoPlayVoice(true);
                    contentView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    // PAGE_MODE 0 selects single-page display; any other value selects multi-page.
                    contentView.setPageMode(Constant.getInstance().PAGE_MODE == 0 ? PageMode.SinglePage : PageMode.MultiPage);
                    contentLayout.addView(contentView);
                    // The document view and the pad image view each hold a reference to the other,
                    // so pad strokes and document redraws stay linked.
                    contentView.setDjIV(djIV);
                    djIV.setContentView(contentView);
                    //设置笔属性
                    contentView.setPenAttr(Constant.getInstance().PEN_WIDTH, Color.parseColor(Constant.getInstance().PEN_COLOR));
                    //设置消息回调
                    contentView.setMyhandler(myHandler);

                    //SET_FONTFILES_PATH 设置本地字体文件夹的路径
                    String fontFilePath = Environment.getExternalStorageDirectory() + File.separator + "caltemex" + File.separator + "fonts" + File.separator;
                    // Fonts are loaded from a fixed folder under external storage.
                    contentView.setValue("SET_FONTFILES_PATH", fontFilePath);

                    contentView.setBlockSize(Constant.getInstance().BLOCK_SIZE);
                    //框线默认颜色
                    contentView.setBlockColor(Color.parseColor(Constant.getInstance().BLOCK_COLOR));
                    //设置拖拽或缩放区域的框线颜色
                    contentView.setScopeColor(Color.parseColor(Constant.getInstance().BLOCK_COLOR));
                    //设置拖拽或缩放区域的内部填充色
                    contentView.setScopeFillColor(null);
                    //设置拖拽或缩放数据更新的时间间隔
                    contentView.setCopyModeTime(Constant.getInstance().LOCATION_MOVE_TIME);
                    //设置填签类型标识
                    if (Constant.getInstance().DEL_FORCETYPE_VALUE.equals(Constant.getInstance().VIEW_MODE_BROWER)) {
                        contentView.setValue("DEL_FORCETYPE_VALUE", "8192");
                        contentView.setValue("ADD_FORCETYPE_VALUE7", "8192");
                    } else {
                        contentView.setValue("ADD_FORCETYPE_VALUE", "8192");
                    }
                    //设置时间格式
                    contentView.setValue("PREDEF_TIMEFORMAT", Constant.getInstance().PREDEF_TIMEFORMAT);
                    contentView.setValue("ADD_FORCETYPE_VALUE6", Constant.getInstance().ADD_FORCETYPE_VALUE6);
                    if (Constant.getInstance().ADD_FORCETYPE_VALUE5.equals(Constant.getInstance().VIEW_MODE_WRITE)) {
                        // Both calls use the same key, so the document view receives two values in
                        // turn.
                        contentView.setValue("ADD_FORCETYPE_VALUE5", "128");//设置拥有写权限
                        contentView.setValue("ADD_FORCETYPE_VALUE5", "256");//设置拥有签章清除权限
                    }
                    //设置X框颜色
                    contentView.setXukuangColor(Color.RED);
                    //最大显示倍数
                    contentView.setMaxBBScale(Constant.getInstance().MAX_BB_SCALE);

                    String filePath = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath();
                    // PDF files are opened directly, other formats through a temp file
                    if (filePath.toLowerCase().endsWith(Constant.getInstance().CAN_SIGN_FILE_PDF)) {
                        contentView.openFile(filePath);
                    } else {
                        contentView.openTempFile(filePath);
                    }
                    // The file opening is written to the user log.
                    String openStr = String.format(getString(R.string.open_file), Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath());
                    Constant.getInstance().addUserLog(openStr);
                    //设置当前登录人姓名
                    Constant.getInstance().DJ_USER_NAME = TextUtils.isEmpty(pageControl.getContext().getString(R.string.writesign_userId)) ?
                            Constant.getInstance().DJ_USER_NAME : pageControl.getContext().getString(R.string.writesign_userId);
                    // With a signature image configured, the user gets that image for signing;
                    // without one, the display name is set as the text editor name.
                    if (!TextUtils.isEmpty(Constant.getInstance().SIGN_PIC)) {
                        contentView.setUserInfoEx(Constant.getInstance().DJ_USER_NAME, 0, 7, Constant.getInstance().SIGN_PIC);//设置填签图片路径
                    } else {
                        contentView.setValue("SET_CURR_TEXTEDITUSER", Constant.getInstance().USER_DISPLAY_NAME);//SET_CURR_TEXTEDITUSER 设置文本域填写/编辑状态的用户名
                    }
                    // Each touch goes to the document view first and then to customEvent.
                    // Returning true consumes the event, so no other listener receives it.
                    contentView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            contentView.onTouchEvent(event);
                            customEvent(event);
                            return true;
                        }
                    });
                }
                // Returning true lets every frame draw, including frames after set-up is done.
                return true;
            }
        });
    }


    /**
     * Enters writing mode: the right and left menus are hidden, and the activity's bottom menu is
     * pushed down to contentMain's height, out of sight.
     */
    public void hideAllMenus() {
        ll_RightMenu.setVisibility(View.GONE);
        ((PublicActivity) pageControl.getActivity()).isWrite = true;
        try {
            ((PublicActivity) pageControl.getActivity()).ll_BottomMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A cached contentMainHeight of 0 means it was never stored, so the measured
                    // height is used instead.
                    int contentMainHeight = ((PublicActivity) pageControl.getActivity()).contentMainHeight == 0 ?
                            ((PublicActivity) pageControl.getActivity()).contentMain.getMeasuredHeight() :
                            ((PublicActivity) pageControl.getActivity()).contentMainHeight;
                    ((PublicActivity) pageControl.getActivity()).ll_BottomMenu.setY(contentMainHeight);
                }
            }, 100);
        } catch (Exception e) {
        }
        ((PublicActivity) pageControl.getActivity()).ll_LeftMenu.setVisibility(View.GONE);
    }

    /**
     * Leaves writing mode: the bottom menu goes back to its saved y, and the left menu comes back
     * unless the activity hides it.
     */
    public void showAllMenus() {
        ll_RightMenu.setVisibility(View.VISIBLE);
        ((PublicActivity) pageControl.getActivity()).isWrite = false;
        try {
            ((PublicActivity) pageControl.getActivity()).ll_BottomMenu.setY(((PublicActivity) pageControl.getActivity()).lastBottomY);
            ((PublicActivity) pageControl.getActivity()).ll_BottomMenu.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
        if (!((PublicActivity) pageControl.getActivity()).hideLeftMenu) {
            ((PublicActivity) pageControl.getActivity()).ll_LeftMenu.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The document screen is locked while thumbnails show; choosing a page or closing the catalog
     * unlocks it.
     */
    public void onivThunmsClick() {
        Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.view_thumbs));//查看文件缩略图
        contentView.lockScreen();
        // The adapter is refreshed so the thumbnails reflect any edits made since the last view.
        if (thumbAdapter != null) thumbAdapter.notifyDataSetChanged();
        preViewLayout.setVisibility(View.VISIBLE);
        llCatalogParent.setVisibility(View.VISIBLE);
    }

    public void onivErasureClick() {
        // Switches to the eraser only when it is off and writing mode is on. Any other state,
        // including eraser off while not writing, runs the restore branch.
        if (!isEraSure && isWrite) {
            ivErasure.setImageResource(R.mipmap.iv_erasure_s);
            // Context.getColor exists only from API 23, so on older devices the label keeps its
            // color while the icon still changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvErasure.setTextColor(pageControl.getContext().getColor(R.color.btnBrushColor));
            }
            if (djIV != null) djIV.setCurrAction(3);
        } else {
            ivErasure.setImageResource(R.mipmap.iv_erasure);
            tvErasure.setTextColor(Color.BLACK);
            if (djIV != null) djIV.setCurrAction(4);
        }
        //重绘页面
        if (djIV != null) {
            // The document and the pad are both redrawn so the change in tool shows at once.
            contentView.freshPDF_gt();
            djIV.freshPDF_gt();
        }
        // The flag flips on every call, even when writing mode is off, so the icon and the flag
        // can differ.
        isEraSure = !isEraSure;
    }


    public void onivSettingClick() {

        // Toggles the settings sub-menu, and the icon and label colors change with its visibility.
        if (llSubSetting.getVisibility() == View.VISIBLE) {
            llSubSetting.setVisibility(View.GONE);
            ivSetting.setImageResource(R.mipmap.iv_setting);
            tvSetting.setTextColor(Color.BLACK);
        } else {
            ivSetting.setImageResource(R.mipmap.iv_setting_s_03);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvSetting.setTextColor(pageControl.getContext().getColor(R.color.btnBrushColor));
            }
            llSubSetting.setVisibility(View.VISIBLE);
        }
    }

    public void onivLeftClick() {
        // Moves to the previous writing block; both views are redrawn only when lastBlock reports
        // that it moved.
        if (contentView != null && djIV != null && contentView.lastBlock()) {
            contentView.freshPDF_gt();
            djIV.freshPDF_gt();
        }
    }


    public void onivRightClick() {
        // Moves to the next writing block; both views are redrawn only when nextBlock reports that
        // it moved.
        if (contentView != null && djIV != null && contentView.nextBlock()) {
            contentView.freshPDF_gt();
            djIV.freshPDF_gt();
        }
    }

    public void ontvTemplateClick() {
        // While the template list is open, the arrow replaces the "Template" label; closing it
        // swaps them back.
        if (llTemplateParent.getVisibility() == View.VISIBLE) {
            ivTemplate.setVisibility(View.GONE);
            tvTemplate.setVisibility(View.VISIBLE);
            llTemplateParent.setVisibility(View.GONE);
        } else {
            ivTemplate.setVisibility(View.VISIBLE);
            tvTemplate.setVisibility(View.GONE);
            llTemplateParent.setVisibility(View.VISIBLE);
        }
        // The soft keyboard is closed so the template list is not covered.
        hideInputMthod();
    }

    @Override
    public void onClick(View v) {
        // The ids checked below do not overlap, so at most one handler runs, and the superclass
        // always gets the click afterwards.
        int id = v.getId();

        if (id == R.id.ivWrite || id == R.id.btn_done) {
            onivWriteClick();
        }


        if (id == R.id.ivKeyboard) {
            onivKeyboardClick();
        }

        if (id == R.id.ivThumbs) {
            onivThunmsClick();
        }

        // Closing the catalog does what a thumbnail pick does, but keeps the current page.
        if (id == R.id.ll_CatalogLeft) {
            if (contentView != null) {
                contentView.recoveryBreakPoint();
                contentView.freshClearPDF();
                contentView.unLockScreen();
                preViewLayout.setVisibility(View.GONE);
                llCatalogParent.setVisibility(View.GONE);
            }
        }

        if (id == R.id.ivErasure || id == R.id.llErasure) {
            onivErasureClick();
        }


        if (id == R.id.ivSetting || id == R.id.llSetting) {
            onivSettingClick();
        }


        if (id == R.id.iv_popLeft) {
            onivLeftClick();
        }


        if (id == R.id.iv_popRight) {
            onivRightClick();
        }

        if (id == R.id.btnKeyboardDelete) {
            onbtnKeyBoardDeleteClick();
        }

        // The Done button has two states shown by its label. In the confirm state it needs
        // non-empty text; it then places that text in the document and changes to the finish state
        // with the delete option shown.
        if (id == R.id.btnKeyboardDone) {
            hideInputMthod();
            llTemplateParent.setVisibility(View.GONE);
            ivTemplate.setVisibility(View.GONE);
            tvTemplate.setVisibility(View.VISIBLE);
            String text = btnKeyboardDone.getText().toString();
            String signValue = etSignValue.getText().toString();
            if (pageControl.getContext().getResources().getString(R.string.confirm_si).equals(text)) {
                if (!TextUtils.isEmpty(signValue)) {
                    btnKeyboardDone.setText(pageControl.getContext().getResources().getString(R.string.finish_si));
                    tvKeyboardDelete.setVisibility(View.VISIBLE);
                    setSignValueToDoc();
                } else {
                    ToastUtils2.show(pageControl.getContext(), "请在文本框内输入签批意见!");
                }
            } else {//有可能直接点击完成
                // In the finish state, the document node is updated only when a node is selected
                // and its cached text differs from the box; the keyboard button handler runs
                // either way.
                if (!TextUtils.isEmpty(lastCheckNode) && !handNodeList.get(lastCheckNode).data.get(0).equals(etSignValue.getText().toString())) {
                    updateSignValueToDoc();
                }
                onivKeyboardClick();
            }
        }


        if (id == R.id.btnKeyboardCancel) {
            onivKeyboardClick();
        }

        if (id == R.id.tvTemplate || id == R.id.ivTemplate) {
            ontvTemplateClick();
        }

        if (id == R.id.tvSaveAsTemplate) {
            ontvSaveAdTemplateClick();
        }


        if (id == R.id.llsign) {
            onIvSignClick();
        }


        super.onClick(v);
    }

    public void onIvSignClick() {

        // Shows or hides the handwriting area.
        if (rl_HandWriteParent.getVisibility() == View.VISIBLE) {
            rl_HandWriteParent.setVisibility(View.GONE);
        } else {
            rl_HandWriteParent.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Tests whether y lies below the top of the handwriting area once that top is scaled into
     * content units by CONTENT_MAX_HEIGHT over the document view's height. It returns false when
     * there is no document view.
     */
    public boolean isOverlap(float y) {
        boolean isOverlap = false;
        if (contentView != null) {
            float pdfViewHeight = contentView.getBottom() - contentView.getTop();
            if (y > rl_HandWriteParent.getTop() * Constant.getInstance().CONTENT_MAX_HEIGHT / pdfViewHeight) {
                isOverlap = true;
            }
        }
        return isOverlap;
    }


    public void getClickPosition(MotionEvent event){
        // Converts the touch point from view coordinates to page coordinates.
        turnXY = contentView.getPageXY(event.getX(), event.getY());

        clickX = turnXY[0];
        clickY = turnXY[1];
    }

    /**
     * Returns the name of the cached node whose rectangle on the current page holds the last tap,
     * and records it in lastCheckNode. A tap outside every node returns null.
     */
    public String checkNodeClicked(){
        String nodeName = null;
        int currentPage=contentView.getCurrPage();
        if(handNodeList!=null&&handNodeList.size()>0) {
            for (Map.Entry<String, HandNodes> entry : handNodeList.entrySet()) {
                String name = entry.getKey();
                HandNodes handNodes = handNodeList.get(name);
                if(currentPage==handNodes.nodePosition.p){
                    // Edges count as hits: a node at x = 100 with w = 50 covers clickX from 100 to
                    // 150. When rectangles overlap, the order of HashMap iteration decides which
                    // node wins.
                    if(handNodes.nodePosition.x<=clickX&&clickX<=handNodes.nodePosition.x+handNodes.nodePosition.w
                            &&handNodes.nodePosition.y<=clickY&&clickY<=handNodes.nodePosition.y+handNodes.nodePosition.h) {
                        nodeName = handNodes.name;
                        lastCheckNode = nodeName;
                        // Only a text node with non-empty text at index 0 fills the text box;
                        // other hits are still selected and returned.
                        if(handNodes.type.equals("text")&&handNodes.data!=null&&handNodes.data.size()>0&&
                                !TextUtils.isEmpty(handNodes.data.get(0))) {
                            etSignValue.setText(handNodes.data.get(0));
                            Editable editable = etSignValue.getText();
                            etSignValue.setSelection(editable.length());
                        }
                        return nodeName;
                    }
                }
            }
        }

        //区域外进行点击了
        if(!TextUtils.isEmpty(lastCheckNode)){
            // After a tap outside, the last selected node is removed from the cache and from the
            // document if its data list is empty; nodes with text are kept.
            if(handNodeList.get(lastCheckNode)!=null&&handNodeList.get(lastCheckNode).data.size()==0){
                handNodeList.remove(lastCheckNode);
                contentView.delNode(lastCheckNode);
            }
        }
        lastCheckNode = "";
        return nodeName;
    }



    public void updateNodePostion(String nodeName, boolean updateDim){
        if(TextUtils.isEmpty(nodeName)){
            // An empty name falls back to the node recorded for resizing.
            nodeName = checkReSizeNode;
        }
        try{

            isReSizeTextNode = false;
            int lastWith=0;
            int lastHeight=0;
            // The old size is taken from the cache before the node is read again, so a resize can
            // be detected.
            if(handNodeList!=null&&handNodeList.get(nodeName)!=null){
                lastWith = handNodeList.get(nodeName).nodePosition.w;
                lastHeight = handNodeList.get(nodeName).nodePosition.h;
            }
            NodePosition nodePosition = new NodePosition();
            String strX = contentView.getValueEx(nodeName, 6, "", 0, "");
            String strY = contentView.getValueEx(nodeName, 7, "", 0, "");
            String strW = contentView.getValueEx(nodeName, 8, "", 0, "");
            String strH = contentView.getValueEx(nodeName, 9, "", 0, "");
            String pageCurrent = contentView.getValueEx(nodeName, 20, "", 0, "");
            nodePosition.x = NumberUtil.parseInt(strX);
            nodePosition.y = NumberUtil.parseInt(strY);
            nodePosition.w = NumberUtil.parseInt(strW);
            nodePosition.h = NumberUtil.parseInt(strH);
            nodePosition.p = NumberUtil.parseInt(pageCurrent);
            // A resize needs a non-zero old width and height; for example, 200 × 80 becoming 240 ×
            // 80 sets the flag, while a node with no old size never does.
            if(lastWith!=0&&lastHeight!=0&&(lastWith!=nodePosition.w||lastHeight!=nodePosition.h)){
                isReSizeTextNode = true;
            }
            // The cached entry is replaced with one that keeps the old type and the same data list
            // object. A node missing from the cache throws here, so the catch clears the flag and
            // nothing is stored.
            HandNodes handNodes = new HandNodes();
            handNodes.name = nodeName;
            handNodes.type = handNodeList.get(nodeName).type;
            handNodes.nodePosition = nodePosition;
            handNodes.data = handNodeList.get(nodeName).data;
            handNodeList.put(nodeName,handNodes);

            // The node is checked again only when asked, then the document is redrawn.
            if(updateDim) {
                contentView.check(nodeName, 2);
            }
            contentView.freshPDF();

        }catch (Exception e){
            isReSizeTextNode = false;
        }
    }



    public void customEvent(MotionEvent event) {

    }




    public void onivKeyboardClick() {

    }

    public void onivWriteClick() {

    }


    public void setSignValueToDoc() {

    }

    public void onbtnKeyBoardDeleteClick() {
    }

    public void showDeleteTextNodeMenu(String clickedNodeName) {
    }

    public void updateSignValueToDoc() {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
