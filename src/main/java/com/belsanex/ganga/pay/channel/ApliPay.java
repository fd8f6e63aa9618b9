/*
 * Runs an Alipay payment in two stages: pay sends the SDK version to the game server through
 * ComReq, receives signed order info, and appends the URL-encoded signature and sign type. It then
 * calls the blocking PayTask.pay on a worker thread. Every outcome, including server or signing
 * failures, is posted through sendMsg to mHandler. mHandler parses the result string, notifies the
 * stored YJPayListener and reports the outcome to whichever statistics
 * IUtils.getThirdStatisticsSwitch enables. Because payListener is overwritten by each pay call,
 * results go to the listener of the latest call.
 */
package com.belsanex.ganga.pay.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.protocol.CurrencyInfo;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.ss.android.common.lib.EventUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApliPay {

    /**
     * Written by pay and read later by mHandler when a result message arrives.
     */
    private YJPayListener payListener;
    
    private static ApliPay instance;
    
    /**
     * Lazily creates one shared instance; synchronized so two threads racing on the first call
     * cannot create two.
     */
    public static synchronized ApliPay instance(){
		if(instance == null) {
			instance = new ApliPay();
		}
		return instance;
	}
    
    /**
     * A Handler built without a Looper binds to the thread that constructs the instance, so
     * listener callbacks run there rather than on the payment thread. what 1 carries the raw
     * PayTask result and what 0 carries a failure text.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String resultInfo = (String) msg.obj;
				if (!TextUtils.isEmpty(resultInfo)) {
					
					String resultStatus = "";
					String result = "";
					String memo = "";
					// The parser expects semicolon-separated key={value} pairs, e.g.
					// resultStatus={9000};memo={};result={...}.
					String[] params = resultInfo.split(";");
					for (String param : params) {
						if (param.startsWith("resultStatus")) {
							resultStatus = getValue(param, "resultStatus");
						}
						if (param.startsWith("result")) {
							result	= getValue(param, "result");
						}
						if (param.startsWith("memo")) {
							memo = getValue(param, "memo");
						}
					}

					LogHelper.log("aplipay result: resultStatus=" + resultStatus
							+ "; result=" + result + "; memo=" + memo);
					
					// Only status 9000 counts as success; any other status, including an empty one
					// when no resultStatus field was found, goes to payFail with code 3.
					if (TextUtils.equals(resultStatus, "9000")) {
						if(payListener != null){
							payListener.paySuccess(memo);
						}
						
						thirdStatisticsPay(true);
					} else {
						if(payListener != null){
							payListener.payFail(3, memo);
						}
						
						thirdStatisticsPay(false);
					}
				}
			} else if (msg.what == 0) {
				if(payListener != null){
					payListener.payFail(3, (String) msg.obj);
				}
				thirdStatisticsPay(false);
			}

		};
	};
	
	/**
	 * 第三方支付结果统计
	 */
	private void thirdStatisticsPay(boolean successFlag) {
	    switch(IUtils.getThirdStatisticsSwitch()) {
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
            break;
	    }
	}
	
	/**
	 * The amount uses long division, so an actual pay of 1999 becomes 19 and the remainder is
	 * dropped.
	 */
	private void jrttPay(boolean successFlag) {
	    EventUtils.setPurchase(null, OrderInfo.getProductName(), "0", 1, "支付宝", CurrencyInfo.currencyName, 
	            successFlag, (int) (OrderInfo.getActualPay() / 100L));
	}
	   
	/**
	 * Only successful payments are reported; dividing by 100.0 keeps the fraction, e.g. 1999
	 * becomes 19.99.
	 */
	private void reyunPay(boolean successFlag) {
	    if (successFlag) {
	        Tracking.setPayment(OrderInfo.getOrderId(), "alipay", "CNY", (float) (OrderInfo.getTotalFee() / 100.0));
	    } 
	}
    
	/**
	 * The context is cast to Activity for PayTask, so a non-Activity context throws
	 * ClassCastException here.
	 */
	public void pay(final Context activity, YJPayListener yjpayListener) {
		this.payListener = yjpayListener;

		final PayTask alipay = new PayTask((Activity) activity);
		String version = alipay.getVersion();
		
		IPW w = new IPW();
		w.writeUTF8WithULEB128Length(version);
		
		ComReq cq = new ComReq();
		cq.request(activity, 7, false, w, YJSdkProtocol.APLIPAY_GET_ORDERID_REQ,
				YJSdkProtocol.APLIPAY_GET_ORDERID_RESP, new IHttpListener() {

					public void response(boolean r, IPR p, String notes) {
						if (r) {
							// Response layout: an unsigned byte result code, then, only when it is
							// 0, two length-prefixed strings in this order: order info, then
							// signature.
							int resultcode = p.readU8();

							if (resultcode == 0) {
								// 订单信息
								String orderInfo = p.readUTF8AsStringWithULEB128Length();
								String sign = p.readUTF8AsStringWithULEB128Length();

								LogHelper.log("aplipay APLIPAY_GET_ORDERID_RESP: #resultcode=" + resultcode
										+ " #orderInfo=" + orderInfo + "#sign:" + sign);

								if (sign != null && !sign.isEmpty()) {

									try {
										// UTF-8 is always supported, so the catch branch leaves
										// the raw signature only in theory.
										sign = URLEncoder.encode(sign, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}

									// Example result: orderInfo&sign="<encoded
									// sign>"&sign_type="RSA".
									final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

									LogHelper.log("aplipay: #payInfo:" + payInfo);
									// 异步处理
									Thread payThread = new Thread(new Runnable() {
										public void run() {
											String resultInfo = alipay.pay(payInfo);
											LogHelper.log("aplipay: #resultInfo:" + resultInfo);

											sendMsg(1, resultInfo);
										}
									});
									payThread.start();

								} else {
									LogHelper.log("aplipay: sign == null");
									sendMsg(0, "获取签名失败");
								}

							} else {
								sendMsg(0, "支付宝订单请求失败");
							}
						} else {
							sendMsg(0, "支付宝订单请求失败");
						}

					}
				});

	}
	
	/**
	 * Returns the text between "key={" and the last "}", e.g. "memo={ok}" yields "ok".
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}
	
	/**
	 * Routes the result through mHandler so the listener runs on the handler's thread.
	 */
	private void sendMsg(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
