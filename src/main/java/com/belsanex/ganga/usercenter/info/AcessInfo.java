/*
 * Persists login state between runs as one JSON object in info.dat inside the app-private usersys
 * directory. init reads that file and copies any stored login type, user id, user name, session id
 * and extend value into UserInfo. saveUserLoginInfo reads those values back out of UserInfo and
 * rewrites the file. Both methods store the application context in a shared static field.
 */
package com.belsanex.ganga.usercenter.info;

import android.content.Context;

import com.belsanex.ganga.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class AcessInfo {
	
	private static  String USER_INFO_DIR_NAME = "usersys";
	private static final String USER_INFO_FILE_NAME = "info.dat";

	private static String USER_ID = "userid";
	private static String EXTEND = "extend";
	private static String USER_NAME = "username";
	private static String SESSION_ID = "sessionid";
	private static String LOGIN_TYPE = "logintype";
	/**
	 * Both methods set this to the application context rather than the passed-in activity, so the
	 * static field never keeps an activity reference.
	 */
	private static Context mContext; 
	
	public static void init(Context activity) {
		
		mContext = activity.getApplicationContext();	
		String path = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		
		FileInputStream fis = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(path, USER_INFO_FILE_NAME);
			// On first run the file does not exist yet, so this throws and the catch leaves every
			// UserInfo value unchanged.
			fis = new FileInputStream(f);
			byte[] b = new byte[(int) f.length()];
			fis.read(b);
			JSONObject json = new JSONObject(new String(b, "utf-8"));
			LogHelper.log("getUserLoginInfo: "+json.toString());
			// Each key is copied only when present, so a file without a key leaves that UserInfo
			// value as it was.
			if (json.has(LOGIN_TYPE)) {
				UserInfo.setLoginType(json.getInt(LOGIN_TYPE));
			}
			if (json.has(USER_ID)) {
				UserInfo.setUserId(json.getLong(USER_ID));
			}
			if (json.has(USER_NAME)) {
				UserInfo.setUserName(json.getString(USER_NAME));
			}
			if (json.has(SESSION_ID)) {
				UserInfo.setSessionId(json.getString(SESSION_ID));
			}
			if (json.has(EXTEND)) {
				UserInfo.setExtend(json.getString(EXTEND));
			}
		} catch (Throwable t) {
		} finally {
			if (fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	
	
	public static void saveUserLoginInfo(Context activity, boolean isLogout) {
		mContext = activity.getApplicationContext();	
		String path = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		File f = new File(path, USER_INFO_FILE_NAME);
		FileOutputStream fos = null;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			
			// On logout the session id is saved as an empty string while the other fields are
			// kept. The next init therefore restores the user but no usable session.
			String sessionId = "";
			if (!isLogout) {
				sessionId = UserInfo.getSessionId();
			}
			
			JSONObject json = new JSONObject();
			json.put(LOGIN_TYPE, UserInfo.getLoginType());
			json.put(USER_ID, UserInfo.getUserId());
			json.put(EXTEND, UserInfo.getExtend());
			json.put(USER_NAME, UserInfo.getUserName());
			json.put(SESSION_ID, sessionId);

			LogHelper.log("saveUserLoginInfo: "+json);

			// Opened with append false, so each save truncates the file and replaces its whole
			// contents.
			fos = new FileOutputStream(f, false);
			byte[] data = json.toString().getBytes("utf-8");
			fos.write(data);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if(fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
