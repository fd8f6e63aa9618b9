/*
 * Lazily created singleton wrapping three gift requests over ComReq: fetching the gift list,
 * updating a gift's state and checking a code. Each request writes one field, sends its request
 * and response ids, and reads a result byte and message in the callback. A result of 0 reports
 * code 0 to the YJInfoListener, a "networkerror" note reports 10, and other failures report 7, 9
 * or 8 per method. Listeners are called directly from the callback or a new thread, not through a
 * Handler.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftInfoIml {

	private static GiftInfoIml instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized GiftInfoIml instance() {
		if (instance == null) {
			instance = new GiftInfoIml();
		}
		return instance;
	}

	/**
	 * Sends an empty string. On success it reads a 64-bit record count, reports (0, "") when the
	 * count is zero, and otherwise parses the records on a new thread into a JSON array string.
	 */
	public void getGiftInfo(final Activity activity, final YJInfoListener infoListener) {
		IPW w = new IPW();
		w.writeUTF8WithULEB128Length("");
		ComReq cq = new ComReq();
		cq.request(activity, 2, false, w, YJSdkProtocol.GET_GIFT_INFO_REQ,
				YJSdkProtocol.GET_GIFT_INFO_RESP, new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("getGiftInfo #result="+result+" #notes="+notes);
						String errorMsg = "获取礼包信息失败";
						if(result) {
							int resultcode = r.readU8();
							errorMsg = r.readUTF8AsStringWithULEB128Length();
							if (resultcode == 0) {
								final long total = r.readU64();
								LogHelper.log("getGiftInfo response: #resultcode=" + resultcode+ " #total=" + total);
								if (total == 0) {
									infoListener.onCallBack(0, "");
									return;
								}
								// The thread keeps reading from the same reader r after response
								// has returned, so the records are consumed only there.
								new Thread(new Runnable(){
									@Override
									public void run() {

										JSONArray recordArray = new JSONArray();
										for (int i = 0; i < total; i++) {
											try {
												JSONObject recordInfo = new JSONObject();
												// Record layout: u8 isget, u32 giftid, u32 gameid,
												// strings giftname, content and icon, u32 total and
												// remain, then strings starttime, endtime and code.
												// The reads must stay in this order to match the
												// reply.
												recordInfo.put("isget", r.readU8());
												recordInfo.put("giftid", r.readU32());
												recordInfo.put("gameid", r.readU32());
												recordInfo.put("giftname", r.readUTF8AsStringWithULEB128Length());
												recordInfo.put("content", r.readUTF8AsStringWithULEB128Length());
												recordInfo.put("icon", r.readUTF8AsStringWithULEB128Length());
												recordInfo.put("total", r.readU32());
												recordInfo.put("remain", r.readU32());
												recordInfo.put("starttime", r.readUTF8AsStringWithULEB128Length());
												recordInfo.put("endtime", r.readUTF8AsStringWithULEB128Length());
												recordInfo.put("code", r.readUTF8AsStringWithULEB128Length());
												recordArray.put(recordInfo);
												LogHelper.log("getGiftInfo response: #recordInfo="+ recordInfo.toString());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										// Two records give a string like "[{...},{...}]", passed
										// with code 0.
										infoListener.onCallBack(0, recordArray.toString());
									}
								}).start();

								return;
							}
						}
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10,"网络错误");
							return;
						}
						infoListener.onCallBack(7, errorMsg);
					}
				});
	}

	/**
	 * The id is narrowed to int and sent as a 32-bit field. The reply holds a state byte, a
	 * message and a code string, and the code is read before the state check but passed to the
	 * listener only when the state is 0.
	 */
	public void updateGiftState(final Activity activity,final long giftid, final YJInfoListener infoListener) {
		IPW w = new IPW();
		w.writeU32((int) giftid);
		ComReq cq = new ComReq();
		cq.request(activity, 2, false, w, YJSdkProtocol.UPDATE_GIFT_STATE_REQ,
				YJSdkProtocol.UPDATE_GIFT_STATE_RESP, new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("updateGiftState #result="+result+" #notes="+notes);
						String errorMsg = "更新礼包领取状态失败";
						if(result){
							int state = r.readU8();
							errorMsg = r.readUTF8AsStringWithULEB128Length();
							String code = r.readUTF8AsStringWithULEB128Length();
							LogHelper.log("updateGiftState #state="+state+" #msg="+errorMsg);
							if(state == 0) {
								infoListener.onCallBack(0, code);
								return;
							}
						}
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
							return;
						}
						infoListener.onCallBack(9, errorMsg);
					}
				});
	}

	/**
	 * Sends the code string. On state 0 the listener receives the server message with code 0, and
	 * a failure reports 8 with that message or the default text.
	 */
	public void checkGiftCode(final Activity activity, final String code, final YJInfoListener infoListener) {
		IPW w = new IPW();
		w.writeUTF8WithULEB128Length(code);
		ComReq cq = new ComReq();
		cq.request(activity, 2, false, w, YJSdkProtocol.CHECK_GIFT_CODE_REQ,
				YJSdkProtocol.CHECK_GIFT_CODE_RESP, new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("checkGiftCode #result="+result+" #notes="+notes);
						String errorMsg = "checkGiftCode fail";
						if(result) {
							int state = r.readU8();
							errorMsg = r.readUTF8AsStringWithULEB128Length();
							LogHelper.log("checkGiftCode #state="+state+" #msg="+errorMsg);
							if (state == 0) {
								infoListener.onCallBack(0, errorMsg);
								return;
							}
						}
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
							return;
						}
						infoListener.onCallBack(8, errorMsg);
					}
				});
	}
}
