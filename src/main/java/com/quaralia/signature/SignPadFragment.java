/*
 * The fragment shows one file from Constant's otherSignFileBean list in a document view
 * (contentView) and drives a side toolbar that switches write, pen settings, eraser and move
 * modes, plus a horizontal thumbnail strip for jumping between pages. onActivityCreated sets the
 * layout and binds views, and onClick routes each button to its handler. setContenLayout builds or
 * reuses contentView at the first pre-draw and opens the file, while the overridden hooks
 * adapterThumbs, initDiagram and onDocPageChange fill the strip, apply the file's view mode and
 * keep the page label current. The inherited flags isWrite, isEraSure and isMove together decide
 * which action code goes to contentView. The cached ll_BottomMenuHeight sets the right menu's
 * bottom margin.
 */
package com.quaralia.signature;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.PageMode;
import com.quaralia.core.util.device.ScreenUtils;
import com.quaralia.signature.adapter.PagePadAdapter;
import com.quaralia.signature.tools.Constant;

import java.io.File;

public class SignPadFragment extends PublicFragment {

    /**
     * Toolbar entries. Back and clear get this fragment as their click listener but have no case
     * in its onClick, so they reach only super.onClick.
     */
    LinearLayout llPadWrite,llPadSetting,llPadErasure,llPadMove,llPadBack,llPadClear;
    ImageView ivPadWirte,ivPadSetting,ivPadErasure,ivPadMove;
    TextView tvPadWrite,tvPadSetting,tvPadErasure,tvPadMove;

    /**
     * llPadSettingParent is shown only while write mode is on, and subSetting is opened and closed
     * by the setting button.
     */
    LinearLayout llPadSettingParent,subSetting;

    Button btnThumbs;
    public ImageView ivCloseThunmbs;
    public RecyclerView listView;
    public LinearLayout llCatalogLeft,llRightMenu,preViewLayout;
    public RelativeLayout llCatalogParent;
    /**
     * Kept so that onivThunmsClick can set the strip height before showing it.
     */
    public RelativeLayout.LayoutParams preViewLayoutParams;
    public PagePadAdapter thumbAdapter;

    /**
     * The index selects the entry in Constant's otherSignFileBean list that initDiagram and
     * setContenLayout read for view mode and file path, so it must be a valid index into that
     * list.
     */
    public static SignPadFragment newInstance(int currentFileIndex){
        SignPadFragment signPadFragment = new SignPadFragment();
        signPadFragment.currentFileIndex = currentFileIndex;
        return signPadFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The layout id is set before the base class handler runs, and initViews runs only after
        // it.
        setLayout(R.layout.activity_sign_pad);
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void initViews() {
        // Base views are bound first, then the toolbar and thumbnail views of this layout.
        super.initViews();
        llRightMenu = (LinearLayout) findViewById(R.id.ll_RightMenu);
        llPadSettingParent = (LinearLayout) findViewById(R.id.llPadSettingParent);

        llPadWrite = (LinearLayout) findViewById(R.id.llPadWrite);
        llPadWrite.setOnClickListener(this);
        llPadSetting = (LinearLayout) findViewById(R.id.llPadSetting);
        llPadSetting.setOnClickListener(this);
        llPadErasure = (LinearLayout) findViewById(R.id.llPadErasure);
        llPadErasure.setOnClickListener(this);
        ivPadErasure = (ImageView) findViewById(R.id.ivPadErasure);
        tvPadErasure = (TextView) findViewById(R.id.tvPadErasure);
        llPadMove = (LinearLayout) findViewById(R.id.llPadMove);
        llPadMove.setOnClickListener(this);
        ivPadMove = (ImageView) findViewById(R.id.ivPadMove);
        tvPadMove = (TextView) findViewById(R.id.tvPadMove);
        llPadBack = (LinearLayout) findViewById(R.id.llPadBack);
        llPadBack.setOnClickListener(this);
        llPadClear = (LinearLayout) findViewById(R.id.llPadClear);
        llPadClear.setOnClickListener(this);

        ivPadWirte = (ImageView) findViewById(R.id.ivPadWrite);
        ivPadSetting = (ImageView) findViewById(R.id.ivPadSetting);
        tvPadWrite = (TextView) findViewById(R.id.tvPadWrite);
        tvPadSetting = (TextView) findViewById(R.id.tvPadSetting);

        subSetting = (LinearLayout) findViewById(R.id.subSetting);

        llCatalogParent = (RelativeLayout) findViewById(R.id.ll_CatalogParent);
        llCatalogLeft = (LinearLayout) findViewById(R.id.ll_CatalogLeft);
        llCatalogLeft.setOnClickListener(this);
        preViewLayout = (LinearLayout) findViewById(R.id.preViewLayout);
        // The cast requires preViewLayout's parent in the layout to be a RelativeLayout, or a
        // ClassCastException is thrown here.
        preViewLayoutParams = (RelativeLayout.LayoutParams) preViewLayout.getLayoutParams();
        listView = (RecyclerView) findViewById(R.id.listView);

        btnThumbs = (Button) findViewById(R.id.btnThumbs);
        btnThumbs.setOnClickListener(this);
        ivCloseThunmbs = (ImageView) findViewById(R.id.ivCloseThumbs);
        ivCloseThunmbs.setOnClickListener(this);
    }

    /**
     * Fills the thumbnail strip for contentView. The label starts at page one, so a 12-page file
     * shows "1/12" above the label text. Only the label is null-guarded, and the adapter setup and
     * freshClearPDF call contentView directly, so contentView must already exist.
     */
    @Override
    public void adapterThumbs() {
        if (contentView != null) {
            String pageText = "1/" + contentView.getPageCount();
            btnThumbs.setText(pageText + "\n缩略图");
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(pageControl.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(mLayoutManager);
        // Only the exact value "0" hides the button. Any other value, including null, shows it.
        if ("0".equals(Constant.getInstance().IS_SHOW_THUMBS)){
            btnThumbs.setVisibility(View.GONE);
        }else{
            btnThumbs.setVisibility(View.VISIBLE);
        }
        thumbAdapter = new PagePadAdapter(pageControl.getContext(),contentView);
        thumbAdapter.setOnItemClickListener(itemClick);
        listView.setAdapter(thumbAdapter);
        contentView.freshClearPDF();
    }

    /**
     * Handles a tap on a thumbnail by closing the strip, showing the button again and jumping to
     * the tapped page. The right menu margin is set to 20 alone here, and ll_BottomMenu's
     * visibility is left as it is.
     */
    private PagePadAdapter.onItemClick itemClick = new PagePadAdapter.onItemClick() {
        @Override
        public void itemClick(int position) {
            llCatalogParent.setVisibility(View.GONE);
            preViewLayout.setVisibility(View.GONE);
            btnThumbs.setVisibility(View.VISIBLE);
            ll_BottomMenuHeight = ll_BottomMenuHeight == 0 ? ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.getMeasuredHeight() : ll_BottomMenuHeight;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llRightMenu.getLayoutParams();
            lp.bottomMargin = 20;
            if (contentView != null) {
                // recoveryBreakPoint runs before the jump, and unLockScreen undoes the lockScreen
                // from onivThunmsClick.
                contentView.recoveryBreakPoint();
                contentView.gotoPage(position);
                onDocPageChange();
                contentView.freshClearPDF();
                contentView.unLockScreen();
            }
        }
    };

    @Override
    public void initDiagram() {
        super.initDiagram();
        if ("0".equals(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode())) {
            if (llPadWrite!=null){
                llPadWrite.setVisibility(View.GONE);
            }
        } else {
            if (llPadWrite!=null){
                llPadWrite.setVisibility(View.VISIBLE);
            }
        }
        // Measuring with UNSPECIFIED specs lets the bottom menu report its wanted height even
        // before it has been laid out, so getMeasuredHeight is not zero.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.measure(w, h);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llRightMenu.getLayoutParams();
        // The height is measured only while the cache is zero and is kept afterwards. A menu that
        // measures 120 px gives a bottom margin of 140.
        ll_BottomMenuHeight = ll_BottomMenuHeight == 0 ? ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.getMeasuredHeight() : ll_BottomMenuHeight;
        lp.bottomMargin = ll_BottomMenuHeight + 20;
        // Write mode starts by itself when the default write mode and the file's mode both equal
        // VIEW_MODE_WRITE. onllPadWriteClick toggles, so this relies on isWrite being false at
        // this point.
        if (Constant.getInstance().WRITE_MODE_DEFAULT.equals(Constant.getInstance().VIEW_MODE_WRITE) && Constant.getInstance().otherSignFileBean.get(currentFileIndex).getViewMode().equals(Constant.getInstance().VIEW_MODE_WRITE)) {
            onllPadWriteClick();
        }
    }

    @Override
    public void onDocPageChange() {
        if (contentView != null) {
            // getCurrPage is zero-based, so page index 0 of 5 is shown as "1/5".
            String pageText = (contentView.getCurrPage() + 1) + "/" + contentView.getPageCount();
            btnThumbs.setText(pageText + "\n缩略图");
        }
    }

    /**
     * Toggles write mode. Leaving it sets action 0 and hides the pen settings, and entering it
     * sets action 4 and shows them. The flag flips only at the end, so each branch reads the state
     * before the click. isEraSure and isMove are not consulted here.
     */
    public void onllPadWriteClick() {
        if (isWrite) {
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.pad_brower));
            contentView.setCurrAction(0);
            contentView.freshClearPDF();
            llPadWrite.setBackgroundResource(0);
            ivPadWirte.setImageResource(R.mipmap.iv_pad_write_03);
            tvPadWrite.setTextColor(0xFF000000);
            llPadSettingParent.setVisibility(View.GONE);
        } else {
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.pad_write));
            contentView.setCurrAction(4);
            llPadWrite.setBackgroundResource(R.drawable.iv_pad_write_s);
            ivPadWirte.setImageResource(R.mipmap.iv_pad_write_s_03);
            tvPadWrite.setTextColor(0xFFFFFFFF);
            llPadSettingParent.setVisibility(View.VISIBLE);
        }
        isWrite = !isWrite;
    }

    /**
     * The state is taken from subSetting's visibility rather than from a flag, so it always
     * matches what is on screen.
     */
    public void onllPadSettingClick(){
        if (subSetting.getVisibility() == View.VISIBLE) {
            llPadSetting.setBackgroundResource(0);
            ivPadSetting.setImageResource(R.mipmap.iv_pad_setting_03);
            tvPadSetting.setTextColor(0xFF000000);
            subSetting.setVisibility(View.GONE);
        } else {
            llPadSetting.setBackgroundResource(R.drawable.iv_pad_setting_s);
            ivPadSetting.setImageResource(R.mipmap.iv_pad_setting_s_03);
            tvPadSetting.setTextColor(0xFFFFFFFF);
            subSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The eraser is turned on (action 3) only when it is off and write mode is on. Otherwise the
     * first branch restores action 0 under move mode or action 4 without it.
     */
    public void onllPadErasureClick(){
        if (isEraSure || !isWrite) {
            if (isMove) {
                contentView.setCurrAction(0);//移动
            } else {
                contentView.setCurrAction(4);
            }
            ivPadErasure.setImageResource(R.mipmap.iv_pad_erasure_03);
            llPadErasure.setBackgroundResource(0);
            tvPadErasure.setTextColor(0xFF000000);
        } else {
            contentView.setCurrAction(3);
            ivPadErasure.setImageResource(R.mipmap.iv_pad_erasure_03_s);
            llPadErasure.setBackgroundResource(R.drawable.iv_pad_setting_s);
            tvPadErasure.setTextColor(0xFFFFFFFF);
        }
        isEraSure = !isEraSure;
    }

    /**
     * Turning move off restores the action from the other flags: 3 whenever the eraser is on,
     * otherwise 4 in write mode and 0 outside it. With write on and eraser off, leaving move gives
     * 4. Turning move on always sets 0.
     */
    public void onllPadMoveClick() {
        if (isMove) {
            if (isWrite) {
                if (isEraSure) {
                    contentView.setCurrAction(3);
                } else {
                    contentView.setCurrAction(4);
                }
            } else {
                if (isEraSure) {
                    contentView.setCurrAction(3);
                } else {
                    contentView.setCurrAction(0);
                }
            }
            llPadMove.setBackgroundResource(0);
            tvPadMove.setTextColor(0xFF000000);
            ivPadMove.setImageResource(R.mipmap.iv_pad_move_03);
        } else {
            llPadMove.setBackgroundResource(R.drawable.iv_pad_setting_s);
            tvPadMove.setTextColor(0xFFFFFFFF);
            ivPadMove.setImageResource(R.mipmap.iv_pad_move_03_s);
            contentView.setCurrAction(0);
        }
        isMove = !isMove;
    }

    /**
     * Opens the strip and locks the document view until a close path or a thumbnail tap unlocks
     * it. The strip height is a fraction of the screen height, so a screen of 1920 and a fraction
     * of 0.25 give 480, and the right menu margin becomes 500.
     */
    public void onivThunmsClick() {
        Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.view_thumbs));
        contentView.lockScreen();
        if (thumbAdapter != null) {
            thumbAdapter.notifyDataSetChanged();
        }
        preViewLayoutParams.height = (int) (ScreenUtils.getScreenHeight(pageControl.getContext()) * Constant.getInstance().DEFAULT_THUMBS_HEIGHT);
        preViewLayout.setVisibility(View.VISIBLE);
        llCatalogParent.setVisibility(View.VISIBLE);
        btnThumbs.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llRightMenu.getLayoutParams();
        // The bottom menu height is read into the cache before the menu is hidden, so later close
        // paths can reuse it.
        ll_BottomMenuHeight = ll_BottomMenuHeight == 0 ? ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.getMeasuredHeight() : ll_BottomMenuHeight;
        ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.setVisibility(View.GONE);
        lp.bottomMargin = preViewLayoutParams.height + 20;
    }

    /**
     * The checks are separate ifs rather than else-ifs, and super.onClick runs after them for
     * every id, including back and clear.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnThumbs) {
            onivThunmsClick();
        }
        // Both the close icon and the left catalog area close the strip. When contentView is null
        // every step is skipped and the strip stays open.
        if (id == R.id.ivCloseThumbs || id ==  R.id.ll_CatalogLeft) {
            if (contentView!=null){
                contentView.recoveryBreakPoint();
                contentView.unLockScreen();
                preViewLayout.setVisibility(View.GONE);
                llCatalogParent.setVisibility(View.GONE);
                btnThumbs.setVisibility(View.VISIBLE);
                ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llRightMenu.getLayoutParams();
                ll_BottomMenuHeight = ll_BottomMenuHeight == 0 ? ((TabSignActivity) pageControl.getActivity()).ll_BottomMenu.getMeasuredHeight() : ll_BottomMenuHeight;
                // The bottom menu is visible again, so the margin goes back to clearing it by 20.
                lp.bottomMargin = ll_BottomMenuHeight + 20;
                contentView.freshClearPDF();
            }
        }
        if (id == R.id.llPadWrite){
            onllPadWriteClick();
        }
        if (id == R.id.llPadSetting){
            onllPadSettingClick();
        }
        if (id == R.id.llPadErasure){
            onllPadErasureClick();
        }
        if (id == R.id.llPadMove){
            onllPadMoveClick();
        }
        super.onClick(v);
    }

    @Override
    public void setContenLayout() {
        // The container is looked up once and reused on later calls.
        if (contentLayout == null) {
            contentLayout = (LinearLayout) findViewById(R.id.fileContent);
        }
        contentLayout.removeAllViews();
        // The listener removes itself at setup and returns true, so drawing goes on; the
        // preDrawListener flag limits setup to the first pre-draw after it is set.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (preDrawListener) {
                    preDrawListener = false;
                    contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    // A reused view first gets saveFile and disposeResource for its current
                    // content before it is added again and opens the new file.
                    if (contentView == null) {
                        contentView = new DJContentView(pageControl.getContext());
                    } else {
                        contentView.saveFile("");
                        contentView.disposeResource();
                    }
                    // removeAllViews above detached the old view. Adding a view that still had a
                    // parent would throw IllegalStateException.
                    contentLayout.addView(contentView);
                    contentView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    // A PAGE_MODE of 0 selects single page, and any other value selects
                    // multi-page.
                    contentView.setPageMode(Constant.getInstance().PAGE_MODE == 0 ? PageMode.SinglePage : PageMode.MultiPage);
                    contentView.setMyhandler(myHandler);
                    contentView.setUseFingerWrite(Constant.getInstance().USE_FINGER_WRITE);
                    contentView.setValue("SET_FONTFILES_PATH", Environment.getExternalStorageDirectory() + File.separator + "caltemex" + File.separator + "fonts" + File.separator);
                    // Which of the setValue calls run depends only on DEL_FORCETYPE_VALUE being
                    // equal to VIEW_MODE_BROWER.
                    if (Constant.getInstance().DEL_FORCETYPE_VALUE.equals(Constant.getInstance().VIEW_MODE_BROWER)) {
                        contentView.setValue("DEL_FORCETYPE_VALUE", "8192");
                        contentView.setValue("ADD_FORCETYPE_VALUE7", "8192");
                    } else {
                        contentView.setValue("ADD_FORCETYPE_VALUE", "8192");
                    }
                    // TextUtils.isEmpty covers both null and empty, and either gives -997, which
                    // fails the > 0 check so nothing further is set up. The path is lower-cased
                    // before the suffix test.
                    String fileName = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath();
                    // PDF files are opened directly, other formats through a temp file
                    int fileType = TextUtils.isEmpty(fileName) ? -997
                            : Constant.getInstance().otherSignFileBean.get(currentFileIndex).getFilePath().toLowerCase()
                            .endsWith(Constant.getInstance().CAN_SIGN_FILE_PDF)
                            ? contentView.openFile(fileName)
                            : contentView.openTempFile(fileName);
                    // Only a positive open result counts as success. Only then is the open logged,
                    // the user name set, moving and zooming allowed, touch wired and the pen set.
                    if (fileType > 0) {
                        String openFile = String.format(getString(R.string.open_file), fileName);
                        Constant.getInstance().addUserLog(openFile);
                        // DJ_USER_NAME takes the writesign_userId string when that string is not
                        // empty, and otherwise keeps its value.
                        Constant.getInstance().DJ_USER_NAME = TextUtils.isEmpty(pageControl.getContext().getString(R.string.writesign_userId)) ? Constant.getInstance().DJ_USER_NAME : pageControl.getContext().getString(R.string.writesign_userId);
                        contentView.canMoveWriteArea = true;
                        contentView.canZoomWriteArea = true;
                        // Every touch is handed to contentView and consumed by returning true, so
                        // no other listener sees it.
                        contentView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                contentView.onTouchEvent(event);
                                return true;
                            }
                        });
                        // Color.parseColor throws IllegalArgumentException if PEN_COLOR cannot be
                        // parsed.
                        contentView.setPenAttr(Constant.getInstance().PEN_WIDTH, Color.parseColor(Constant.getInstance().PEN_COLOR));
                    }
                }
                // Returning true lets the frame draw. Once the flag is false, later calls only
                // return.
                return true;
            }
        });
    }

    /**
     * Both lifecycle overrides only delegate to the base class, and this class adds no cleanup of
     * its own for contentView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
