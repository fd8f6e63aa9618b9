/*
 * Drives the SDK's payment paths against SdkServer under Robolectric: direct wallet payment, the
 * recharge screen's price split, the Alipay and WeChat app flows, the web pay dialog and gift code
 * checks. Each pay outcome reaches one YJPayListener that appends a string to heard, so tests
 * assert on the order and count of answers. The helpers chain: login seeds an account with a
 * wallet, recharge opens the recharge activity, pickPrice and pickPayType drive its widgets, and
 * webPay adds the web dialog on top.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belsanex.ganga.helper.YJPayInfo;
import com.belsanex.ganga.helper.YJSDKHelper;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.pay.activity.YijieRechargeActivity;
import com.belsanex.ganga.pay.channel.Webpay;
import com.quavivex.xmjx.MainActivity;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Filled by the callbacks and polled with Host.await. JUnit makes a new test instance per
	 * method, so each test starts with an empty list.
	 */
	private final List<String> heard = new ArrayList<String>();

	/**
	 * A success becomes "success " plus the message. A failure becomes the code, a space and the
	 * message, e.g. "11 余额不足".
	 */
	private final YJPayListener listener = new YJPayListener() {
		public void paySuccess(String msg) {
			heard.add("success " + msg);
		}

		public void payFail(int code, String msg) {
			heard.add(code + " " + msg);
		}
	};

	/**
	 * The stub's answer and the server's paid flag are static, so a test that sets them would
	 * leave later tests paying unless they are put back here.
	 */
	@After
	public void unpaid() {
		PayTask.resultStatus = "6001";
		Host.server.paid = false;
	}

	/**
	 * Set by login so tests can read the wallet, orders and gifts the server keeps for this
	 * player.
	 */
	private SdkServer.Account account;

	/**
	 * Every account shares one password, so tests differ only in name and starting wallet. Amounts
	 * are in hundredths: a wallet of 2000 shows as 20.00元.
	 */
	private MainActivity login(String name, long wallet) throws Exception {
		account = Host.server().addAccount(name, "secret1");
		account.wallet = wallet;
		return Host.login(name, "secret1");
	}

	/** Opens the recharge screen as the SDK starts it once the balances are in. */
	private YijieRechargeActivity recharge(MainActivity host, boolean wallet) throws Exception {
		if (wallet) {
			YJSDKHelper.rechargeWallet(host, "W-1", listener);
		} else {
			YJSDKHelper.rechargeCurrency(host, "C-1", listener);
		}
		// The helper only asks for the screen, so the started intent is polled for before
		// Host.startNext turns it into a live activity.
		Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return (YijieRechargeActivity) Host.startNext(host);
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static List<String> infoLines(Activity a) {
		LinearLayout bar = (LinearLayout) Host.view(root(a), "pay_info_bar");
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			lines.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		return lines;
	}

	private static void pickPrice(Activity a, int cell) {
		GridView grid = (GridView) Host.view(root(a), "select_price");
		// Passes the adapter's own cell view so the grid's item listener runs as on a user tap.
		// Position and id are both the cell index.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
	}

	/**
	 * Matches the visible label, e.g. "支付宝". An unknown label fails the test instead of falling
	 * back to the default type.
	 */
	private static void pickPayType(Activity a, String label) {
		ViewGroup group = (ViewGroup) Host.view(root(a), "rg_pay_type");
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton b = (RadioButton) group.getChildAt(i);
			if (b.getText().toString().equals(label)) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no pay type " + label);
	}

	/** Recharges 50 from the screen, with the given pay type or the default one (null). */
	private YijieRechargeActivity payFromScreen(MainActivity host, String payType) throws Exception {
		return payFromScreen(host, payType, false);
	}

	/** The same, with the server down from the tap on. */
	private YijieRechargeActivity payFromScreen(MainActivity host, String payType, boolean down) throws Exception {
		YijieRechargeActivity screen = recharge(host, false);
		pickPrice(screen, 0);
		if (payType != null) {
			pickPayType(screen, payType);
		}
		// Set after the choices but before the tap, so only the order request made by the tap
		// meets a down server.
		Host.server.down = down;
		Host.view(root(screen), "recharge_button").performClick();
		return screen;
	}

	@Test
	public void payFromTheWalletRecordsTheOrderAndReportsIt() throws Exception {
		MainActivity host = login("pay00001", 1000);
		YJPayInfo info = new YJPayInfo();
		info.setProductName("钻石x60");
		info.setMoney(600);
		info.setOrderId("G-600");
		// Wallet 1000 covers money 600: the wallet drops to 400, the order keeps G-600 as its
		// trade, and Tracking reports 600 / 100 = 6.0 CNY.
		YJSDKHelper.pay(host, info, listener);
		Host.await(() -> !heard.isEmpty());
		assertEquals("success 支付成功", heard.get(0));
		assertEquals(400, account.wallet);
		assertEquals("G-600", account.orders.get(0).trade);
		assertTrue(account.orders.get(0).paid);
		assertTrue(Tracking.events.contains("payment G-600 currency CNY 6.0"));
		assertTrue(TeaAgent.events.contains("purchase 钻石x60 游戏币 金币 true 0"));
	}

	@Test
	public void rechargeScreenSplitsTheWalletAndRefusesZero() throws Exception {
		MainActivity host = login("pay00002", 2000);
		YijieRechargeActivity screen = recharge(host, false);
		assertEquals("账号：pay00002", ((TextView) Host.view(root(screen), "account")).getText().toString());
		assertEquals(4, ((ViewGroup) Host.view(root(screen), "rg_pay_type")).getChildCount());

		// With no price chosen the amount is zero, so the tap is refused with a toast and no
		// listener answer.
		Host.view(root(screen), "recharge_button").performClick();
		assertEquals("输入金额需要大于0", ShadowToast.getTextOfLatestToast());

		// Cell 0 costs 50.00: the 2000 wallet pays 20.00, and the remaining 30.00 is shown with
		// ratio 10.0.
		pickPrice(screen, 0);
		assertEquals("钱包支付：20.00元", infoLines(screen).get(1));
		assertEquals("还需支付：30.00元（比例10.0）", infoLines(screen).get(2));
		// A typed amount overrides the grid: 12 coins, and the wallet line follows to 12.00.
		Host.type(root(screen), "input_price", "12");
		assertEquals("获得金币：12", infoLines(screen).get(0));
		assertEquals("钱包支付：12.00元", infoLines(screen).get(1));

		// Lowered to 100 (1.00), below the 12.00 the screen still plans to take, so the payment
		// ends with code 11.
		account.wallet = 100;
		Host.view(root(screen), "recharge_button").performClick();
		Host.await(() -> !heard.isEmpty());
		assertEquals("11 余额不足", heard.get(0));
	}

	@Test
	public void walletRechargePaysTheWholePrice() throws Exception {
		MainActivity host = login("pay00003", 2000);
		YijieRechargeActivity screen = recharge(host, true);
		// Cell 1 on the wallet screen is 100元, and the whole of it is due, with no wallet part
		// deducted.
		pickPrice(screen, 1);
		assertEquals("充值钱包：100元", infoLines(screen).get(0));
		assertEquals("需支付：100元", infoLines(screen).get(1));
		Host.tap(root(screen), "btn_back");
		assertEquals("2 pay cancel", heard.get(0));
	}

	@Test
	public void alipayAppAnswersUnpaidUnlessPaid() throws Exception {
		MainActivity host = login("pay00004", 1200);
		payFromScreen(host, "支付宝", true);
		Host.await(() -> !heard.isEmpty());
		assertEquals("a failed order request is reported", "3 支付宝订单请求失败", heard.get(0));
		Host.server.down = false;

		// With the default stub status the app reports a user cancel, still code 3. An order of
		// 5000 is recorded first, 1200 of it from the wallet.
		payFromScreen(host, "支付宝");
		Host.await(() -> heard.size() == 2);
		assertEquals("3 用户中途取消", heard.get(1));
		assertEquals(5000, account.orders.get(0).amount);
		assertEquals("Alipay is charged what the wallet leaves", 1200, account.orders.get(0).walletPart);

		// With the stub answering 9000, the same flow ends in success.
		PayTask.resultStatus = "9000";
		payFromScreen(host, "支付宝");
		Host.await(() -> heard.size() == 3);
		assertEquals("success 支付成功", heard.get(2));
	}

	@Test
	public void weChatAppResultComesThroughTheEntryActivity() throws Exception {
		MainActivity host = login("pay00005", 1200);
		YijieRechargeActivity screen = payFromScreen(host, "微信支付");
		Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Starting the WeChat entry activity delivers the stub's cancel as code -2.
		Activity entry = Host.startNext(screen);
		assertEquals("-2 user cancel", heard.get(0));
		assertEquals(5, account.orders.get(0).payType);
		assertEquals(1200, account.orders.get(0).walletPart);
		assertTrue(entry.isFinishing());
		// The entry activity finishes and starts nothing more, so a pay answer never turns into a
		// sign-in.
		assertNull("no WeChat sign-in after a payment",
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** Plays the pay page as a browser would: fetches it and runs its call of window.sfpapi. */
	private static String runPayPage(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Group 1 is the method name and group 2 the optional quoted argument.
		// sfpapi.paySuccess("k") gives paySuccess and k, and sfpapi.m() gives m and null. Only the
		// first match is used.
		Matcher m = Pattern.compile("sfpapi\\.(\\w+)\\((?:\"([^\"]*)\")?\\)").matcher(page);
		assertTrue(page, m.find());
		Object api = shadowOf(web).getJavascriptInterface("sfpapi");
		// The argument count decides which reflective overload is looked up, so the method must be
		// public on the interface object's class.
		if (m.group(2) == null) {
			api.getClass().getMethod(m.group(1)).invoke(api);
		} else {
			api.getClass().getMethod(m.group(1), String.class).invoke(api, m.group(2));
		}
		return m.group(2);
	}

	private WebView webPay(MainActivity host) throws Exception {
		payFromScreen(host, null);
		// The default pay type opens a dialog that holds the WebView under a fixed id.
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(Webpay.WEBVIEW_ID);
		// Robolectric steps the endless loading animation ever more slowly; stop it.
		ViewGroup page = (ViewGroup) web.getParent();
		// Relies on the loading view being child 1 beside the WebView; a layout change would clear
		// the wrong view's animation.
		page.getChildAt(1).clearAnimation();
		return web;
	}

	@Test
	public void webPayChecksTheResultKey() throws Exception {
		MainActivity host = login("pay00006", 1200);
		// Without the server's paid flag the page's result is rejected with code 3, and the wallet
		// stays at 1200.
		runPayPage(webPay(host));
		Host.await(() -> !heard.isEmpty());
		assertEquals("3 支付失败", heard.get(0));
		assertEquals(1200, account.wallet);

		// Once paid, success comes with an empty message, the 1200 wallet part is spent and the
		// full 5000 is credited.
		Host.server.paid = true;
		WebView web = webPay(host);
		String key = runPayPage(web);
		Host.await(() -> heard.size() == 2);
		assertEquals("success ", heard.get(1));
		assertTrue(account.orders.get(1).paid);
		assertEquals("the wallet part is taken", 0, account.wallet);
		assertEquals("the recharge is credited", 5000, account.balance);

		// A real key puts a dot between payload and digest. A key of that shape with payload "0|1"
		// is still refused with code 3.
		assertTrue(key.contains("."));
		WebView again = webPay(host);
		Object api = shadowOf(again).getJavascriptInterface("sfpapi");
		String stale = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("0|1".getBytes());
		api.getClass().getMethod("paySuccess", String.class).invoke(api,
				stale + "." + com.belsanex.ganga.utils.MD5Util.MD5(stale + "12345678"));
		Host.await(() -> heard.size() == 3);
		assertEquals("3 支付失败", heard.get(2));

		webPay(host);
		// Back on a loaded page counts as a cancel, code 2.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.await(() -> heard.size() == 4);
		assertEquals("leaving the page is no payment", "2 支付取消", heard.get(3));

		WebView broken = webPay(host);
		// After a load error the same back press is a failure, code 3, and the dialog closes.
		shadowOf(broken).getWebViewClient().onReceivedError(broken, -2, "net::ERR_FAILED", "x");
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.await(() -> heard.size() == 5);
		assertEquals("leaving a page that did not load", "3 支付失败", heard.get(4));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void webPayPageHandsOnToTheWalletAppsAndWaitsForTheReturn() throws Exception {
		MainActivity host = login("pay00008", 0);
		WebView web = webPay(host);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page = shadowOf(web).getLastLoadedUrl();
		// The client answers this page-relative path itself with non-empty data.
		WebResourceResponse icon = client.shouldInterceptRequest(web, page + "appic.jpg");
		assertTrue("the game's icon is served", icon != null && icon.getData().available() > 0);

		ShadowViewRootImpl window = Shadow.extract(web.getRootView().getParent());
		// Focus is gained before the hand-off so the loss and regain look like a round trip to
		// another app.
		window.callWindowFocusChanged(true);
		client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
		window.callWindowFocusChanged(false);
		// Passes 3 s of clock time, sleeps briefly and drains the loopers, then checks that
		// nothing was loaded while focus was away.
		long inWeChat = SystemClock.uptimeMillis() + 3000;
		Host.await(() -> SystemClock.uptimeMillis() > inWeChat);
		Thread.sleep(200);
		Host.idle();
		assertEquals("no order query while the user is in WeChat", page, shadowOf(web).getLastLoadedUrl());
		window.callWindowFocusChanged(true);
		// Only regaining focus loads javascript:queryOrder().
		Host.await(() -> "javascript:queryOrder()".equals(shadowOf(web).getLastLoadedUrl()));

		// Strict checks make an unresolvable intent throw from startActivity, yet the client must
		// still report the URL handled. The check is turned off afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=nopay;end"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	@Test
	public void giftCodesAreCheckedByTheServer() throws Exception {
		MainActivity host = login("pay00007", 0);
		// With only gift 9 in stock and owned by the account, its code is valid (0 and the gift
		// name), while an unknown code gives 8.
		Host.server.giftStock.clear();
		Host.server.addGift(9, "周年礼包", "GIFT-9");
		account.gifts.put(9L, "GIFT-9");
		YJSDKHelper.checkGiftCode(host, "GIFT-9", (code, msg) -> heard.add(code + " " + msg));
		Host.await(() -> !heard.isEmpty());
		assertEquals("0 礼包码有效：周年礼包", heard.get(0));
		YJSDKHelper.checkGiftCode(host, "NOPE", (code, msg) -> heard.add(code + " " + msg));
		Host.await(() -> heard.size() == 2);
		assertEquals("8 礼包码无效", heard.get(1));
	}
}
