// Stand-in for the QQ sign-in SDK's constants (sign-in service, not to be had here).
package com.tencent.connect.common;

public class Constants {
	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_APPBAR = 10102;
	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_EXPIRES_IN = "expires_in";
	public static final String PARAM_OPEN_ID = "openid";
}
