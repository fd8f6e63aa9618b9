/*
 * Fetches the user's platform-currency details and pays with platform currency by sending
 * request/response pairs through ComReq, then reports each result to the caller's listener. Each
 * call writes a request body holding one length-prefixed empty string. The response handler reads
 * the reply fields in a fixed order and maps the outcome to a result code. Payment outcomes are
 * also reported to third-party statistics libraries, chosen by IUtils.getThirdStatisticsSwitch().
 * Callers reach these methods through the lazily created shared instance.
 */
package com.belsanex.ganga.protocol;

import android.app.Activity;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class CurrencyInfo.
 */
public class CurrencyInfo {
	
	/** The currency name. */
	public static String currencyName = "";
	
	/** The balance. */
	public static long balance;
	
	/** The pay rate. */
	public static int payRate;
	
	/** The instance. */
	private static CurrencyInfo instance;
	
	/**
	 * Instance.
	 *
	 * @return the currency info
	 */
	public static synchronized CurrencyInfo instance() {
		// The lazy creation happens under the class lock, so concurrent first callers all receive
		// the same object.
		if (instance == null) {
			instance = new CurrencyInfo();
		}
		return instance;
	}
	
	/**
	 * Gets the currency info.
	 *
	 * @param activity the activity
	 * @param userid the userid
	 * @param callback the callback
	 */
	public void getCurrencyInfo(Activity activity, long userid, final YJInfoListener callback) {
		IPW w = new IPW();
		w.writeUTF8WithULEB128Length("");
		ComReq cq = new ComReq();
		// The numeric argument (1 here, 7 for payment) and the false flag are passed to ComReq as
		// they stand, and the request/response protocol constants pair the reply with this
		// request.
		cq.request(activity, 1, false, w, YJSdkProtocol.GET_CURRENCY_INFO_REQ, YJSdkProtocol.GET_CURRENCY_INFO_RESP, new IHttpListener() {

			@Override
			public void response(boolean result, IPR r, String notes) {
				LogHelper.log("getCurrencyInfo #result=" + result + " #notes=" + notes);
				String errorMsg = "获取平台币信息失败";
				if (result) {
					// IPR reads sequentially, so the fields must be taken in exactly this order:
					// state, message, name, 32-bit balance, 16-bit rate, 32-bit wallet.
					int state = r.readU8();
					errorMsg = r.readUTF8AsStringWithULEB128Length();
					String currencyName = r.readUTF8AsStringWithULEB128Length();
					long balance = r.readU32();
					int payRate = r.readU16();
					long wallet = r.readU32();
					LogHelper.log("getCurrencyInfo #state=" + state
						+ " #currencyName=" + currencyName
						+ " #balance=" + balance
						+ " #payRate=" + payRate
						+ " #wallet=" + wallet
						+ " #msg=" + errorMsg);
					if (state == 0) {
						// When the state is 0, the values reach the listener with code 0 as a JSON
						// string such as {"rate":10,"balance":500,"name":"...","wallet":0}.
						JSONObject vcInfo = new JSONObject();
						try {
							vcInfo.put("rate", payRate);
							vcInfo.put("balance", balance);
							vcInfo.put("name", currencyName);
							vcInfo.put("wallet", wallet);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						callback.onCallBack(0, vcInfo.toString());
						return;
					}
				}
				// This is reached on a transport failure or a nonzero state. A "networkerror" note
				// gives code 10; anything else gives code 6 with the server's message, or the
				// default message when no reply was read.
				if (notes != null && notes.equals("networkerror")) {
					callback.onCallBack(10, "网络错误");
				} else {
					callback.onCallBack(6, errorMsg);
				}
			}
			
		});
	}
	
	/**
	 * Pay currency.
	 *
	 * @param activity the activity
	 * @param callback the callback
	 */
	public void payCurrency(Activity activity, final YJPayListener callback) {
		IPW w = new IPW();
		w.writeUTF8WithULEB128Length("");
		ComReq cq = new ComReq();
		cq.request(activity, 7, false, w, YJSdkProtocol.PAY_CURRENCY_REQ, YJSdkProtocol.PAY_CURRENCY_RESP, new IHttpListener() {

			@Override
			public void response(boolean result, IPR r, String notes) {
				LogHelper.log("payCurrency #result=" + result + " #notes=" + notes);
				String errorMsg = "支付平台币失败";
				if (result) {
					// This is the same sequential read as the currency query, but this reply holds
					// only a state byte and a message.
					int state = r.readU8();
					errorMsg = r.readUTF8AsStringWithULEB128Length();
					LogHelper.log("payCurrency #state=" + state
						+ " #msg=" + errorMsg);
					if (state == 0) {
						callback.paySuccess(errorMsg);
						thirdStatisticsPay(true);
						return;
					}
				}
				// The failure is reported to statistics before the listener receives code 10 or
				// 11.
				thirdStatisticsPay(false);
				if (notes != null && notes.equals("networkerror")) {
					callback.payFail(10, "网络错误");
				} else {
					callback.payFail(11, errorMsg);
				}
			}
			
		});
	}
	
	/**
	 * Third statistics pay.
	 *
	 * @param successFlag the success flag
	 */
	private void thirdStatisticsPay(boolean successFlag) {
		// THIRD_STATISTICS_OPEN reports to both libraries, and any value not listed here reports
		// to neither.
		switch (IUtils.getThirdStatisticsSwitch()) {
			case IUtils.THIRD_STATISTICS_OPEN:
				jrttPay(successFlag);
				reyunPay(successFlag);
				break;
			case IUtils.THIRD_STATISTICS_JRTT:
				jrttPay(successFlag);
				break;
			case IUtils.THIRD_STATISTICS_REYUN:
				reyunPay(successFlag);
				break;
			default:
		}
	}
	
	/**
	 * Jrtt pay.
	 *
	 * @param successFlag the success flag
	 */
	private void jrttPay(boolean successFlag) {
		// Integer division drops the fraction, so an actual pay of 1999 is sent as 19. The
		// currency name is read from the static field.
		EventUtils.setPurchase(null, OrderInfo.getProductName(), null, 1, "游戏币", CurrencyInfo.currencyName, successFlag, (int)(OrderInfo.getActualPay() / 100L));
	}
	
	/**
	 * Reyun pay.
	 *
	 * @param successFlag the success flag
	 */
	private void reyunPay(boolean successFlag) {
		// Only successful payments are sent. The total fee is divided by 100.0, so 1999 becomes
		// 19.99.
		if (successFlag) {
			Tracking.setPayment(OrderInfo.getOrderId(), "currency", "CNY", (float)(OrderInfo.getTotalFee() / 100.0));
		}
	}
}
