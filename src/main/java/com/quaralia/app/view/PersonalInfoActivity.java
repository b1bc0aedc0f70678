/*
 * Shows the signed-in user's info from UserSession and lets the user edit some fields and replace
 * the head picture. showInfo reads the session's info JSON and redraws everything, and each path
 * that changes the info ends by calling it again. An edit result is first written back into the
 * session, and a head upload redraws only on success. Edits and head picks both come back through
 * onActivityResult, which tells them apart by the two request codes.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.presenter.AvatarUploadPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.view.HeadUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own info: head picture (tap to upload another), name, unit, title and sex, and the
 * fields the user may edit, each opening the field editor.
 */
public class PersonalInfoActivity extends FrmBaseActivity implements View.OnClickListener {
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_HEAD = 2;
    /** Editable fields: user info key and its label. */
    private static final String[][] FIELDS = {{"mobile", "手机"}, {"telephoneoffice", "办公电话"}, {"email", "邮箱"}};

    RoundedImageView iv_head;
    TextView tv_head;
    TextView tv_name;
    TextView tv_dept;
    TextView tv_title;
    TextView tv_sex;
    LinearLayout llParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_personal_info_activity);
        setTitle(getString(R.string.personal_info_title));
        showInfo();
    }

    /**
     * This can run many times, because the field rows are removed and rebuilt on each call.
     * optString gives an empty string for a missing key, so a field the session lacks shows as
     * blank.
     */
    private void showInfo() {
        JSONObject info = UserSession.getInstance().getUserInfo();
        String name = info.optString("displayname");
        HeadUtil.loadHead(iv_head, tv_head, name, UserSession.getInstance().getHeadUrl());
        tv_name.setText(name);
        tv_dept.setText(info.optString("ouname"));
        tv_title.setText(info.optString("title"));
        tv_sex.setText(info.optString("sex"));
        llParent.removeAllViews();
        for (String[] field : FIELDS) {
            View row = LayoutInflater.from(this).inflate(R.layout.wpl_setting_item, llParent, false);
            ((TextView) row.findViewById(R.id.tv_text)).setText(field[1]);
            ((TextView) row.findViewById(R.id.tv_tips)).setText(info.optString(field[0]));
            // The row's tag is its {key, label} pair, and onClick reads it back to know which
            // field to open in the editor.
            row.setTag(field);
            row.setOnClickListener(this);
            llParent.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        String[] field = (String[]) v.getTag();
        PersonalInfoEditActivity.go(this, field[1], field[0],
                UserSession.getInstance().getUserInfo().optString(field[0]), REQUEST_EDIT);
    }

    /** Picks a picture file for the new head. */
    public void changeHeadPhoto() {
        FileChoose2Activity.go(this, 0, false, REQUEST_HEAD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or edit, or a result without data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_EDIT) {
                JSONObject info = UserSession.getInstance().getUserInfo();
                // The edited value goes into the session's info under the key the editor returns.
                // The whole info is then stored again as a string before the rows are redrawn from
                // it.
                info.put(data.getStringExtra("key"), data.getStringExtra("text"));
                UserSession.getInstance().setUserInfo(info.toString());
                showInfo();
            } else if (requestCode == REQUEST_HEAD) {
                // The chooser returns a JSON array of paths as a string, and only the first path
                // is uploaded. An empty array throws JSONException, which is caught below, so
                // nothing is uploaded.
                String path = new JSONArray(data.getStringExtra(FileChoose2Activity.RESULT_DATA)).getString(0);
                uploadHead(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadHead(String path) {
        // The loading view shown here is hidden in both callbacks. On failure the error message is
        // toasted and the info is not redrawn.
        showLoading();
        new AvatarUploadPresenter(this).requestShare(path, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                hideLoading();
                showInfo();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                hideLoading();
                toast(errorMsg);
            }
        });
    }
}
