/*
 * Shows a dialog that binds a phone number to the account, using the phone, a password and a code
 * the server sends. The get-code button checks only that the phone field is not empty, then calls
 * getVerifyCode. A successful reply starts a TimeCount that locks the button and shows the seconds
 * left. The bind button checks the phone, the password and the code in that order, then calls
 * checkVerifyCode. Input errors and server results are turned into Messages by sendMessage and
 * handled on mHandler, which shows toasts or closes the dialog; dismiss also cancels any running
 * timer.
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
 * 绑定手机号界面
 * 
 */
public class BindPhoneDialog extends Dialog {

	/**
	 * Values for Message.what that sendMessage posts and the switch in mHandler handles, so each
	 * value must stay distinct.
	 */
	protected static final int BIND_PHONE_SUCCESS = 1;
	protected static final int BIND_PHONE_FAIL = 2;
	protected static final int PHONE_EMPTY_ERROR = 3;
	protected static final int PASSWORD_EMPTY_ERROR = 4;
	protected static final int CODE_EMPTY_ERROR = 5;
	protected static final int CODE_OUTDATE_ERROR = 6;
	protected static final int GET_VERIFY_CODE_ERROR = 7;
	protected static final int NETWORK_ERROR = 8;

	private Context mContext;
	/**
	 * Tracks whether the password is shown as plain text; the showPasswd click listener flips it
	 * and updates the input type to match.
	 */
	private boolean showPwdFlag = false;
	private EditText phoneInput,passwordInput,codeInput;
	private ImageView showPasswd;
	private Button codeButton;
	/**
	 * Stays null until the first successful code request, and is replaced by a new TimeCount on
	 * each later success.
	 */
	private TimeCount timer;
	/**
	 * Length of the countdown in seconds, parsed from the server reply; 60 gives a 60000 ms timer.
	 */
	private int intervalTime= 0;

	
	public BindPhoneDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		// Outside touches and the default cancel are both off, so the back key only closes the
		// dialog through the onKeyDown override below.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		// Window features must be requested before any content is added, so this has to come
		// before setContentView in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	/**
	 * Looks up view ids by resource name through the owner activity.
	 */
	protected int getResourceId(String key) {
		return ResourceUtils.getResourceId(getOwnerActivity(),key);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_bind"), null);
		//标题
		TextView title = (TextView) view.findViewById(getResourceId("title"));
		title.setText(ResourceUtils.getString(mContext, "sf_bind_phone_text"));
		//手机号
		phoneInput = (EditText) view.findViewById(getResourceId("account_input"));
		// Shows the phone keypad; the real format check runs only when the bind button is pressed.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setHint(ResourceUtils.getString(mContext, "sf_phone_hint"));
		//密码
		passwordInput = (EditText) view.findViewById(getResourceId("password_input"));
		//验证码
		codeInput = (EditText) view.findViewById(getResourceId("code_input"));
		showPasswd = (ImageView) view.findViewById(getResourceId("show_password"));
		codeButton = (Button) view.findViewById(getResourceId("btn_get_code"));
		//提示
		TextView prompt = (TextView) view.findViewById(getResourceId("prompt_text"));
		prompt.setText(ResourceUtils.getString(mContext, "sf_bind_phone_prompt"));
		codeButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				String phoneNum = phoneInput.getText().toString();
				if(phoneNum.isEmpty()) {
					// The empty string tells the handler to show the localized phone error instead
					// of any text passed in.
					sendMessage(PHONE_EMPTY_ERROR,"");
				}else {
					getVerifyCode();
				}
			}
		});
		
		//显示/隐藏密码
		showPasswd.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				if(!showPwdFlag) {
					showPwdFlag = true;
					// Combining the text class with the visible-password variation shows the
					// characters; the else branch switches back to masked input.
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}else {
					showPwdFlag = false;
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
		});
		
		//绑定
		view.findViewById(getResourceId("btn_bind")).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// Only the phone is trimmed, so spaces in the password or code are sent as typed.
				String phoneNum = phoneInput.getText().toString().trim();
				String passwd = passwordInput.getText().toString();
				String code = codeInput.getText().toString();
				// Only the first failing check shows a toast, so a bad phone hides any password or
				// code error.
				if (!IUtils.checkPhoneNumValid(phoneNum)) {
					sendMessage(PHONE_EMPTY_ERROR,"");
				}else if(!IUtils.checkPasswdValid(passwd)) {
					sendMessage(PASSWORD_EMPTY_ERROR,"");
				}else if(code.isEmpty()) {
					sendMessage(CODE_EMPTY_ERROR,"");
				}else {
					checkVerifyCode();
				}
			}
		});
		this.setContentView(view);
	}
	
	private void getVerifyCode() {
		// mContext must be an Activity here, or the cast throws ClassCastException.
		VerifyCodeProtocol.instance().getVerifyCode((Activity)mContext, SFConst.GET_VERIFY_CODE_BY_PHONE, phoneInput.getText().toString().trim(), new YJInfoListener() {
			
			@Override
			public void onCallBack(int code, String info) {
				// Code 0 means success, and info holds the countdown seconds; code 10 is a network
				// error; any other code carries a server message in info.
				if(code == 0) {
					intervalTime = Integer.valueOf(info);
					// Seconds are converted to milliseconds with a one-second tick, so info "60"
					// gives TimeCount(60000, 1000).
					timer = new TimeCount(intervalTime*1000, 1000);
					timer.start();
				}else if(code == 10) {
					sendMessage(NETWORK_ERROR, "");
				}else {
					sendMessage(GET_VERIFY_CODE_ERROR, String.valueOf(info));
				}
			}
		});
	}
	
	private void checkVerifyCode() {
		// Sends the trimmed phone, the code and the password in one request, so checking the code
		// and binding happen as a single server call.
		VerifyCodeProtocol.instance().checkVerifyCode((Activity)mContext, 
				SFConst.CHECK_CODE_BY_PHONE_BIND, phoneInput.getText().toString().trim(), 
				codeInput.getText().toString(), passwordInput.getText().toString(), 
				new YJInfoListener() {
					
					@Override
					public void onCallBack(int code, String info) {
						if(code == 0) {
							sendMessage(BIND_PHONE_SUCCESS, "");
						}else if(code == 10) {
							sendMessage(NETWORK_ERROR, "");
						}else {
							sendMessage(BIND_PHONE_FAIL, info);
						}
					}
				});
	}
	
	/**
	 * mHandler uses the Looper of the thread that built the dialog, so the toasts and dismiss run
	 * there whichever thread the listener calls back on.
	 */
	private void sendMessage(int what,String message) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event (repeat count 0) closes the dialog, and returning true
		// consumes it; repeats from a held key and all other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling stops later ticks from changing the button after the dialog has closed.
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
			switch (msg.what) {
			case BIND_PHONE_SUCCESS:
				// The dialog closes first, and the toast uses mContext, so it still shows after
				// the dialog is gone.
				dismiss();
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_bind_success"), Toast.LENGTH_LONG).show();
				break;
			case GET_VERIFY_CODE_ERROR:
			case BIND_PHONE_FAIL:
				// The server text is shown when there is one; null or empty text falls back to the
				// fixed Chinese message.
				String message = (String) msg.obj;
				if(message == null || message.isEmpty()) {
					message = "绑定手机失败";
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case PHONE_EMPTY_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_phone_error"), Toast.LENGTH_LONG).show();
				break;
			case PASSWORD_EMPTY_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_passwd_error"), Toast.LENGTH_LONG).show();
				break;
			case CODE_EMPTY_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_verify_code_error"), Toast.LENGTH_LONG).show();
				break;
			case CODE_OUTDATE_ERROR:
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_code_timeout"), Toast.LENGTH_LONG).show();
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
            // Both values are in milliseconds: the total length, then the gap between onTick
            // calls.
            super(millisInFuture, countDownInterval);//参数依次为总时长,时间间隔(onTick调用的时间间隔)
        }   
        @Override  
        public void onTick(long millisUntilFinished) {  

        	// The button stays unclickable for the whole countdown, so a new code cannot be
        	// requested until onFinish.
        	codeButton.setClickable(false);
        	String timeText = ResourceUtils.getString(getContext(), "sf_time_show");
            // Whole seconds are rounded down, so 59400 ms left gives 59, which is put into the
            // sf_time_show pattern.
            String time = String.format(timeText, millisUntilFinished / 1000);
        	codeButton.setText(time);
        }   
        @Override   
        public void onFinish() {
        	// Restores the get-code label and makes the button clickable again when the countdown
        	// ends.
        	codeButton.setText(ResourceUtils.getString(mContext, "sf_get_verify_code"));
        	codeButton.setClickable(true);
        }
    }
}
