/*
 * Singleton entry point that maps a pay-mode code to a new Webpay: code 4 opens the weixin
 * sub-type and code 2 the alipay sub-type.
 */
package com.belsanex.ganga.pay.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.belsanex.ganga.pay.YJPayListener;

import java.util.Map;

public class YijieWebPay {
    private static YijieWebPay instance;

    private static final int PAY_MODE_WEB_A = 2; // 2 alipay
    private static final int PAY_MODE_WEB_W = 4; // 4 wx

    public Context payActivity;
    public Dialog customDialog;
    Map<String, String> resultunifiedorder;

    public static synchronized YijieWebPay instance() {
        if (instance == null) {
            instance = new YijieWebPay();
        }

        return instance;
    }

    public void init(Activity activity) {
    }

    /**
     * Other codes start nothing and no callback fires; true is returned either way, so results
     * arrive only through the listener.
     */
    public boolean pay(Context context, int payMode, YJPayListener callback) {
        if (payMode == PAY_MODE_WEB_W) {
            new Webpay(context, callback, Webpay.PaySubType3rdWeixin);
        } else if (payMode == PAY_MODE_WEB_A) {
            new Webpay(context, callback, Webpay.PaySubType3rdAlipay);
        }
        return true;
    }

}
