/*
 * Holds the details of one purchase, which YJSDKHelper.pay passes through YJsdkImpl to
 * SFPayCenter.pay. The fields are public and start as empty strings and 0, so an unset field reads
 * as empty rather than null.
 */
package com.belsanex.ganga.helper;

public class YJPayInfo {
	public String productName = "";
	public long productPrice = 0;
	public String orderid = "";
	public String callbackURL = "";
	public String callbackInfo = "";
	
	public String getProductName() {
		return productName;
	}
	/**
	 * getMoney and setMoney read and write productPrice, even though their names differ from the
	 * field's name.
	 */
	public long getMoney() {
		return productPrice;
	}
	public String getCallBackInfo() {
		return callbackInfo;
	}	
	public String getOrderId() {
		return orderid;
	}
	public String getCallbackURL() {
		return callbackURL;
	}	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setMoney(long productPrice) {
		this.productPrice = productPrice;
	}
	public void setCallBackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}	
	public void setOrderId(String orderid) {
		this.orderid = orderid;
	}
	public void setCallbackURL(String URL) {
		this.callbackURL = URL;
	}	
}
