package com.belsanex.cn.ganga.code;

/**
 * The request body's encoding, done by the native library YJSdk.
 */
public class YJSDK {
	static {
		System.loadLibrary("YJSdk");
	}

	/** Returns the encoded copy of data, of the same length. */
	public static native byte[] YJEncode(byte[] data);
}
