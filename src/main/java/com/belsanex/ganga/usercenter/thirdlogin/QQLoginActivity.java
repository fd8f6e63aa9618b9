/*
 * Hosts the QQ SDK's authorization screen: onCreate starts the login, onActivityResult feeds the
 * SDK's result back, and BaseUiListener turns the outcome into a loginFail call or a
 * QQLogin.getUserInfo request that finishes the login on the server. The activity finishes on
 * error, on cancel and once a token is read.
 */
package com.belsanex.ganga.usercenter.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.utils.LogHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginActivity extends Activity {
	
	private Tencent mTencent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTencent = Tencent.createInstance(ThirdLoginInfo.qqAppId, this);
		// onActivityResult forwards the result with a new BaseUiListener, so the listener keeps no
		// state of its own.
		mTencent.login(this, "all", new BaseUiListener());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogHelper.log("QQLoginActivity: onActivityResult #requestCode=" + requestCode);
		// Only the login and app-bar request codes are passed on to the QQ SDK.
		if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN ||  
	            requestCode == com.tencent.connect.common.Constants.REQUEST_APPBAR) {  
			Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
		}
		
	}
	
private class BaseUiListener implements IUiListener {
		
		@Override
		public void onComplete(Object response) {
			LogHelper.log("QQLoginActivity: callback onComplete");
			// A null reply and an empty JSON object both count as a failed login.
			if (null == response) {
                SFUserCenter.instance().getLoginListener().loginFail("登录失败");
            } else {
				JSONObject itemResp = (JSONObject) response;
				if (null != itemResp && itemResp.length() == 0) {
					SFUserCenter.instance().getLoginListener().loginFail("登录失败");
				} else {
	        		try {
						// Reparses the response from its string form; a missing token, expiry or
						// openid key throws JSONException and ends the callback there.
						JSONObject jsonResp = new JSONObject(String.valueOf(response));
						String accessToken = jsonResp.getString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
			    		String expires = jsonResp.getString(com.tencent.connect.common.Constants.PARAM_EXPIRES_IN);
			    		String openId = jsonResp.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID);
			    		if (!accessToken.isEmpty() && !expires.isEmpty() && !openId.isEmpty()) {
			    			mTencent.setAccessToken(accessToken, expires);
			    			mTencent.setOpenId(openId);
			    		}
			    		// The activity finishes before the server request starts. QQLogin is
			    		// created here, so its Handler is bound to this callback's thread.
			    		QQLoginActivity.this.finish();
		        		QQLogin qqLogin = new QQLogin();
		        		qqLogin.getUserInfo(openId, accessToken);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
		}

		@Override
		public void onError(UiError e) {
			LogHelper.log("QQLoginActivity: callback onError:" + e.errorDetail);
			SFUserCenter.instance().getLoginListener().loginFail(e.errorDetail);
			QQLoginActivity.this.finish();
		}

		@Override
		public void onCancel() {
			LogHelper.log("QQLoginActivity: callback onCancel:");
			SFUserCenter.instance().getLoginListener().loginFail("cancel");
			QQLoginActivity.this.finish();
		}
	}
	
}
