/*
 * Base screen with a label, one text field and one action button, built from
 * activity_simple_input. onCreate binds the views, lets the subclass set them up in initView, then
 * routes leftView clicks to onLeftViewClick (finish by default) and button clicks to
 * onButtonClick. enableBtnOK and disableBtnOK change the button's enabled state together with its
 * text color and background.
 */
package com.selberix.seller.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selberix.seller.R;

public abstract class SimpleInputActivity extends BaseFragmentActivity {

    public TextView tvInputLabel;
    public EditText etInputText;
    public Button btnInput;
    /**
     * The stub is left uninflated, for subclasses that need extra content.
     */
    protected ViewStub viewStub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_input);
        tvInputLabel = (TextView)findViewById(R.id.tvInputLabel);
        etInputText = (EditText)findViewById(R.id.etInputText);
        btnInput = (Button)findViewById(R.id.btnInput);
        viewStub = (ViewStub)findViewById(R.id.viewStub);
        // initView runs after the fields are bound and before the click listeners are attached.
        initView();
        setOnClickListener(new int[]{R.id.leftView, R.id.btnInput});
    }



    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the view id picks the subclass hook.
        super.onClick(v);
        switch (v.getId()){
            case R.id.leftView:
                onLeftViewClick();
                break;
            case R.id.btnInput:
                onButtonClick();
                break;
        }
    }

    protected abstract void initView();

    protected abstract void onButtonClick();

    protected void onLeftViewClick(){
        finish();
    }

    public void enableBtnOK(){
        btnInput.setEnabled(true);
        btnInput.setTextColor(getResources().getColor(R.color.white));
        btnInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange_selector));
    }

    public void disableBtnOK(){
        btnInput.setEnabled(false);
        btnInput.setTextColor(getResources().getColor(R.color.c_666666));
        btnInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_disable_radius_shape));
    }
}
