/*
 * Holds the app Context given to init and reads the channel id from an APK entry name, caching it
 * for getMiddleChannelId. Most getters read manifest application meta-data through
 * getMetaDataString, getMetaDataInt or getMetaDataLong, and replace missing values with fixed
 * defaults. The class also probes network state and keeps one shared progress dialog, a pay type
 * and a login flag in static fields. It offers regex checks for email, phone number, password and
 * user name. init must run before the no-argument getters, because they all read the static
 * context.
 */
package com.belsanex.ganga.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.belsanex.ganga.base.YJProgressDialog;

import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IUtils {
	/**
	 * Set only by init. Before that, the meta-data lookups throw inside their own try blocks, so
	 * the getters return their defaults.
	 */
	public static Context context;
	public static Handler mainHandler;

	/**
	 * Stores the context and caches the channel that getChannel parses. Long.valueOf throws
	 * NumberFormatException for a non-decimal suffix such as "12a", and that aborts init after
	 * context has already been set.
	 */
	public static void init(Context c){
		context=c;
		midChannelId = Long.valueOf(getChannel(c));
		LogHelper.log("midChannelId = " + midChannelId);
	}
	
	public static Context getContext(){
		return context;
	}
	/**
	 * Created lazily on the first call from the context's main looper. If context is null the
	 * construction throws, the catch leaves the field null, and the next call tries again.
	 */
	public static Handler getMainHandler(){
		if(mainHandler==null){
			try {
				mainHandler=new Handler(context.getMainLooper());
			} catch (Throwable e) {
				mainHandler=null;
			}
		}
		return mainHandler;
	}
	
	/**
	 * Cached by init and stays 0 until init runs.
	 */
	private static long midChannelId = 0;
	/**
	 * Opens the installed APK as a zip and takes the first entry whose name contains the channel
	 * marker, returning the rest of the name. For example, "META-INF/channel_middlewares_1024"
	 * gives "1024". An unreadable APK or no matching entry gives "0".
	 */
	public static String getChannel(Context context) {
		String channel = null;

		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();// enumeration class:
														// an object that
														// generates
														// successive elements
														// of a set.
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if (entryName.contains("META-INF/channel_middlewares_")) {
					channel = entryName.replace("META-INF/channel_middlewares_", "");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file whether the scan matched, broke early or
			// failed.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (channel == null || channel.length() <= 0) {
			channel = "0";
		}
		return channel;
	}
	public static long getMiddleChannelId(){
		return midChannelId;
	}
	
    /**
     * Falls back to "BELSANEX" when the key is missing or is not stored as a string.
     */
    public static String getAppId() {
        String appid = getMetaDataString(context, "com.belsanex.appid");
        if (appid == null) {
            appid = "BELSANEX";
        }
        return appid;
    }
    
    public static String getChannelId() {
    	String channelid = getMetaDataString(context, "com.belsanex.channelid");
    	if (channelid == null) {
    		channelid = "BELSANEX";
    	}
        return channelid;
    }
    
    public static String getCPId() {
    	// A missing key reads as 0, so the result is then "0".
    	int id = getMetaDataInt(context, "com.belsanex.cpid");
    	return id + "";
    }
	
	public static int getJrttAppId() {
		return getMetaDataInt(context, "com.jrtt.appid");
    }
	
	public static String getJrttChannel() {
		String channel = getMetaDataString(context, "com.jrtt.channel");
		if(channel==null){
			channel = "jrtt";
		}
	    return channel;
	}

	public static String getReyunAppKey() {
		String appkey = getMetaDataString(context, "com.reyun.appkey");
		if(appkey==null){
			appkey = "reyunappkey";
		}
		return appkey;
	}
	
	public static String getReyunChannel() {
		String channelid = getMetaDataString(context, "com.reyun.channelid");
		if(channelid==null){
			channelid = "reyunchannelid";
		}
		return channelid;
	}
	
	/**
	 * These are the possible values of getThirdStatisticsSwitch. A missing key reads as 0, which
	 * is the closed value.
	 */
	public static final int THIRD_STATISTICS_CLOSE = 0;
	public static final int THIRD_STATISTICS_OPEN = 1;
	public static final int THIRD_STATISTICS_JRTT = 2;
	public static final int THIRD_STATISTICS_REYUN = 3;
	public static int getThirdStatisticsSwitch() {
		return getMetaDataInt(context, "com.belsanex.third.statistics.switch");
	}
	
    // 当前手机apn
    public static String getCurrentAPN(){
    	String apn = "";
        try {
        	if (context == null){
        		return apn;
        	}
        	ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo ni = conManager.getActiveNetworkInfo();
        	if(ni == null){
        		return apn;
        	}
        	// Takes the active network's extra info, which may itself be null. A null context or
        	// no active network gives the empty string.
        	apn = ni.getExtraInfo();
        } catch (Throwable e) {
        }
		return apn;
    }
    
	/**
	 * Only these three connection types are probed, in this order.
	 */
	private static final int[] NETWORKS_TO_CHECK = 
		new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX };

	
	// check network
	// @return true  exist 
	// @return false not exist 
	public static boolean checkNetwork() {
		boolean r = false;
		try{
			ConnectivityManager cm = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm == null) {
				LogHelper.log("checkNetwork cm == null");
			}
			NetworkInfo ni = null;
			for(int id : NETWORKS_TO_CHECK) {
				ni = cm.getNetworkInfo(id);
				if(ni == null) {
					LogHelper.log("checkNetwork #id = " + id + " #net == null");
					continue;
				}
				NetworkInfo.State state = ni.getState();
				if(state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING){
					r = true;
					break;
				}
			}
		}catch(Throwable tr){
			LogHelper.log("checkNetwork Throwable:" + tr.getMessage());
		}
		return r;
	}
	
	public static String getApkName(Context context) {
		String apkname = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
			// getApplicationLabel returns a CharSequence, so a label that is not a String fails
			// the cast and the catch returns null.
			apkname = (String) pm.getApplicationLabel(appinfo);
		} catch (Throwable e) {
			LogHelper.log("getApkName Throwable:" + e.getMessage());
		}
		return apkname;
	}
	
	public static String getMetaDataString(Context context, String key) {
		String value = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A null context or a null metaData bundle throws inside the try, so every failure
			// ends as null. A key stored as a non-string type also gives null.
			value = appinfo.metaData.getString(key);
		} catch (Throwable e) {
			LogHelper.log("getMetaDataString Throwable:" + e.getMessage());
		}

		return value;
	}
	
	public static int getMetaDataInt(Context context, String key) {
		int value = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key or a value of another type, so callers
			// cannot tell a stored 0 from an absent key.
			value = appinfo.metaData.getInt(key);
		} catch (Throwable e) {
			LogHelper.log("getMetaDataInt Throwable:" + e.getMessage());
		}

		return value;
	}
	
	public static long getMetaDataLong(Context context, String key) {
		long value = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Casting through Number accepts any numeric meta-data type. A missing key makes the
			// unboxing throw, which lands in the catch and returns 0.
			value = ((Number) appinfo.metaData.get(key)).longValue();
		} catch (Throwable e) {
			LogHelper.log("getMetaDataLong Throwable:" + e.getMessage());
		}

		return value;
	}
	
	public static long getQQAppId() {
		int appid = getMetaDataInt(context, "com.belsanex.qqappid");
		LogHelper.log("getQQAppId:" + appid);
		return appid;
    }

    public static String getQQAppKey() {
		String appkey = getMetaDataString(context, "com.belsanex.qqappkey");
		if(appkey==null){
			appkey = "";
		}
		return appkey;
    }
	
	public static String getWXAppId() {
		String appid = getMetaDataString(context, "com.belsanex.wxappid");
		if(appid==null){
			appid = "";
		}
		return appid;
    }	
	
	public static String getWXAppSecret() {
		String appsecret = getMetaDataString(context, "com.belsanex.wxappsecret");
		if(appsecret==null){
			appsecret = "";
		}
		return appsecret;
    }
		
	public static String getWXMchid() {
		int mchid = getMetaDataInt(context, "com.belsanex.wxmchid");
		// Zero stands for "not configured" because getMetaDataInt returns 0 for a missing key.
		if(mchid==0){
			return "";
		}
		return String.valueOf(mchid);
    }
	public static String getWXApiKey() {
		String apikey = getMetaDataString(context, "com.belsanex.wxapikey");
		if(apikey==null){
			apikey = "";
		}
		return apikey;
    }
	
	
	// middle sdk key
	public static long getMiddleAppid() {
		int appid = getMetaDataInt(context, "com.sfchannel.appid");
		LogHelper.log("getMiddleAppid:" + appid);
		if(appid == 0){
			return 0;
		}
		return appid;
    }
	
	public static String getMiddleAppKey() {
		String appkey = getMetaDataString(context, "com.sfchannel.appkey");
		if(appkey==null){
			appkey = "";
		}
		return appkey;
    }
	
	/**
	 * Pay type and login flag live only in memory, so they reset to 0 and false whenever the
	 * process restarts.
	 */
	private static long payType = 0;
	public static void setPayType(long type){
		payType = type;
	}

	public static long getPayType(){
		return payType;
	}
	
	private static boolean mLoginFlag = false;
	public static void setLoginFlag(boolean flag){
		mLoginFlag = flag;
	}

	public static boolean getLoginFlag(){
		return mLoginFlag;
	}
	
	/**
	 * At most one dialog is tracked, and showing a new one cancels the previous one first.
	 */
	private static YJProgressDialog mProgress;
	public static void showProgressDialog(Context context, String note){
		if (mProgress != null) {
			mProgress.cancel();
		}
		
		mProgress = new YJProgressDialog(context);
		mProgress.show();
	}
	
	/**
	 * The reference is cleared only while the dialog is showing. A dialog dismissed elsewhere
	 * keeps its reference until the next show cancels it.
	 */
	public static void hideProgressDialog(){
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	public static boolean checkEmailValid(String email)
	{
		boolean isValid = true;
		final String pattern1 = "^[a-z0-9A-Z]([_.-]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if (!mat.find()) {
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * True only if every character lies in U+4E00 to U+9FA5. An empty string fails because the
	 * class must match at least once.
	 */
	public static boolean isChinese(String strName) {
		return strName.matches("[\\u4e00-\\u9fa5]+");
	}
	
	public final static int MIN_LENGTH = 6;
	public final static int MAX_LENGTH = 20;
	/**
	 * Accepts 11 digits grouped 3-3-5 or 3-4-4, with optional parentheses around the first group
	 * and an optional single hyphen or space between groups. For example, "(138) 1234 5678" and
	 * "138-123-45678" both pass.
	 */
	public static boolean checkPhoneNumValid(String phoneNumber)
	{
		boolean isValid = false;
		
		final String expression1 = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		final String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		//Create pattern object
		Pattern pattern1 = Pattern.compile(expression1);
		//Create Matcher object
		Matcher matcher1 = pattern1.matcher(phoneNumber);
		
		Pattern pattern2 = Pattern.compile(expression2);
		//Create Matcher object
		Matcher matcher2 = pattern2.matcher(phoneNumber);

		if(matcher1.matches() || matcher2.matches()){
			isValid = true;
		}
		
		return isValid;
	}
	
	//密码验证，只能输入6-16个字母、数字
	public static boolean checkPasswdValid(String passwd) {
		boolean isValid = false;
		String passwdReg = "[A-Za-z0-9]+";
		// Both length checks apply, so the accepted range is 6 to 16 characters, all ASCII letters
		// or digits. "abc12345" passes; "abc12" and any 17-character string fail.
		if(passwd.length() < MIN_LENGTH || passwd.length() > MAX_LENGTH) {
			return false;
		}
		if(passwd.isEmpty() || passwd.length() < 6 || passwd.length() > 16) {
			return false;
		}
		Pattern pattern = Pattern.compile(passwdReg);
		Matcher matcher = pattern.matcher(passwd);
		if (matcher.matches())
			isValid = true;
		return isValid;
	}
	
	/**
	 * Decodes with the platform default charset.
	 */
	public static String bytesToString(byte[] b) {
		return new String(b);
	}
	
	//账户验证，至少6个字母、数字，不能以数字开头
	public static boolean checkUserNameValid(String account) {
		boolean isValid = false;
		if(account.isEmpty() || account.length() < 6) {
		    return false;
		}
		if(account.substring(0, 1).matches("^[0-9]*$")){
		   return false;
		}
		final String expression = "^[A-Za-z0-9]+";
		//Create pattern object
		Pattern pattern = Pattern.compile(expression);
		//Create Matcher object
		Matcher matcher = pattern.matcher(account);
		
		if (matcher.matches())
			isValid = true;
		return isValid;
	}
}
