/*
 * Serializable bag of one gift's fields with getter and setter pairs; its String fields start
 * empty rather than null, and gameid has a setter but no getter.
 */
package com.belsanex.ganga.usercenter.info;

import java.io.Serializable;

/**
 * One gift of the game, as the gift list shows it; isget is 1 once the user has received its code.
 */
public class GiftInfo implements Serializable {

	/**
	 * Kept fixed so serialized copies stay readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; no check limits it to 0 or 1.
	 */
	private int isget;
	private long giftid;
	private long gameid;
	private String giftname = "";
	private String content = "";
	private String iconUrl = "";
	/**
	 * Counts as given; nothing here keeps remain at or below total.
	 */
	private long total;
	private long remain;
	/**
	 * Start and end times are kept as text exactly as set, not parsed.
	 */
	private String starttime = "";
	private String endtime = "";
	/**
	 * Empty until a code is set.
	 */
	private String code = "";

	public int getIsget() {
		return isget;
	}

	public void setIsget(int isget) {
		this.isget = isget;
	}

	public long getGiftid() {
		return giftid;
	}

	public void setGiftid(long giftid) {
		this.giftid = giftid;
	}

	public void setGameid(long gameid) {
		this.gameid = gameid;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getRemain() {
		return remain;
	}

	public void setRemain(long remain) {
		this.remain = remain;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
