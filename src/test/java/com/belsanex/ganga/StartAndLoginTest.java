/*
 * Launches the host game and checks SDK start-up and the account login dialog against SdkServer.
 * Covered cases: the device upload and statistics init at launch, a successful login's session and
 * history, a refusal worded by the server, and input checks that stop any request. Each test reads
 * the latest dialog's decor view and fills fields by resource name through Host.
 */
package com.belsanex.ganga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.thirdlogin.ThirdLoginInfo;
import com.belsanex.ganga.usercenter.widget.UserLoginDialog;
import com.quavivex.xmjx.MainActivity;
import com.reyun.tracking.sdk.Tracking;
import com.ss.android.common.applog.TeaAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Test
	public void initUploadsDeviceInfoAndStartsStatistics() throws Exception {
		SdkServer server = Host.server();
		int before = server.devices.size();
		Host.launch();
		// The upload is asynchronous, so the count before launch is the baseline. The newest
		// record's entry under key 3 must be the host package.
		Host.await(() -> server.devices.size() > before);
		assertEquals("com.quavivex.xmjx", server.devices.get(server.devices.size() - 1).get(3));
		assertEquals("3003", ThirdLoginInfo.qqAppId);
		assertEquals("wx_app_test", ThirdLoginInfo.wxAppId);
		assertTrue(TeaAgent.events.contains("init Security jrtt_test 2002"));
		assertTrue(Tracking.events.contains("init reyun_test reyun_channel"));
	}

	private static View loginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UserLoginDialog);
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void accountLoginSavesTheSession() throws Exception {
		Host.server().addAccount("player01", "secret1");
		MainActivity host = Host.launch();
		View dialog = loginDialog();
		Host.type(dialog, "account_input", "player01");
		Host.type(dialog, "password_input", "secret1");
		Host.tap(dialog, "btn_login");
		assertEquals("登录成功 player01", Host.awaitToast("登录"));

		// Clearing the session in memory and re-running AcessInfo.init brings back the same id, so
		// it is kept beyond UserInfo's field.
		String session = UserInfo.getSessionId();
		assertEquals(Host.server.accounts.get("player01").id, UserInfo.getUserId());
		assertTrue(Host.server.sessions.containsKey(session));
		assertTrue(HistoryAccountsInfo.getHistoryAccount(host).contains("player01"));
		assertTrue(Tracking.events.contains("login " + UserInfo.getUserId()));
		assertTrue(TeaAgent.events.contains("login username true"));
		UserInfo.setSessionId("");
		AcessInfo.init(host);
		assertEquals(session, UserInfo.getSessionId());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Host.server().addAccount("player02", "secret2");
		Host.launch();
		Dialog login = ShadowDialog.getLatestDialog();
		View dialog = loginDialog();
		Host.type(dialog, "account_input", "player02");
		Host.type(dialog, "password_input", "wrong22");
		Host.tap(dialog, "btn_login");
		assertEquals("登录失败 用户名或密码错误", Host.awaitToast("登录"));
		// A refused login keeps the dialog open for another try.
		assertTrue(login.isShowing());
	}

	@Test
	public void emptyOrShortInputIsRefusedBeforeAnyRequest() throws Exception {
		Host.launch();
		int requests = Host.server.received.size();
		View dialog = loginDialog();
		// The empty account is refused first. Then a five-character password breaks the 6–16 rule.
		Host.type(dialog, "password_input", "secret1");
		Host.tap(dialog, "btn_login");
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		Host.type(dialog, "account_input", "player01");
		Host.type(dialog, "password_input", "12345");
		Host.tap(dialog, "btn_login");
		assertEquals("密码需为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		// The pause lets a stray asynchronous request reach the server before the counts are
		// compared.
		Thread.sleep(100);
		assertEquals(requests, Host.server.received.size());
	}
}
