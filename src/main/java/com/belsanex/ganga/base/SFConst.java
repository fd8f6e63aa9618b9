/*
 * Shared constants: the server request address and sync key as static strings that code may
 * reassign, and int codes that pick a phone or email verification operation.
 */
package com.belsanex.ganga.base;

public class SFConst {
	
	/** 应用服务器href */
	public static String REQUEST_SERVER_URL = "https://203.0.113.7:8080/payserver/fs/service";
	/** 同步密钥 */
	public static String SYNCHROKEY = "12345678";
	
	/** 手机验证码 */
	public static final int GET_VERIFY_CODE_BY_PHONE = 0x001;
	/** 手机注册 */
	public static final int CHECK_CODE_BY_PHONE_REG = 0x001;
	/** 手机绑定 */
	public static final int CHECK_CODE_BY_PHONE_BIND = 0x002;
	/** 手机找密码 */
	public static final int CHECK_CODE_BY_PHONE_FIND_PASSWD = 0x003;
	/** 手机解绑 */
	public static final int UNBIND_PHONE = 0x001;
	/** 邮箱验证码 */
	public static final int GET_VERIFY_CODE_BY_EMAIL = 0x002;
	/** 邮箱绑定 */
	public static final int CHECK_CODE_BY_EMAIL_BIND = 0x004;
	/** 邮箱找密码 */
	public static final int CHECK_CODE_BY_EMAIL_FIND_PASSWD = 0x005;
	/** 邮箱解绑 */
	public static final int UNBIND_EMAIL = 0x002;
}
