/*
 * Implements the SDK operations by delegating to the SFUserCenter and SFPayCenter singletons, and
 * can also start the TeaAgent and Reyun Tracking agents. Account and lifecycle calls go to the
 * user center. Pay, both recharges and the gift-code check go to the pay center, but only when
 * SFUserCenter reports a logged-in user; otherwise a toast is shown and the listener is not passed
 * on. The tracking switch from IUtils.getThirdStatisticsSwitch() is read in init and read again in
 * onPause and onResume.
 */
package com.belsanex.ganga.helper;

import android.app.Activity;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.pay.SFPayCenter;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJLoginListener;
import com.belsanex.ganga.usercenter.YJRoleInfo;
import com.belsanex.ganga.usercenter.YJSubmitRoleListener;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

public class YJsdkImpl implements YJSDKManager {
	static {
		System.loadLibrary("YJSdk");
	}

    private static YJsdkImpl instance;

    public static YJsdkImpl instance() {
        instance = new YJsdkImpl();
        return instance;
    }

    @Override
    public void init(Activity activity) {
        SFPayCenter.instance().init(activity);
        SFUserCenter.instance().init(activity);
        thirdStatisticsInit(activity);
    }

    private void thirdStatisticsInit(Activity activity) {
        // OPEN starts both agents, JRTT and REYUN start one each, and CLOSE or any unrecognized
        // value starts none.
        switch (IUtils.getThirdStatisticsSwitch()) {
            case IUtils.THIRD_STATISTICS_CLOSE://不统计
                break;
            case IUtils.THIRD_STATISTICS_OPEN://jrtt 和 Reyun
                jrttInit(activity);
                reyunInit(activity);
                break;
            case IUtils.THIRD_STATISTICS_JRTT://jrtt
                jrttInit(activity);
                break;
            case IUtils.THIRD_STATISTICS_REYUN://reyun
                reyunInit(activity);
                break;
            default:
                break;
        }
    }

    private void jrttInit(Activity activity) {
        // The app name given to TeaAgent is the application's label, resolved through the
        // PackageManager; the same text is logged below.
        TeaAgent.init(TeaConfigBuilder.create(activity)
                .setAppName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString())
                .setChannel(IUtils.getJrttChannel())
                .setAid(IUtils.getJrttAppId())
                .createTeaConfig());
        LogHelper.log("JRTT: #channel=" + IUtils.getJrttChannel() + " #appid=" + IUtils.getJrttAppId() + " #appname=" + activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
    }

    private void reyunInit(Activity activity) {
        // The key and channel both come from IUtils. Unlike TeaAgent, Tracking gets no pause or
        // resume calls in this class.
        Tracking.initWithKeyAndChannelId(activity, IUtils.getReyunAppKey(), IUtils.getReyunChannel());
    }

    @Override
    public void login(Activity activity, YJLoginListener listener) {
        SFUserCenter.instance().login(activity, listener);
    }

    /**
     * This method is not part of YJSDKManager, so YJSDKHelper does not expose it.
     */
    public boolean isLogin() {
        return SFUserCenter.instance().isLogined();
    }

    @Override
    public void logout(Activity activity) {
        SFUserCenter.instance().logout(activity);
    }


    @Override
    public void pay(Activity activity, YJPayInfo payInfo, YJPayListener payListener) {
        // When no user is logged in, the listener is never handed to SFPayCenter, so this call
        // gives the caller no callback.
        if (SFUserCenter.instance().isLogined()) {
            SFPayCenter.instance().pay(activity, payInfo, payListener);
        } else {
            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void rechargeCurrency(Activity activity, final String orderid, final YJPayListener rechargeListener) {
        if (SFUserCenter.instance().isLogined()) {
            SFPayCenter.instance().rechargeCurrency(activity, orderid,
                rechargeListener);
        } else {
            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void rechargeWallet(Activity activity, String orderid, YJPayListener rechargeListener) {
        if (SFUserCenter.instance().isLogined()) {
            SFPayCenter.instance().rechargeWallet(activity, orderid, rechargeListener);
        } else {
            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showFloatView(Activity activity) {
        SFUserCenter.instance().showFloatView(activity, 0);
    }

    @Override
    public void hideFloatView(Activity activity) {
        SFUserCenter.instance().hideFloatView(activity);
    }

    @Override
    public void exit(Activity activity) {
        SFUserCenter.instance().exit(activity);
    }

    @Override
    public void onPause(Activity activity) {
        SFUserCenter.instance().onPause(activity);
        // This is the same condition under which thirdStatisticsInit calls jrttInit. TeaAgent is
        // therefore paused only when it was started, provided the switch value has not changed
        // since init.
        if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            TeaAgent.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        SFUserCenter.instance().onResume(activity);
        // Mirrors onPause: the user center resumes first, then TeaAgent when the switch selects
        // OPEN or JRTT.
        if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            TeaAgent.onResume(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        SFUserCenter.instance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        SFUserCenter.instance().onDestroy(activity);
    }

    @Override
    public void realNameRegister(Activity activity) {
        SFUserCenter.instance().realNameRegister(activity);
    }

    @Override
    public void antiAddictionQuery(Activity activity, YJInfoListener listener) {
        SFUserCenter.instance().antiAddictionQuery(activity, listener);
    }
    
    @Override
    public void submitRoleInfo(Activity activity, YJRoleInfo roleInfo,YJSubmitRoleListener listener) {
        SFUserCenter.instance().submitRoleInfo(activity, roleInfo, listener);
    }

    @Override
    public void checkGiftCode(Activity activity, String giftCode, YJInfoListener infoListener) {
        // The check is gated on the user center's login state, but the gift-code request itself
        // goes to the pay center.
        if(SFUserCenter.instance().isLogined()){
            SFPayCenter.instance().checkGiftCode(activity, giftCode, infoListener);
        }
        else{
            Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void enterUserCenter(Activity activity) {
        // The interface's enterUserCenter maps to the user center's enterUserPlatform.
        SFUserCenter.instance().enterUserPlatform(activity);
    }

}
