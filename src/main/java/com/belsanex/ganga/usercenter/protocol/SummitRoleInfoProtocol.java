/*
 * Submits a player's role details to the server and reports the outcome to a YJSubmitRoleListener.
 * The constructor serializes the role fields with IPW and starts the request through ComReq
 * straight away. The response listener reduces the reply to one of three status codes and posts it
 * through sendMessage to mHandler, which calls submitSuccess or submitFail. An instance handles
 * one submission, and its listener stays in callback.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.YJRoleInfo;
import com.belsanex.ganga.usercenter.YJSubmitRoleListener;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.LogHelper;

public class SummitRoleInfoProtocol {
	
	public static final int SUMMIT_SUCCESS = 1;
	public static final int SUMMIT_FAIL = 2;
	public static final int NETWORK_ERROR = 3;
	
	private YJSubmitRoleListener callback = null;

	public SummitRoleInfoProtocol(final Context context, final YJRoleInfo roleInfo, final YJSubmitRoleListener listener) {
		callback = listener;
		IPW w = new IPW();
		// Field order here is the wire layout: the role type as one unsigned byte, then five
		// length-prefixed UTF-8 strings. The reader on the other side goes by position, so
		// reordering or inserting fields breaks decoding.
		w.writeU8(roleInfo.getRoleType());
		w.writeUTF8WithULEB128Length(roleInfo.getRoleId());
		w.writeUTF8WithULEB128Length(roleInfo.getRoleName());
		w.writeUTF8WithULEB128Length(roleInfo.getRoleLevel());	
		w.writeUTF8WithULEB128Length(roleInfo.getServerId());
		w.writeUTF8WithULEB128Length(roleInfo.getServerName());
		
		ComReq cq = new ComReq();
	    cq.request(context, 
	        2, false,
	        w,
	        YJSdkProtocol.SUMMIT_ROLE_INFO_REQ, 
	        YJSdkProtocol.SUMMIT_ROLE_INFO_RESP,
	        new IHttpListener(){
				@Override
				public void response(boolean result, IPR r, String notes) {
					LogHelper.log("SummitRoleInfo result = " + result);
					String msg = "";
					if (result) {
						// The reply is one status byte followed by a length-prefixed message. Both
						// are read before the status is checked, so msg carries the server's text
						// into the failure path as well.
						int summitResult = r.readU8();
						msg = r.readUTF8AsStringWithULEB128Length();
						LogHelper.log("SummitRoleInfo queryResult = " + summitResult);
						if (summitResult == 0) {
							sendMessage(SUMMIT_SUCCESS, msg);
							return;
						}
					}
					// Reached when the request failed or the status was nonzero. A "networkerror"
					// note takes precedence and discards msg.
					if (notes != null && notes.equals("networkerror")) {
						sendMessage(NETWORK_ERROR, "");
					} else {
						sendMessage(SUMMIT_FAIL, msg);
					}
				}
	        });
	}
	
	/**
	 * This field initializer runs before the constructor body, so the handler exists before any
	 * response can be posted. The no-argument Handler binds to the constructing thread's Looper,
	 * so listener calls happen on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUMMIT_SUCCESS:
				if (callback != null) {
					callback.submitSuccess();
				}
				break;
			case SUMMIT_FAIL:
				String errMsg = (String) msg.obj;
				// A null or empty message, as when result was false, falls back to a fixed text so
				// submitFail never receives an empty string.
				if (errMsg == null || errMsg.isEmpty()) {
					errMsg = "提交角色信息失败";
				}
				if (callback != null) {
					callback.submitFail(errMsg);
				}
				break;
			case NETWORK_ERROR:
				if (callback != null) {
					callback.submitFail("网络错误");
				}
				break;
			}
		}
	};
	
	private void sendMessage(int what, String errMsg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = errMsg;
		mHandler.sendMessage(msg);
	}
}
