package com.belsanex.ganga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.usercenter.buoy.SFService;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.ResourceUtils;
import com.quavivex.xmjx.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The host's part for the tests and the start: the server stand-in, what Android does for the
 * game (binding SFService, the overlay permission), and waiting for answers that the download
 * thread posts to the main looper.
 */
public class Host {
	public static SdkServer server;

	public static synchronized SdkServer server() throws Exception {
		if (server == null) {
			server = SdkServer.start();
		}
		SFConst.REQUEST_SERVER_URL = server.url();
		server.down = false;
		return server;
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Binds SFService as the system would, with no saved login. */
	public static void system() throws Exception {
		server();
		ShadowToast.reset();
		UserInfo.setSessionId("");
		UserInfo.setUserId(0);
		IUtils.setLoginFlag(false);
		Application app = RuntimeEnvironment.getApplication();
		SFService service = Robolectric.buildService(SFService.class).create().get();
		Intent intent = new Intent(app, SFService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SFService.class), service.onBind(intent));
		ShadowSettings.setCanDrawOverlays(true);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** Launches the example host, as a game starts. */
	public static MainActivity launch() throws Exception {
		system();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock moving on, until the condition holds (ten seconds at most). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The window of the dialog now on top. */
	public static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Launches the example host and logs the account in through the login dialog. */
	public static MainActivity login(String name, String password) throws Exception {
		MainActivity host = launch();
		View dialog = dialog();
		type(dialog, "account_input", name);
		type(dialog, "password_input", password);
		tap(dialog, "btn_login");
		awaitToast("登录成功");
		return host;
	}

	/** Starts, as Android would, the activity that the SDK last asked for. */
	public static Activity startNext(Activity from) {
		Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
		return (Activity) Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		String name = intent.getComponent().getClassName();
		if (name.endsWith(".wxapi.WXEntryActivity")) {
			name = "com.belsanex.ganga.usercenter.thirdlogin.WXEntryActivity";
		}
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static View view(View root, String name) {
		return ResourceUtils.findViewByName(root.getContext(), root, name);
	}

	public static void type(View root, String name, String text) {
		((TextView) view(root, name)).setText(text);
	}

	private static View lastTapped;

	/** Taps a control; the same one again only after a second, as the SDK ignores double taps. */
	public static void tap(View root, String name) throws InterruptedException {
		View v = view(root, name);
		if (v == lastTapped) {
			Thread.sleep(1100);
		}
		lastTapped = v;
		v.performClick();
	}

	/** Waits for the game's listener to show its toast, and returns its text. */
	public static String awaitToast(String prefix) throws InterruptedException {
		await(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(prefix));
		return ShadowToast.getTextOfLatestToast();
	}
}
