package com.belsanex.ganga.pay.channel.webpay;

import android.util.Base64;

import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.IUtils;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The order of a web payment, as the pay page's address carries it: the fields joined by '|'
 * (pay id, timestamp, nonce, pay mode, app id, user id, session, order id, product, fee to pay,
 * app name, order type, total fee), in URL-safe Base64 without padding.
 */
public class PayParameters {

	public String generate(int payId, long timestamp, Random random, int paymode, String appName) {
		String[] fields = {String.valueOf(payId), String.valueOf(timestamp),
				String.valueOf(random.nextInt(Integer.MAX_VALUE)), String.valueOf(paymode),
				String.valueOf(IUtils.getMiddleAppid()), String.valueOf(UserInfo.getUserId()),
				UserInfo.getSessionId(), OrderInfo.getOrderId(), OrderInfo.getProductName(),
				String.valueOf(OrderInfo.getActualPay()), appName,
				String.valueOf(OrderInfo.getOrderType()), String.valueOf(OrderInfo.getTotalFee())};
		StringBuilder sb = new StringBuilder();
		for (String field : fields) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(field == null ? "" : field.replace("|", " "));
		}
		return Base64.encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
