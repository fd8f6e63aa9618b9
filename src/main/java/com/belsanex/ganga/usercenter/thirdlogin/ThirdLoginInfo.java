/*
 * Holds the QQ and WeChat app credentials as static fields; init copies them from IUtils, and the
 * login classes read them directly.
 */
package com.belsanex.ganga.usercenter.thirdlogin;

import com.belsanex.ganga.utils.IUtils;

public class ThirdLoginInfo {
	public static String qqAppId = "";
	public static String qqAppKey = "";
	public static String wxAppId = "";
	public static String wxAppSecret = "";

	public static void init() {
		qqAppId = String.valueOf(IUtils.getQQAppId());
		qqAppKey = IUtils.getQQAppKey();
		wxAppId = IUtils.getWXAppId();
		wxAppSecret = IUtils.getWXAppSecret();
	}

}
