/*
 * Keeps a list of account names used before, stored as the JSON object
 * {"historyuser":[{"username":...},...]} in a file inside the app's private "usersys" directory.
 * getHistoryAccount reads and parses that file. setHistoryAccount and deleteAccount both read the
 * current list through getHistoryAccount, change it in memory and then rewrite the whole file. All
 * three methods are static and share the mContext field.
 */
package com.belsanex.ganga.usercenter.info;

import android.content.Context;

import com.belsanex.ganga.usercenter.widget.UserLoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAccountsInfo {

	/**
	 * Set by getHistoryAccount and setHistoryAccount; deleteAccount uses it only after its own
	 * getHistoryAccount call has set it.
	 */
	private static Context mContext;

	private static final String ACCOUNT_INFO_FILE_NAME = "historyaccounts.dat";
	private static String USER_INFO_DIR_NAME = "usersys";
	private static String HISTORY_ACCOUNT_KEY = "historyuser";
	private static String ACCOUNT_NAME ="username";
	
	/**
	 * Returns the names in file order. The list is empty when the file is absent or has no
	 * "historyuser" key, and the method returns null if reading or parsing throws anything.
	 */
	public static ArrayList<String> getHistoryAccount(Context context) {
		mContext = context;
		ArrayList<String> historyAccountList = new ArrayList<String>();

		String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
				.getAbsolutePath();
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		File accountFile = new File(dir, ACCOUNT_INFO_FILE_NAME);
		if (accountFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(accountFile);
				// The buffer is sized to the whole file, and its bytes are decoded as UTF-8 and
				// parsed as one JSON object.
				byte[] buf = new byte[(int) accountFile.length()];
				fis.read(buf);
				JSONObject jsonConfig = new JSONObject(new String(buf, "utf-8"));
				if(jsonConfig.has(HISTORY_ACCOUNT_KEY)){
					JSONArray jsonArray = (JSONArray) jsonConfig.get(HISTORY_ACCOUNT_KEY);
					if(jsonArray != null && jsonArray.length() != 0){
						for(int i=0; i<jsonArray.length();i++){
							// Entries without a "username" key are skipped, but an element that is
							// not an object makes getJSONObject throw, so the whole call returns
							// null.
							JSONObject jsoninfo =	jsonArray.getJSONObject(i);
							if(jsoninfo.has(ACCOUNT_NAME)){
								String username = jsoninfo.getString(ACCOUNT_NAME);
								historyAccountList.add(username);
							}
						}
					}
				}
				return historyAccountList;
			} catch (Throwable e) {
				return null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return historyAccountList;
	}

	/**
	 * Appends username unless it is already stored, then rewrites the file with the prior names
	 * followed by the new one. For example, stored [a,b] plus "c" gives [a,b,c], while "a" returns
	 * without writing. If the read returned null, the file is rewritten holding only the new name.
	 */
	public static void setHistoryAccount(Context context, String username) {

		mContext = context;
		List<String> list = getHistoryAccount(context);
		if(list != null && list.size() != 0){
			for(int i=0;i<list.size();i++){
				if(username.equals(list.get(i))){
					return;
				}
			}
		}
		String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
				.getAbsolutePath();
		File dataFile = new File(dir, ACCOUNT_INFO_FILE_NAME);
		FileOutputStream fos = null;
		try {
			// The stream below opens with append set to false, so the old contents are replaced
			// rather than extended.
			if (!dataFile.exists()) {
				dataFile.createNewFile();
			}
			try {
				JSONObject jsonData = new JSONObject();
				JSONObject jsonAccount;
				JSONArray jsonArray = new JSONArray();
				if(list != null && list.size() != 0){
					for(int i=0; i<list.size();i++){
						jsonAccount = new JSONObject();
						jsonAccount.put(ACCOUNT_NAME,list.get(i));
						jsonArray.put(i,jsonAccount);
					}
					jsonAccount = new JSONObject();
					jsonAccount.put(ACCOUNT_NAME,username);
					// Index list.size() places the new name right after the existing entries, e.g.
					// at index 2 for [a,b].
					jsonArray.put(list.size(),jsonAccount);
				}else{
					jsonAccount = new JSONObject();
					jsonAccount.put(ACCOUNT_NAME,username);
					jsonArray.put(0,jsonAccount);
				}
				jsonData.put(HISTORY_ACCOUNT_KEY,jsonArray);
				fos = new FileOutputStream(dataFile, false);
				byte[] data = jsonData.toString().getBytes("utf-8");
				fos.write(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Removes the first entry equal to username, tells UserLoginDialog whether any names remain,
	 * and rewrites the file. It returns false only when the read returned null, and true
	 * otherwise, even if the name was absent or the write failed.
	 */
	public static boolean deleteAccount(Context context, String  username){
		
		ArrayList<String> accountList = getHistoryAccount(context);
		if(accountList != null){
			for(int i=0; i<accountList.size(); i++){
				if(username.equals(accountList.get(i))){
					accountList.remove(i);
					break;
				}
			}
			// An empty list after removal passes false, and any remaining names pass true.
			if(accountList.size() == 0){
				UserLoginDialog.setHistoryAccount(username, false);
			}else{
				UserLoginDialog.setHistoryAccount(username, true);
			}
			String dir = mContext.getDir(USER_INFO_DIR_NAME, Context.MODE_PRIVATE)
					.getAbsolutePath();
			File dataFile = new File(dir, ACCOUNT_INFO_FILE_NAME);
			FileOutputStream fos = null;
			JSONObject jsonData = new JSONObject();
			JSONObject jsonAccount;
			JSONArray jsonArray = new JSONArray();
			try {
				// Rebuilds the array from the shortened list; with no names left, the file holds
				// {"historyuser":[]}.
				for(int i=0; i<accountList.size(); i++){
						jsonAccount =new JSONObject();
						jsonAccount.put(ACCOUNT_NAME,accountList.get(i));
						jsonArray.put(i,jsonAccount);
				}
				jsonData.put(HISTORY_ACCOUNT_KEY,jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				try{
					fos = new FileOutputStream(dataFile, false);
					byte[] data = jsonData.toString().getBytes("utf-8");
					fos.write(data);
					return true;
				}catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}
		return false;
	}
}
