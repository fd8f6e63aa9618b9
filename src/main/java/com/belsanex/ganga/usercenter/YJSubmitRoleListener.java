/*
 * Callback pair for a role submission: success, or failure with text.
 */
package com.belsanex.ganga.usercenter;

public interface YJSubmitRoleListener {
	void submitSuccess();

	void submitFail(String msg);
}
