/*
 * Robolectric tests that drive the example host through the SDK's account dialogs against
 * SdkServer. Each test puts accounts on the server and starts the host through Host (launch, login
 * or relaunch). It then fills and taps controls found by resource name and waits on the main
 * looper for the toast or dialog that the answer brings. Finally it checks the server's accounts,
 * sessions and codes and what UserInfo holds. Toasts are matched by their opening words, so a
 * stale toast is cleared with ShadowToast.reset before a wait it could satisfy.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belsanex.ganga.helper.YJSDKHelper;
import com.belsanex.ganga.usercenter.YJRoleInfo;
import com.belsanex.ganga.usercenter.YJSubmitRoleListener;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.widget.AutoLoginDialog;
import com.belsanex.ganga.usercenter.widget.FindPasswordByEmailDialog;
import com.belsanex.ganga.usercenter.widget.FindPasswordByOthersDialog;
import com.belsanex.ganga.usercenter.widget.QuickRegDialog;
import com.belsanex.ganga.usercenter.widget.UserLoginDialog;
import com.quavivex.xmjx.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static String text(View root, String name) {
		return ((EditText) Host.view(root, name)).getText().toString();
	}

	/** The game starts again with the session saved by the last login. */
	private static MainActivity relaunch() {
		// Only UserInfo's session is cleared, and, unlike in Host.system, the service is not bound
		// again, so the launch goes by what the last login saved.
		UserInfo.setSessionId("");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void autoLoginThenChangeAccount() throws Exception {
		Host.server().addAccount("auto0001", "secret1");
		Host.login("auto0001", "secret1");
		// Host.login already raised a login toast, which would satisfy the wait below at once.
		ShadowToast.reset();
		relaunch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
		assertEquals("登录成功 auto0001", Host.awaitToast("登录"));

		relaunch();
		// change_accout logs out, and the host's logoutSuccess then asks for a login, which opens
		// the login form.
		Host.tap(Host.dialog(), "change_accout");
		Host.awaitToast("已注销");
		assertTrue(ShadowDialog.getLatestDialog() instanceof UserLoginDialog);
	}

	@Test
	public void quickRegistrationShowsTheAccountAndEntersTheGame() throws Exception {
		SdkServer server = Host.server();
		Host.launch();
		Host.tap(Host.dialog(), "btn_quick_reg");
		// The quick-registration dialog opens only after the server's answer has run on the main
		// looper.
		Host.await(() -> ShadowDialog.getLatestDialog() instanceof QuickRegDialog);
		View quick = Host.dialog();
		// The dialog comes with the account name and password filled in, and the server must
		// already hold that name.
		String name = text(quick, "account_input");
		assertTrue(server.accounts.containsKey(name));
		String password = text(quick, "password_input");
		assertEquals(server.accounts.get(name).passwordHash, com.belsanex.ganga.utils.MD5Util.MD5(password));
		// The password is changed before entering the game, so the server must end up with the
		// changed one.
		Host.type(quick, "password_input", password.toUpperCase());
		Host.tap(quick, "btn_enter_game");
		Host.await(com.belsanex.ganga.utils.IUtils::getLoginFlag);
		assertEquals("a change of case is a new password", com.belsanex.ganga.utils.MD5Util.MD5(password.toUpperCase()),
				server.accounts.get(name).passwordHash);
		assertEquals(name, UserInfo.getUserName());
		// The session that UserInfo holds maps, on the server, to the new account.
		assertEquals(server.accounts.get(name), server.sessions.get(UserInfo.getSessionId()));
		assertTrue(com.reyun.tracking.sdk.Tracking.events.contains("register " + server.accounts.get(name).id));
		assertTrue(com.ss.android.common.applog.TeaAgent.events.contains("register quickreg true"));
	}

	@Test
	public void registrationByNameRefusesATakenName() throws Exception {
		Host.server().addAccount("taken001", "secret1");
		Host.launch();
		Host.tap(Host.dialog(), "register_bar");
		Host.tap(Host.dialog(), "username_reg");
		View reg = Host.dialog();
		Host.type(reg, "account_input", "taken001");
		Host.type(reg, "password_input", "secret2");
		Host.tap(reg, "btn_username_reg");
		Host.awaitToast("用户名已存在");
		// The password field keeps secret2; the same button is tapped again, which Host.tap delays
		// past the SDK's double-tap guard.
		Host.type(reg, "account_input", "newname1");
		Host.tap(reg, "btn_username_reg");
		assertEquals("登录成功 newname1", Host.awaitToast("登录"));
		assertEquals(com.belsanex.ganga.utils.MD5Util.MD5("secret2"), Host.server.accounts.get("newname1").passwordHash);
	}

	@Test
	public void registrationByPhoneNeedsTheCodeSent() throws Exception {
		SdkServer server = Host.server();
		Host.launch();
		Host.tap(Host.dialog(), "register_bar");
		View reg = Host.dialog();
		Host.type(reg, "phone_input", "13800138000");
		Host.tap(reg, "btn_get_code");
		// server.codes keeps the code sent to each phone number or email address.
		Host.await(() -> server.codes.containsKey("13800138000"));
		Host.type(reg, "password_input", "secret3");
		Host.type(reg, "code_input", "000000");
		Host.tap(reg, "btn_phone_reg");
		Host.awaitToast("验证码错误");
		Host.type(reg, "code_input", server.codes.get("13800138000"));
		Thread.sleep(1100);
		Host.tap(reg, "btn_phone_reg");
		assertEquals("登录成功 13800138000", Host.awaitToast("登录"));
	}

	/**
	 * Opens password recovery for an account and returns the identity dialog, so callers can wait
	 * for the dialog that replaces it: a reset dialog for a phone, FindPasswordByEmailDialog for
	 * an email, FindPasswordByOthersDialog for neither.
	 */
	private static View findPassword(String account) throws Exception {
		Host.launch();
		Host.tap(Host.dialog(), "forget_pwd_bar");
		View find = Host.dialog();
		Host.type(find, "account_input", account);
		Host.tap(find, "btn_identity_verify");
		return find;
	}

	@Test
	public void passwordRecoveryByPhoneSetsANewPassword() throws Exception {
		SdkServer server = Host.server();
		server.addAccount("lost0001", "oldpass1").phone = "13900139000";
		View find = findPassword("lost0001");
		Host.await(() -> Host.dialog() != find);
		View reset = Host.dialog();
		Host.tap(reset, "btn_get_code");
		Host.await(() -> server.codes.containsKey("13900139000"));
		Host.type(reset, "code_input", server.codes.get("13900139000"));
		Host.type(reset, "password_input", "newpass1");
		Host.tap(reset, "btn_reset_password");
		Host.await(() -> ShadowDialog.getLatestDialog() instanceof UserLoginDialog);
		// Host.login times out after ten seconds unless the new password logs in.
		Host.login("lost0001", "newpass1");
	}

	@Test
	public void passwordRecoveryByEmailOrOtherMeans() throws Exception {
		SdkServer server = Host.server();
		server.addAccount("lost0002", "oldpass2").email = "lost2@example.com";
		server.addAccount("lost0003", "oldpass3");
		findPassword("lost0002");
		Host.await(() -> ShadowDialog.getLatestDialog() instanceof FindPasswordByEmailDialog);
		View reset = Host.dialog();
		Host.tap(reset, "btn_get_code");
		// The reset takes the code only once its countdown runs, which starts when the answer comes.
		Host.await(() -> !Host.view(reset, "btn_get_code").isClickable());
		Host.type(reset, "code_input", server.codes.get("lost2@example.com"));
		Host.type(reset, "password_input", "newpass2");
		Host.tap(reset, "btn_reset_password");
		Host.await(() -> ShadowDialog.getLatestDialog() instanceof UserLoginDialog);
		assertEquals(com.belsanex.ganga.utils.MD5Util.MD5("newpass2"), server.accounts.get("lost0002").passwordHash);

		// An account with neither a phone nor an email gets the other-means recovery dialog.
		findPassword("lost0003");
		Host.await(() -> ShadowDialog.getLatestDialog() instanceof FindPasswordByOthersDialog);
	}

	@Test
	public void historyAccountsFillTheNameAndCanBeDeleted() throws Exception {
		Host.server().addAccount("hist0001", "secret1");
		MainActivity host = Host.login("hist0001", "secret1");
		YJSDKHelper.logout(host);
		Host.awaitToast("已注销");
		View login = Host.dialog();
		Host.tap(login, "more_account");
		ListView list = (ListView) Host.view(login, "history_accounts");
		Host.idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		// row is the account's place in the saved history, and clicking that row must put the name
		// into account_input.
		int row = HistoryAccountsInfo.getHistoryAccount(host).indexOf("hist0001");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals("hist0001", text(login, "account_input"));

		Host.tap(login, "more_account");
		// populateItems makes the shadow list build its child views, so getChildAt returns the
		// row.
		org.robolectric.Shadows.shadowOf(list).populateItems();
		Host.view(list.getChildAt(row), "clear_account_btn").performClick();
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertFalse(HistoryAccountsInfo.getHistoryAccount(host).contains("hist0001"));
	}

	@Test
	public void qqLoginSignsInThroughTheServer() throws Exception {
		MainActivity host = Host.launch();
		ViewGroup bar = (ViewGroup) Host.view(Host.dialog(), "third_login_bar");
		// The first control of the third-party bar starts QQ login, and startNext runs the
		// activity it asks for.
		bar.getChildAt(0).performClick();
		Host.startNext(host);
		String toast = Host.awaitToast("登录");
		assertTrue(toast, toast.startsWith("登录成功 qq"));
		assertEquals(1, UserInfo.getLoginType());
		assertTrue(UserInfo.getExtend().startsWith("QQ用户"));
	}

	@Test
	public void weChatLoginSignsInAndRefreshesOnTheNextStart() throws Exception {
		MainActivity host = Host.launch();
		ViewGroup bar = (ViewGroup) Host.view(Host.dialog(), "third_login_bar");
		bar.getChildAt(1).performClick();
		// WeChat goes through two started activities; startNext maps the host's wxapi entry to the
		// SDK's WXEntryActivity.
		Activity entry = Host.startNext(host);
		Host.startNext(entry);
		String toast = Host.awaitToast("登录");
		assertTrue(toast, toast.startsWith("登录成功 wx"));
		assertEquals(2, UserInfo.getLoginType());

		ShadowToast.reset();
		relaunch();
		// At the next start the saved WeChat login is used again, giving the same toast.
		assertEquals(toast, Host.awaitToast("登录"));
	}

	@Test
	public void logoutEndsTheSessionAndClearsTheSavedOne() throws Exception {
		Host.server().addAccount("out00001", "secret1");
		MainActivity host = Host.login("out00001", "secret1");
		String session = UserInfo.getSessionId();
		YJSDKHelper.logout(host);
		Host.awaitToast("已注销");
		assertFalse(Host.server.sessions.containsKey(session));
		// AcessInfo.init reads the saved state again, and an empty session shows that the logout
		// cleared it.
		AcessInfo.init(host);
		assertEquals("", UserInfo.getSessionId());

		// A second logout, with nobody logged in, gets the not-logged-in toast.
		YJSDKHelper.logout(host);
		assertEquals("用户未登录", Host.awaitToast("用户"));
	}

	@Test
	public void roleInfoIsKeptForTheLoggedInUser() throws Exception {
		SdkServer server = Host.server();
		server.addAccount("role0001", "secret1");
		MainActivity host = Host.login("role0001", "secret1");
		YJRoleInfo role = new YJRoleInfo();
		role.setRoleId("r7");
		role.setRoleName("勇士");
		role.setServerName("一区");
		final List<String> heard = new ArrayList<String>();
		YJSDKHelper.submitRoleInfo(host, role, new YJSubmitRoleListener() {
			public void submitSuccess() {
				heard.add("success");
			}

			public void submitFail(String msg) {
				heard.add(msg);
			}
		});
		Host.await(() -> !heard.isEmpty());
		assertEquals("success", heard.get(0));
		// The server keeps each role as an array with the role name at index 2.
		assertEquals("勇士", server.accounts.get("role0001").roles.get(0)[2]);
	}

	@Test
	public void realNameIsCheckedThenSent() throws Exception {
		SdkServer server = Host.server();
		server.addAccount("real0001", "secret1");
		MainActivity host = Host.login("real0001", "secret1");
		YJSDKHelper.realNameRegister(host);
		View dialog = Host.dialog();
		Host.type(dialog, "realname_input", "张三");
		Host.type(dialog, "id_card_input", "11010519491231002Y");
		Host.tap(dialog, "btn_ok");
		// The wrong check character is refused during the tap itself, with no wait for the server.
		assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
		Host.type(dialog, "id_card_input", "11010519491231002X");
		Thread.sleep(1100);
		Host.tap(dialog, "btn_ok");
		Host.awaitToast("实名注册成功");
		assertEquals("11010519491231002X", server.accounts.get("real0001").idNumber);
	}

	@Test
	public void antiAddictionStatusComesFromTheIdNumber() throws Exception {
		Host.launch();
		final List<String> heard = new ArrayList<String>();
		com.belsanex.ganga.pay.YJInfoListener listener = (code, msg) -> heard.add(code + " " + msg);
		YJSDKHelper.antiAddictionQuery(Host.activity(), listener);
		Host.idle();
		// Asked before any login, the query shows the log-in-first toast.
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());

		Host.server().addAccount("anti0001", "secret1").idNumber = "11010519491231002X";
		MainActivity host = Host.login("anti0001", "secret1");
		YJSDKHelper.antiAddictionQuery(host, listener);
		Host.await(() -> !heard.isEmpty());
		// With the stored ID number, the listener gets code 0 and message 2.
		assertEquals("0 2", heard.get(0));
	}
}
