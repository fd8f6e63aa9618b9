/*
 * Outcome of one payment: success text, or failure code and text.
 */
package com.belsanex.ganga.pay;

public interface YJPayListener {
	void paySuccess(String msg);

	void payFail(int errorCode, String msg);
}
