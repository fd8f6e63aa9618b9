package com.belsanex.ganga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belsanex.ganga.base.SFConst;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import sdkserver.SdkServer;

/**
 * The host's part for the tests: the server stand-in, the game's activity, and waiting for
 * answers that the download thread posts to the main looper.
 */
public class Host {
	public static SdkServer server;

	public static synchronized SdkServer server() throws Exception {
		if (server == null) {
			server = SdkServer.start();
		}
		SFConst.REQUEST_SERVER_URL = server.url();
		return server;
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
