/*
 * Presents a settings screen of radio groups whose selections are copied into fields of the
 * Constant singleton, then opens TabSignActivity with the same SignFileBean it received. onCreate
 * reads the bean and wires each group through its own setup method. It then shows either the pad
 * or the phone panel by sign mode and prepares the Intent. Each setup method preselects a default
 * child, then attaches a listener that writes the checked child's position into one Constant
 * field. TabSignActivity and the signing code read those fields later, so the choices take effect
 * only through that shared state.
 */
package com.quaralia.signature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaralia.signature.bean.SignFileBean;
import com.quaralia.signature.tools.Constant;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class StartActivity extends FrmBaseActivity {

    private LinearLayout rlPad, rlPhone;
    LinearLayout llfileList, llThumbs, llDefWrite, llHandWrite, llKeyboard, llErasure, llBack, llClear, llFingerWrite;
    private Intent intent;
    private SignFileBean signFileBean;
    /**
     * Scratch reference reused by every setup method and every listener, so it only holds
     * whichever button was last looked at; nothing reads it outside those loops.
     */
    private RadioButton radioButton;
    RadioGroup fileList, thumbs, defWrite, handWrite, keyboard, eraser, back, clear, fWrite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_start);
        // The bean must be present with a non-null sign mode, because the switch below calls
        // getSignMode() on it and a Java switch on a null String throws NullPointerException.
        signFileBean = getIntent().getParcelableExtra(Constant.getInstance().SIGN_FILE_BEAN);
        setTitle("");
        // The right nav bar text is emptied and made visible; tapping it reaches onNbRight, which
        // launches the signing screen.
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setText("");
        pageControl.getNbBar().getViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);
        rlPad = findViewById(R.id.rlPad);
        rlPhone = findViewById(R.id.rlPhone);
        //文件列表展示
        setFileListShow();
        //文件缩略图
        setThumbsShow();
        //默认手写
        setDefWrite();
        //手指书写
        setFingerWrite();
        //手写板
        setHandWrite();
        //键盘
        setKeyboardWrite();
        //橡皮擦
        setEraserMenu();
        //回退
        setBackMenu();
        //清空
        setClearMenu();
        // Modes "1" and "2" both show the phone panel, while "0" and any other value fall to the
        // pad panel, the same default TabSignActivity uses when it chooses a fragment.
        switch (signFileBean.getSignMode()) {
            case "1":
                rlPhone.setVisibility(View.VISIBLE);
                break;
            case "2":
                rlPhone.setVisibility(View.VISIBLE);
                break;
            case "0":
            default:
                rlPad.setVisibility(View.VISIBLE);
                break;
        }
        // Built once here and reused by every onNbRight tap; the bean extra is attached there, not
        // here.
        intent = new Intent(this, TabSignActivity.class);
    }

    //切换显示文件列表
    private void setFileListShow() {
        llfileList = findViewById(R.id.llFileList);
        fileList = findViewById(R.id.fileList);
        // The default is selected before the listener is registered, so this preset does not write
        // IS_SHOW_ATTACHMENT; that field keeps whatever value it already held until the user
        // changes the group.
        radioButton = (RadioButton) fileList.getChildAt(1);
        radioButton.setChecked(true);
        fileList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps the checked button's position to a string: checking the first child stores
                // "0", the second "1". TabSignActivity hides its file list menu when this value is
                // "0". Every child of the group is cast, so each must be a RadioButton.
                for (int i = 0; i < fileList.getChildCount(); i++) {
                    radioButton = (RadioButton) fileList.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_ATTACHMENT = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换显示文件缩略图
    private void setThumbsShow() {
        llThumbs = findViewById(R.id.llThumbs);
        thumbs = findViewById(R.id.thumbs);
        // As with the other groups, the second child is the preset and is not written to
        // IS_SHOW_THUMBS until the user makes a change.
        radioButton = (RadioButton) thumbs.getChildAt(1);
        radioButton.setChecked(true);
        thumbs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < thumbs.getChildCount(); i++) {
                    radioButton = (RadioButton) thumbs.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_THUMBS = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换默认手写模式
    private void setDefWrite() {
        llDefWrite = findViewById(R.id.llDefWrite);
        defWrite = findViewById(R.id.defWrite);
        // Unlike the other groups, this one presets the first child rather than the second.
        radioButton = (RadioButton) defWrite.getChildAt(0);
        radioButton.setChecked(true);
        defWrite.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < defWrite.getChildCount(); i++) {
                    radioButton = (RadioButton) defWrite.getChildAt(i);
                    if (radioButton.isChecked()) {
                        // The write mode is stored as the checked position, e.g. the third child
                        // stores "2".
                        Constant.getInstance().WRITE_MODE_DEFAULT = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换手写板显示
    private void setHandWrite() {
        llHandWrite = findViewById(R.id.llHandWrite);
        handWrite = findViewById(R.id.handWrite);
        radioButton = (RadioButton) handWrite.getChildAt(1);
        radioButton.setChecked(true);
        handWrite.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < handWrite.getChildCount(); i++) {
                    radioButton = (RadioButton) handWrite.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_HANDWRITE = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换键盘显示
    private void setKeyboardWrite() {
        llKeyboard = findViewById(R.id.llKeyboard);
        keyboard = findViewById(R.id.keyboard);
        radioButton = (RadioButton) keyboard.getChildAt(1);
        radioButton.setChecked(true);
        keyboard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < keyboard.getChildCount(); i++) {
                    radioButton = (RadioButton) keyboard.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_KEYBOARD = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换橡皮擦
    private void setEraserMenu() {
        llErasure = findViewById(R.id.llErasure);
        eraser = findViewById(R.id.eraser);
        radioButton = (RadioButton) eraser.getChildAt(1);
        radioButton.setChecked(true);
        eraser.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < eraser.getChildCount(); i++) {
                    radioButton = (RadioButton) eraser.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_ERASERMENU = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换回退按钮
    private void setBackMenu() {
        llBack = findViewById(R.id.llBack);
        back = findViewById(R.id.back);
        radioButton = (RadioButton) back.getChildAt(1);
        radioButton.setChecked(true);
        back.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < back.getChildCount(); i++) {
                    radioButton = (RadioButton) back.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_BACKMENU = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换清空按钮
    private void setClearMenu() {
        llClear = findViewById(R.id.llClear);
        clear = findViewById(R.id.clear);
        radioButton = (RadioButton) clear.getChildAt(1);
        radioButton.setChecked(true);
        clear.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < clear.getChildCount(); i++) {
                    radioButton = (RadioButton) clear.getChildAt(i);
                    if (radioButton.isChecked()) {
                        Constant.getInstance().IS_SHOW_CLEARMENU = String.valueOf(i);
                    }
                }
            }
        });
    }

    //切换手指书写模式
    private void setFingerWrite() {
        llFingerWrite = findViewById(R.id.llFingerWrite);
        fWrite = findViewById(R.id.fingerWrite);
        radioButton = (RadioButton) fWrite.getChildAt(1);
        radioButton.setChecked(true);
        fWrite.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                for (int i = 0; i < fWrite.getChildCount(); i++) {
                    radioButton = (RadioButton) fWrite.getChildAt(i);
                    if (radioButton.isChecked()) {
                        // Position 0 turns finger writing off and any other position turns it on;
                        // checking the second child stores true.
                        Constant.getInstance().USE_FINGER_WRITE = i == 0 ? false : true;
                    }
                }
            }
        });
    }

    //进入签名页面
    @Override
    public void onNbRight(View view, int id) {
        // Passes the same bean instance received in onCreate; each tap re-puts the extra and
        // starts a new TabSignActivity.
        intent.putExtra(Constant.getInstance().SIGN_FILE_BEAN, signFileBean);
        startActivity(intent);
    }
}
