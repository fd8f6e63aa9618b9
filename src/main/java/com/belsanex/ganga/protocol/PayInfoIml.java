package com.belsanex.ganga.protocol;

import android.app.Activity;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's payment records, a page at a time.
 */
public class PayInfoIml {

	private static PayInfoIml instance;

	public static synchronized PayInfoIml instance() {
		if (instance == null) {
			instance = new PayInfoIml();
		}
		return instance;
	}

	/**
	 * Asks for up to count records from index on. Reports 0 with a JSON array text ("" when there
	 * are none), 10 on network error and 12 otherwise.
	 */
	public void getPayRecord(Activity activity, int index, int count, final YJInfoListener infoListener) {
		IPW w = new IPW();
		w.writeU32(index);
		w.writeU32(count);
		ComReq cq = new ComReq();
		cq.request(activity, 2, false, w, YJSdkProtocol.GET_PAY_RECORD_REQ,
				YJSdkProtocol.GET_PAY_RECORD_RESP, new IHttpListener() {
					@Override
					public void response(boolean result, IPR r, String notes) {
						LogHelper.log("getPayRecord #result=" + result + " #notes=" + notes);
						String errorMsg = "获取充值记录失败";
						if (result) {
							int state = r.readU8();
							errorMsg = r.readUTF8AsStringWithULEB128Length();
							if (state == 0) {
								long total = r.readU32();
								if (total == 0) {
									infoListener.onCallBack(0, "");
									return;
								}
								// Each record: u32 amount, u8 pay type, u8 result, game, trade,
								// u64 time in milliseconds.
								JSONArray records = new JSONArray();
								try {
									for (long i = 0; i < total; i++) {
										JSONObject record = new JSONObject();
										record.put("amount", r.readU32());
										record.put("paytype", r.readU8());
										record.put("payresult", r.readU8());
										record.put("game", r.readUTF8AsStringWithULEB128Length());
										record.put("trade", r.readUTF8AsStringWithULEB128Length());
										record.put("time", r.readU64());
										records.put(record);
									}
								} catch (JSONException e) {
									LogHelper.log(e);
								}
								infoListener.onCallBack(0, records.toString());
								return;
							}
						}
						if (notes != null && notes.equals("networkerror")) {
							infoListener.onCallBack(10, "网络错误");
						} else {
							infoListener.onCallBack(12, errorMsg);
						}
					}
				});
	}
}
