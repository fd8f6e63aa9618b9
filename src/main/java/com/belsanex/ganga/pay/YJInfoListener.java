package com.belsanex.ganga.pay;

/**
 * A result code (0 success, 10 network error, others as the caller names them) and its text.
 */
public interface YJInfoListener {
	void onCallBack(int resultCode, String resultMsg);
}
