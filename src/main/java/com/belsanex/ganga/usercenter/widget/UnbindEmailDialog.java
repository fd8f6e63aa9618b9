/*
 * Shows a dialog that unbinds the user's email after they enter a verification code sent to it.
 * Tapping the get-code button asks VerifyCodeProtocol for a code and, on success, starts
 * TimeCount, which locks the button and shows the seconds left. Tapping unbind sends the email and
 * typed code as a binary request through ComReq. Every async outcome is turned into a message for
 * mHandler, which shows a toast or closes the dialog. The unbind request is only sent while the
 * countdown is running.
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
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

public class UnbindEmailDialog extends Dialog{

	/**
	 * Message codes for mHandler; sendMessage carries one of these, and only UNBIND_EMAIL_FAIL
	 * reads the text in msg.obj.
	 */
	public static final int UNBIND_EMAIL_SUCCESS = 1;
	protected static final int UNBIND_EMAIL_FAIL = 2;
	protected static final int CODE_EMPTY_ERROR = 5;
	protected static final int CODE_OUTDATE_ERROR = 6;
	protected static final int NETWORK_ERROR = 7;
	private Context mContext;
	private EditText codeInput; // 验证码输入框
	private Button codeButton; // 获取验证码按钮
	private TextView prompt; // 提示
	private TimeCount timer;
	private String boundEmail = "";
	private int intervalTime = 0;
	/**
	 * Set true on each countdown tick and false when it finishes, so it is true only while a
	 * requested code is still counting down.
	 */
	private boolean codeValidFlag = false;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * dismiss and toasts below run there, whichever thread the callbacks come from.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNBIND_EMAIL_SUCCESS:
				dismiss();
				Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_unbind_success"), Toast.LENGTH_LONG).show();
				break;
			case UNBIND_EMAIL_FAIL:
				String fail = (String) msg.obj;
				// A null or empty failure text falls back to the fixed message.
				if(fail == null || fail.isEmpty()){
					fail = "解绑邮箱失败";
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
	
	public UnbindEmailDialog(Context context, Object customParams) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        // With both set to false, neither a touch outside nor the default back handling closes the
        // dialog; back is handled in onKeyDown instead.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mContext = context;
        // String.valueOf turns a null customParams into the text "null" rather than throwing.
        boundEmail = String.valueOf(customParams);
		// requestFeature has to run before any content is set, which is why it is in the
		// constructor and not in onCreate.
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
		String prompttext = String.format(ResourceUtils.getString(mContext, "sf_unbind_email"), boundEmail);
		prompt.setText(prompttext);
		
		codeButton.setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				getVerifyCode();
			}
		});
		
		view.findViewById(this.getResourceId("btn_unbind")).setOnClickListener(new NoDoubleClickListener(){
			public void onNoDoubleClick(View v){
				String verifyCode = codeInput.getText().toString();
				// Checks run in order: an empty code is reported first, then a code whose
				// countdown is not running, and only then is the request sent.
				if (verifyCode.isEmpty()) {
					sendMessage(CODE_EMPTY_ERROR,"");
				} else if (!codeValidFlag) {
					sendMessage(CODE_OUTDATE_ERROR,"");
				}else {
					unbindEmail();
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
		// mContext must be an Activity or this cast fails.
		VerifyCodeProtocol.instance().getVerifyCode((Activity)mContext, SFConst.GET_VERIFY_CODE_BY_EMAIL, boundEmail, new YJInfoListener() {
			@Override
			public void onCallBack(int code, String msg) {
				// Code 0 carries the countdown in seconds, e.g. "60" gives a 60000 ms timer
				// ticking every 1000 ms. Code 10 is shown as a network error. Any other code shows
				// msg as failure text.
				if(code == 0){
					intervalTime = Integer.valueOf(msg);
					timer = new TimeCount(intervalTime * 1000, 1000);
					timer.start();
				}else if(code == 10){
					sendMessage(NETWORK_ERROR, "");
				}else{
					sendMessage(UNBIND_EMAIL_FAIL, String.valueOf(msg));
				}
			}
		});
	}
	
	private void unbindEmail(){
		IPW w = new IPW();
		w.writeU8(SFConst.UNBIND_EMAIL);
		// Payload is one opcode byte, then the email, then the typed code, each string prefixed
		// with its ULEB128 byte length.
		w.writeUTF8WithULEB128Length(boundEmail);
		w.writeUTF8WithULEB128Length(codeInput.getText().toString());
		
		ComReq cq = new ComReq();
		cq.request(mContext, 1, false, w, YJSdkProtocol.UNBIND_REQ, YJSdkProtocol.UNBIND_RESP, new IHttpListener() {
			
			@Override
			public void response(boolean result, IPR r, String notes) {
				String errorMsg = "解绑邮箱失败";
				if(result){
					// Fields must be read in the order the reply is laid out: a status byte, then
					// a length-prefixed message. Status 0 is success, 2 is an expired code, and
					// any other value is a failure that shows the server's message.
					int unbindResult = r.readU8();
					errorMsg = r.readUTF8AsStringWithULEB128Length();
					if(unbindResult == 0){
						sendMessage(UNBIND_EMAIL_SUCCESS, errorMsg);
						return;
					}else if(unbindResult == 2){
						sendMessage(CODE_OUTDATE_ERROR, errorMsg);
						return;
					}else {
						sendMessage(UNBIND_EMAIL_FAIL, errorMsg);
						return;
					}
				}
				// Only reached when result is false. A "networkerror" note becomes the network
				// toast, and anything else becomes the generic failure.
				if(notes != null && notes.equals("networkerror")){
					sendMessage(NETWORK_ERROR,"");
				}else {
					sendMessage(UNBIND_EMAIL_FAIL, errorMsg);
				}
			}
		});
	}
	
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
			// Re-set on every tick and the button is disabled each time, so both stay in step for
			// the whole countdown.
			codeValidFlag = true;
			codeButton.setClickable(false);
			String timeFormat = ResourceUtils.getString(UnbindEmailDialog.this.getContext(), "sf_time_show");
			// Integer division drops the fraction, e.g. 45500 ms left shows 45.
			String text = String.format(timeFormat, millisUntilFinished / 1000);
			codeButton.setText(text);
		}
		@Override
		public void onFinish() {
			codeValidFlag = false;
			codeButton.setText(ResourceUtils.getString(mContext, "sf_get_verify_code"));
			codeButton.setClickable(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the dialog. Repeats from a held key go to the default
		// handling, which the non-cancelable setting keeps from closing it.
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
		// The timer stays null until a code has been requested. Cancelling it stops later ticks
		// from changing the button after the dialog has closed.
		if(timer != null){
			timer.cancel();
		}
	}
	

}
