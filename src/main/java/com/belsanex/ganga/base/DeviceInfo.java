/*
 * Caches device facts in static fields when init is given a Context, so later code reads them
 * through static getters without querying system services again. Until init runs, each getter
 * returns its field's initial value (mostly "" or 0). Each init call refreshes the fields, and one
 * kind of failure is handled per block.
 */
package com.belsanex.ganga.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class DeviceInfo {
	private static Context mContext = null;
	private static String mIMEI = "";
	private static String mPkgName = "";
	private static String mMacAddr = "";
	private static String mModel = " ";
	private static String mManufacturer = "";
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static int mAndroidVersion = 0;
	private static long mMemory = 0;

	public static void init(Context context) {
		mContext = context;
		try {
			TelephonyManager telephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);  
			// getDeviceId is called twice, and a null result becomes "". Any exception, such as
			// the SecurityException Android throws without the phone-state permission, falls to
			// the catch below.
			mIMEI = telephonyMgr.getDeviceId() == null ? "" : telephonyMgr.getDeviceId();
		} catch (Exception e) {
			// This fixed fallback is what getIMEI and getDeviceId return whenever reading the id
			// throws.
			mIMEI = "123456789";
		}
	
		try {
			WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			// A null WifiManager or null connection info leaves mMacAddr at its previous value,
			// which is "" on the first call.
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != wifiInfo) {
				String mac = wifiInfo.getMacAddress();
				// The IPv4 address comes as an int and is written as decimal text, for example
				// 16777226 becomes "16777226". It is used only when the MAC is null.
				String ip  = Integer.toString(wifiInfo.getIpAddress());
				mMacAddr = (null == mac ? ip : mac);
			}
		} catch(Exception e) {
			mMacAddr = "123456789";
		}
		
		// These reads have no try block, so an exception here leaves init, and the fields below
		// keep their old values.
		mPkgName = mContext.getPackageName();
		mModel = android.os.Build.MODEL;
		mManufacturer = android.os.Build.MANUFACTURER;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);		
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		mAndroidVersion = android.os.Build.VERSION.SDK_INT;
		
		final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is the memory available at the moment init ran, in bytes. getMemory returns
		// this snapshot, not the total.
		mMemory = mi.availMem;
	}
	
	public static String getIMEI() {
		return mIMEI;
	}
	
	/**
	 * Returns the same cached value as getIMEI.
	 */
	public static String getDeviceId() {
		return mIMEI;
	}

	public static String getPackageName() {
		return mPkgName;
	}

	public static String getMacAddress() {
		return mMacAddr;
	}

	public static String getModel() {
		return mModel;
	}

	public static String getManufacturer() {
		return mManufacturer;
	}
	
	public static long getMemory() {
		return mMemory;
	}
	
	public static int getScreenWidth() {
		return mScreenWidth;
	}
	
	public static int getScreenHeight() {
		return mScreenHeight;
	}
	
	public static int getAndroidVersion() {
		return mAndroidVersion;
	}
}
