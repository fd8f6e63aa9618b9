package com.belsanex.ganga.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** Lower-case hex MD5 of the UTF-8 bytes; a null string hashes as empty. */
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(
					(s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
