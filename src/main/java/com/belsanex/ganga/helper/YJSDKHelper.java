/*
 * Gives games one static entry point to the SDK. Every method forwards its arguments to the
 * YJsdkImpl returned by YJsdkImpl.instance(), which then calls SFUserCenter or SFPayCenter. login,
 * pay, rechargeCurrency and rechargeWallet also keep the listener they were given in a public
 * static field, so it stays reachable after the call returns. init is the only call here that
 * leads to the pay and user centers' init and to starting the tracking agents.
 */
package com.belsanex.ganga.helper;

import android.app.Activity;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.usercenter.YJLoginListener;
import com.belsanex.ganga.usercenter.YJRoleInfo;
import com.belsanex.ganga.usercenter.YJSubmitRoleListener;

public class YJSDKHelper {
	/**
	 * These fields hold the listener from the most recent login or payment call. Each new call
	 * overwrites the previous value, and nothing here clears it.
	 */
	public static YJLoginListener loginListener;
	public static YJPayListener payListener;

  
   public static void init(Activity activity) {
        
        YJsdkImpl.instance().init(activity);
    }
	
    public static void login(Activity activity, YJLoginListener listener) {
    	loginListener = listener ;
		YJsdkImpl.instance().login(activity, listener);
    }

    public static void logout(Activity activity) {
    	YJsdkImpl.instance().logout(activity);
    }
    
    public static void enterUserCenter(Activity activity) {
    	YJsdkImpl.instance().enterUserCenter(activity);
    }

    public static void onStop(Activity activity) {
    	YJsdkImpl.instance().onStop(activity);
    }
    
    public static void onResume(Activity activity) {
    	YJsdkImpl.instance().onResume(activity);
    }
    
    public static void onPause(Activity activity) {
    	YJsdkImpl.instance().onPause(activity);
    }
    
    public static void onDestroy(Activity activity) {
    	YJsdkImpl.instance().onDestroy(activity);
    }
    
    public static void exit(Activity activity) {
    	YJsdkImpl.instance().exit(activity);
    }
    
    public static void showFloatView(Activity activity) {
    	YJsdkImpl.instance().showFloatView(activity);
    }
    
    public static void hideFloatView(Activity activity) {
    	YJsdkImpl.instance().hideFloatView(activity);     
    }
    
    public static void rechargeCurrency(
        Activity activity, final String orderid, YJPayListener listener) {
    	payListener = listener;
    	YJsdkImpl.instance().rechargeCurrency(activity, orderid, listener);
    }
    
    public static void rechargeWallet(
            Activity activity, final String orderid, YJPayListener listener) {
    	payListener = listener;
        YJsdkImpl.instance().rechargeWallet(activity, orderid, listener);
    }
    
    public static void pay(Activity activity, YJPayInfo payInfo, YJPayListener payListener) {
    	// The parameter shadows the static field, so the class name is needed to store it in the
    	// field instead of assigning the parameter to itself.
    	YJSDKHelper.payListener = payListener;
    	YJsdkImpl.instance().pay(activity, payInfo, payListener);
    }
    
    public static void submitRoleInfo(Activity activity, YJRoleInfo roleInfo, YJSubmitRoleListener submitRoleListener) {
    	YJsdkImpl.instance().submitRoleInfo(activity, roleInfo, submitRoleListener);
    }
    
    public static void realNameRegister(Activity activity) {
    	YJsdkImpl.instance().realNameRegister(activity);
    }
    
    public static void antiAddictionQuery(Activity activity, YJInfoListener listener) {
    	YJsdkImpl.instance().antiAddictionQuery(activity, listener);
    }
    
    public static void checkGiftCode(Activity activity, String giftCode, YJInfoListener infoListener){
        YJsdkImpl.instance().checkGiftCode(activity, giftCode, infoListener);
    }

}
