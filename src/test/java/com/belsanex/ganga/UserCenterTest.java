/*
 * Covers the screens behind the user center for a seeded SdkServer account: balances and account
 * switch, phone and e-mail binding, password change, customer service contacts, gift lists, paged
 * payment records, the floating buoy and the lifecycle hooks. Screens start either through the SDK
 * helper and Host.startNext or directly with open. Each result is checked against the account's
 * server-side fields. Helpers read views by resource name, list the window manager's views and
 * send raw touch events.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belsanex.ganga.base.YJAlertDialog;
import com.belsanex.ganga.helper.YJSDKHelper;
import com.belsanex.ganga.usercenter.activity.AccountBindingActivity;
import com.belsanex.ganga.usercenter.activity.ChangePasswordActivity;
import com.belsanex.ganga.usercenter.activity.CustomerServiceActivity;
import com.belsanex.ganga.usercenter.activity.GiftDetailsActivity;
import com.belsanex.ganga.usercenter.activity.GiftListActivity;
import com.belsanex.ganga.usercenter.activity.PayRecordActivity;
import com.belsanex.ganga.usercenter.activity.UserCenterActivity;
import com.belsanex.ganga.usercenter.buoy.BuoyWindow;
import com.belsanex.ganga.usercenter.buoy.SFService;
import com.belsanex.ganga.usercenter.buoy.YijiePopupWindow;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.MD5Util;
import com.quavivex.xmjx.MainActivity;
import com.reyun.tracking.sdk.Tracking;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * setup runs onCreate, onStart and onResume, so views exist before the test reads them.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Looks the view up by resource name in the decor view; a view that is not a TextView fails
	 * with a cast error.
	 */
	private static String text(Activity a, String name) {
		return ((TextView) Host.view(a.getWindow().getDecorView(), name)).getText().toString();
	}

	@Test
	public void userCenterShowsBalancesAndSwitchesAccount() throws Exception {
		SdkServer.Account account = Host.server().addAccount("center01", "secret1");
		// Balance 12345 shows as 123.45 coins and wallet 500 as 5.00元, both in hundredths.
		account.balance = 12345;
		account.wallet = 500;
		account.orders.add(new SdkServer.Order());
		account.orders.get(0).trade = "T-1";
		MainActivity host = Host.login("center01", "secret1");
		YJSDKHelper.enterUserCenter(host);
		Activity center = Host.startNext(host);
		assertTrue(center instanceof UserCenterActivity);
		// Balances arrive after the screen opens, so the label is awaited before the asserts.
		Host.await(() -> text(center, "vc_balance").startsWith("金币"));
		assertEquals("center01", text(center, "username"));
		assertEquals("金币：123.45", text(center, "vc_balance"));
		assertEquals("钱包：5.00元", text(center, "wallet"));

		Host.tap(center.getWindow().getDecorView(), "pay_record_bar");
		// Opening and closing the record screen fills the static PayRecordActivity.payData, which
		// outlives the screen and must be emptied by logout.
		Host.startNext(center).finish();
		Host.await(() -> PayRecordActivity.payData.size() == 1);
		Host.tap(center.getWindow().getDecorView(), "btn_switch_user");
		YJAlertDialog alert = (YJAlertDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) Host.view(alert.getWindow().getDecorView(), "alert_button")).getChildAt(0).performClick();
		Host.awaitToast("已注销");
		assertTrue("the next player fetches his own records", PayRecordActivity.payData.isEmpty());

		YJSDKHelper.enterUserCenter(host);
		// Without a session the screen still opens, but it shows a zero platform balance and the
		// not-logged-in toast.
		Activity refused = Host.startNext(host);
		Host.await(() -> text(refused, "vc_balance").length() > 0);
		assertEquals("平台币：0元", text(refused, "vc_balance"));
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindingAPhoneNeedsItsCodeAndCanBeUndone() throws Exception {
		SdkServer server = Host.server();
		SdkServer.Account account = server.addAccount("bind0001", "secret1");
		Host.login("bind0001", "secret1");
		AccountBindingActivity binding = open(AccountBindingActivity.class);
		open(AccountBindingActivity.class); // the screen opened a second time
		// The phone field gets text if a number is bound, or a hint otherwise; either one means
		// the lookup finished.
		Host.await(() -> text(binding, "phone_text").length() > 0 || ((TextView) Host.view(binding.getWindow().getDecorView(), "phone_text")).getHint() != null);
		Host.tap(binding.getWindow().getDecorView(), "btn_email_bind");
		EditText email = (EditText) Host.view(Host.dialog(), "account_input");
		// The e-mail dialog reuses account_input but must accept plain text, not only numbers.
		assertEquals(InputType.TYPE_CLASS_TEXT, email.getInputType() & InputType.TYPE_MASK_CLASS);
		ShadowDialog.getLatestDialog().dismiss();

		Host.tap(binding.getWindow().getDecorView(), "btn_phone_bind");
		View bind = Host.dialog();
		// Seven digits fail the format check locally. Eleven digits get a code, which the server
		// keeps per number.
		Host.type(bind, "account_input", "1370013");
		Host.tap(bind, "btn_get_code");
		Host.awaitToast("手机号格式错误");
		Host.type(bind, "account_input", "13700137000");
		Host.tap(bind, "btn_get_code");
		Host.await(() -> server.codes.containsKey("13700137000"));
		Host.type(bind, "password_input", "secret1");
		// Picks a six-digit code sure to differ from the one issued, so the wrong-code path runs.
		Host.type(bind, "code_input", "999999".equals(server.codes.get("13700137000")) ? "999998" : "999999");
		Host.tap(bind, "btn_bind");
		Host.awaitToast("验证码错误");
		// The right code with a wrong password also fails and the phone stays empty; a bind needs
		// both.
		Host.type(bind, "password_input", "wrong11");
		Host.type(bind, "code_input", server.codes.get("13700137000"));
		Host.tap(bind, "btn_bind");
		Host.awaitToast("登录密码错误");
		assertEquals("", account.phone);
		Host.type(bind, "password_input", "secret1");
		Host.tap(bind, "btn_bind");
		Host.awaitToast("绑定成功");
		assertEquals("13700137000", account.phone);

		Host.await(() -> "13700137000".equals(text(binding, "phone_text")));
		Host.tap(binding.getWindow().getDecorView(), "btn_phone_bind");
		// Once a phone is bound, the same button opens the unbind dialog, which needs only a fresh
		// code.
		View unbind = Host.dialog();
		Host.tap(unbind, "btn_get_code");
		Host.await(() -> server.codes.containsKey("13700137000"));
		Host.type(unbind, "code_input", server.codes.get("13700137000"));
		Host.tap(unbind, "btn_unbind");
		Host.awaitToast("解绑成功");
		assertEquals("", account.phone);
	}

	@Test
	public void changingThePasswordChecksTheOldOne() throws Exception {
		SdkServer.Account account = Host.server().addAccount("chpw0001", "secret1");
		Host.login("chpw0001", "secret1");
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		View v = change.getWindow().getDecorView();
		Host.type(v, "old_password_input", "wrong11");
		Host.type(v, "new_password_input", "secret2");
		Host.type(v, "confirmed_password_input", "secret2");
		Host.tap(v, "btn_save_password");
		Host.awaitToast("原密码错误");
		Host.type(v, "old_password_input", "secret1");
		// The second save comes more than a second after the first tap.
		Thread.sleep(1100);
		Host.tap(v, "btn_save_password");
		Host.awaitToast("密码修改成功");
		// The server keeps the MD5 of the password, so hashes are compared.
		assertEquals(MD5Util.MD5("secret2"), account.passwordHash);
	}

	@Test
	public void customerServiceShowsTheGamesContacts() throws Exception {
		Host.launch();
		CustomerServiceActivity service = open(CustomerServiceActivity.class);
		ViewGroup bar = (ViewGroup) Host.view(service.getWindow().getDecorView(), "game_service_bar");
		// Contacts load asynchronously: three rows, with the phone first and the e-mail last.
		Host.await(() -> bar.getChildCount() == 3);
		assertEquals("客服电话：400-800-1234", ((TextView) bar.getChildAt(0)).getText().toString());
		assertEquals("客服邮箱：service@example.com", ((TextView) bar.getChildAt(2)).getText().toString());
	}

	@Test
	public void giftsAreListedReceivedAndShown() throws Exception {
		SdkServer server = Host.server();
		// Clearing the stock leaves just these three gifts; gift 8 gets no code to hand out.
		server.giftStock.clear();
		server.addGift(7, "新手礼包", "CODE-A");
		server.addGift(8, "限量礼包");
		server.addGift(9, "每日礼包", "CODE-B");
		SdkServer.Account account = server.addAccount("gift0001", "secret1");
		Host.login("gift0001", "secret1");
		GiftListActivity gifts = open(GiftListActivity.class);
		ListView list = (ListView) Host.view(gifts.getWindow().getDecorView(), "gift_list");
		Host.await(() -> list.getAdapter().getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新手礼包", ((TextView) Host.view(row, "gift_name")).getText().toString());
		Host.view(row, "btn_receive").performClick();
		Host.awaitToast("领取成功");
		assertEquals("CODE-A", account.gifts.get(7L));

		Host.view(list.getAdapter().getView(1, null, list), "btn_receive").performClick();
		// Refused at once with a toast, so no wait is needed.
		assertEquals("该礼包已被领完", ShadowToast.getTextOfLatestToast());

		// A tab change reloads the lists; the rows they showed go at once.
		((TabHost) Host.view(gifts.getWindow().getDecorView(), "tabhost")).setCurrentTab(1);
		// Asserted at once, so the rows are emptied before any reload completes.
		assertEquals(0, list.getCount());

		gifts.finish();
		// A fresh screen lists the claimed gift under my_gift, and its details show the stored
		// code.
		GiftListActivity again = open(GiftListActivity.class);
		ListView mine = (ListView) Host.view(again.getWindow().getDecorView(), "my_gift");
		Host.await(() -> mine.getAdapter().getCount() == 1);
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		Activity details = Host.startNext(again);
		assertTrue(details instanceof GiftDetailsActivity);
		assertEquals("CODE-A", text(details, "gift_code"));

		ListView open = (ListView) Host.view(again.getWindow().getDecorView(), "gift_list");
		// Row 1 of the open list leads to a claim screen where copying fetches CODE-B, while the
		// button label stays unchanged.
		open.performItemClick(open.getAdapter().getView(1, null, open), 1, 1);
		Activity claim = Host.startNext(again);
		Host.tap(claim.getWindow().getDecorView(), "btn_copy");
		Host.await(() -> "CODE-B".equals(text(claim, "gift_code")));
		assertEquals("复制", text(claim, "btn_copy"));
	}

	@Test
	public void paymentRecordsArePagedToTheLastOne() throws Exception {
		SdkServer.Account account = Host.server().addAccount("paid0001", "secret1");
		// 31 orders, one more than the first page of 30.
		for (int i = 0; i < 31; i++) {
			SdkServer.Order o = new SdkServer.Order();
			o.trade = "T" + i;
			o.product = "金币";
			o.amount = 600;
			o.payType = 2;
			account.orders.add(o);
		}
		Host.login("paid0001", "secret1");
		PayRecordActivity.payData.clear();
		// payData and index are static, so they are reset to keep an earlier test's records out.
		PayRecordActivity.index = 0;
		PayRecordActivity records = open(PayRecordActivity.class);
		Host.await(() -> PayRecordActivity.payData.size() == 30);
		assertEquals("订单号：T0", PayRecordActivity.payData.get(0).getOrderId());
		assertEquals("方式：支付宝", PayRecordActivity.payData.get(0).getPayType());
		ListView list = (ListView) Host.view(records.getWindow().getDecorView(), "pay_list");
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		Host.server.down = true;
		// First visible 20 plus 10 visible reaches the total of 30, so going idle asks for the
		// next page. With the server down a toast reports it, and the gesture is repeated once the
		// server is back.
		scroll.onScroll(list, 20, 10, 30);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.awaitToast("网络错误");
		Host.server.down = false;
		scroll.onScroll(list, 20, 10, 30);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.await(() -> PayRecordActivity.payData.size() == 31);
		assertEquals("订单号：T30", PayRecordActivity.payData.get(30).getOrderId());

		int requests = Host.server.received.size();
		// At 21 + 10 = 31 of 31 the last record is in, so no request may be sent.
		scroll.onScroll(list, 21, 10, 31);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Thread.sleep(200);
		assertEquals("no page past the last record", requests, Host.server.received.size());
	}

	/**
	 * The buoy is added straight to the window manager, so it is found among the shadow's views
	 * and not in an activity.
	 */
	private static List<View> overlays() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/**
	 * Sends a single event whose down time equals its event time, with no meta state.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void floatingMenuOpensTheUserCenterAndSnapsToAnEdge() throws Exception {
		Host.server().addAccount("float001", "secret1");
		MainActivity host = Host.login("float001", "secret1");
		YJSDKHelper.showFloatView(host);
		Host.idle();
		assertTrue(SFService.mHotspot.isFloatOpen());
		// The newest overlay is taken to be the buoy just shown.
		View buoy = overlays().get(overlays().size() - 1);

		// A tap without movement opens the popup menu, and its personal entry starts the user
		// center.
		touch(buoy, MotionEvent.ACTION_DOWN, 10, 250);
		touch(buoy, MotionEvent.ACTION_UP, 10, 250);
		assertTrue(ShadowDialog.getLatestDialog() instanceof YijiePopupWindow);
		Host.view(Host.dialog(), "personal").performClick();
		assertTrue(Host.startNext(host) instanceof UserCenterActivity);

		touch(buoy, MotionEvent.ACTION_DOWN, 10, 250);
		// Dragging 150 px right and releasing after a pause snaps the buoy to the right edge, so x
		// becomes screen width minus SPOT_SIZE.
		touch(buoy, MotionEvent.ACTION_MOVE, 160, 260);
		Thread.sleep(250);
		touch(buoy, MotionEvent.ACTION_UP, 160, 260);
		int width = BuoyWindow.sharedInstance().getScreenWidth();
		assertEquals(width - BuoyWindow.SPOT_SIZE, ((WindowManager.LayoutParams) buoy.getLayoutParams()).x);

		YJSDKHelper.hideFloatView(host);
		assertFalse(SFService.mHotspot.isFloatOpen());
	}

	@Test
	public void floatingMenuWithoutOverlayPermissionAsksForIt() throws Exception {
		MainActivity host = Host.launch();
		// With overlay permission denied, the helper shows an alert asking for it and adds no
		// buoy.
		ShadowSettings.setCanDrawOverlays(false);
		YJSDKHelper.showFloatView(host);
		assertTrue(ShadowDialog.getLatestDialog() instanceof YJAlertDialog);
		assertEquals("请在设置中打开该应用的悬浮窗权限！",
				((TextView) Host.view(Host.dialog(), "alert_content")).getText().toString());
	}

	@Test
	public void lifecycleHidesShowsAndEnds() throws Exception {
		MainActivity host = Host.launch();
		// onResume shows the buoy only once the login flag is set, and onPause hides it again.
		YJSDKHelper.onResume(host);
		Host.idle();
		assertFalse("not shown before a login", SFService.mHotspot.isFloatOpen());

		IUtils.setLoginFlag(true);
		YJSDKHelper.onResume(host);
		assertTrue(SFService.mHotspot.isFloatOpen());
		YJSDKHelper.onPause(host);
		assertFalse(SFService.mHotspot.isFloatOpen());

		// onDestroy clears the login flag and logs exit to Tracking, and exit then stops the SDK's
		// service.
		YJSDKHelper.onDestroy(host);
		assertFalse(IUtils.getLoginFlag());
		assertEquals("exit", Tracking.events.get(Tracking.events.size() - 1));

		YJSDKHelper.exit(host);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}
}
