package com.belsanex.ganga.pay.channel.webpay;

import android.webkit.JavascriptInterface;

import com.belsanex.ganga.pay.channel.Webpay;

/**
 * What the pay page calls as window.sfpapi: the result of the payment, then the window closes.
 */
public class APaymentJSAPI {

	private final Webpay webpay;

	public APaymentJSAPI(Webpay webpay) {
		this.webpay = webpay;
	}

	/** The payment went through; key is checked before success is reported. */
	@JavascriptInterface
	public void paySuccess(String key) {
		finish(webpay.verifyWebPayKey(key) ? 0 : 3);
	}

	@JavascriptInterface
	public void payFail() {
		finish(3);
	}

	@JavascriptInterface
	public void payCancel() {
		finish(2);
	}

	private void finish(int ret) {
		final PaymentUIWindow window = webpay.wappayUIWindow;
		webpay.invokeCallback(ret);
		if (window != null) {
			window.getWindow().getDecorView().post(new Runnable() {
				public void run() {
					window.dismiss();
				}
			});
		}
	}
}
