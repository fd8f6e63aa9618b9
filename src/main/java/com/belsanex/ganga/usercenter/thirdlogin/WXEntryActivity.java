/*
 * Acts as WeChat's callback activity for both login and payment. Started by the app, it sends an
 * authorization request; started or re-delivered with WeChat's reply, handleIntent passes it to
 * onResp. Payment replies go to YJSDKHelper.payListener, a successful login hands its
 * authorization code to WeiXinLogin, and failed logins go to YJSDKHelper.loginListener.
 */
package com.belsanex.ganga.usercenter.thirdlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belsanex.ganga.helper.YJSDKHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, ThirdLoginInfo.wxAppId, false);
		api.registerApp(ThirdLoginInfo.wxAppId);
	
		if (api.handleIntent(getIntent(), this)) {
			// Started with WeChat's response: it is handled, and no new request is sent.
			return;
		}
		
		// Without WeChat installed no request is sent; the user gets a toast and the activity
		// closes.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "请先安装微信客户端，再登陆", Toast.LENGTH_LONG).show();
			WXEntryActivity.this.finish();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			// On false the user is told and the activity closes; on true it stays open for onResp.
			boolean sendResult = api.sendReq(req);
			if (!sendResult) {
				Toast.makeText(this, "微信请求失败", Toast.LENGTH_LONG).show();
				WXEntryActivity.this.finish();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		//支付
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			WXEntryActivity.this.finish();
			if (YJSDKHelper.payListener != null) {
				// Only ERR_OK counts as paid; other codes pass the code and error text. Nothing is
				// reported when no pay listener is set.
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					YJSDKHelper.payListener.paySuccess(resp.errStr);
				} else {
					YJSDKHelper.payListener.payFail(resp.errCode, resp.errStr);
				}
			}
		} else {
            //登录
            switch (resp.errCode) {
                // Denied, cancelled, send-failed, unsupported and general errors all end the login
                // the same way, with WeChat's error text.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:

                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_COMM:
                    WXEntryActivity.this.finish();
					if (YJSDKHelper.loginListener != null) {
						YJSDKHelper.loginListener.loginFail(resp.errStr);
					}
                    break;

                case BaseResp.ErrCode.ERR_OK:
                    WXEntryActivity.this.finish();
                    // Only the authorization code is kept; WeiXinLogin exchanges it through the
                    // SDK's server for the openid and nickname.
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    final String code = authResp.code;

                    WeiXinLogin weixinLogin = new WeiXinLogin();
                    weixinLogin.getAccessToken(code);
                    break;

                default:
                    break;
            }
        }
    }
	
}
