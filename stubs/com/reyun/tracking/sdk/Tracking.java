// Stand-in for the Reyun tracking SDK (ad/analytics, not to be had here): it only records the
// events the SDK reports, in order, so that they can be read back.
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracking {
	public static final List<String> events = new ArrayList<String>();

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		events.add("init " + appKey + " " + channelId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		events.add("register " + accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		events.add("login " + accountId);
	}

	public static void setPayment(String orderId, String payType, String currency, float amount) {
		events.add("payment " + orderId + " " + payType + " " + currency + " " + amount);
	}

	public static void exitSdk() {
		events.add("exit");
	}
}
