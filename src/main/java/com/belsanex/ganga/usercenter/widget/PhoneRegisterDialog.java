/*
 * Shows a phone-number registration form and drives it through two server round trips: a
 * verify-code request that starts a resend countdown on the code button, and a check-code request
 * whose reply, when both its check chunk and login chunk report result 0, fills UserInfo and
 * completes login. Click handlers validate input first, and each outcome, success or error, is
 * posted as a message code to mHandler, which shows a toast or runs showLoginSuccess. The timer
 * field is shared by the request callback, the handler and dismiss, which cancels it. The back
 * button and the back key both close this dialog and open the login dialog.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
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

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJUserInfo;
import com.belsanex.ganga.usercenter.chunk.CheckVerifyCodeChunk;
import com.belsanex.ganga.usercenter.chunk.CheckVerifyCodeChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.CheckVerifyCodeChunkParser;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.VerifyCodeProtocol;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.apache.http.ProtocolException;

public class PhoneRegisterDialog extends Dialog {

	/**
	 * Message codes for mHandler's switch; sendMessage puts one in msg.what and an optional text
	 * in msg.obj.
	 */
	protected static final int PHONE_REGISTER_SUCCESS = 1;

	protected static final int PHONE_REGISTER_FAIL = 2;

	protected static final int PHONE_EMPTY_ERROR = 3;

	protected static final int PASSWORD_EMPTY_ERROR = 4;

	protected static final int CODE_EMPTY_ERROR = 5;

	protected static final int CODE_OUTDATE_ERROR = 6;

	protected static final int NETWORK_ERROR = 7;

	protected static final int GET_PHONE_CODE_SUCCESS = 8;

	private  Activity mActivity ;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText codeInput;
	private ImageView showPasswd;
	private Button codeButton;
	/**
	 * Tracks whether the password is currently shown; it starts false to match the hidden input
	 * type, and each click on showPasswd flips it together with the input type.
	 */
	private boolean showPwdFlag = false;
	/**
	 * Resend interval in seconds from the last successful verify-code reply; TimeCount gets it
	 * times 1000, so 60 gives a 60000 ms countdown.
	 */
	private int intervalTime = 0;
	/**
	 * Null until the first successful code request; each success assigns a new TimeCount, and
	 * dismiss cancels whichever one is current.
	 */
	private TimeCount timer;

	public PhoneRegisterDialog(Activity activity) {
		super(activity, ResourceUtils.getThemeId(activity,
				"sf_dialog_style"));
		// Touching outside and the default cancel are both off, so the dialog closes only through
		// its buttons, links and the overridden back key.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		mActivity = activity;
		// A no-title request must come before any content is set, so it is made here, ahead of
		// setContentView in onCreate.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	 /**
	  * Resolves a view id from its resource name at runtime, so the layout's ids are referenced as
	  * strings.
	  */
	 protected int getResourceId(String resourceName){
	    	return ResourceUtils.getResourceId(getContext(), resourceName);
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_phone_register"), null);
		phoneInput = (EditText) view.findViewById(getResourceId("phone_input"));
		passwordInput = (EditText) view.findViewById(getResourceId("password_input"));
		codeInput = (EditText) view.findViewById(getResourceId("code_input"));
		showPasswd = (ImageView) view.findViewById(getResourceId("show_password"));
		codeButton = (Button) view.findViewById(getResourceId("btn_get_code"));

		// Going back swaps dialogs: this one is dismissed, which also stops the countdown, and a
		// fresh login dialog is shown.
		view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				UserLoginDialog dialog = new UserLoginDialog(mActivity, "");
				dialog.show();
			}
		});

		codeButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Only emptiness is checked before requesting a code; the full phone format check
				// happens on register, and getVerifyCode sends the trimmed number.
				String phone = phoneInput.getText().toString();
				if (phone.isEmpty()) {
					sendMessage(PHONE_EMPTY_ERROR, "");
				} else {
					getVerifyCode();
				}
			}
		});

		showPasswd.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (!showPwdFlag) {
					showPwdFlag = true;
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					showPwdFlag = false;
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		view.findViewById(getResourceId("btn_phone_reg")).setOnClickListener(new NoDoubleClickListener() {		
			@Override
			public void onNoDoubleClick(View v) {
				// Checks run in the order phone, password, code, and only the first failure is
				// reported; the server check runs only when all three pass.
				String phone = phoneInput.getText().toString().trim();
				String passwd = passwordInput.getText().toString();
				String verifyCode = codeInput.getText().toString();
				if (!IUtils.checkPhoneNumValid(phone)) {
					sendMessage(PHONE_EMPTY_ERROR, "");
				} else if (!IUtils.checkPasswdValid(passwd)) {
					sendMessage(PASSWORD_EMPTY_ERROR, "");
				} else if (verifyCode.isEmpty()) {
					sendMessage(CODE_EMPTY_ERROR, "");
				} else {
					checkVerifyCode();
				}
			}
		});

		TextView userRegister = (TextView)view.findViewById(getResourceId("username_reg"));
		userRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				UsernameRegisterDialog dialog = new UsernameRegisterDialog(mActivity);
				dialog.show();
				
			}
		});

		this.setContentView(view);

	}

	/**
	 * On code 0 the countdown starts directly from this callback; code 10 is reported as a network
	 * error, and any other code shows info as the failure text.
	 */
	private void getVerifyCode() {
		VerifyCodeProtocol.instance().getVerifyCode(mActivity, SFConst.GET_VERIFY_CODE_BY_PHONE,
				phoneInput.getText().toString().trim(), new YJInfoListener() {

					@Override
					public void onCallBack(int code, String info) {
						if (code == 0) {
							// on success, info carries the resend interval in seconds
							intervalTime = Integer.valueOf(info);
							timer = new TimeCount(intervalTime*1000, 1000);
							timer.start();
						} else if(code == 10){
							sendMessage(NETWORK_ERROR, "");
						} else {
							sendMessage(PHONE_REGISTER_FAIL, info);
						}

					}

				});
	}

	/**
	 * The request carries phone, code and password together, and a reply whose check chunk and
	 * login chunk both have result 0 counts as a finished registration and login.
	 */
	private void checkVerifyCode() {
		CheckVerifyCodeChunkBuilder checkCodeChunkBuilder = new CheckVerifyCodeChunkBuilder(
				SFConst.CHECK_CODE_BY_PHONE_REG, phoneInput.getText().toString()
						.trim(), codeInput.getText().toString(), passwordInput
						.getText().toString());

		ComReq cq = new ComReq();
		cq.request(mActivity, 1, true, checkCodeChunkBuilder,
				YJSdkProtocol.CHECK_VERIFY_CODE_REQ,
				YJSdkProtocol.CHECK_VERIFY_CODE_RESP, new IHttpListener() {

					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("checkVerifyCode: #response=" + result);
						// Default failure text; replaced by the check chunk's message whenever
						// that chunk is parsed, and if that message is empty the handler falls
						// back to this same text.
						String errMsg = "手机注册失败";
						if (result) {
							// Both chunk parsers are registered so one reply can yield the check
							// result and the login data together.
							ProtocolParser parser = new ProtocolParser();
							CheckVerifyCodeChunkParser checkCodeChunkParser = new CheckVerifyCodeChunkParser();
							parser.addChunkParser(YJSdkProtocol.CHECK_VERIFY_CODE_RESP, checkCodeChunkParser);
							LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
							parser.addChunkParser(YJSdkProtocol.LOGIN_RESP, loginRespChunkParser);
							
							try {
								ProtocolData data = parser.parse(r.byteArray());

								CheckVerifyCodeChunk checkCodeChunk = (CheckVerifyCodeChunk) data.get(YJSdkProtocol.CHECK_VERIFY_CODE_RESP);
								if (checkCodeChunk != null) {
									errMsg = checkCodeChunk.errorMsg;
									LogHelper.log("checkVerifyCode: #result="+ checkCodeChunk.result+" #msg="+ checkCodeChunk.errorMsg);
									if(checkCodeChunk.result == 0) {
										LoginRespChunk loginRespChunk = (LoginRespChunk) data.get(YJSdkProtocol.LOGIN_RESP);
										if(loginRespChunk != null&&loginRespChunk.result == 0){
											// UserInfo must be filled before
											// PHONE_REGISTER_SUCCESS is posted, because
											// showLoginSuccess reads every field back from
											// UserInfo.
											UserInfo.setLoginType(UserInfo.LOGIN_TYPE_YIJIE);
											UserInfo.setSessionId(loginRespChunk.sessionId);
											UserInfo.setUserId(loginRespChunk.userId);
											UserInfo.setUserName(loginRespChunk.userName);
											UserInfo.setExtend("");
											// Dismissing before posting success cancels the
											// countdown, so showLoginSuccess runs from the handler
											// after the dialog has closed.
											dismiss();
											sendMessage(PHONE_REGISTER_SUCCESS,
													"");
											return;
										}
									}
								}
							} catch (ProtocolException e) {
								e.printStackTrace();
							}
						}
						// Reached on a failed request, a parse failure, a missing chunk or any
						// non-zero result; a failed mobile registration is recorded before the
						// toast.
						EventUtils.setRegister("mobile",false);
						// A networkerror note wins over any server message; the NETWORK_ERROR case
						// ignores msg.obj and shows its resource string.
						if(notes!=null && notes.equals("networkerror")){
							sendMessage(NETWORK_ERROR,"网络错误");
						}else{
							sendMessage(PHONE_REGISTER_FAIL, errMsg);
						}
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key acts, so holding back does not open several login
		// dialogs; repeats and other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			this.dismiss();
			UserLoginDialog dialog = new UserLoginDialog(mActivity, "");
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that
	 * constructs the dialog, and every toast and the success path run there whichever thread the
	 * network callbacks use.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHONE_REGISTER_SUCCESS:
				showLoginSuccess();
				break;
			case PHONE_REGISTER_FAIL:
				String errorMsg = (String) msg.obj;
				if(errorMsg==null || errorMsg.isEmpty()){
					errorMsg = "手机注册失败";
				}
				Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
				break;
			case PHONE_EMPTY_ERROR:
				Toast.makeText(
						mActivity,
						ResourceUtils.getString(mActivity,
								"sf_phone_error"),
						Toast.LENGTH_LONG).show();
				break;
			case PASSWORD_EMPTY_ERROR:
				Toast.makeText(
						mActivity,
						ResourceUtils.getString(mActivity,
								"sf_passwd_error"),
						Toast.LENGTH_LONG).show();
				break;
			case CODE_EMPTY_ERROR:
				Toast.makeText(
						mActivity,
						ResourceUtils.getString(mActivity,
								"sf_verify_code_error"),
						Toast.LENGTH_LONG).show();
				break;
			case CODE_OUTDATE_ERROR:
				Toast.makeText(
						mActivity,
						ResourceUtils.getString(mActivity,
								"sf_code_timeout"),
						Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(
						mActivity,
						ResourceUtils.getString(mActivity,
								"sf_network_error"),
						Toast.LENGTH_LONG).show();
				break;
			// Restarts the countdown from the stored intervalTime, the same way the verify-code
			// callback does.
			case GET_PHONE_CODE_SUCCESS:
				timer = new TimeCount(intervalTime*1000, 1000);
				timer.start();
				break;
			}

		}
	};

	/**
	 * Persists the login and adds the user name to the account history before setting the login
	 * flag and notifying the login listener; the statistics reports come last.
	 */
	private void showLoginSuccess() {
		AcessInfo.saveUserLoginInfo(mActivity,false);
		HistoryAccountsInfo
		.setHistoryAccount(mActivity, UserInfo.getUserName());
		IUtils.setLoginFlag(true);
		YJUserInfo userinfo = new YJUserInfo(UserInfo.getUserId(), UserInfo
				.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
		SFUserCenter.instance().getLoginListener().loginSuccess(userinfo);
		thirdStatisticsRegister();
	}

	private void thirdStatisticsRegister() {
		// Each switch value enables a different set of registration reports; any other value sends
		// none.
		switch(IUtils.getThirdStatisticsSwitch()){
		case IUtils.THIRD_STATISTICS_OPEN:
			TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
			EventUtils.setRegister("mobile",true);
			Tracking.setRegisterWithAccountID(String.valueOf(UserInfo.getUserId()));
			break;
		case IUtils.THIRD_STATISTICS_JRTT:
			TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
			EventUtils.setRegister("mobile",true);
			break;
		case IUtils.THIRD_STATISTICS_REYUN:
			Tracking.setRegisterWithAccountID(String.valueOf(UserInfo.getUserId()));
			break;
		}
	}
	/**
	 * Posting through mHandler keeps toasts and UI work on the handler's thread; msg.obj is read
	 * only by the PHONE_REGISTER_FAIL case.
	 */
	private void sendMessage(int type, String obj) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Overridden so every way of closing the dialog also stops the countdown, which keeps onTick
	 * and onFinish from updating the button of a closed dialog.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(timer!=null){
			timer.cancel();
		}	
	}
	
	/**
	 * Counts down the resend wait on codeButton: each tick keeps it unclickable and shows the
	 * remaining whole seconds, and the finish restores the label and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {//计时完毕时触发
        	codeButton.setText(ResourceUtils.getString(mActivity, "sf_get_verify_code"));
        	codeButton.setClickable(true);	
        }
        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
        	codeButton.setClickable(false);
        	String text = ResourceUtils.getString(getContext(), "sf_time_show");
        	// Integer division truncates, so 59500 ms left is formatted into the sf_time_show
        	// pattern as 59.
        	text = String.format(text, millisUntilFinished / 1000);
        	codeButton.setText(text); 		
        }
    }

}
