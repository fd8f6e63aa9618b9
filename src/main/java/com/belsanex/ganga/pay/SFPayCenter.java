/*
 * Every entry point stores the listener in one shared field, fills the static OrderInfo and calls
 * startPay, whose callback parses the currency reply into CurrencyInfo and OrderInfo before
 * branching on the order type. payOrder then splits the fee and passes the chosen pay type to
 * SFPayInterface. Because the listener is read when the callback fires, a payment started before
 * an earlier one reports receives that earlier one's results.
 */
package com.belsanex.ganga.pay;

import android.app.Activity;
import android.content.Intent;

import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.helper.YJPayInfo;
import com.belsanex.ganga.pay.activity.YijieRechargeActivity;
import com.belsanex.ganga.pay.channel.WXConfig;
import com.belsanex.ganga.protocol.CurrencyInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.GiftInfoIml;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payments: records the order, fetches the user's balances, then pays a game order through the
 * wallet or the first enabled channel, or opens the recharge screen for a recharge.
 */
public class SFPayCenter {

	/** The pay types in the order the recharge screen offers them. */
	private static final int[] PAY_TYPE_ORDER = {2, 8, 4, 16, 32};
	/**
	 * Pay type for an order the wallet covers in full; its bit is not in PAY_TYPE_ORDER.
	 */
	public static final int PAY_TYPE_CURRENCY = 128;

	private static SFPayCenter instance;
	private YJPayListener payListener;

	public static synchronized SFPayCenter instance() {
		if (instance == null) {
			instance = new SFPayCenter();
		}
		return instance;
	}

	public void init(Activity activity) {
		WXConfig.init();
		// Enabled pay types as a bit set from the manifest meta-data, which payOrder tests against
		// PAY_TYPE_ORDER.
		IUtils.setPayType(IUtils.getMetaDataLong(activity, "com.belsanex.paytype"));
	}

	public YJPayListener getPayListener() {
		return payListener;
	}

	public void pay(Activity activity, YJPayInfo payInfo, YJPayListener listener) {
		payListener = listener;
		OrderInfo.init(OrderInfo.ORDER_TYPE_NORMAL, payInfo.getProductName(), payInfo.getMoney(),
				payInfo.getOrderId(), payInfo.getCallBackInfo(), payInfo.getCallbackURL());
		startPay(activity);
	}

	public void rechargeCurrency(Activity activity, String orderid, YJPayListener listener) {
		payListener = listener;
		OrderInfo.init(OrderInfo.ORDER_TYPE_RECHARGE_CURRENCY, "", 0, orderid, "", "");
		startPay(activity);
	}

	public void rechargeWallet(Activity activity, String orderid, YJPayListener listener) {
		payListener = listener;
		OrderInfo.init(OrderInfo.ORDER_TYPE_RECHARGE_WALLET, "", 0, orderid, "", "");
		startPay(activity);
	}

	public void checkGiftCode(Activity activity, String giftCode, YJInfoListener infoListener) {
		GiftInfoIml.instance().checkGiftCode(activity, giftCode, infoListener);
	}

	private void startPay(final Activity activity) {
		CurrencyInfo.instance().getCurrencyInfo(activity, UserInfo.getUserId(), new YJInfoListener() {
			@Override
			public void onCallBack(int resultCode, String resultMsg) {
				// A non-zero code from the currency request goes straight to the listener.
				if (resultCode != 0) {
					payListener.payFail(resultCode, resultMsg);
					return;
				}
				try {
					JSONObject info = new JSONObject(resultMsg);
					CurrencyInfo.currencyName = info.getString("name");
					CurrencyInfo.balance = info.getLong("balance");
					CurrencyInfo.payRate = info.getInt("rate");
					OrderInfo.setWalletBalance(info.getLong("wallet"));
				} catch (JSONException e) {
					LogHelper.log(e);
					// A reply missing name, balance, rate or wallet fails with code 6 and the raw
					// reply as message.
					payListener.payFail(6, resultMsg);
					return;
				}
				if (OrderInfo.getOrderType() != OrderInfo.ORDER_TYPE_NORMAL) {
					activity.startActivity(new Intent(activity, YijieRechargeActivity.class));
					return;
				}
				payOrder(activity);
			}
		});
	}

	/** A game order: the wallet pays what it covers, the first enabled channel the rest. */
	private void payOrder(Activity activity) {
		long fee = OrderInfo.getTotalFee();
		// Example: fee 600 with wallet balance 250 gives wallet pay 250 and actual pay 350; with
		// balance 900 the wallet pays 600 and actual pay is 0.
		long wallet = Math.min(fee, OrderInfo.getWalletBalance());
		OrderInfo.setWalletPay(wallet);
		OrderInfo.setActualPay(fee - wallet);
		int payType = 0;
		if (fee - wallet == 0) {
			payType = PAY_TYPE_CURRENCY;
		} else {
			// Order in the array decides: with 4 and 8 enabled (12), 8 wins because it comes
			// before 4.
			for (int type : PAY_TYPE_ORDER) {
				if ((IUtils.getPayType() & type) != 0) {
					payType = type;
					break;
				}
			}
		}
		// Reached only when a remainder is left and no listed bit is enabled.
		if (payType == 0) {
			payListener.payFail(3, "没有可用的支付方式");
			return;
		}
		SFPayInterface.instance().pay(activity, payType, payListener);
	}
}
