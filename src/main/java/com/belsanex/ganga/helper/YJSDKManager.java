/*
 * Declares the SDK operations that YJsdkImpl implements and YJSDKHelper exposes statically: setup,
 * login and logout, payment and recharge by order id, the floating view, Activity lifecycle
 * forwarding, real-name and anti-addiction queries, role submission, gift-code checks and the user
 * center. Every method returns void, so results come back only through the listener passed to the
 * call.
 */
package com.belsanex.ganga.helper;

import android.app.Activity;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.usercenter.YJLoginListener;
import com.belsanex.ganga.usercenter.YJRoleInfo;
import com.belsanex.ganga.usercenter.YJSubmitRoleListener;

public interface YJSDKManager {
	public void init(final Activity activity);

    public void login(final Activity activity, final YJLoginListener loginListener);

    public void logout(Activity activity);

    public void rechargeCurrency(
        Activity activity, final String orderid, final YJPayListener payListener);
    
    public void rechargeWallet(
            Activity activity, final String orderid, final YJPayListener payListener);
    /**
     * The recharge methods take only an order id, but pay takes a full YJPayInfo with product,
     * price and callback details.
     */
    public void pay(Activity activity, final YJPayInfo payInfo, final YJPayListener payListener);

    public void showFloatView(final Activity activity);

    public void hideFloatView(final Activity activity);

    public void exit(final Activity activity);
    
    public void onPause(Activity activity);

    public void onResume(Activity activity);
    
    public void onStop(Activity activity);

	public void onDestroy(Activity activity);
    
    public void realNameRegister(Activity activity);
    
    public void antiAddictionQuery(final Activity activity, final YJInfoListener infoListener);
    
    public void submitRoleInfo(
            final Activity activity, final YJRoleInfo roleInfo, final YJSubmitRoleListener listener);
    
    public void checkGiftCode(Activity activity, String giftCode, YJInfoListener infoListener);
    
    public void enterUserCenter(Activity activity);
    
}
