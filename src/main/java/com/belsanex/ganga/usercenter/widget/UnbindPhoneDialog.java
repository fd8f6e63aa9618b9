/*
 * Shows a dialog that unbinds the user's phone number once they enter an SMS-style verification
 * code. The get-code button asks VerifyCodeProtocol for a code and starts a TimeCount countdown
 * that locks the button. The unbind button sends the phone number and typed code through ComReq.
 * Results from both calls are posted as message codes to mHandler, which shows toasts or dismisses
 * the dialog. Unlike the countdown-gated email variant, unbinding here only requires a non-empty
 * code.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.protocol.VerifyCodeProtocol;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

public class UnbindPhoneDialog extends Dialog{

	/**
	 * Message codes passed through sendMessage; only UNBIND_FAIL uses the text carried in msg.obj.
	 */
	public static final int UNBIND_SUCCESS = 1;
	protected static final int UNBIND_FAIL = 2;
	protected static final int CODE_EMPTY_ERROR = 5;
	protected static final int CODE_OUTDATE_ERROR = 6;
	protected static final int NETWORK_ERROR = 7;
	private Context mContext;
	private EditText codeInput; // 验证码输入框
	private Button codeButton; // 获取验证码按钮
	private TextView prompt; // 提示
	private TimeCount timer;
	private String boundPhone = "";
	private int intervalTime = 0;
	/**
	 * Created on the thread that constructs the dialog and tied to that thread's looper, so the
	 * request listeners can post results here rather than touching views themselves.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNBIND_SUCCESS:
				dismiss();
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_unbind_success"), Toast.LENGTH_LONG).show();
				break;
			case UNBIND_FAIL:
				String fail = (String) msg.obj;
				// Server text may be empty, in which case the fixed fallback is shown.
				if(fail == null || fail.isEmpty()){
					fail = "解绑手机失败";
				}
				Toast.makeText(mContext, fail, Toast.LENGTH_LONG).show();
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
	
	
	public UnbindPhoneDialog(Context context, Object customParams) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        // Both disabled, so the only way the user closes the dialog is the back key, handled in
        // onKeyDown.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mContext = context;
        // A null parameter becomes the string "null" through String.valueOf.
        boundPhone = String.valueOf(customParams);
		// Must precede setContentView in onCreate, because window features cannot be requested
		// after content exists.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	protected int getResourceId(String resName){
		return ResourceUtils.getResourceId(this.getOwnerActivity(), resName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this.getContext(), ResourceUtils.getLayoutId(this.getContext(), "belsanex_unbind"), null);
		codeInput = (EditText)view.findViewById(this.getResourceId("code_input"));
		codeButton = (Button)view.findViewById(this.getResourceId("btn_get_code"));
		
		prompt = (TextView)view.findViewById(this.getResourceId("prompt_text"));
		// The phone number fills the placeholder of the sf_unbind_phone format string.
		String prompttext = String.format(ResourceUtils.getString(mContext, "sf_unbind_phone"), boundPhone);
		prompt.setText(prompttext);
		
		codeButton.setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				getVerifyCode();
			}
		});
		
		view.findViewById(this.getResourceId("btn_unbind")).setOnClickListener(new NoDoubleClickListener(){
			public void onNoDoubleClick(View v){
				String verifyCode = codeInput.getText().toString();
				// An empty code is rejected locally. Any non-empty code goes to the server whether
				// or not a countdown is running.
				if (verifyCode.isEmpty()) {
					sendMessage(CODE_EMPTY_ERROR,"");
				} else {
					unbindPhone();
				}
			}
		});
		this.setContentView(view);
	}
	
	/**
	 * 获取验证码。
	 * 
	 */
	private void getVerifyCode(){
		// mContext must be an Activity for this cast. On code 0, msg is the countdown in seconds,
		// e.g. "60" gives 60000 ms.
		VerifyCodeProtocol.instance().getVerifyCode((Activity)mContext, SFConst.GET_VERIFY_CODE_BY_PHONE, boundPhone, new YJInfoListener() {
			@Override
			public void onCallBack(int code, String msg) {
				// Code 10 maps to the network toast. Any other non-zero code shows msg through the
				// failure toast.
				if(code == 0){
					intervalTime = Integer.valueOf(msg);
					timer = new TimeCount(intervalTime * 1000, 1000);
					timer.start();
				}else if(code == 10){
					sendMessage(NETWORK_ERROR, "");
				}else{
					sendMessage(UNBIND_FAIL, String.valueOf(msg));
				}
			}
		});
	}
	
	/**
	 * 请求接口解绑手机
	 */
	private void unbindPhone(){
		IPW w = new IPW();
		// Request body: opcode byte, phone number, then typed code, each string carrying a ULEB128
		// length prefix.
		w.writeU8(SFConst.UNBIND_PHONE);
		w.writeUTF8WithULEB128Length(boundPhone);
		w.writeUTF8WithULEB128Length(codeInput.getText().toString());
		
		ComReq cq = new ComReq();
		cq.request(mContext, 2, false, w, YJSdkProtocol.UNBIND_REQ, YJSdkProtocol.UNBIND_RESP, new IHttpListener() {
			
			@Override
			public void response(boolean result, IPR r, String notes) {
				LogHelper.log("unbindPhone: #result="+result);
				String errorMsg = "解绑手机失败";
				if(result){
					// Reads the status byte first and then the message, matching the reply layout.
					// Only status 0 counts as success; any other status falls through with the
					// server's message kept in errorMsg.
					int unbindResult = r.readU8();
					errorMsg = r.readUTF8AsStringWithULEB128Length();
					LogHelper.log("unbindPhone: #unbindResult="+unbindResult+" #msg="+errorMsg);
					if(unbindResult == 0){
						sendMessage(UNBIND_SUCCESS, "");
						return;
					}
				}
				// Reached on a failed request or a non-zero status. Example: result true with
				// status 2 and no note shows the server's message as a failure.
				if(notes != null && notes.equals("networkerror")){
					sendMessage(NETWORK_ERROR,"");
				}else {
					sendMessage(UNBIND_FAIL, errorMsg);
				}
			}
		});
	}
	
	/**
	 * Uses a new Message each call. obj is always a string, possibly empty.
	 */
	private void sendMessage(int what,String obj){
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the button disabled on each tick while the remaining whole seconds are
			// displayed.
			codeButton.setClickable(false);
			String timeFormat = ResourceUtils.getString(UnbindPhoneDialog.this.getContext(), "sf_time_show");
			String text = String.format(timeFormat, millisUntilFinished / 1000);
			codeButton.setText(text);
		}
		@Override
		public void onFinish() {
			// Restores the get-code label and lets the user request a new code.
			codeButton.setText(ResourceUtils.getString(mContext, "sf_get_verify_code"));
			codeButton.setClickable(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back event of a press, closing the dialog; later repeats go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Null when no code was ever requested. Cancelling stops the countdown from updating the
		// button after the dialog is gone.
		if(timer != null){
			timer.cancel();
		}
	}
	

}
