/*
 * Process-wide static holder for the current login session (session id, numeric user id, name,
 * password, an extension string and login type), with plain getters and setters that do no checks.
 */
package com.belsanex.ganga.usercenter.info;

/**
 * 用户信息类
 */
public class UserInfo {

	private static String mSessionId = "";
	/**
	 * A value of 0 means no login in AntiAddictionQuery, which refuses to send its request while
	 * the id is 0.
	 */
	private static long mUserId = 0;
	private static String mUserName = "易接测试";
	private static String mExtend = "";
	private static String mPassWord = "";

	/**
	 * Starts at 0, which equals LOGIN_TYPE_YIJIE.
	 */
	private static int loginType = 0;
	//0:易接
	//1:qq登录
	//2:微信登录
	public static final int LOGIN_TYPE_YIJIE = 0;
	public static final int LOGIN_TYPE_QQ = 1;
	public static final int LOGIN_TYPE_WX = 2;
	
	public static void setLoginType(int type){
		loginType = type;
	}
	
	public static int getLoginType(){
		return loginType;
	}
	
	public static void setSessionId(String sessionId) {
		UserInfo.mSessionId = sessionId;
	}

	public static String getSessionId() {
		return UserInfo.mSessionId;
	}

	public static void setUserId(long id) {
		UserInfo.mUserId = id;
	}

	public static long getUserId() {
		return UserInfo.mUserId;
	}

	public static void setUserName(String userName) {
		UserInfo.mUserName = userName;
	}

	public static String getUserName() {
		return UserInfo.mUserName;
	}

	public static void setPassWord(String passwd) {
		UserInfo.mPassWord = passwd;
	}

	public static String getPassWord() {
		return UserInfo.mPassWord;
	}

	public static void setExtend(String ext) {
		UserInfo.mExtend = ext;
	}

	public static String getExtend() {
		return UserInfo.mExtend;
	}

}
