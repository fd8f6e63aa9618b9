package com.belsanex.ganga.pay.channel.webpay;

import android.util.Base64;

import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.utils.MD5Util;

import java.nio.charset.StandardCharsets;

/**
 * The result key the pay page hands back: "payload.sign", where payload is the URL-safe Base64 of
 * "payId|timestamp" and sign is the MD5 of payload followed by the sync key.
 */
public class SuccessParameters {

	public int payId = -1;
	public long timestamp = 0;

	/**
	 * Checks the sign with syncKey (SFConst.SYNCHROKEY when null) and reads the fields; false
	 * when the key is malformed or its sign does not match.
	 */
	public boolean parseWithSign(String key, String syncKey) {
		if (key == null) {
			return false;
		}
		int dot = key.lastIndexOf('.');
		if (dot <= 0) {
			return false;
		}
		String payload = key.substring(0, dot);
		String secret = syncKey == null ? SFConst.SYNCHROKEY : syncKey;
		if (!MD5Util.MD5(payload + secret).equals(key.substring(dot + 1))) {
			return false;
		}
		String[] fields = new String(Base64.decode(payload, Base64.URL_SAFE),
				StandardCharsets.UTF_8).split("\\|");
		if (fields.length != 2) {
			return false;
		}
		payId = Integer.parseInt(fields[0]);
		timestamp = Long.parseLong(fields[1]);
		return true;
	}
}
