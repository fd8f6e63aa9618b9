package com.belsanex.ganga.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The SMS service centre address of a SIM slot, read from the messages received on it; null when
 * there is none or the messages can't be read.
 */
public class ScaddrHelper {

	public static String getScaddr(Context context, int slot) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "service_center" }, "service_center IS NOT NULL AND sim_id = ?",
					new String[] { String.valueOf(slot) }, "date DESC");
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Throwable e) {
			LogHelper.log(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
}
