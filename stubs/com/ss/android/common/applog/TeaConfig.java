// Stand-in for the analytics SDK's configuration (ad/analytics, not to be had here).
package com.ss.android.common.applog;

public class TeaConfig {
	public final String appName;
	public final String channel;
	public final int aid;

	TeaConfig(String appName, String channel, int aid) {
		this.appName = appName;
		this.channel = channel;
		this.aid = aid;
	}
}
