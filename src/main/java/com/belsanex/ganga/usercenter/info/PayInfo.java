/*
 * Six String fields with getter and setter pairs, each starting empty; setters store the value as
 * given, null included.
 */
package com.belsanex.ganga.usercenter.info;

/**
 * One payment record, each field already formatted for display.
 */
public class PayInfo {

	private String amount = "";
	/**
	 * Text, not the numeric codes PayInfoIml puts in its JSON records.
	 */
	private String payType = "";
	private String payResult = "";
	private String gameName = "";
	private String orderId = "";
	/**
	 * Text, so any date format is applied before it is set.
	 */
	private String payTime = "";

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayResult() {
		return payResult;
	}

	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
}
