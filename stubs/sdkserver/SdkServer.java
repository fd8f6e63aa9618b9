// Stand-in for the SDK's own server (a sign-in and billing service that can't be had here): an
// HTTP server on 127.0.0.1 that decodes the request body, parses its chunks and answers each
// request type from what it keeps in memory. Billing is never answered as paid unless test code
// sets paid.
package sdkserver;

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
		public final List<String[]> roles = new ArrayList<String[]>();
	}

	/** The base-info chunk of a request. */
	static class Base {
		long appId;
		long channelId;
		long userId;
		String session = "";
	}

	/** Device properties received, one map per upload, by property tag. */
	public final List<Map<Integer, Object>> devices = new ArrayList<Map<Integer, Object>>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Account> sessions = new HashMap<String, Account>();
	/** The type of every request chunk received, in order. */
	public final List<Integer> received = new ArrayList<Integer>();

	private HttpServer http;
	private long nextUserId = 10001;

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
			if (type == YJSdkProtocol.BASE_INFO) {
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
