/*
 * Runs the phone signing screen for a document whose text entry is tied to the current file's
 * first signing area. That area is opened, highlighted and used as the drag range, and blank taps
 * never reposition the block. Touch events select text nodes or finish keyboard entry. The write
 * and keyboard buttons toggle handwriting and keyboard-entry modes, and typed text becomes free
 * text nodes tracked in the inherited handNodeList. isWrite and lastCheckNode are also inherited
 * and shared by all handlers. Every mode entry goes through showBlockLocation, whose failure
 * resets to the normal action and leaves isWrite false.
 */
package com.quaralia.signature;

import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.signature.tools.Constant;
import com.quaralia.ui.widget.toast.ToastUtils2;

import java.util.ArrayList;

public class SignPhoneFixedFragment extends SignPhoneFragment{

    /**
     * Stores only the index into Constant's otherSignFileBean list that every signing-area lookup
     * here uses.
     */
    public static SignPhoneFixedFragment newInstance(int currentFileIndex) {
        SignPhoneFixedFragment phoneFixedFragment = new SignPhoneFixedFragment();
        phoneFixedFragment.currentFileIndex = currentFileIndex;
        return phoneFixedFragment;
    }

    /**
     * Same touch flow as the placeable-block screen, except that a blank tap never moves the
     * block: it can only finish keyboard entry.
     */
    @Override
    public void customEvent(MotionEvent event) {
        int action = event.getAction();
        Rect seal_keyword = contentView.getBlockLocation();
        // True when the block rect's edges sum to zero, as for (0,0,0,0). Together with the
        // panel's visibility, it gates hit-testing on DOWN and keyboard finishing on UP.
        final boolean boolean_location = (seal_keyword.bottom  + seal_keyword.top+ seal_keyword.left+ seal_keyword.right) == 0;//是否需要弹出关键字定位盖章界面
        switch (action){
            case MotionEvent.ACTION_DOWN:
                lastCheckNode = "";
                isMove = false;
                yDistance = 0;
                xDistance = 0;
                xLast = event.getX();
                yLast = event.getY();
                getClickPosition(event);
                //文本框（输入框或已录入签名）的名字
                hasTextArea = "";
                // Without the open panel or the flag, hasTextArea stays empty and UP treats the
                // touch as blank space.
                if (!(llKeyboardParent.getVisibility() == View.VISIBLE ||boolean_location)) {
                   return;
                }
                hasTextArea =  checkNodeClicked();
                break;
            case MotionEvent.ACTION_UP:

                // hasTextArea comes from DOWN, so a touch that began on a node stays here even
                // after moving off it.
                if(!TextUtils.isEmpty(hasTextArea)) {
                    checkReSizeNode = hasTextArea;
                    // 删除操作
                    if(!isMove) {
                        showDeleteTextNodeMenu(hasTextArea);
                        // Highlights the signing area's node after opening the edit panel. This
                        // needs the current file to have at least one signing area.
                        contentView.setDrawColorNode(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getAreaList().get(0).getNodeName());

                    }
                    updateNodePostion(lastCheckNode,true);

                }else {
                    // INVISIBLE keeps the button's slot while its label shows; otherwise it is
                    // GONE.
                    if(tvKeyboardDelete.getVisibility() == View.VISIBLE) {
                        btnKeyboardDelete.setVisibility(View.INVISIBLE);
                    }else {
                        btnKeyboardDelete.setVisibility(View.GONE);
                    }
                    updateNodePostion(lastCheckNode,false);
                    // A resize ends the touch here, skipping the highlight reset and freshPDF.
                    if(isReSizeTextNode){
                        checkReSizeNode = "";
                        break;
                    }
                    if(!isMove){
                        // With isWrite forced false, onivKeyboardClick takes its opening branch.
                        // It reruns showBlockLocation, shows the panel in new-entry state and sets
                        // isWrite true.
                        if ((llKeyboardParent.getVisibility() == View.VISIBLE)&&boolean_location) {
                            //点击空白处相当于点击“完成”按钮
                            isWrite = false;
                            etSignValue.setText("");
                            btnKeyboardDone.setText(pageControl.getContext().getResources().getString(R.string.confirm_si));
                            onivKeyboardClick();
                        }
                    }
                    contentView.setDrawColorNode("");
                }
                contentView.freshPDF();
                break;
            case MotionEvent.ACTION_MOVE:

                // xLast and yLast are fixed at DOWN, so each MOVE measures its offset from the down
                // point.
                xDistance = Math.abs(event.getX() - xLast);
                yDistance = Math.abs(event.getY() - yLast);
                // isMove is only reset on DOWN, so any excursion past CHECK_IS_MOVE marks the
                // whole touch as a drag.
                if(xDistance > Constant.getInstance().CHECK_IS_MOVE || yDistance > Constant.getInstance().CHECK_IS_MOVE){
                    //此种情况不处理，可连续移动
                    isMove = true;
                }

                float writeAreaTop;
                Rect rect = contentView.getBlockRect();
                if (rect != null) {
                    writeAreaTop = rect.top;
                } else {
                    writeAreaTop = event.getY();
                }
                // Visibility is updated only while a block rect exists, tested with its top edge.
                if (rect != null) {
                    if (isOverlap(writeAreaTop)) {
                        rl_HandWriteParent.setVisibility(View.GONE);
                    } else {
                        rl_HandWriteParent.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * 显示盖章位置
     */
    private boolean showBlockLocation(){
        // Turns to the page read with getValueEx(…, 20, …), opens the area for the first signing
        // area's node and passes the same node to setDragRange. Any exception resets to the normal
        // action, closes the area, shows the error toast and returns false. That includes an empty
        // area list or a failing page lookup.
        try {
            String blockCode = Constant.getInstance().otherSignFileBean.get(currentFileIndex).getAreaList().get(0).getNodeName();
            String value = contentView.getValueEx(blockCode, 20, "", 0, "");
            contentView.gotoPage(NumberUtil.parseInt(value));
            contentView.editArea(blockCode);
            contentView.setDragRange(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getAreaList().get(0).getNodeName());
        }catch (Exception  e){
            isWrite = false;
            contentView.setCurrAction(0);
            contentView.closeArea();
            contentView.freshPDF();
            ToastUtils2.show(pageControl.getContext(), pageControl.getContext().getResources().getString(R.string.error_editarea));
            return false;
        }
        return true;
    }


    /**
     * Toggles handwriting mode. Entering depends on showBlockLocation; on failure the method
     * returns before isWrite flips.
     */
    @Override
    public void onivWriteClick() {
        if (isWrite) {
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.phone_brower));
            contentView.setCurrAction(0);//设置当前动作为普通操作
            contentView.closeArea();
            contentView.freshPDF();
            rl_HandWriteParent.setVisibility(View.GONE);
            llFormSignPad.setVisibility(View.GONE);
            rl_HandSetting.setVisibility(View.GONE);
            showAllMenus();
            isEraSure = false;
        } else {
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.phone_hand));
            if (!showBlockLocation()){
                return;
            }
            rl_HandSetting.setVisibility(View.VISIBLE);
            rl_HandWriteParent.setVisibility(View.VISIBLE);
            llFormSignPad.setVisibility(View.VISIBLE);
            hideAllMenus();
        }
        isWrite = !isWrite;
    }

    /**
     * Keyboard-entry toggle. Opening shows cancel and template with delete hidden; closing clears
     * the selection, the input and the highlight, and hides the soft keyboard before the panel.
     */
    @Override
    public void onivKeyboardClick(){
        if (isWrite) {
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.phone_brower));
            lastCheckNode = "";
            btnKeyboardDone.setText(pageControl.getContext().getResources().getString(R.string.confirm_si));
            etSignValue.setText("");
            contentView.closeArea();
            contentView.setCurrAction(0);//设置当前动作为普通操作
            contentView.setDrawColorNode("");
            contentView.freshPDF();
            hideInputMthod();
            llKeyboardParent.setVisibility(View.GONE);
            showAllMenus();
        } else {
            Constant.getInstance().addUserLog(pageControl.getContext().getResources().getString(R.string.phone_keyboard));
            if (!showBlockLocation()){
                return;
            }
            llKeyboardParent.setVisibility(View.VISIBLE);
            btnKeyboardDelete.setVisibility(View.GONE);
            tvKeyboardDelete.setVisibility(View.GONE);
            btnKeyboardCalcel.setVisibility(View.VISIBLE);
            tvTemplate.setVisibility(View.VISIBLE);
            hideAllMenus();
        }
        // Not reached when showBlockLocation fails, so that path keeps its earlier isEraSure
        // value.
        isEraSure = false;
        isWrite = !isWrite;
    }

    /**
     * Deletes the selected node from handNodeList and the document, then reopens the area for the
     * signing area's node rather than for the current page. The inherited handling runs in all
     * cases.
     */
    @Override
    public void onbtnKeyBoardDeleteClick() {
        if (!TextUtils.isEmpty(lastCheckNode)) {
            etSignValue.setText("");
            handNodeList.remove(lastCheckNode);
            contentView.delNode(lastCheckNode);
            btnKeyboardDone.setText(pageControl.getContext().getResources().getString(R.string.confirm_si));
            btnKeyboardDelete.setVisibility(View.GONE);
            tvKeyboardDelete.setVisibility(View.GONE);
            tvTemplate.setVisibility(View.VISIBLE);
            btnKeyboardCalcel.setVisibility(View.VISIBLE);
            contentView.editArea(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getAreaList().get(0).getNodeName());
        }
        super.onbtnKeyBoardDeleteClick();
    }

    /**
     * Deletes and reinserts the selected node at its stored page, position and size, then sets its
     * first data entry, its font properties and finally its displayed text. lastCheckNode must be
     * in handNodeList; empty input does nothing.
     */
    @Override
    public void updateSignValueToDoc() {
        String sign_data = etSignValue.getText().toString();
        if(!TextUtils.isEmpty(sign_data)) {
            //删除原来节点
            contentView.delNode(lastCheckNode);
            //重新创建节点
            contentView.insertNoteByWH(lastCheckNode, 14,
                    handNodeList.get(lastCheckNode).nodePosition.p, handNodeList.get(lastCheckNode).nodePosition.x, handNodeList.get(lastCheckNode).nodePosition.y,
                    handNodeList.get(lastCheckNode).nodePosition.w, handNodeList.get(lastCheckNode).nodePosition.h);
            //更新该节点存储的值
            handNodeList.get(lastCheckNode).data.set(0,sign_data);
            //设置节点属性
            contentView.setValue(lastCheckNode, ":PROP:FREESIZE:"+ 2);
            contentView.setValue(lastCheckNode, ":PROP:FACENAME:"+"仿宋_GB2312");
            contentView.setValue(lastCheckNode, ":PROP:FONTSIZE:"+Constant.getInstance().FONT_SIZE);
            contentView.setValue(lastCheckNode, ":PROP:FONTBOLD:"+Constant.getInstance().FONT_BOLD);
            //设置节点显示的值
            contentView.setValue(lastCheckNode, sign_data+"");
        }
    }

    @Override
    public void setSignValueToDoc() {
        String sign_data = etSignValue.getText().toString();
        // Falls back to the current page when getScopeRectPage returns a negative value.
        int page = contentView.getScopeRectPage();//获取鼠标点击过的位置所在的页数
        if(page < 0){
            page = contentView.getCurrPage();
        }
        Rect rect = contentView.getBlockLocation();
        int blockX = rect.left;
        // No vertical offset is applied here. For example, a block rect with top 200 and bottom
        // 260 gives y=200 and a stored height of 60.
        int blockY = rect.top;
        int blockHeight = rect.bottom - rect.top;
        // The millisecond timestamp normally yields a new name, so a new HandNodes is created
        // below.
        String value = "text"+System.currentTimeMillis();
        if(handNodeList==null || handNodeList.get(value) == null) {
            NodePosition nodePosition = new NodePosition();
            nodePosition.p = page;
            nodePosition.x = blockX;
            nodePosition.y = blockY;
            // These stored values are what updateSignValueToDoc reinserts with; the first insert
            // below uses width 10000 and height 0.
            nodePosition.w = 10000;
            nodePosition.h = blockHeight;

            HandNodes handNodes = new HandNodes();
            handNodes.data = new ArrayList<String>();
            handNodes.nodePosition = nodePosition;
            handNodes.name = value;
            handNodes.type = "text";
            //每新增一个，添加到集合中
            handNodeList.put(value, handNodes);
        }
        NodePosition position = handNodeList.get(value).nodePosition;
        contentView.insertNoteByWH(value, 14,
                position.p, position.x, position.y,
                10000, 0);
        if(handNodeList!=null && !TextUtils.isEmpty(value) && handNodeList.get(value) != null) {
            // Index 0 is the node's current text, read back by showDeleteTextNodeMenu and
            // overwritten by updateSignValueToDoc.
            handNodeList.get(value).data.add(0,sign_data);
            //设置节点属性
            contentView.setValue(value, ":PROP:FREESIZE:"+ 2);
            contentView.setValue(value, ":PROP:FACENAME:"+"仿宋_GB2312");
            contentView.setValue(value, ":PROP:FONTSIZE:"+Constant.getInstance().FONT_SIZE);
            contentView.setValue(value, ":PROP:FONTBOLD:"+Constant.getInstance().FONT_BOLD);
            //设置节点显示的值
            contentView.setValue(value, sign_data+"");
            // Selecting the new node sets lastCheckNode and switches the panel to edit state.
            showDeleteTextNodeMenu(value);
        }
        contentView.freshPDF();
    }

    /**
     * Marks writing active, closes the area, passes the node to contentView.check and records it
     * as lastCheckNode. It then shows the delete controls, hides cancel and template, and loads
     * the node's first data entry into the input with the caret at the end.
     */
    @Override
    public void showDeleteTextNodeMenu(String value) {
        isWrite = true;
        contentView.closeArea();
        contentView.check(value, 2);
        lastCheckNode = value;
        // Keeps the signing area highlighted while a text node is being edited.
        contentView.setDrawColorNode(Constant.getInstance().otherSignFileBean.get(currentFileIndex).getAreaList().get(0).getNodeName());
        tvKeyboardDelete.setVisibility(View.VISIBLE);
        btnKeyboardDelete.setVisibility(View.VISIBLE);
        btnKeyboardCalcel.setVisibility(View.GONE);
        tvTemplate.setVisibility(View.GONE);
        llKeyboardParent.setVisibility(View.VISIBLE);
        hideAllMenus();
        btnKeyboardDone.setText(pageControl.getContext().getResources().getString(R.string.finish_si));
        // Requires the node to be in handNodeList with at least one data entry.
        String last_value = handNodeList.get(value).data.get(0);
        etSignValue.setText(last_value);
        Editable editText = etSignValue.getText();
        int pos = editText.length();
        etSignValue.setSelection(pos);
    }

    /**
     * Toggles only the handwriting panel's visibility; mode state and the document stay as they
     * are.
     */
    @Override
    public void onIvSignClick() {
        if (rl_HandWriteParent.getVisibility() == View.VISIBLE) {
            rl_HandWriteParent.setVisibility(View.GONE);
        } else {

            rl_HandWriteParent.setVisibility(View.VISIBLE);
        }

    }

}
