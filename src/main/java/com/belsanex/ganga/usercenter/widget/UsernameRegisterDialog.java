/*
 * Lets a user create an account from a username and password, then signs them in with the login
 * data returned in the same reply. onCreate wires the back, register and show-password controls.
 * The register click validates input and calls usernameRegister, whose network callback parses the
 * reply, fills the static UserInfo fields and posts a result code to mHandler. mHandler hides the
 * progress indicator and either finishes the login through showLoginSuccess or shows a toast.
 * Leaving by the back button or the back key replaces this dialog with a fresh UserLoginDialog.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.protocol.ProtocolData;
import com.belsanex.ganga.protocol.ProtocolParser;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJUserInfo;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.chunk.UsernameRegChunk;
import com.belsanex.ganga.usercenter.chunk.UsernameRegChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.UsernameRegChunkParser;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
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

/**
 * 用户名注册界面
 */
public class UsernameRegisterDialog extends Dialog {

	private Activity mContext;
	private EditText accountInput;
	private EditText passwdInput;
	private ImageView showPasswd;
	
	/**
	 * Tracks whether the password field currently shows plain text; each tap on the show_password
	 * image flips it and swaps the input type to match.
	 */
	private boolean showPwdFlag = false;
	
	/**
	 * Result codes carried in Message.what to mHandler; only USERNAME_REG_FAIL reads Message.obj,
	 * the others show fixed resource strings.
	 */
	protected static final int USERNAME_REG_SUCCESS = 1;
	protected static final int USERNAME_REG_FAIL =  2;
	protected static final int NETWORK_ERROR = 3;
	protected static final int USERNAME_ERROR = 4;
	protected static final int PASSWORD_ERROR =  5;

	/**
	 * Created without an explicit Looper, so it delivers on the thread that constructed the
	 * dialog; every outcome, including the validation errors raised on the click, goes through
	 * here so toasts and login work run on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Hidden before branching on the code, so no outcome leaves the progress indicator
			// showing.
			IUtils.hideProgressDialog();
			
			switch (msg.what) {
			case USERNAME_REG_SUCCESS:{
				showLoginSuccess();
				break;
			}
		    case USERNAME_REG_FAIL:{
		    	String errMsg = (String) msg.obj;
				// The server message can be null or empty, for example a registration chunk with
				// no msg, so a default failure text is shown instead.
				if(errMsg == null || errMsg.isEmpty()){
					errMsg = "用户注册失败";
				}
		    	Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
		    	break;
		    }
		    case NETWORK_ERROR:{
				Toast.makeText(mContext,ResourceUtils.getString(mContext,"sf_network_error"),Toast.LENGTH_LONG).show();
		    	break;
		    }
		    case USERNAME_ERROR:{
				Toast.makeText(mContext,ResourceUtils.getString(mContext,"sf_account_error"),Toast.LENGTH_LONG).show();
				break;
			}
		    case PASSWORD_ERROR:{
				Toast.makeText(mContext,ResourceUtils.getString(mContext,"sf_passwd_error"),Toast.LENGTH_LONG).show();
				break;
			}
		    
			}
		}
	};
	
	


	public UsernameRegisterDialog(Activity context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		
		// Outside taps and the default cancel are both disabled, so the only ways out are the back
		// button, the back key or a successful registration.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		// Must run before any content is set, which happens later in onCreate; requesting a window
		// feature after setContentView throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
	}

	
	/**
	 * Resolves view ids by resource name at runtime through ResourceUtils rather than through
	 * compiled constants.
	 */
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(this.getContext(), name);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = View.inflate(getContext(), ResourceUtils.getLayoutId(this.getContext(), "belsanex_username_register"), null);
		
		//返回
		view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener(){

			@Override
			public void onNoDoubleClick(View view) {
				// Dismisses this dialog before showing a new login dialog, so the two never stack.
				dismiss();
				UserLoginDialog loginDialog = new UserLoginDialog(mContext, "");
				loginDialog.show();	
			}
			
		});
		
		//用户名注册
		view.findViewById(getResourceId("btn_username_reg")).setOnClickListener(new NoDoubleClickListener(){

			@Override
			public void onNoDoubleClick(View view) {
				// The account is trimmed but the password is not; usernameRegister reads both
				// fields again the same way, so the values checked here are the ones sent.
				String account = accountInput.getText().toString().trim();
				String passwd = passwdInput.getText().toString();
				if(!IUtils.checkUserNameValid(account)) {
					// Validation failures also go through mHandler; obj is empty because these
					// codes show resource strings.
					sendMessage(USERNAME_ERROR,"");
					return;
				}
			
				if(!IUtils.checkPasswdValid(passwd)){
					sendMessage(PASSWORD_ERROR,"");
					return;
				}

				usernameRegister();
			}
			
		});
		
		accountInput = (EditText) view.findViewById(getResourceId("account_input"));
		passwdInput = (EditText) view.findViewById(getResourceId("password_input"));
		
		showPasswd = (ImageView) view.findViewById(getResourceId("show_password"));
		showPasswd.setOnClickListener(new NoDoubleClickListener(){

			@Override
			public void onNoDoubleClick(View view) {
				if(!showPwdFlag) {
					showPwdFlag = true;
					// Both variants are combined with TYPE_CLASS_TEXT because a variation flag
					// applies only within its input class.
					passwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				} else {
					showPwdFlag = false;
					passwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
			}
			
		});
		// Content is set last, after accountInput and passwdInput are assigned; the listeners
		// registered earlier read those fields only when tapped.
		setContentView(view);
	}  
	
	private void usernameRegister() {
		UsernameRegChunkBuilder regChunkBuilder = new UsernameRegChunkBuilder(accountInput.getText().toString().trim(),passwdInput.getText().toString());
		ComReq cq = new ComReq();
		// Sends the registration chunk under the USERNAME_REG_REQ id and expects the reply under
		// USERNAME_REG_RESP; the listener runs with the outcome, the raw reply and a note.
		cq.request(mContext, 1, true, regChunkBuilder, YJSdkProtocol.USERNAME_REG_REQ, YJSdkProtocol.USERNAME_REG_RESP, new IHttpListener() {

			@Override
			public void response(boolean result, IPR r, String notes) {
				LogHelper.log("usernameRegister: result=" + result);
				// Default failure text, replaced by the server message whenever a registration
				// chunk is parsed.
				String msg = "用户注册失败";
		        if(result) {
		            ProtocolParser parser = new ProtocolParser();
		            UsernameRegChunkParser registerChunkParser = new UsernameRegChunkParser();
		            // Both chunk parsers are registered because a successful reply carries the
		            // registration result and the login session together.
		            parser.addChunkParser(YJSdkProtocol.USERNAME_REG_RESP,registerChunkParser);
		            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
		            parser.addChunkParser(YJSdkProtocol.LOGIN_RESP,loginRespChunkParser);
		            try {
                        ProtocolData protocolData = parser.parse(r.byteArray());
                        UsernameRegChunk registerChunk = (UsernameRegChunk) protocolData.get(YJSdkProtocol.USERNAME_REG_RESP);
                        if(registerChunk != null){
                        	msg = registerChunk.msg;
                        	LogHelper.log("usernameRegister registerChunk: " +
                        			"#result=" + registerChunk.result +
                        			" #msg=" +registerChunk.msg
                        			);
							// Success needs both results to be 0: the registration chunk and a
							// present login chunk. A registration result of 0 without a usable
							// login chunk falls through to the failure path with the server
							// message.
							if(registerChunk.result == 0){
								LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(YJSdkProtocol.LOGIN_RESP);
								if(loginRespChunk != null && loginRespChunk.result == 0) {
									// UserInfo is static state, filled before the success message
									// is posted because showLoginSuccess reads it back on the
									// handler thread.
									UserInfo.setLoginType(UserInfo.LOGIN_TYPE_YIJIE);
									UserInfo.setSessionId(loginRespChunk.sessionId);
									UserInfo.setUserId(loginRespChunk.userId);
									UserInfo.setUserName(loginRespChunk.userName);
									UserInfo.setExtend("");
									dismiss();
									// Returns here so the failure statistics and message below run
									// only for the other outcomes.
									sendMessage(USERNAME_REG_SUCCESS,msg);
									return;
								}
							}
                        }
                    } catch (ProtocolException e) {
                        // A reply that cannot be parsed is treated as a failure; control falls to
                        // the failure path with whatever msg held at that point.
                        e.printStackTrace();
                    }
					
		        }
				//统计注册失败
				EventUtils.setRegister("username", false);
		        // The "networkerror" note takes priority over any server message; every other
		        // failure shows msg.
		        if(notes != null && notes.equals("networkerror")){
					sendMessage(NETWORK_ERROR,"网络错误");
               }else {
            	   sendMessage(USERNAME_REG_FAIL,msg);
               }
				
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back event of a press is handled here; held-key repeats and other keys go
		// to the default Dialog handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			dismiss();
			UserLoginDialog loginDialog = new UserLoginDialog(mContext, "");
			loginDialog.show();	
			result = true;
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;		
	}
	
	private void showLoginSuccess(){
		// Runs after the response callback has filled UserInfo. It persists the login, records the
		// name in the account history, sets the login flag, hands the session to the registered
		// login listener, then reports the registration.
		AcessInfo.saveUserLoginInfo(mContext,false);
		HistoryAccountsInfo.setHistoryAccount(mContext, UserInfo.getUserName());
		IUtils.setLoginFlag(true);
		YJUserInfo userinfo = new YJUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
		SFUserCenter.instance().getLoginListener().loginSuccess(userinfo);
		//统计注册成功
		thirdStatisticsRegister();
	}
	
	/**
	 * 第三方统计注册
	 */
	private void thirdStatisticsRegister(){
		// THIRD_STATISTICS_OPEN reports to both TeaAgent/EventUtils and Tracking, the other two
		// constants each report to one of them, and any other value reports nothing.
		switch(IUtils.getThirdStatisticsSwitch()){
			case IUtils.THIRD_STATISTICS_OPEN:
				TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
				EventUtils.setRegister("username", true);
				Tracking.setRegisterWithAccountID(String.valueOf(UserInfo.getUserId()));
			   break;
			case IUtils.THIRD_STATISTICS_JRTT:
				TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
				EventUtils.setRegister("username", true);
				break;
			case IUtils.THIRD_STATISTICS_REYUN:
				Tracking.setRegisterWithAccountID(String.valueOf(UserInfo.getUserId()));
			   break;
		}	
	}
	
	/**
	 * Wraps a code and text into a Message for mHandler; the text is used only by
	 * USERNAME_REG_FAIL.
	 */
	private void sendMessage(int what,String obj){
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
