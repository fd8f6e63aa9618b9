/*
 * Shows a dialog that resets the password with a code sent to the email of defaultAccount. The
 * get-code button asks the server to send a code for that account. A successful reply starts a
 * countdown, and codeValidFlag stays true while it runs. The reset button needs a non-empty code,
 * a running countdown and a valid password, then checkVerifyCode sends the account, the code and
 * the new password. Results go through mHandler, which always hides the progress dialog first; on
 * success it closes this dialog and opens UserLoginDialog with the same account.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.protocol.VerifyCodeProtocol;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

/**
 * 根据邮箱找到密码界面，填写安全码
 * 
 */
public class FindPasswordByEmailDialog extends Dialog {

	/**
	 * Message.what values for this dialog's own handler only; they only need to be distinct from
	 * each other.
	 */
	private static final int SET_EMAIL_PASSWD_SUCCESS = 1;
	private static final int SET_EMAIL_PASSWD_FAIL = 2;
	private static final int PASSWORD_EMPTY_ERROR = 3;
	private static final int CODE_EMPTY_ERROR = 4;
	private static final int CODE_OUTDATE_ERROR = 5;
	private static final int NETWORK_ERROR = 6;
	

	private Activity mContext;
	private boolean showPwdFlag = false;
	private EditText passwdInput,codeInput;
	private ImageView showPasswd;
	private Button codeButton;
	private TextView prompt;
	private TimeCount timer;
	private int intervalTime= 0;
	/**
	 * True from the first tick until onFinish, so a reset is only accepted while the countdown
	 * runs; with a 60-second interval, a reset after 60 seconds is refused as expired.
	 */
	private boolean codeValidFlag = false;
	/**
	 * The account that the code is sent to and that is passed on to the next dialogs.
	 */
	private String defaultAccount = "";
	
	public FindPasswordByEmailDialog(Activity context, Object customParams) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		// customParams must be a String (or null), or this cast throws ClassCastException.
		defaultAccount = (String) customParams;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	protected int getResourceId(String key) {
		// Resolves ids through the dialog's own context, not through the owner activity.
		return ResourceUtils.getResourceId(getContext(),key);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_find_and_set_password"), null);
		//密码
		passwdInput = (EditText)view.findViewById(getResourceId("password_input"));
		//验证码
		codeInput = (EditText)view.findViewById(getResourceId("code_input"));
		showPasswd = (ImageView)view.findViewById(getResourceId("show_password"));
		codeButton = (Button)view.findViewById(getResourceId("btn_get_code"));
		//提示
		prompt = (TextView)view.findViewById(getResourceId("prompt_text"));
		prompt.setText(ResourceUtils.getString(getContext(), "sf_find_passwd_by_email_prompt"));
		//返回
		view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// Closes this dialog before opening FindPasswordDialog with the same account, so
				// only one of the chained dialogs is on screen.
				dismiss();
				FindPasswordDialog dialog = new FindPasswordDialog(mContext, defaultAccount);
				dialog.show();
			}
		});
		//获取验证码
		codeButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// No field check is needed, because the target is the fixed defaultAccount rather
				// than user input.
				getVerifyCode();
			}
		});
		//显示/隐藏密码
		showPasswd.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if(!showPwdFlag) {
					showPwdFlag = true;
					passwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}else {
					showPwdFlag = false;
					passwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		//确认修改
		view.findViewById(getResourceId("btn_reset_password")).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				String passwd = passwdInput.getText().toString();
				String code = codeInput.getText().toString();
				// Checks run in order: empty code, then an expired or never-started countdown,
				// then the password rule; only the first failure is reported.
				if (code.isEmpty()) {
					sendMessage(CODE_EMPTY_ERROR,"");
				} else if(!codeValidFlag) {
					sendMessage(CODE_OUTDATE_ERROR, "");
				}else if(!IUtils.checkPasswdValid(passwd)) {
					sendMessage(PASSWORD_EMPTY_ERROR,"");
				}else {
					checkVerifyCode();
				}
			}
		});
		this.setContentView(view);
	}
	
	private void getVerifyCode() {
		VerifyCodeProtocol.instance().getVerifyCode(mContext, SFConst.GET_VERIFY_CODE_BY_EMAIL, defaultAccount, new YJInfoListener() {
					
			@Override
			public void onCallBack(int code, String info) {
				if(code == 0) {
					intervalTime = Integer.valueOf(info);
                    timer = new TimeCount(intervalTime*1000, 1000);
                    timer.start();
				}else if(code == 10) {
					// The NETWORK_ERROR case in the handler ignores msg.obj, so info here has no
					// effect on the toast.
					sendMessage(NETWORK_ERROR, info);
				}else {
					sendMessage(SET_EMAIL_PASSWD_FAIL, info);
				}
			}
		});
	}
	
	private void checkVerifyCode() {
		// Sends the code and the new password together, so the server checks the code and sets the
		// password in one call.
		VerifyCodeProtocol.instance().checkVerifyCode(mContext, 
				SFConst.CHECK_CODE_BY_EMAIL_FIND_PASSWD, defaultAccount, 
				codeInput.getText().toString(), passwdInput.getText().toString(), 
				new YJInfoListener() {
					
					@Override
					public void onCallBack(int code, String info) {
						if(code == 0) {
							sendMessage(SET_EMAIL_PASSWD_SUCCESS, "");
						}else if(code == 10) {
							sendMessage(NETWORK_ERROR, "");
						}else{
							sendMessage(SET_EMAIL_PASSWD_FAIL, info);
						}
					}
				});
	}
	
	/**
	 * Takes an Object because msg.obj accepts any value; the fail case casts it back to String.
	 */
	private void sendMessage(int what,Object message) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The back key goes to the login dialog, while the on-screen back button goes to
			// FindPasswordDialog.
			dismiss();
			UserLoginDialog dialog = new UserLoginDialog(mContext, defaultAccount);
			dialog.show();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// CountDownTimer.cancel does not call onFinish, so codeValidFlag keeps its last value
		// after cancelling.
		if(timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * 消息提示
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message type, so any progress dialog is closed before the result is
			// shown.
			IUtils.hideProgressDialog();
			switch (msg.what) {
			case SET_EMAIL_PASSWD_SUCCESS:
				// Success shows no toast; the user goes straight to login with the same account
				// filled in.
				dismiss();
				UserLoginDialog dialog = new UserLoginDialog(mContext, defaultAccount);
				dialog.show();
				break;
			case SET_EMAIL_PASSWD_FAIL:
				String message = (String) msg.obj;
				// Uses the server text when present, and otherwise the fixed Chinese fallback
				// message.
				if(message == null || message.isEmpty()) {
					message = "邮箱设置密码失败";
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case PASSWORD_EMPTY_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_passwd_error"), Toast.LENGTH_LONG).show();
				break;
			case CODE_EMPTY_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_verify_code_error"), Toast.LENGTH_LONG).show();
				break;
			case CODE_OUTDATE_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext,"sf_code_timeout"), Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
     * 计时器类，提供发送验证码后，倒计时显示的逻辑
     */
    class TimeCount extends CountDownTimer {        
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,时间间隔(onTick调用的时间间隔)
        }   
        @Override  
        public void onTick(long millisUntilFinished) { 

        	// Set again on every tick; this is what makes the code count as valid for the reset
        	// button.
        	codeValidFlag = true;
        	codeButton.setClickable(false);
        	String timeText = ResourceUtils.getString(getContext(), "sf_time_show");
            String time = String.format(timeText, millisUntilFinished / 1000);
            codeButton.setText(time); 
        }   
        @Override   
        public void onFinish() {
        	// Marks the code as expired and lets the user request a new one.
        	codeValidFlag = false;
        	codeButton.setText(ResourceUtils.getString(mContext,"sf_get_verify_code"));
        	codeButton.setClickable(true);
        }
    }
}
