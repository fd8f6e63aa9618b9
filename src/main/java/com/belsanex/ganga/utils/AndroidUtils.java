/*
 * Finds the active subscription in a SIM slot and gets a TelephonyManager bound to it, from which
 * the SIM state, IMSI and operator code are read. Each of the three readers catches any Throwable
 * and logs it, so callers never see an exception from them.
 */
package com.belsanex.ganga.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Device facts for one SIM slot. A slot that can't be read (no card, no permission) gives
 * TelephonyManager.SIM_STATE_UNKNOWN and null strings.
 */
public class AndroidUtils {

	public static Context getApplicationContext() {
		Context c = IUtils.getContext();
		// Null when IUtils holds no context; getTelephony then throws inside its catch and logs.
		return c == null ? null : c.getApplicationContext();
	}

	private static TelephonyManager getTelephony(int slot) {
		try {
			Context c = getApplicationContext();
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			SubscriptionManager sm = (SubscriptionManager) c.getSystemService(
					Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			// Needs the phone-state permission; without it the exception lands in the catch below.
			List<SubscriptionInfo> subs = sm.getActiveSubscriptionInfoList();
			if (subs != null) {
				for (SubscriptionInfo info : subs) {
					if (info.getSimSlotIndex() == slot) {
						return tm.createForSubscriptionId(info.getSubscriptionId());
					}
				}
			}
			// With no subscription in the slot, slot 0 falls back to the default manager and other
			// slots get null.
			return slot == 0 ? tm : null;
		} catch (Throwable e) {
			log(e);
			return null;
		}
	}

	public static int getSimState(int slot) {
		try {
			TelephonyManager tm = getTelephony(slot);
			return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState(slot);
		} catch (Throwable e) {
			log(e);
			return TelephonyManager.SIM_STATE_UNKNOWN;
		}
	}

	public static String getIMSI(int slot) {
		try {
			// A null manager raises NullPointerException, caught below and turned into null.
			return getTelephony(slot).getSubscriberId();
		} catch (Throwable e) {
			log(e);
			return null;
		}
	}

	public static String getPLMN(int slot) {
		try {
			return getTelephony(slot).getSimOperator();
		} catch (Throwable e) {
			log(e);
			return null;
		}
	}

	public static void log(Throwable e) {
		LogHelper.log(e);
	}
}
