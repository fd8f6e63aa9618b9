/*
 * Completes a QQ login on the SDK's own server once a QQ access token and openid are known.
 * getUserInfo trades them for a nickname, and requestThirdLogin trades the openid for an account
 * id, session id and user name, which it stores in the static UserInfo fields. Each callback
 * reports through sendMessage to mHandler, which reads UserInfo back for the login listener, so
 * UserInfo is filled before the success message is posted. checkSessionValid starts the same chain
 * from a QQ session the SDK saved earlier.
 */
package com.belsanex.ganga.usercenter.thirdlogin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJUserInfo;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {
	public static final int QQ_LOGIN_SUCCESS = 1;
	public static final int QQ_LOGIN_ERROR = 2;
	public static final int NETWORK_ERROR = 3;

	public static final int REFRESH_TOKEN_ERROR = 4;
	public static final int GET_TOKEN_ERROR = 5;
	
	private Tencent mTencent = null;
	
	/**
	 * The QQ SDK instance is built from ThirdLoginInfo.qqAppId, so ThirdLoginInfo.init has to run
	 * before any QQLogin is created.
	 */
	public QQLogin() {
		mTencent = Tencent.createInstance(ThirdLoginInfo.qqAppId, IUtils.getContext());
	}
	
	/**
	 * A still-valid saved session has its token, expiry and openid loaded into the SDK and passed
	 * to getUserInfo; otherwise the login-timeout text is shown and also sent to loginFail.
	 */
	public void checkSessionValid() {
		if (mTencent.checkSessionValid(ThirdLoginInfo.qqAppId)) {
			LogHelper.log("checkSessionValid true");
			JSONObject json = mTencent.loadSession(ThirdLoginInfo.qqAppId);
			mTencent.initSessionCache(json);
			try {
				String accessToken = json.getString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
	    		String expires = json.getString(com.tencent.connect.common.Constants.PARAM_EXPIRES_IN);
	    		String openId = json.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID);
	    		// The token and openid are set on the SDK only when all three fields are
	    		// non-empty, but getUserInfo runs with whatever was read.
	    		if (!accessToken.isEmpty() && !expires.isEmpty() && !openId.isEmpty()) {
	    			mTencent.setAccessToken(accessToken, expires);
	    		    mTencent.setOpenId(openId);
	    		}
	    		getUserInfo(openId, accessToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String str = ResourceUtils.getString(IUtils.getContext(), "sf_login_timeout");
			Toast.makeText(IUtils.getContext(), str, Toast.LENGTH_LONG).show();
			SFUserCenter.instance().getLoginListener().loginFail(str);
		}
	}
	
	/**
	 * Sends the app id, openid and access token, in that order; openid is final because the
	 * callback passes it on to requestThirdLogin.
	 */
	public void getUserInfo(final String openid, String accessToken) {
		IPW writer = new IPW();
		writer.writeUTF8WithULEB128Length(ThirdLoginInfo.qqAppId);
		writer.writeUTF8WithULEB128Length(openid);
		writer.writeUTF8WithULEB128Length(accessToken);
		ComReq comReq = new ComReq();
		comReq.request(IUtils.getContext(), false,
				writer, YJSdkProtocol.QQ_LOGIN_GET_USERINFO_REQ, YJSdkProtocol.QQ_LOGIN_GET_USERINFO_RESP, new IHttpListener() {

			@Override
			public void response(boolean result, IPR reader, String errorMessage) {
				// The default failure text survives only when the request itself fails; a server
				// reply overwrites it with its own message, even an empty one.
				String msg = "获取QQ用户信息失败";
				LogHelper.log("QQLogin getUserInfo: #result=" + result);
				if (result) {
					// Reply layout: a status byte, a message, then, only on status 0, the
					// nickname.
					int state = reader.readU8();
					msg = reader.readUTF8AsStringWithULEB128Length();
					if (state == 0) {
						String qqNickName = reader.readUTF8AsStringWithULEB128Length();
						LogHelper.log("QQLogin getUserInfo: #state=" + state + " #msg=" + msg + " #qqNickName=" + qqNickName);
						requestThirdLogin(qqNickName, openid);
						return;
					}
				}
                // Only the exact error text "networkerror" becomes NETWORK_ERROR with no text. For
                // example, result true with status 2 and message "" posts QQ_LOGIN_ERROR with "",
                // and mHandler then uses its own default text.
                if (errorMessage != null && errorMessage.equals("networkerror")) {
                    sendMessage(NETWORK_ERROR, "");
                } else {
                    sendMessage(QQ_LOGIN_ERROR, msg);
                }
			}
			 
		 });
	}
	
	/**
	 * The request carries type byte 1, the openid and an empty name. thirdUsername is not sent; it
	 * is only stored as UserInfo's extend value.
	 */
	public void requestThirdLogin(final String thirdUsername, String openid) {
		IPW writer = new IPW();
		// third-party type: 1 = QQ
		writer.writeU8(1); 
		writer.writeUTF8WithULEB128Length(openid);
		writer.writeUTF8WithULEB128Length("");
		ComReq comReq = new ComReq();
		comReq.request(IUtils.getContext(), 1, false,
				writer, YJSdkProtocol.THIRD_LOGIN_REQ, YJSdkProtocol.THIRD_LOGIN_RESP, new IHttpListener() {
	
			@Override
			public void response(boolean result, IPR reader, String error) {
				String msg = "";
				LogHelper.log("requestThirdLogin: #result=" + result);
				if (result) {
					// On status 0 the reply continues with a 64-bit account id, a session id and a
					// user name, read in that order.
					int state = reader.readU8();
					msg = reader.readUTF8AsStringWithULEB128Length();
					if (state == 0) {
						long yjUserid = reader.readU64();
						String yjSessionid = reader.readUTF8AsStringWithULEB128Length();
						String yjUserName = reader.readUTF8AsStringWithULEB128Length();
						LogHelper.log("requestThirdLogin: #state=" + state + " #msg=" + msg + " #yjUserid=" + yjUserid);
						UserInfo.setLoginType(UserInfo.LOGIN_TYPE_QQ);
						UserInfo.setUserId(yjUserid);
						UserInfo.setSessionId(yjSessionid);
						UserInfo.setUserName(yjUserName);
						UserInfo.setExtend(thirdUsername);
						
						sendMessage(QQ_LOGIN_SUCCESS, "");
						return;
					}
				} 

				//登录失败上传事件
				EventUtils.setLogin("qq",false);

				if (error != null && error.equals("networkerror")) {
				    sendMessage(NETWORK_ERROR, "");
                } else {
                    sendMessage(QQ_LOGIN_ERROR, msg);
                }
			}
			 
		 });
	}
	
	private void sendMessage(int type, String msg) {
		Message message = new Message();
		message.what = type;
		message.obj = msg;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this QQLogin. Every message first hides the progress dialog and the
	 * auto-login view.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IUtils.hideProgressDialog();
			SFUserCenter.hideAutoLogin();
			switch (msg.what) {
			case QQ_LOGIN_ERROR:
				String loginMsg = (String) msg.obj;
				if (loginMsg == null || loginMsg.isEmpty()) {
					loginMsg = "QQ登陆失败";
				}
				SFUserCenter.instance().getLoginListener().loginFail(loginMsg);
				break;
            case QQ_LOGIN_SUCCESS:
            	// The login info is saved and the login flag set before loginSuccess is called;
            	// the analytics calls run after it.
            	AcessInfo.saveUserLoginInfo(IUtils.getContext(), false);
            	IUtils.setLoginFlag(true);
                YJUserInfo yjInfo = new YJUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
                SFUserCenter.instance().getLoginListener().loginSuccess(yjInfo);
				thirdStatisticsLogin();

				break;
            case NETWORK_ERROR:
				SFUserCenter.instance().getLoginListener().loginFail("网络失败");
				break;
			}
		}
	};

	//第三方登陆上传
	private void thirdStatisticsLogin(){
		// OPEN reports to both analytics libraries, JRTT only through TeaAgent and EventUtils,
		// REYUN only through Tracking, and any other value to none. The account id is sent as a
		// decimal string: 1234 becomes "1234".
		switch (IUtils.getThirdStatisticsSwitch()){
			case IUtils.THIRD_STATISTICS_OPEN:{
				TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
				EventUtils.setLogin("qq",true);
				Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
				break;
			}

			case IUtils.THIRD_STATISTICS_JRTT:{
				TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
				EventUtils.setLogin("qq",true);
				break;
			}

			case IUtils.THIRD_STATISTICS_REYUN:{
				Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
				break;
			}
		}
	}
	
}
