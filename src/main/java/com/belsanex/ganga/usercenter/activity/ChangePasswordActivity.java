/*
 * Runs the change-password screen. It reads three password fields, checks them locally and only
 * then asks UserInfoIml.instance().modifyPassword to change the password on the server. Every
 * outcome, whether a local validation error or the server's answer, is turned into a Message and
 * posted to mHandler. The handler shows the Toast and, on success, sets the activity result and
 * finishes. Three buttons switch their matching field between masked and visible text. Each toggle
 * keeps its own boolean flag.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.protocol.UserInfoIml;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

public class ChangePasswordActivity extends Activity{
	
	/**
	 * This value is public and is also passed to setResult on success, so a caller that started
	 * this screen for a result gets 1 as the resultCode. It also serves as the Handler message
	 * code for success.
	 */
	public static final int CHANGE_PWD_SUCCESS = 1;
	private static final int CHANGE_PWD_FAIL = 2;
	
	/**
	 * Posted when the server call returns result code 10. Its handler case shows a fixed
	 * network-error string and ignores the message text.
	 */
	private static final int NETWORK_ERROR = 6;
	
	/**
	 * Each flag records whether its field is showing plain text. It starts false to match masked
	 * input and flips on every tap of the matching toggle button.
	 */
	private boolean showOldPwdFlag = false;
	private boolean showNewPwdFlag = false;
	private boolean showPwdFlag = false;
	
	private EditText passwdInput;//确认密码
	private EditText newPasswdInput;//新密码
	private EditText oldPasswdInput;//旧密码
	
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(this, name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, ResourceUtils.getLayoutId(this,
				"belsanex_change_password"), null);
		
		view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				finish();
			}
		});
		
		//修改密码
		view.findViewById(getResourceId("btn_save_password")).setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View view) {
				
				String oldPassword = oldPasswdInput.getText().toString();
				String newPassword = newPasswdInput.getText().toString();
				String confirmedPassword = passwdInput.getText().toString();
				
				if(oldPassword.isEmpty()){
					sendMessage(CHANGE_PWD_FAIL,ResourceUtils.getString(ChangePasswordActivity.this,"sf_passwd_error"));
				}
				
				else if (!IUtils.checkPasswdValid(newPassword) || !IUtils.checkPasswdValid(confirmedPassword)) {
					sendMessage(CHANGE_PWD_FAIL, 
							ResourceUtils.getString(ChangePasswordActivity.this, "sf_passwd_error"));
				} else if (!confirmedPassword.equals(newPassword)) {
					sendMessage(CHANGE_PWD_FAIL,
							ResourceUtils.getString(ChangePasswordActivity.this, "sf_change_psw_error"));
				} else if (oldPassword.equals(newPassword)) {
					sendMessage(CHANGE_PWD_FAIL, 
							ResourceUtils.getString(ChangePasswordActivity.this, "sf_same_psw_error"));
				} else {
					modifyPassword();
				}
			}
		});
		
		
		oldPasswdInput = (EditText)view.findViewById(getResourceId("old_password_input"));
		newPasswdInput = (EditText)view.findViewById(getResourceId("new_password_input"));
		passwdInput = (EditText)view.findViewById(getResourceId("confirmed_password_input"));
		
		// This button toggles visibility of the old password. The first tap switches it to a
		// visible-password input type and the next tap masks it again.
		view.findViewById(getResourceId("clear_old_password")).setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				if(!showOldPwdFlag){
					showOldPwdFlag = true;
			    	oldPasswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					showOldPwdFlag = false;
					oldPasswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		
		view.findViewById(getResourceId("clear_new_password")).setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				if(!showNewPwdFlag){
					showNewPwdFlag = true;
			    	newPasswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					showNewPwdFlag = false;
					newPasswdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		view.findViewById(getResourceId("clear_confirmed_password")).setOnClickListener(new NoDoubleClickListener() {			
			@Override
			public void onNoDoubleClick(View v) {
				if(!showPwdFlag){
					showPwdFlag = true;
			    	passwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					showPwdFlag = false;
					passwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		setContentView(view);
		
	}

/**
 * The passwords are read again from the fields rather than passed in, so this relies on the save
 * listener's checks having just passed. Result code 0 means success, 10 means network error and
 * any other code is a failure that carries the server text.
 */
private void modifyPassword(){
		
		final String oldPwd = oldPasswdInput.getText().toString();
		final String newPwd = newPasswdInput.getText().toString();
		
		UserInfoIml.instance().modifyPassword(this, oldPwd, newPwd, new YJInfoListener() {
			@Override
			public void onCallBack(int resultCode, String result) {
				if(resultCode == 0){
					sendMessage(CHANGE_PWD_SUCCESS, result);
				} else if(resultCode == 10){
					sendMessage(NETWORK_ERROR, "");
				} else {
					sendMessage(CHANGE_PWD_FAIL, result);
				}
				
			}
		});
		
		
	}
	
	/**
	 * The Handler is created while the activity is constructed, so messages are handled on that
	 * thread. This applies even when they come from the server callback, and it is where the
	 * Toasts, setResult and finish run.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_PWD_SUCCESS:
				Toast.makeText(ChangePasswordActivity.this, 
						ResourceUtils.getString(ChangePasswordActivity.this, "sf_change_psw_success"),
						Toast.LENGTH_LONG).show();
				setResult(CHANGE_PWD_SUCCESS);
				finish();
				break;
			case CHANGE_PWD_FAIL:
				String msgStr = (String) msg.obj;
				// A failure with null or empty text falls back to a fixed message, so the Toast is
				// never blank.
				if(msgStr == null || msgStr.isEmpty()){
					msgStr = "修改密码失败";
				}
				Toast.makeText(ChangePasswordActivity.this, msgStr, Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(ChangePasswordActivity.this,ResourceUtils.getString
						(ChangePasswordActivity.this, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Both validation errors and server results go through this method, so they share one display
	 * path in mHandler.
	 */
	private void sendMessage(int what, String msg) {
		Message message = new Message();
		message.what = what;
		message.obj = msg;
		mHandler.sendMessage(message);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// TeaAgent only gets pause and resume reports when the statistics switch is OPEN or JRTT.
		// onResume uses the same test, so the calls stay paired.
		if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
			TeaAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
			TeaAgent.onResume(this);
		}
	}
}
