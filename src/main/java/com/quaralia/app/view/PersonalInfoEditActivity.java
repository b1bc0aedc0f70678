/*
 * Single-field edit screen: a text box with a clear icon, a Cancel text on the left of the nav bar
 * and a Save text on the right. After the layout and the listeners are set up, an
 * EditFieldPresenter is created and started. showPayResult receives a field key and its value,
 * picks the keyboard type from the key and fills the box. Save hands the trimmed text to the
 * presenter through onPayMethodSelected, Cancel only finishes, and the presenter is released on
 * destroy.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.PayContract;
import com.quaralia.app.presenter2.EditFieldPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class PersonalInfoEditActivity extends FrmBaseActivity implements PayContract.PayView {
    private PayContract.PayPresenter editPresenter;

    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.et)
    EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_activity);
        initView();

        // The presenter is started only after initView, so the views and listeners are already
        // configured if it calls back into this view.
        editPresenter = new EditFieldPresenter(pageControl,this);
        editPresenter.start();

    }

    @Override
    public void initView() {
        // Replaces the default back arrow with a text Cancel on the left and shows Save as the
        // first right-hand text; taps on these arrive in onNbLeft and onNbRight.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbRightTexts[0].setText(getString(R.string.save));
        getNbViewHolder().nbRightTexts[0].setVisibility(View.VISIBLE);

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The clear icon shows only while there is text: an empty box hides it, and one or
                // more characters show it.
                if(charSequence.length()<1){
                    ivClear.setVisibility(View.GONE);
                }else {
                    ivClear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void showPayResult(String key,String data) {

        // A null key leaves the field untouched. Keys are matched by substring, so "mobile" or
        // "phone" anywhere gives a phone keypad and "mail" gives an email keyboard; any other key
        // keeps the layout's input type. The phone check runs first, so a key containing both
        // "phone" and "mail" gets the phone keypad.
        if(key!=null){
            if(key.contains("mobile") || key.contains("phone")){
                et.setInputType(InputType.TYPE_CLASS_PHONE);
            }else if(key.contains("mail")){
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            et.setText(data);
            // Places the cursor after the last character; data must be non-null here, or length()
            // throws.
            et.setSelection(data.length());
        }


    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);

        finish();
    }

    @Override
    public void onNbRight(View view, int viewTag) {
        super.onNbRight(view, viewTag);
        // Leading and trailing spaces are trimmed before the value reaches the presenter; an empty
        // string is still passed on.
        String result = et.getText().toString().trim();
        editPresenter.onPayMethodSelected(result);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editPresenter != null) {
            editPresenter.release();
        }
    }

    /**
     * Starts the editor for a result; requestCode identifies the reply in the caller's
     * onActivityResult.
     */
    public static void go(Activity activity,String pageTitle,String key,String text,int requestCode){

        Intent intent=new Intent(activity,PersonalInfoEditActivity.class);
        intent.putExtra("pageTitle",pageTitle);
        intent.putExtra("text",text);
        intent.putExtra("key",key);
        activity.startActivityForResult(intent,requestCode);

    }

}
