// Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here). pay answers
// in Alipay's result format, unpaid (6001, cancelled by the user) unless test code sets
// resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String getVersion() {
		return "15.8.0";
	}

	public String pay(String orderInfo) {
		String memo = "9000".equals(resultStatus) ? "支付成功" : "用户中途取消";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
