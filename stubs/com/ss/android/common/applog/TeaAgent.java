// Stand-in for the analytics SDK's agent (ad/analytics, not to be had here): it only records
// what the SDK reports, in order, so that it can be read back.
package com.ss.android.common.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {
	public static final List<String> events = new ArrayList<String>();

	public static void init(TeaConfig config) {
		events.add("init " + config.appName + " " + config.channel + " " + config.aid);
	}

	public static void setUserUniqueID(String id) {
		events.add("user " + id);
	}

	public static void onResume(Context context) {
		events.add("resume");
	}

	public static void onPause(Context context) {
		events.add("pause");
	}
}
