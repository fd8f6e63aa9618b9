package com.belsanex.ganga.pay;

import android.app.Activity;

import com.belsanex.ganga.pay.channel.ApliPay;
import com.belsanex.ganga.pay.channel.WXPay;
import com.belsanex.ganga.pay.channel.YijieWebPay;
import com.belsanex.ganga.protocol.CurrencyInfo;

/**
 * Hands an order to the channel of its pay type: 2 and 4 web pay, 8 the Alipay app, 16 the
 * WeChat app (its result comes through WXEntryActivity), 128 the currency and wallet.
 */
public class SFPayInterface {

	private static SFPayInterface instance;

	public static synchronized SFPayInterface instance() {
		if (instance == null) {
			instance = new SFPayInterface();
		}
		return instance;
	}

	public void pay(Activity activity, int payType, YJPayListener listener) {
		switch (payType) {
		case 2:
		case 4:
			YijieWebPay.instance().pay(activity, payType, listener);
			break;
		case 8:
			ApliPay.instance().pay(activity, listener);
			break;
		case 16:
			WXPay.instance().wxPay(activity);
			break;
		case SFPayCenter.PAY_TYPE_CURRENCY:
			CurrencyInfo.instance().payCurrency(activity, listener);
			break;
		default:
			listener.payFail(3, "不支持的支付方式");
			break;
		}
	}
}
