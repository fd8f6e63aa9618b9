/*
 * Starts the example host under Robolectric and waits until the server's device list is non-empty.
 * It then prints the newest dialog's visible text views and the request chunk types received,
 * named by constant where one matches.
 */
package com.quavivex.xmjx;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanex.ganga.Host;
import com.belsanex.ganga.protocol.YJSdkProtocol;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the server stand-in on 127.0.0.1, the example host launched as Android would, then
 * what the screen shows and what the stand-in received. Run through the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

	@Test
	public void start() throws Exception {
		MainActivity host = Host.launch();
		// This wait also ensures that devices.get(0) at the end has an entry.
		Host.await(() -> !Host.server.devices.isEmpty());
		System.out.println("== screen");
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println(dialog == null ? host.getClass().getName() : dialog.getClass().getName());
		if (dialog != null) {
			print(dialog.getWindow().getDecorView());
		}
		System.out.println("== server received");
		for (int type : Host.server.received) {
			System.out.println(name(type));
		}
		System.out.println("device: " + Host.server.devices.get(0));
	}

	private static void print(View v) {
		// An invisible view returns before the recursion, so its whole subtree is skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Views with no id (View.NO_ID is -1) print without a resource name.
			String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + " " : "";
			System.out.println("  " + v.getClass().getSimpleName() + " " + id + "\"" + t.getText()
					+ "\"" + (t.getHint() != null ? " hint \"" + t.getHint() + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static String name(int type) throws IllegalAccessException {
		for (Field f : YJSdkProtocol.class.getFields()) {
			// getInt(null) reads each public field as a static int. The first match wins, and a
			// type with no match prints as its number.
			if (f.getInt(null) == type) {
				return f.getName();
			}
		}
		return String.valueOf(type);
	}
}
