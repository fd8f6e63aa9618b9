/*
 * WeChat Pay settings as static strings; init fills four of them from IUtils and leaves NOTIFY_URL
 * as it is.
 */
package com.belsanex.ganga.pay.channel;

import com.belsanex.ganga.utils.IUtils;

public class WXConfig {
	
	// 商户号
	public static String MCHID = "";

	// 应用APPID
	public static String APPID = "";
	
	// 应用密钥
	public static String APP_SECRET = "";

	// API密钥
	public static String APIKEY = "";

	// 接收微信支付异步通知回调地址
	public static String NOTIFY_URL = "";
	
	/**
	 * SFPayCenter.init calls this.
	 */
	public static void init() {
		APPID = IUtils.getWXAppId();
		MCHID = IUtils.getWXMchid();
		APP_SECRET = IUtils.getWXAppSecret();
		APIKEY = IUtils.getWXApiKey();
	}
}
