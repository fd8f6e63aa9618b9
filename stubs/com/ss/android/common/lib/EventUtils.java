// Stand-in for the analytics SDK's event calls (ad/analytics, not to be had here): it only
// records the events, in order, so that they can be read back.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {

	public static void setRegister(String method, boolean success) {
		TeaAgent.events.add("register " + method + " " + success);
	}

	public static void setLogin(String method, boolean success) {
		TeaAgent.events.add("login " + method + " " + success);
	}

	public static void setPurchase(String category, String name, String extra, int num,
			String channel, String currency, boolean success, int amount) {
		TeaAgent.events.add("purchase " + name + " " + channel + " " + currency + " " + success
				+ " " + amount);
	}
}
