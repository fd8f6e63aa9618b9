/*
 * Creating an instance sends the current session id as LOGOUT_REQ through ComReq. The callback
 * reads a result byte and message and posts one of three codes to mHandler. On success the handler
 * clears the login flag, calls AcessInfo.saveUserLoginInfo with true and then notifies
 * SFUserCenter's login listener; both error codes only show a toast.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.ResourceUtils;

public class LogoutProtocol {

	private Activity mActivity;
	public static final int LOGOUT_SUCCESS = 1;
	public static final int LOGOUT_ERROR = 2;
	public static final int NETWORK_ERROR = 3;

	/**
	 * Bound to the Looper of the constructing thread, so the success steps and toasts run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGOUT_ERROR:
				// errMsg is "" whenever result was false, and the "sf_logout_error" resource text
				// is then shown instead.
				String errMsg = String.valueOf(msg.obj);
				if (errMsg.isEmpty()) {
					errMsg = ResourceUtils.getString(mActivity,
							"sf_logout_error");
				}

				Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
				break;
			case LOGOUT_SUCCESS:
				// The flag is cleared and the login info saved before logoutSuccess, so the
				// listener runs after both steps.
				IUtils.setLoginFlag(false);
				AcessInfo.saveUserLoginInfo(mActivity, true);
				SFUserCenter.instance().getLoginListener().logoutSuccess();
				break;
			case NETWORK_ERROR:
				Toast.makeText(mActivity, ResourceUtils.getString(mActivity, "sf_network_error"),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public LogoutProtocol(Activity context) {

		mActivity = context;

		IPW w = new IPW();
		w.writeUTF8WithULEB128Length(UserInfo.getSessionId());
		ComReq cq = new ComReq();
		cq.request(context, 2, false, w,
				YJSdkProtocol.LOGOUT_REQ, YJSdkProtocol.LOGOUT_RESP,
				new IHttpListener() {
					public void response(boolean result, IPR r, String notes) {

						String errMsg = "";
						if (result) {

							int logoutResult = r.readU8();

							errMsg = r.readUTF8AsStringWithULEB128Length();
							if (logoutResult == 0) {
								// response ok
								sendMessage(LOGOUT_SUCCESS, "");
								return;
							}
						}
						// The network note wins over any server message and shows the
						// "sf_network_error" resource text.
						if(notes != null && notes.equals("networkerror")){
							sendMessage(NETWORK_ERROR, "");
						}else{
							sendMessage(LOGOUT_ERROR, errMsg);
						}
					}
				});

	
	}

	private void sendMessage(int code, Object msg) {
		Message message = new Message();
		message.what = code;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

}
