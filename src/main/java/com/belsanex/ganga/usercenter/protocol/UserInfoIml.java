/*
 * Wraps four account requests: password change, customer-service contact lookup, bind-status
 * lookup and unbinding. Each one builds an IPW payload, sends it through ComReq and answers
 * through a YJInfoListener. Every response handler reads a status byte and a message first. On
 * status 0 it reads any extra fields and calls back with code 0. Otherwise it calls back with 10
 * when the notes say "networkerror", or with a method-specific failure code. instance() lazily
 * creates one shared object under the class lock.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.app.Activity;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoIml {
	private static UserInfoIml instance = null;

	public synchronized static UserInfoIml instance() {
		if (instance == null) {
			instance = new UserInfoIml();
		}
		return instance;
	}
	
	/**
	 * 修改密码
	 * 
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 */
	public void modifyPassword(Activity activity, String oldPwd,
			final String newPwd, final YJInfoListener infoListener) {
		IPW w = new IPW();
		
		// Both passwords are sent as MD5Util digests rather than as typed text, the old one first
		// and then the new one.
		w.writeUTF8WithULEB128Length(MD5Util.MD5(oldPwd));
		w.writeUTF8WithULEB128Length(MD5Util.MD5(newPwd));

		ComReq cq = new ComReq();
		cq.request(activity, 2, false, w,
				YJSdkProtocol.UPDATE_PASSWORD_REQ,
				YJSdkProtocol.UPDATE_PASSWORD_RESP, new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						String msg = "";
						if (result) {
							int checkResult = r.readU8();
							msg = r.readUTF8AsStringWithULEB128Length();
							if (checkResult == 0) {// 修改成功
								infoListener.onCallBack(0, msg);
								return;
							} else if (checkResult == 2) {
								infoListener.onCallBack(15, msg);
								return;
							}
						}
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
						} else {
							infoListener.onCallBack(15, msg);
						}
					}
				});
	}

	/**
	 * 获取客服信息
	 * */
	public void getServiceInfo(Activity activity,
			final YJInfoListener infoListener) {
		IPW w = new IPW();
		// The request body is a single empty length-prefixed string.
		w.writeUTF8WithULEB128Length("");
		ComReq cq = new ComReq();
	    cq.request(activity, 1, false, w,  
	    		YJSdkProtocol.GET_GAME_SERVICE_INFO_REQ,
	    		YJSdkProtocol.GET_GAME_SERVICE_INFO_RESP, 
	    		new IHttpListener() {
					public void response(boolean result, IPR r, String notes) {
						String errMsg = "获取客服信息失败"; 
						String phone = "";
						String qq = "";
						String email = "";
						if(result){
							int requestResult = r.readU8();
							errMsg = r.readUTF8AsStringWithULEB128Length();
							if(requestResult == 0){
								// Contact fields arrive in the order phone, email, qq and must be
								// read in that order. They go back to the caller as a JSON string
								// with those three keys.
								phone = r.readUTF8AsStringWithULEB128Length();
								email = r.readUTF8AsStringWithULEB128Length();
								qq = r.readUTF8AsStringWithULEB128Length();
								JSONObject serverInfo = new JSONObject();
								try {
									serverInfo.put("phone", phone);
									serverInfo.put("email", email);
									serverInfo.put("qq", qq);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								LogHelper.log("getGameServiceInfo: #requestResult=" + requestResult +" #msg=" + errMsg
										+ " #phone=" + phone + " #qq=" + qq + " #email=" + email);
								infoListener.onCallBack(0, serverInfo.toString());
								return;
							}
						} 
						
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
						} else {
							infoListener.onCallBack(16, errMsg);
						}
					}
				}
	    );
	}
	
	/**
	 * 获取绑定信息
	 * @param account
	 */
	public void getBindInfo(Activity activity, String account, final YJInfoListener infoListener){
		IPW w = new IPW();
		w.writeUTF8WithULEB128Length(account);
		ComReq cq = new ComReq();
	    cq.request(activity,1, false, w,
	    		YJSdkProtocol.GET_BIND_INFO_REQ,
	    		YJSdkProtocol.GET_BIND_INFO_RESP, 
	    		new IHttpListener() {
					public void response(boolean result, IPR r, String notes) {
						String msg = "获取绑定信息失败";
						if (result) {
							int getresult = r.readU8();
							msg = r.readUTF8AsStringWithULEB128Length();
							if (getresult == 0) {
								// bindState is a 16-bit value, unlike the 8-bit status byte, so
								// reading it at any other width would misalign the two strings
								// that follow. The caller gets JSON with the keys state, email and
								// phone.
								int bindState = r.readU16();
								String boundPhone = r.readUTF8AsStringWithULEB128Length();
								String boundEmail = r.readUTF8AsStringWithULEB128Length();
								
								LogHelper.log("getBindInfo: #requestResult=" + getresult
										   + " #msg=" + msg
										   + " #bindState=" + bindState
										   + " #boundPhone=" + boundPhone
										   + " #boundEmail=" + boundEmail);
								
								JSONObject bindInfo = new JSONObject();
								try {
									bindInfo.put("state", bindState);
									bindInfo.put("email", boundEmail);
									bindInfo.put("phone", boundPhone);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								infoListener.onCallBack(0, bindInfo.toString());
								return;
							}
						} 
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
						} else {
							infoListener.onCallBack(16, msg);
						}
					}
				}
	    );

	}
	
	/**
	 * 解绑
	 * @param unbindType 解绑手机或信箱
	 * @param boundInfo 待解绑的手机号或信箱
	 * @param code 验证码
	 * 
	 * */
	public void unbind(Activity activity,int unbindType, String boundInfo, String code, final YJInfoListener infoListener){
		IPW w = new IPW();
		// The unbind type goes out as one unsigned byte, followed by the bound phone or email and
		// the verification code as length-prefixed strings.
		w.writeU8(unbindType);
		w.writeUTF8WithULEB128Length(boundInfo);
		w.writeUTF8WithULEB128Length(code);
		
		 ComReq cq = new ComReq();
	     cq.request(activity,1, false,w,
	    		 YJSdkProtocol.UNBIND_REQ,
	    		 YJSdkProtocol.UNBIND_RESP, 
	    	new IHttpListener() {
				@Override
				public void response(boolean result, IPR r, String notes) {
					String errorMsg = "解绑失败";
					if(result){
						int unbindResult = r.readU8();
						errorMsg = r.readUTF8AsStringWithULEB128Length();
						if(unbindResult == 0){//解绑成功
							// Success passes an empty message, and so does a network failure
							// below. Only other failures carry the server's text or the default.
							infoListener.onCallBack(0, "");
							return;
						} 
					} 
					if (notes != null && notes.equals("networkerror")) {
						infoListener.onCallBack(10, "");
					} else {
						infoListener.onCallBack(17, errorMsg);
					}
				}
			});
	}

}
