// Stand-in for the WeChat SDK's constants (sign-in and billing service, not to be had here).
package com.tencent.mm.opensdk.constants;

public class ConstantsAPI {
	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_PAY_BY_WX = 5;
}
