// Stand-in for the SDK's own server (a sign-in and billing service that can't be had here): an
// HTTP server on 127.0.0.1 that decodes the request body, parses its chunks and answers each
// request type from what it keeps in memory. Billing is never answered as paid unless test code
// sets paid.
package sdkserver;

import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.protocol.ProtocolRequestBuilder;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.MD5Util;
import com.belsanex.ganga.utils.PacketReader;
import com.belsanex.ganga.utils.PacketWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {

	/** One registered account. */
	public static class Account {
		public long id;
		public String name;
		public String passwordHash;
		public String phone = "";
		public String email = "";
		public String realName = "";
		public String idNumber = "";
		public final List<String[]> roles = new ArrayList<String[]>();
		/** Platform currency and wallet, in hundredths. */
		public long balance;
		public long wallet;
		/** Gift codes received, by gift id. */
		public final Map<Long, String> gifts = new LinkedHashMap<Long, String>();
		public final List<Order> orders = new ArrayList<Order>();
	}

	/** A gift of the game and the codes it has left. */
	public static class Gift {
		public long id;
		public String name;
		public String content;
		public long total;
		public final java.util.ArrayDeque<String> codes = new java.util.ArrayDeque<String>();
	}

	/**
	 * An order the stand-in has seen; amount (the total) in hundredths, type as OrderInfo's order
	 * types, pay type as the SDK's flags.
	 */
	public static class Order {
		public String trade;
		public String product;
		public long amount;
		public int type;
		public int payType;
		/** The wallet's part of the amount; a channel is charged the rest. */
		public long walletPart;
		public boolean paid;
		public long time = System.currentTimeMillis();
	}

	/** The base-info chunk of a request. */
	static class Base {
		long appId;
		long channelId;
		long userId;
		String session = "";
		Order order;
	}

	/** Device properties received, one map per upload, by property tag. */
	public final List<Map<Integer, Object>> devices = new ArrayList<Map<Integer, Object>>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Account> sessions = new HashMap<String, Account>();
	/** Verification codes sent, by phone number or email address. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Third-party accounts by "type:openid" (1 QQ, 2 WeChat). */
	public final Map<String, Account> thirdAccounts = new HashMap<String, Account>();
	/** WeChat users by the sign-in codes exchanged, and by app id for token refresh. */
	private final Map<String, String> wxUsers = new HashMap<String, String>();
	/** The game's service contacts: phone, email, QQ. */
	public String[] serviceContacts = {"400-800-1234", "service@example.com", "800012345"};
	/** Set, as a server that is down, it answers every request with 503. */
	public boolean down = false;
	/** Billing answers unpaid; only test code sets this. */
	public boolean paid = false;
	/** The sync key the web pay result is signed with, as SFConst.SYNCHROKEY. */
	public String syncKey = "12345678";
	public String currencyName = "金币";
	public String gameName = "Security";
	public int payRate = 100;
	public final List<Gift> giftStock = new ArrayList<Gift>();
	/** The type of every request chunk received, in order. */
	public final List<Integer> received = new ArrayList<Integer>();

	private HttpServer http;
	private long nextUserId = 10001;
	private final java.util.Random random = new java.util.Random();

	public static SdkServer start() throws IOException {
		SdkServer server = new SdkServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/payserver/fs/service";
	}

	public void stop() {
		http.stop(0);
	}

	/** The inverse of the native YJEncode: the same position-keyed XOR. */
	static byte[] decode(byte[] data, int off, int len) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (data[off + i] ^ ((i * 131 + 0x5a) & 0xff));
		}
		return out;
	}

	private void handle(HttpExchange ex) throws IOException {
		if (down) {
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath();
		if (path.contains("/pay/1/q/")) {
			byte[] page = payPage(path.substring(path.indexOf("/pay/1/q/") + 9).replace("/", ""))
					.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
			return;
		}
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		byte[] answer;
		try {
			answer = answer(body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	synchronized byte[] answer(byte[] body) {
		PacketReader head = new PacketReader(body, 0, body.length);
		if (head.readU16() != ProtocolRequestBuilder.MAGIC
				|| head.readU8() != ProtocolRequestBuilder.VERSION) {
			throw new IllegalArgumentException("bad head");
		}
		int length = (int) head.readU32();
		byte[] content = decode(body, head.getPos(), length);
		PacketReader r = new PacketReader(content, 0, content.length);
		Base base = new Base();
		PacketWriter resp = new PacketWriter();
		while (r.available() > 0) {
			int type = r.readU16();
			int len = (int) r.readU32();
			PacketReader c = new PacketReader(content, r.getPos(), len);
			r.readBytes(len);
			received.add(type);
			if (type == YJSdkProtocol.ORDER_INFO) {
				base.order = readOrder(c);
			} else if (type == YJSdkProtocol.BASE_INFO) {
				c.readU8();
				base.appId = c.readU64();
				base.channelId = c.readU64();
				base.userId = c.readU64();
				base.session = c.readUTF8AsStringWithULEB128Length();
			} else {
				handleChunk(type, c, base, resp);
			}
		}
		byte[] chunks = resp.toByteArray();
		PacketWriter out = new PacketWriter();
		out.write(new ProtocolRequestBuilder().toHeadByteArray(chunks.length));
		out.write(chunks);
		return out.toByteArray();
	}

	private static void chunk(PacketWriter resp, int type, PacketWriter content) {
		resp.writeU16(type);
		resp.writeU32(content.getLength());
		resp.write(content.toByteArray());
	}

	/** A response chunk of a result code and its message. */
	private static void result(PacketWriter resp, int type, int result, String msg) {
		PacketWriter w = new PacketWriter();
		w.writeU8(result);
		w.writeUTF8WithULEB128Length(msg);
		chunk(resp, type, w);
	}

	private Account loggedIn(Base base) {
		Account a = sessions.get(base.session);
		return a != null && a.id == base.userId ? a : null;
	}

	private void handleChunk(int type, PacketReader c, Base base, PacketWriter resp) {
		if (type == YJSdkProtocol.DEVICE_INFO) {
			devices.add(readDeviceInfo(c));
		} else if (type == YJSdkProtocol.LOGIN_REQ) {
			String name = c.readUTF8AsStringWithULEB128Length();
			String hash = c.readUTF8AsStringWithULEB128Length();
			Account a = accounts.get(name);
			if (a == null || !a.passwordHash.equals(hash)) {
				loginResp(resp, 1, "用户名或密码错误", null);
			} else {
				loginResp(resp, 0, "登录成功", a);
			}
		} else if (type == YJSdkProtocol.AUTO_LOGIN_REQ) {
			long id = c.readU64();
			Account a = sessions.get(c.readUTF8AsStringWithULEB128Length());
			if (a == null || a.id != id) {
				loginResp(resp, 1, "登录已过期，请重新登录", null);
			} else {
				loginResp(resp, 0, "登录成功", a);
			}
		} else if (type == YJSdkProtocol.QUICK_REG_REQ) {
			String name;
			do {
				name = "yj" + (100000 + random.nextInt(900000));
			} while (accounts.containsKey(name));
			String password = "pw" + (100000 + random.nextInt(900000));
			Account a = addAccount(name, password);
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length(name);
			w.writeUTF8WithULEB128Length(password);
			chunk(resp, YJSdkProtocol.QUICK_REG_RESP, w);
			loginResp(resp, 0, "注册成功", a);
		} else if (type == YJSdkProtocol.USERNAME_REG_REQ) {
			String name = c.readUTF8AsStringWithULEB128Length();
			String hash = c.readUTF8AsStringWithULEB128Length();
			if (accounts.containsKey(name)) {
				result(resp, YJSdkProtocol.USERNAME_REG_RESP, 1, "用户名已存在");
				return;
			}
			Account a = addAccount(name, "");
			a.passwordHash = hash;
			result(resp, YJSdkProtocol.USERNAME_REG_RESP, 0, "注册成功");
			loginResp(resp, 0, "登录成功", a);
		} else if (type == YJSdkProtocol.GET_VERIFY_CODE_REQ) {
			int by = c.readU8();
			String to = c.readUTF8AsStringWithULEB128Length();
			if (by == 1 && !to.matches("1\\d{10}")) {
				PacketWriter w = new PacketWriter();
				w.writeU8(1);
				w.writeUTF8WithULEB128Length("手机号格式错误");
				w.writeU8(0);
				chunk(resp, YJSdkProtocol.GET_VERIFY_CODE_RESP, w);
				return;
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(to, code);
			System.out.println("[SdkServer] verification code for " + to + ": " + code);
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("验证码已发送");
			w.writeU8(60);
			chunk(resp, YJSdkProtocol.GET_VERIFY_CODE_RESP, w);
		} else if (type == YJSdkProtocol.CHECK_VERIFY_CODE_REQ) {
			checkVerifyCode(c, base, resp);
		} else if (type == YJSdkProtocol.UNBIND_REQ) {
			int what = c.readU8();
			String bound = c.readUTF8AsStringWithULEB128Length();
			String code = c.readUTF8AsStringWithULEB128Length();
			Account a = loggedIn(base);
			if (a == null || !bound.equals(what == 1 ? a.phone : a.email) || !useCode(bound, code)) {
				result(resp, YJSdkProtocol.UNBIND_RESP, 1, a == null ? "用户未登录" : "验证码错误");
				return;
			}
			if (what == 1) {
				a.phone = "";
			} else {
				a.email = "";
			}
			result(resp, YJSdkProtocol.UNBIND_RESP, 0, "解绑成功");
		} else if (type == YJSdkProtocol.GET_BIND_INFO_REQ) {
			String name = c.readUTF8AsStringWithULEB128Length();
			Account a = name.isEmpty() ? loggedIn(base) : accounts.get(name);
			if (a == null) {
				result(resp, YJSdkProtocol.GET_BIND_INFO_RESP, 1, "账号不存在");
				return;
			}
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("");
			w.writeU16((a.phone.isEmpty() ? 0 : 4) | (a.email.isEmpty() ? 0 : 2));
			w.writeUTF8WithULEB128Length(a.phone);
			w.writeUTF8WithULEB128Length(a.email);
			chunk(resp, YJSdkProtocol.GET_BIND_INFO_RESP, w);
		} else if (type == YJSdkProtocol.GET_GAME_SERVICE_INFO_REQ) {
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("");
			for (String contact : serviceContacts) {
				w.writeUTF8WithULEB128Length(contact);
			}
			chunk(resp, YJSdkProtocol.GET_GAME_SERVICE_INFO_RESP, w);
		} else if (type == YJSdkProtocol.LOGOUT_REQ) {
			String session = c.readUTF8AsStringWithULEB128Length();
			if (loggedIn(base) == null || sessions.remove(session) == null) {
				result(resp, YJSdkProtocol.LOGOUT_RESP, 1, "用户未登录");
				return;
			}
			result(resp, YJSdkProtocol.LOGOUT_RESP, 0, "注销成功");
		} else if (type == YJSdkProtocol.REAL_NAME_REG_REQ) {
			Account a = loggedIn(base);
			if (a == null) {
				result(resp, YJSdkProtocol.REAL_NAME_REG_RESP, 1, "用户未登录");
				return;
			}
			a.realName = c.readUTF8AsStringWithULEB128Length();
			a.idNumber = c.readUTF8AsStringWithULEB128Length();
			result(resp, YJSdkProtocol.REAL_NAME_REG_RESP, 0, "实名注册成功");
		} else if (type == YJSdkProtocol.ANTI_ADDICTION_QUERY_REQ) {
			Account a = loggedIn(base);
			if (a == null) {
				result(resp, YJSdkProtocol.ANTI_ADDICTION_QUERY_RESP, 1, "用户未登录");
				return;
			}
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("");
			w.writeU8(a.idNumber.isEmpty() ? 0 : isAdult(a.idNumber) ? 2 : 1);
			chunk(resp, YJSdkProtocol.ANTI_ADDICTION_QUERY_RESP, w);
		} else if (type == YJSdkProtocol.QQ_LOGIN_GET_USERINFO_REQ) {
			c.readUTF8AsStringWithULEB128Length();
			String openid = c.readUTF8AsStringWithULEB128Length();
			boolean token = !c.readUTF8AsStringWithULEB128Length().isEmpty();
			PacketWriter w = new PacketWriter();
			w.writeU8(token ? 0 : 1);
			w.writeUTF8WithULEB128Length(token ? "" : "授权无效");
			w.writeUTF8WithULEB128Length("QQ用户" + openid.substring(Math.max(0, openid.length() - 4)));
			chunk(resp, YJSdkProtocol.QQ_LOGIN_GET_USERINFO_RESP, w);
		} else if (type == YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_REQ
				|| type == YJSdkProtocol.WX_LOGIN_REFRESH_TOKEN_REQ) {
			String appId = c.readUTF8AsStringWithULEB128Length();
			String openid;
			if (type == YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_REQ) {
				c.readUTF8AsStringWithULEB128Length();
				String code = c.readUTF8AsStringWithULEB128Length();
				// A sign-in code is good once; the app's user on this device keeps one open id.
				openid = wxUsers.containsKey(code) ? null : "wx" + Math.abs(appId.hashCode());
				wxUsers.put(code, openid);
				wxUsers.put(appId, openid);
			} else {
				openid = wxUsers.get(appId);
			}
			PacketWriter w = new PacketWriter();
			w.writeU8(openid == null ? 1 : 0);
			w.writeUTF8WithULEB128Length(openid == null ? "授权失败" : "");
			w.writeUTF8WithULEB128Length(openid == null ? "" : openid);
			w.writeUTF8WithULEB128Length(openid == null ? "" : "微信用户" + openid.substring(openid.length() - 4));
			chunk(resp, type == YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_REQ
					? YJSdkProtocol.WX_LOGIN_GET_ACCESS_TOKEN_RESP : YJSdkProtocol.WX_LOGIN_REFRESH_TOKEN_RESP, w);
		} else if (type == YJSdkProtocol.THIRD_LOGIN_REQ) {
			int kind = c.readU8();
			String openid = c.readUTF8AsStringWithULEB128Length();
			String key = kind + ":" + openid;
			Account a = thirdAccounts.get(key);
			if (a == null) {
				a = addAccount((kind == 1 ? "qq" : "wx") + (nextUserId), "");
				a.passwordHash = "";
				thirdAccounts.put(key, a);
			}
			String session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, a);
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("登录成功");
			w.writeU64(a.id);
			w.writeUTF8WithULEB128Length(session);
			w.writeUTF8WithULEB128Length(a.name);
			chunk(resp, YJSdkProtocol.THIRD_LOGIN_RESP, w);
		} else if (type == YJSdkProtocol.GET_CURRENCY_INFO_REQ) {
			// A refusal carries the whole layout too, as the reader reads every field first.
			Account a = loggedIn(base);
			PacketWriter w = new PacketWriter();
			w.writeU8(a == null ? 1 : 0);
			w.writeUTF8WithULEB128Length(a == null ? "用户未登录" : "");
			w.writeUTF8WithULEB128Length(a == null ? "" : currencyName);
			w.writeU32(a == null ? 0 : a.balance);
			w.writeU16(a == null ? 0 : payRate);
			w.writeU32(a == null ? 0 : a.wallet);
			w.writeU8(a == null ? 0 : 1);
			chunk(resp, YJSdkProtocol.GET_CURRENCY_INFO_RESP, w);
		} else if (type == YJSdkProtocol.UPDATE_PASSWORD_REQ) {
			Account a = loggedIn(base);
			String old = c.readUTF8AsStringWithULEB128Length();
			String hash = c.readUTF8AsStringWithULEB128Length();
			if (a == null || !a.passwordHash.equals(old)) {
				result(resp, YJSdkProtocol.UPDATE_PASSWORD_RESP, 2, a == null ? "用户未登录" : "原密码错误");
				return;
			}
			a.passwordHash = hash;
			result(resp, YJSdkProtocol.UPDATE_PASSWORD_RESP, 0, "密码修改成功");
		} else if (type == YJSdkProtocol.GET_GIFT_INFO_REQ) {
			Account a = loggedIn(base);
			if (a == null) {
				result(resp, YJSdkProtocol.GET_GIFT_INFO_RESP, 1, "用户未登录");
				return;
			}
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("");
			w.writeU64(giftStock.size());
			for (Gift g : giftStock) {
				String code = a.gifts.get(g.id);
				w.writeU8(code == null ? 0 : 1);
				w.writeU32(g.id);
				w.writeU32(base.appId);
				w.writeUTF8WithULEB128Length(g.name);
				w.writeUTF8WithULEB128Length(g.content);
				w.writeUTF8WithULEB128Length("");
				w.writeU32(g.total);
				w.writeU32(g.codes.size());
				w.writeUTF8WithULEB128Length("2026-01-01");
				w.writeUTF8WithULEB128Length("2027-12-31");
				w.writeUTF8WithULEB128Length(code == null ? "" : code);
			}
			chunk(resp, YJSdkProtocol.GET_GIFT_INFO_RESP, w);
		} else if (type == YJSdkProtocol.UPDATE_GIFT_STATE_REQ) {
			Account a = loggedIn(base);
			long id = c.readU32();
			Gift gift = null;
			for (Gift g : giftStock) {
				if (g.id == id) {
					gift = g;
				}
			}
			String code = a == null || gift == null ? null : a.gifts.get(id);
			if (code == null && gift != null && a != null) {
				code = gift.codes.poll();
			}
			PacketWriter w = new PacketWriter();
			w.writeU8(code == null ? 1 : 0);
			w.writeUTF8WithULEB128Length(code == null ? (a == null ? "用户未登录" : "礼包已领完") : "领取成功");
			w.writeUTF8WithULEB128Length(code == null ? "" : code);
			if (code != null) {
				a.gifts.put(id, code);
			}
			chunk(resp, YJSdkProtocol.UPDATE_GIFT_STATE_RESP, w);
		} else if (type == YJSdkProtocol.GET_PAY_RECORD_REQ) {
			Account a = loggedIn(base);
			if (a == null) {
				result(resp, YJSdkProtocol.GET_PAY_RECORD_RESP, 1, "用户未登录");
				return;
			}
			int from = (int) Math.min(c.readU32(), a.orders.size());
			int to = (int) Math.min(from + c.readU32(), a.orders.size());
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("");
			w.writeU32(to - from);
			for (Order o : a.orders.subList(from, to)) {
				w.writeU32(o.amount);
				w.writeU8(o.payType);
				w.writeU8(o.paid ? 1 : 0);
				w.writeUTF8WithULEB128Length(gameName);
				w.writeUTF8WithULEB128Length(o.trade);
				w.writeU64(o.time);
			}
			chunk(resp, YJSdkProtocol.GET_PAY_RECORD_RESP, w);
		} else if (type == YJSdkProtocol.APLIPAY_GET_ORDERID_REQ) {
			Account a = loggedIn(base);
			PacketWriter w = new PacketWriter();
			if (a == null || base.order == null) {
				w.writeU8(1);
				chunk(resp, YJSdkProtocol.APLIPAY_GET_ORDERID_RESP, w);
				return;
			}
			Order o = record(a, base.order, 4);
			String orderInfo = "out_trade_no=\"" + o.trade + "\"&subject=\"" + o.product
					+ "\"&total_fee=\"" + String.format("%.2f", (o.amount - o.walletPart) / 100.0) + "\"";
			w.writeU8(0);
			w.writeUTF8WithULEB128Length(orderInfo);
			w.writeUTF8WithULEB128Length(MD5Util.MD5(orderInfo + syncKey));
			chunk(resp, YJSdkProtocol.APLIPAY_GET_ORDERID_RESP, w);
		} else if (type == YJSdkProtocol.WEIXIN_GET_PREPAYID_REQ) {
			Account a = loggedIn(base);
			if (a == null || base.order == null) {
				result(resp, YJSdkProtocol.WEIXIN_GET_PREPAYID_RESP, 1, "下单失败");
				return;
			}
			Order o = record(a, base.order, 5);
			String nonce = Long.toHexString(random.nextLong());
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			PacketWriter w = new PacketWriter();
			w.writeU8(0);
			w.writeUTF8WithULEB128Length("");
			w.writeUTF8WithULEB128Length("wx" + o.trade);
			w.writeUTF8WithULEB128Length(time);
			w.writeUTF8WithULEB128Length(MD5Util.MD5(o.trade + nonce + time + syncKey));
			w.writeUTF8WithULEB128Length(nonce);
			chunk(resp, YJSdkProtocol.WEIXIN_GET_PREPAYID_RESP, w);
		} else if (type == YJSdkProtocol.PAY_CURRENCY_REQ) {
			Account a = loggedIn(base);
			if (a == null || base.order == null || a.wallet < base.order.amount) {
				result(resp, YJSdkProtocol.PAY_CURRENCY_RESP, 1, a == null ? "用户未登录" : "余额不足");
				return;
			}
			a.wallet -= base.order.amount;
			if (base.order.type == OrderInfo.ORDER_TYPE_RECHARGE_CURRENCY) {
				a.balance += base.order.amount;
			}
			record(a, base.order, 7).paid = true;
			result(resp, YJSdkProtocol.PAY_CURRENCY_RESP, 0, "支付成功");
		} else if (type == YJSdkProtocol.CHECK_GIFT_CODE_REQ) {
			Account a = loggedIn(base);
			String code = c.readUTF8AsStringWithULEB128Length();
			String gift = null;
			for (Gift g : giftStock) {
				if (a != null && code.equals(a.gifts.get(g.id))) {
					gift = g.name;
				}
			}
			result(resp, YJSdkProtocol.CHECK_GIFT_CODE_RESP, gift == null ? 1 : 0,
					gift == null ? "礼包码无效" : "礼包码有效：" + gift);
		} else if (type == YJSdkProtocol.SUMMIT_ROLE_INFO_REQ) {
			Account a = loggedIn(base);
			if (a == null) {
				result(resp, YJSdkProtocol.SUMMIT_ROLE_INFO_RESP, 1, "用户未登录");
				return;
			}
			String[] role = new String[6];
			role[0] = String.valueOf(c.readU8());
			for (int i = 1; i < role.length; i++) {
				role[i] = c.readUTF8AsStringWithULEB128Length();
			}
			a.roles.add(role);
			result(resp, YJSdkProtocol.SUMMIT_ROLE_INFO_RESP, 0, "提交成功");
		}
	}

	/** Takes a code sent to the address, once; false when none or another was sent. */
	private boolean useCode(String to, String code) {
		if (code.isEmpty() || !code.equals(codes.get(to))) {
			return false;
		}
		codes.remove(to);
		return true;
	}

	private Account byPhoneOrEmail(String to) {
		for (Account a : accounts.values()) {
			if (to.equals(a.phone) || to.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The operations of SFConst: 1 register by phone, 2 bind a phone, 3 a new password by phone,
	 * 4 bind an email, 5 a new password by email. A binding carries the login password's hash.
	 */
	private void checkVerifyCode(PacketReader c, Base base, PacketWriter resp) {
		int op = c.readU8();
		String to = c.readUTF8AsStringWithULEB128Length();
		String code = c.readUTF8AsStringWithULEB128Length();
		String hash = c.readUTF8AsStringWithULEB128Length();
		Account a = op == 2 || op == 4 ? loggedIn(base) : byPhoneOrEmail(to);
		String refusal = null;
		if (op == 1 && a != null) {
			refusal = "该手机号已注册";
		} else if (op != 1 && a == null) {
			refusal = op == 2 || op == 4 ? "用户未登录" : "该账号未绑定";
		} else if ((op == 2 || op == 4) && !hash.equals(a.passwordHash)) {
			refusal = "登录密码错误";
		} else if (!useCode(to, code)) {
			refusal = "验证码错误";
		}
		if (refusal != null) {
			result(resp, YJSdkProtocol.CHECK_VERIFY_CODE_RESP, 1, refusal);
			return;
		}
		if (op == 1) {
			a = addAccount(to, "");
			a.phone = to;
		}
		if (op == 1 || op == 3 || op == 5) {
			a.passwordHash = hash;
		} else if (op == 2) {
			a.phone = to;
		} else {
			a.email = to;
		}
		result(resp, YJSdkProtocol.CHECK_VERIFY_CODE_RESP, 0, "验证成功");
		if (op == 1) {
			loginResp(resp, 0, "注册成功", a);
		}
	}

	/** Adult when the birth date in the ID number is 18 years or more ago. */
	private static boolean isAdult(String idNumber) {
		java.time.LocalDate birth = java.time.LocalDate.parse(idNumber.substring(6, 14),
				java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
		return !birth.plusYears(18).isAfter(java.time.LocalDate.now());
	}

	/** Writes the login response chunk; a successful one opens a new session. */
	private void loginResp(PacketWriter resp, int result, String msg, Account a) {
		PacketWriter w = new PacketWriter();
		w.writeU8(result);
		w.writeUTF8WithULEB128Length(msg);
		String session = "";
		if (a != null) {
			session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, a);
		}
		w.writeUTF8WithULEB128Length(a == null ? "" : a.name);
		w.writeU64(a == null ? 0 : a.id);
		w.writeUTF8WithULEB128Length(session);
		w.writeUTF8WithULEB128Length("");
		chunk(resp, YJSdkProtocol.LOGIN_RESP, w);
	}

	/** Registers an account; the password is kept only as the hash the SDK sends. */
	public Account addAccount(String name, String password) {
		Account a = new Account();
		a.id = nextUserId++;
		a.name = name;
		a.passwordHash = MD5Util.MD5(password);
		accounts.put(name, a);
		return a;
	}

	/** The order-info chunk as OrderInfoChunkBuilder writes it. */
	private static Order readOrder(PacketReader c) {
		Order o = new Order();
		c.readU64();
		o.product = c.readUTF8AsStringWithULEB128Length();
		o.amount = c.readU32();
		c.readU64();
		c.readUTF8AsStringWithULEB128Length();
		o.trade = c.readUTF8AsStringWithULEB128Length();
		c.readUTF8AsStringWithULEB128Length();
		o.type = c.readU8();
		return o;
	}

	/**
	 * Records the order with the server's part of the wallet split: a game order or a currency
	 * recharge spends the wallet first, up to the total; a wallet recharge spends none of it.
	 */
	private Order record(Account a, Order o, int payType) {
		o.payType = payType;
		o.walletPart = o.type == OrderInfo.ORDER_TYPE_RECHARGE_WALLET ? 0 : Math.min(a.wallet, o.amount);
		if (o.trade.isEmpty()) {
			o.trade = UUID.randomUUID().toString().replace("-", "");
		}
		a.orders.add(o);
		return o;
	}

	/**
	 * The web pay page for the order PayParameters encoded: it records the order, then reports
	 * through window.sfpapi, unpaid unless paid is set. A paid one takes the wallet part, credits a
	 * currency recharge, and its report carries the result key, "payload.sign" with payload the
	 * Base64 of "payId|timestamp".
	 */
	synchronized String payPage(String encoded) {
		String[] f = new String(java.util.Base64.getUrlDecoder().decode(encoded),
				java.nio.charset.StandardCharsets.UTF_8).split("\\|", -1);
		Account a = sessions.get(f[6]);
		String call = "sfpapi.payFail()";
		if (a != null) {
			Order o = new Order();
			o.trade = f[7];
			o.product = f[8];
			o.type = Integer.parseInt(f[11]);
			o.amount = Long.parseLong(f[12]);
			record(a, o, "2".equals(f[3]) ? 3 : 2).paid = paid;
			if (paid) {
				a.wallet -= o.walletPart;
				if (o.type == OrderInfo.ORDER_TYPE_RECHARGE_CURRENCY) {
					a.balance += o.amount;
				}
				String payload = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
						(f[0] + "|" + f[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
				call = "sfpapi.paySuccess(\"" + payload + "." + MD5Util.MD5(payload + syncKey) + "\")";
			}
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><p>" + (a == null ? "订单无效" : f[8])
				+ "</p><script>function queryOrder(){" + call + ";}queryOrder();</script></body></html>";
	}

	/** Adds a gift to the game's stock with the given codes. */
	public Gift addGift(long id, String name, String... codes) {
		Gift g = new Gift();
		g.id = id;
		g.name = name;
		g.content = name + "：金币x100";
		g.total = codes.length;
		g.codes.addAll(java.util.Arrays.asList(codes));
		giftStock.add(g);
		return g;
	}

	/** String-valued property tags of the device-info chunk, with or without the SIM-2 bit. */
	private static boolean isStringTag(int tag) {
		int t = tag & ~0x1000;
		return (t >= 3 && t <= 6) || (t >= 10 && t <= 15);
	}

	private static Map<Integer, Object> readDeviceInfo(PacketReader c) {
		Map<Integer, Object> props = new LinkedHashMap<Integer, Object>();
		long count = c.readU32();
		for (long i = 0; i < count; i++) {
			int tag = (int) c.readSLEB128();
			if (isStringTag(tag)) {
				props.put(tag, c.readUTF8AsStringWithULEB128Length());
				continue;
			}
			int size = c.readU16();
			long v = 0;
			for (int b = 0; b < size; b++) {
				v = (v << 8) | c.readU8();
			}
			props.put(tag, v);
		}
		return props;
	}
}
