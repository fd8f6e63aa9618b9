/*
 * Plain holder for a user's numeric id, name, session id and an extra string, set by the
 * constructor and exposed as public mutable fields.
 */
package com.belsanex.ganga.usercenter;

public class YJUserInfo {
	
	public long user_id;
	public String user_name;
	public String session_id;
	public String extend;
	
	public YJUserInfo(long id, String name, String sessionid, String extend) {
		this.user_id = id;
		this.user_name = name;
		this.session_id = sessionid;
		this.extend = extend;
	}

}
