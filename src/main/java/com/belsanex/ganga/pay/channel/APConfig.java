/*
 * Alipay partner, seller, keys and notify address as mutable static strings, empty by default.
 */
package com.belsanex.ganga.pay.channel;

public class APConfig {
	// 合作身份者id
	public static String PARTNER = "";

	// 收款支付宝账号
	public static String SELLER = "";

	// 商户私钥
	public static String RSA_PRIVATE = "";

	// 支付宝公钥
	public static String RSA_PUBLIC = "";
	
	// 服务器异步通知页面路径
	public static String NOTIFY_URL = "";

}
