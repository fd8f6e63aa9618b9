/*
 * Numbers for the U16 type field of each chunk; ProtocolParser keys its parsers by them and
 * PayInfoIml hands the GET_PAY_RECORD pair to ComReq. Most request types have a response type one
 * above them.
 */
package com.belsanex.ganga.protocol;

/**
 * Chunk types of the request and the response.
 */
public class YJSdkProtocol {

	/**
	 * Types 1 to 3 pair with no response type.
	 */
	public static final int BASE_INFO = 1;
	public static final int ORDER_INFO = 2;
	public static final int DEVICE_INFO = 3;
	/**
	 * From 4 on, a request's response is the next number, except for requests 6, 49 and 50, which
	 * have none.
	 */
	public static final int LOGIN_REQ = 4;
	public static final int LOGIN_RESP = 5;
	public static final int AUTO_LOGIN_REQ = 6;
	/**
	 * With 6 unpaired, requests run odd and responses even from here to 48.
	 */
	public static final int QUICK_REG_REQ = 7;
	public static final int QUICK_REG_RESP = 8;
	public static final int USERNAME_REG_REQ = 9;
	public static final int USERNAME_REG_RESP = 10;
	public static final int GET_VERIFY_CODE_REQ = 11;
	public static final int GET_VERIFY_CODE_RESP = 12;
	public static final int CHECK_VERIFY_CODE_REQ = 13;
	public static final int CHECK_VERIFY_CODE_RESP = 14;
	public static final int LOGOUT_REQ = 15;
	public static final int LOGOUT_RESP = 16;
	public static final int SUMMIT_ROLE_INFO_REQ = 17;
	public static final int SUMMIT_ROLE_INFO_RESP = 18;
	public static final int REAL_NAME_REG_REQ = 19;
	public static final int REAL_NAME_REG_RESP = 20;
	public static final int ANTI_ADDICTION_QUERY_REQ = 21;
	public static final int ANTI_ADDICTION_QUERY_RESP = 22;
	public static final int QQ_LOGIN_GET_USERINFO_REQ = 23;
	public static final int QQ_LOGIN_GET_USERINFO_RESP = 24;
	public static final int WX_LOGIN_GET_ACCESS_TOKEN_REQ = 25;
	public static final int WX_LOGIN_GET_ACCESS_TOKEN_RESP = 26;
	public static final int WX_LOGIN_REFRESH_TOKEN_REQ = 27;
	public static final int WX_LOGIN_REFRESH_TOKEN_RESP = 28;
	public static final int THIRD_LOGIN_REQ = 29;
	public static final int THIRD_LOGIN_RESP = 30;
	public static final int UPDATE_PASSWORD_REQ = 31;
	public static final int UPDATE_PASSWORD_RESP = 32;
	public static final int GET_BIND_INFO_REQ = 33;
	public static final int GET_BIND_INFO_RESP = 34;
	public static final int UNBIND_REQ = 35;
	public static final int UNBIND_RESP = 36;
	public static final int GET_GAME_SERVICE_INFO_REQ = 37;
	public static final int GET_GAME_SERVICE_INFO_RESP = 38;
	public static final int GET_CURRENCY_INFO_REQ = 39;
	public static final int GET_CURRENCY_INFO_RESP = 40;
	public static final int PAY_CURRENCY_REQ = 41;
	public static final int PAY_CURRENCY_RESP = 42;
	public static final int GET_GIFT_INFO_REQ = 43;
	public static final int GET_GIFT_INFO_RESP = 44;
	public static final int UPDATE_GIFT_STATE_REQ = 45;
	public static final int UPDATE_GIFT_STATE_RESP = 46;
	public static final int CHECK_GIFT_CODE_REQ = 47;
	public static final int CHECK_GIFT_CODE_RESP = 48;
	/**
	 * 49 and 50 are both requests, so 51 resumes odd requests and even responses.
	 */
	public static final int GET_ALL_GIFT_INFO_REQ = 49;
	public static final int GET_GAME_LIST_REQ = 50;
	public static final int APLIPAY_GET_ORDERID_REQ = 51;
	public static final int APLIPAY_GET_ORDERID_RESP = 52;
	public static final int WEIXIN_GET_PREPAYID_REQ = 53;
	public static final int WEIXIN_GET_PREPAYID_RESP = 54;
	/**
	 * Sent and expected by PayInfoIml.getPayRecord.
	 */
	public static final int GET_PAY_RECORD_REQ = 55;
	public static final int GET_PAY_RECORD_RESP = 56;
}
