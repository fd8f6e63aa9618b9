/*
 * Holds the current order as process-wide static state. init stores the order type, item name,
 * fee, order id and callback fields. Separate setters record how the fee splits into actual,
 * currency and wallet payment, plus the wallet balance and the app flag. Only one order exists at
 * a time, and each init overwrites the last one. init doesn't touch the split amounts, appFlag or
 * gameId, so they keep earlier values until set again.
 */
package com.belsanex.ganga.base;

import com.belsanex.ganga.utils.IUtils;

public class OrderInfo {

	/**
	 * These are the values for orderType, which starts at ORDER_TYPE_NORMAL. setOrderType can
	 * change it after init.
	 */
	public final static int ORDER_TYPE_NORMAL				= 0;
	public final static int ORDER_TYPE_RECHARGE_CURRENCY	= 1;
	public final static int ORDER_TYPE_RECHARGE_WALLET		= 2;
	
	private static String itemName = "";
	private static long totalFee = 0;
	private static String orderId = "";
	private static String callbackInfo = "";
	private static String callbackUrl = "";
	private static int orderType = ORDER_TYPE_NORMAL;
	
	// 订单初步消息实付金额
	private static long actualPay = 0;
	// 余额支付金额
	private static long currencyPay = 0;
	// 钱包支付金额
	private static long walletPay = 0;
	// 钱包余额
	private static long walletBalance  = 0;
		
	/**
	 * Read once when the class loads, so a later change inside IUtils isn't seen unless setGameId
	 * is called.
	 */
	private static long gameId = IUtils.getMiddleAppid();
	private static boolean appFlag = false;
	
	public static void init(int ordertype, 			// 订单类型
							String itemname,        // 商品信息
						    long totalfee,			// 金额
						    String orderid,			// cp生成订单号
						    String callbackinfo,	// 留完备用
						    String callbackurl		// cp异步通知地址
						    ) {
		orderType = ordertype;
		itemName = itemname;
		totalFee = totalfee;
		orderId = orderid;
		callbackInfo = callbackinfo;
		callbackUrl = callbackurl;
	}
	
	public static String getProductName() {
		return itemName;
	}
	
	public static long getTotalFee() {
		return totalFee;
	}
	
	public static String getOrderId() {
		return orderId;
	}
	
	public static String getCallbackInfo() {
		return callbackInfo;
	}
	
	public static String getCallbackUrl() {
		return callbackUrl;
	}
	
	/** 设置订单金额 */
	public static void setTotalFee(long amount) {
		// Replaces the fee stored by init. Later getTotalFee calls return this amount.
		totalFee = amount;
	}
	
	/** 获取订单初步应付金额 */
	public static long getActualPay() {
		return actualPay;
	}
	
	/** 设置订单初步应付金额 */
	public static void setActualPay(long amount) {
		actualPay = amount;
	}
	
	/** 获取余额支付金额 */
	public static long getCurrencyPay() {
		return currencyPay;
	}
	
	/** 设置余额支付金额 */
	public static void setCurrencyPay(long amount) {
		currencyPay = amount;
	}
	
	/** 获取钱包支付金额 */
	public static long getWalletPay() {
		return walletPay;
	}
	
	/** 设置钱包支付金额 */
	public static void setWalletPay(long amount) {
		walletPay = amount;
	}
	
	/** 获取钱包余额 */
	public static long getWalletBalance() {
		return walletBalance;
	}
	
	/** 设置钱包余额 */
	public static void setWalletBalance(long balance) {
		walletBalance = balance;
	}
	
	public static int getOrderType() {
		return orderType;
	}
	
	public static void setOrderType(int type) {
		orderType = type;
	}
	
	/** 获取应用所属标志 */
	public static boolean getAppFlag() {
		return appFlag;
	}
	
	/** 设置应用所属标志 */
	public static void setAppFlag(boolean flag) {
		appFlag = flag;
	}
	
	/** 获取游戏id */
	public static long getGameId() {
		return gameId;
	}
	
	/** 设置游戏id */
	public static void setGameId(long id) {
		gameId = id;
	}
}
