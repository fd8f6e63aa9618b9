// Stand-in for the WeChat SDK (a sign-in and billing service that can't be had here). As the
// WeChat app does, sendReq answers by starting the host's <package>.wxapi.WXEntryActivity with
// the response, which handleIntent hands to the activity's onResp: a sign-in gets a code of the
// stand-in's making; a payment is answered unpaid (payErrCode), which only test code changes.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
	public static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR = "_wxapi_baseresp_errcode";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				if (req instanceof SendAuth.Req) {
					intent.putExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK);
					intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
				} else if (req instanceof PayReq) {
					intent.putExtra(EXTRA_ERR, payErrCode);
				} else {
					return false;
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp;
				if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_CODE);
					resp = auth;
				} else {
					resp = new BaseResp() {
						public int getType() {
							return type;
						}
					};
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? "" : "user cancel";
				handler.onResp(resp);
				return true;
			}
		};
	}
}
