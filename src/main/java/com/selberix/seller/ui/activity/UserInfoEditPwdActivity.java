/*
 * Changes the password using the old password, a new one typed twice and an SMS code sent to the
 * shop's stored phone. The resend button starts a 60-second countdown, driven by a Handler that
 * posts message 0 to itself every second; finish removes pending messages. After a successful
 * change, LoginGuideActivity opens under request code 1504. On its return, a non-OK result logs
 * out and posts sticky event 11702, and this screen then reports RESULT_OK and closes.
 */
package com.selberix.seller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selberix.seller.ApiEndpoint;
import com.selberix.seller.BaseApplication;
import com.selberix.seller.R;
import com.selberix.seller.model.EventMessage;
import com.selberix.seller.ui.BaseFragmentActivity;
import com.selberix.seller.util.ApiClient;
import com.selberix.seller.util.ResponseCallback;
import com.selberix.seller.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class UserInfoEditPwdActivity extends BaseFragmentActivity implements ResponseCallback {
	
	/**
	 * Seconds left on the resend countdown; it is reset to 60 when it reaches zero.
	 */
	private int leftSecond = 60;
	private EditText etCode;
	private EditText etOldPwd;
	private EditText etNewPwd1;
	private EditText etNewPwd2;
	private Button btnResend;
	/**
	 * Created anew on each resend tap; removeHandler clears message 0 only from the current
	 * instance.
	 */
	private Handler handler ;
	/**
	 * Set only after the server accepts the new password, so that the back icon then logs out
	 * before closing.
	 */
	boolean isEditPwd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_editpwd);
		
		getHeaderView().setCenterText(R.string.activity_edit_pwd).addBackIcon();
		
		initView();
		
		setOnClickListener(new int[] {R.id.btnSave,R.id.btnResend});
	}
	
	private void initView() {
		etCode = (EditText) findViewById(R.id.etCode);
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd1 = (EditText) findViewById(R.id.etNewPwd1);
		etNewPwd2 = (EditText) findViewById(R.id.etNewPwd2);
		btnResend = (Button) findViewById(R.id.btnResend);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftView:
			onLeftViewClick();
			break;
		case R.id.btnSave:
			onSaveClick();
			break;
		case R.id.btnResend:
			onResendClick();
			break;
		}
	}
	
	private void onLeftViewClick() {
		// After a change, leaving logs out and posts event 11702. The event is sticky, so
		// subscribers that register later still receive it.
		if(isEditPwd){
			BaseApplication.getInstance().logout();
			EventBus eventBus = EventBus.getDefault();
			EventMessage event = new EventMessage(1);
			event.sourceClass = getClass();
			event.what = 11702;
			eventBus.postSticky(event);
			setResult(RESULT_OK);
		}
		finish();
	}
	
	private void onResendClick() {
		// Each tap replaces the Handler. Disabling the button below stops a second tap from
		// starting a parallel countdown until the current one ends.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					super.handleMessage(msg);
					updateTimes();
					break;
				}
			}
		};
		
		// The toast and countdown start before the request is sent and do not depend on its
		// outcome; a server error only shows its msg.
		toast("已发送");
		btnResend.setBackgroundColor(getResources().getColor(R.color.c_bg_disable));
		btnResend.setEnabled(false);
		// The first message runs updateTimes at once, showing 60秒.
		handler.sendEmptyMessage(0);

		requestSMSCode();
	}
	
	private void onSaveClick() {
		// Checks run in field order and stop at the first failure, focusing that field: old
		// password, new password, confirmation, match, then SMS code.
		String oldPwd = etOldPwd.getText().toString();
		if(StringUtils.isEmpty(oldPwd)) {
			toast("请输入原密码");
			etOldPwd.requestFocus();
			return;
		}
		
		String newPwd1 = etNewPwd1.getText().toString();
		if(StringUtils.isEmpty(newPwd1)) {
			toast("请输入新密码");
			etNewPwd1.requestFocus();
			return;
		}
		
		// Uses the EditText's text length: 12345 (5 chars) is rejected and 123456 passes.
		if(etNewPwd1.length() < 6){
			toast("密码至少6位");
			etNewPwd1.requestFocus();
			return ;
		}
		
		String newPwd2 = etNewPwd2.getText().toString();
		if(StringUtils.isEmpty(newPwd2)) {
			toast("请确认新密码");
			etNewPwd2.requestFocus();
			return;
		}
		
		if(etNewPwd1.length() < 6){
			toast("密码至少6位");
			etNewPwd2.requestFocus();
			return ;
		}
		
		if(!newPwd1.equals(newPwd2)) {
			toast("两次密码不一致");
			etNewPwd2.requestFocus();
			return;
		}
		
		String code = etCode.getText().toString();
		if(StringUtils.isEmpty(code)) {
			toast("请输入验证码");
			etCode.requestFocus();
			return;
		}
		
		requestUpdatePwd(oldPwd, newPwd1, code);
	}
	
	private void removeHandler(){
		if(handler != null){
			handler.removeMessages(0);
		}
	}
	
	private void requestSMSCode(){
		Map<String, String> params = new HashMap<String, String>();
		// The code goes to the phone in the cached shop info, with action update_pass.
		params.put("phone", BaseApplication.getInstance().getShopInfo(false).phone);
		params.put("action", "update_pass");
		ApiClient.post(ApiEndpoint.Comm_SMSCode_Request.getUrl(), params, ApiEndpoint.Comm_SMSCode_Request.requestCode, this);
	}
	
	private void requestUpdatePwd(String oldPwd, String newPwd, String code){
		Map<String, String> params = new HashMap<String, String>();
		params.put("old_pass", oldPwd);
		params.put("new_pass", newPwd);
		params.put("code", code);
		ApiClient.post(ApiEndpoint.User_EditPwd.getUrl(), params, ApiEndpoint.User_EditPwd.requestCode, this);
	}
	
	@Override
	public void finish() {
		super.finish();
		removeHandler();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1504 is the code onEditPwdSucc uses for LoginGuideActivity. Either way this screen
		// reports RESULT_OK, so UserInfoActivity closes too.
		if(requestCode == 1504){
			if(resultCode != RESULT_OK){
				BaseApplication.getInstance().logout();
				EventBus eventBus = EventBus.getDefault();
				EventMessage event = new EventMessage(1);
				event.sourceClass = getClass();
				event.what = 11702;
				eventBus.postSticky(event);
			}
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onResponse(String response, int requestCode) {
		if(ApiEndpoint.Comm_SMSCode_Request.requestCode == requestCode){
			JSONObject json = JSON.parseObject(response);
			if(json.getIntValue("error") != 0){
				toast(json.getString("msg"));
			}
		}else if(ApiEndpoint.User_EditPwd.requestCode == requestCode){
			JSONObject json = JSON.parseObject(response);
			if(json.getIntValue("error") != 0){
				toast(json.getString("msg"));
				return ;
			}
			toast("修改成功, 请重新登录.");
			// Set before the login guide opens, so a later back press on this screen still logs
			// out.
			isEditPwd = true;
			onEditPwdSucc();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		
	}
	
	private void onEditPwdSucc(){
		Intent intent = new Intent(context, LoginGuideActivity.class);
		startActivityForResult(intent, 1504);
	}
	
	/**
	 * Runs once per message 0. While leftSecond is positive, it shows the value, decrements it and
	 * reschedules one second later (60秒, 59秒 … 1秒). At zero it resets to 60, restores the button's
	 * background, enabled state and resend text, and clears any pending messages.
	 */
	final void updateTimes() {
		if(leftSecond <= 0){
			leftSecond = 60;
			btnResend.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.btn_orange_noradius_selector));
			btnResend.setEnabled(true);
			btnResend.setText(getString(R.string.resend));
			removeHandler();
		}else{
			btnResend.setText(leftSecond-- + "秒");
			handler.sendEmptyMessageDelayed(0, 1 * 1000);
		}
	}
}
