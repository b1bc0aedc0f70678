/*
 * Main page of the send-to picker. For the Ccim and Qim channels it prepends a my-computer row.
 * Tapping that row injects a marker user into the selection and completes the choice at once.
 */
package com.quaralia.app.widget.sendto;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.util.ImChannel;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseMainFragment;

import java.util.LinkedHashSet;

public class SendToMainFragment extends ChooseMainFragment{

    /**
     * Placeholder userguid that SendToActivity.onChooseComplete recognises, so it calls
     * sendToMyComputer.
     */
    public static final String SEND_TO_COMPUTER = "send_to_my_computer";

    @BindView(R.id.ll_root)
    LinearLayout root;

    @Override
    public void initView() {
        super.initView();
        if (ImChannel.getInstance().isCcim() || ImChannel.getInstance().isQim()){
            LinearLayout sendItem = creatSendItem(getString(R.string.org_mypc), this);
            // Index 0 puts the row above the inherited list entries.
            root.addView(sendItem,0);
        }
    }

    public LinearLayout creatSendItem(String name,View.OnClickListener onClickListener){

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wpl_sendto_item, null);
        TextView tvName = (TextView) linearLayout.findViewById(R.id.tv_send_itemname);
        tvName.setText(name);
        linearLayout.setOnClickListener(onClickListener);
        // The tag is the visible name; onClick identifies the row by comparing the tag with the
        // same string resource.
        linearLayout.setTag(name);
        return linearLayout;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getTag() instanceof String && TextUtils.equals((String)v.getTag(),getString(R.string.org_mypc))){
            LinkedHashSet<UserBean> users = getChoosedUser();

            if(choosePersonActivity!=null){

                UserBean bean = new UserBean();
                bean.userguid = SEND_TO_COMPUTER;
                if(users!=null){
                    // In single mode earlier picks are dropped, so the marker becomes the first
                    // element, which is the only one SendToActivity inspects.
                    if (getBuilder()!= null && getBuilder().isSingle()){
                        users.clear();
                    }
                    users.add(bean);
                }

                // Also runs when the selection is null, in which case no marker is added.
                choosePersonActivity.onChooseComplete();
            }
        }
    }
}
