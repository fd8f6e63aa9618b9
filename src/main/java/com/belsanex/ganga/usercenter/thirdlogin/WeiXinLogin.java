/*
 * Completes a WeChat login on the SDK's own server after WXEntryActivity receives an authorization
 * code. getAccessToken sends the code with the app credentials, refreshAccessToken only the app
 * id; both read the same reply, an openid and nickname, and pass them to requestThirdLogin. That
 * call trades the openid for an account id, session id and user name stored in static UserInfo
 * fields. Every step reports through sendMessage to mHandler, which reads UserInfo back for the
 * login listener.
 */
package com.belsanex.ganga.usercenter.thirdlogin;

import android.os.Handler;
import android.os.Message;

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
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

public class WeiXinLogin {
	/**
	 * Values of Message.what that sendMessage posts and mHandler switches on.
	 */
	public static final int WX_LOGIN_SUCCESS = 1;

	public static final int WX_LOGIN_ERROR = 2;

	public static final int NETWORK_ERROR = 3;

	/**
	 * Sends the app id, app secret, authorization code and the grant type "authorization_code", in
	 * that order.
	 */
	public void getAccessToken(String code) {
		IPW writer = new IPW();
		writer.writeUTF8WithULEB128Length(ThirdLoginInfo.wxAppId);
		writer.writeUTF8WithULEB128Length(ThirdLoginInfo.wxAppSecret);
		writer.writeUTF8WithULEB128Length(code);
		writer.writeUTF8WithULEB128Length("authorization_code");
		ComReq comReq = new ComReq();
		comReq.request(IUtils.getContext(), 1, false, writer,
				YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_REQ,
				YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_RESP,
				new IHttpListener() {

					@Override
					public void response(boolean result, IPR reader,
							String errorMessage) {
						LogHelper.log("getAccessToken result = " + result);
						// Stays empty when the request fails outright, so mHandler falls back to
						// its default WeChat failure text.
						String msg = "";
						if (result) {
							// Reply layout: a status byte, a message, then, only on status 0, the
							// openid and nickname.
							int tokenResult = reader.readU8();
							msg = reader.readUTF8AsStringWithULEB128Length();
							if (tokenResult == 0) {
								String openid = reader
										.readUTF8AsStringWithULEB128Length();
								String nickname = reader
										.readUTF8AsStringWithULEB128Length();
								LogHelper
										.log("getAccessToken tokenResult = "
												+ tokenResult
												+ " #msg="
												+ msg
												+ " #openid=" + openid
												+ " #nickname=" + nickname);
								requestThirdLogin(nickname, openid);
								return;
							}
						}

						// Only the exact error text "networkerror" becomes NETWORK_ERROR; any
						// other failure, including a non-zero status, becomes WX_LOGIN_ERROR with
						// the server's message, which may be empty.
						if (errorMessage != null && errorMessage.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, "");
                        } else {
                            sendMessage(WX_LOGIN_ERROR, msg);
                        }
					}

				});
	}

	/**
	 * Sends only the app id and, on status 0, follows the same path as getAccessToken, reading a
	 * reply of the same layout.
	 */
	public void refreshAccessToken() {
		IPW writer = new IPW();
		writer.writeUTF8WithULEB128Length(ThirdLoginInfo.wxAppId);
		ComReq comReq = new ComReq();
		comReq.request(IUtils.getContext(), 1, false, writer,
				YJSdkProtocol.WX_LOGIN_REFRESH_TOKEN_REQ,
				YJSdkProtocol.WX_LOGIN_REFRESH_TOKEN_RESP,
				new IHttpListener() {

					@Override
					public void response(boolean result, IPR reader,
							String errorMessage) {
						LogHelper.log("refreshAccessToken result = " + result);
						String msg = "";
						if (result) {
							int refreshResult = reader.readU8();
							msg = reader.readUTF8AsStringWithULEB128Length();
							if (refreshResult == 0) {
								String openid = reader
										.readUTF8AsStringWithULEB128Length();
								String nickname = reader
										.readUTF8AsStringWithULEB128Length();
								LogHelper
										.log("refreshAccessToken refreshResult = "
												+ refreshResult
												+ " #msg="
												+ msg
												+ " #openid=" + openid
												+ " #nickname=" + nickname);
								requestThirdLogin(nickname, openid);
								return;
							}
						}

						if (errorMessage != null && errorMessage.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, "");
                        } else {
                            sendMessage(WX_LOGIN_ERROR, msg);
                        }
					}
				});
	}

	/**
	 * Sends type byte 2, the openid and the nickname; the nickname is also stored as UserInfo's
	 * extend value.
	 */
	private void requestThirdLogin(final String thirdUserName, String thirdUserid) {
		IPW writer = new IPW();
		// third-party type: 2 = WeChat
		writer.writeU8(2);
		writer.writeUTF8WithULEB128Length(thirdUserid);
		writer.writeUTF8WithULEB128Length(thirdUserName);
		ComReq comReq = new ComReq();
		comReq.request(IUtils.getContext(), 1, false, writer,
				YJSdkProtocol.THIRD_LOGIN_REQ, YJSdkProtocol.THIRD_LOGIN_RESP,
				new IHttpListener() {
					
					@Override
					public void response(boolean result, IPR reader, String error) {
						String msg = "";
						LogHelper.log("requestThirdLogin: #result=" + result);
						if (result) {
							int state = reader.readU8();
							msg = reader.readUTF8AsStringWithULEB128Length();
							if (state == 0) {
								long yjUserid = reader.readU64();
								String yjSessionid = reader
										.readUTF8AsStringWithULEB128Length();
								String yjUserName = reader
										.readUTF8AsStringWithULEB128Length();
								LogHelper.log("requestThirdLogin: #state="
										+ state + " #msg=" + msg
										+ " #yjUserid=" + yjUserid);
								// UserInfo is filled before WX_LOGIN_SUCCESS is posted, because
								// mHandler builds the listener's YJUserInfo from these static
								// fields.
								UserInfo.setLoginType(UserInfo.LOGIN_TYPE_WX);
								UserInfo.setUserId(yjUserid);
								UserInfo.setSessionId(yjSessionid);
								UserInfo.setUserName(yjUserName);
								UserInfo.setExtend(thirdUserName);

								sendMessage(WX_LOGIN_SUCCESS, "");
								return;
							}
						}
						//登陆失败上传事件
						EventUtils.setLogin("weixin",false);

                        if (error != null && error.equals("networkerror")) {
                            sendMessage(NETWORK_ERROR, "");
                        } else {
                            sendMessage(WX_LOGIN_ERROR, msg);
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
	 * A no-argument Handler, bound to the Looper of the thread that constructs this WeiXinLogin;
	 * here that happens in WXEntryActivity.onResp, reached from the activity's onCreate or
	 * onNewIntent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SFUserCenter.hideAutoLogin();
			IUtils.hideProgressDialog();
			switch (msg.what) {
			case WX_LOGIN_SUCCESS:
				// The login info is saved and the login flag set before loginSuccess; the
				// analytics calls follow it.
				AcessInfo.saveUserLoginInfo(IUtils.getContext(), false);
				IUtils.setLoginFlag(true);
				YJUserInfo yjInfo = new YJUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());
				SFUserCenter.instance().getLoginListener().loginSuccess(yjInfo);
				thirdStatisticsLogin();
				break;
				
			case WX_LOGIN_ERROR:
				String loginMsg = (String) msg.obj;
				if (loginMsg == null || loginMsg.isEmpty()) {
					loginMsg = "微信登陆失败";
				}
			    SFUserCenter.instance().getLoginListener().loginFail(loginMsg);
				break;

			case NETWORK_ERROR:
				SFUserCenter.instance().getLoginListener().loginFail("网络错误");
				break;

			default:
				SFUserCenter.instance().getLoginListener().loginFail("微信登陆失败");
				break;			
			}
		}
	};

	//第三方登陆上传
	private void thirdStatisticsLogin(){
		// OPEN reports to both analytics libraries, JRTT only through TeaAgent and EventUtils,
		// REYUN only through Tracking, and other values to none; the account id goes as a decimal
		// string.
		switch (IUtils.getThirdStatisticsSwitch()){
			case IUtils.THIRD_STATISTICS_OPEN:{
				TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
				EventUtils.setLogin("weixin",true);
				Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
				break;
			}

			case IUtils.THIRD_STATISTICS_JRTT:{
				TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
				EventUtils.setLogin("weixin",true);
				break;
			}

			case IUtils.THIRD_STATISTICS_REYUN:{
				Tracking.setLoginSuccessBusiness(String.valueOf(UserInfo.getUserId()));
				break;
			}
		}
	}

}
