package com.belsanex.ganga.usercenter;

/**
 * What the game hears of login and logout.
 */
public interface YJLoginListener {
	void loginSuccess(YJUserInfo userInfo);

	void loginFail(String msg);

	void logoutSuccess();
}
