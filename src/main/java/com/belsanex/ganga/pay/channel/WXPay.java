/*
 * Starts a WeChat app payment. wxPay first checks that the WeChat app is installed and supports
 * the API. requestWXPrepayID then asks the game server for a prepay id, timestamp, signature and
 * nonce, builds a PayReq and hands it to the WeChat app through IWXAPI.sendReq. A successful
 * handoff finishes the calling activity and reports success to the enabled statistics. Failures
 * are reported as well and are posted as WX_PAY_ERROR or NETWORK_ERROR to handler, which shows a
 * toast on mActivity. Success here means only that sendReq accepted the request.
 */
package com.belsanex.ganga.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.protocol.CurrencyInfo;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.ss.android.common.lib.EventUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {
    
    /**
     * Message.what codes shared by sendMessage and handler.
     */
    public static final int WX_PAY_SUCCESS = 1;
    public static final int WX_PAY_ERROR = 2;
    public static final int NETWORK_ERROR = 3;
    /** 微信支付 */
    private static WXPay instance;
    
    /**
     * Set by wxPay and used by handler as the toast context.
     */
    private Activity mActivity;
    
    public static synchronized WXPay instance(){
        if(instance == null) {
            instance = new WXPay();
        }
        return instance;
    }
    
    public void wxPay(Activity act) {
        mActivity = act;
        IWXAPI api = WXAPIFactory.createWXAPI(act, WXConfig.APPID);
        
        boolean isPaySupported = api.isWXAppSupportAPI();
        // Installation is checked first, so a missing app shows the install prompt rather than the
        // version message.
        boolean isInstall = api.isWXAppInstalled();
        if (!isInstall) {
            Toast.makeText(act, "请先安装微信，再支付！", Toast.LENGTH_LONG).show();
        } else if (isPaySupported) {
            requestWXPrepayID(act, api);
        } else {
            Toast.makeText(act, "微信版本过低无法使用微信支付！", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * 向服务器请求预支付ID和签名参数
     */
    public void requestWXPrepayID(final Activity activity, final IWXAPI api) {
        // The server reads these length-prefixed strings in this order, so the sequence must not
        // change.
        IPW w = new IPW();
        w.writeUTF8WithULEB128Length("APP");
        w.writeUTF8WithULEB128Length(WXConfig.APPID);
        w.writeUTF8WithULEB128Length(WXConfig.APP_SECRET);
        w.writeUTF8WithULEB128Length(WXConfig.MCHID);
        w.writeUTF8WithULEB128Length(WXConfig.APIKEY);
        w.writeUTF8WithULEB128Length(WXConfig.NOTIFY_URL);
        w.writeUTF8WithULEB128Length("5.1.4");

        ComReq cq = new ComReq();
        cq.request(activity, 7, false, w, YJSdkProtocol.WEIXIN_GET_PREPAYID_REQ, YJSdkProtocol.WEIXIN_GET_PREPAYID_RESP, new IHttpListener() {

            @Override
            public void response(boolean r, IPR p, String notes) {
                LogHelper.log("requestWXPrepayID r:" + r + "   notes:" + notes);

                if (r) {
                    // Response layout: a result code byte and a message string, then, only on code
                    // 0, prepay id, timestamp, signature and nonce.
                    int resultcode = p.readU8();
                    String msg = p.readUTF8AsStringWithULEB128Length();

                    LogHelper.log("requestWXPrepayID #resultcode=" + resultcode + " #msg=" + msg);

                    if (resultcode == 0) {
                        String prepayID = p.readUTF8AsStringWithULEB128Length();
                        String timeStamp = p.readUTF8AsStringWithULEB128Length();
                        String signValue = p.readUTF8AsStringWithULEB128Length();
                        
                        final PayReq req = new PayReq();
						req.appId = WXConfig.APPID;
						req.partnerId = WXConfig.MCHID;
						req.prepayId = prepayID;
						req.packageValue = "Sign=WXPay";
						// Read here because the nonce is the fourth string after the message,
						// following the signature.
						req.nonceStr = p.readUTF8AsStringWithULEB128Length();
						req.timeStamp = timeStamp;
						req.sign = signValue;

						// Returns whether the request was handed to the WeChat app, not whether
						// payment completed.
						boolean sendReq = api.sendReq(req);

						LogHelper.log("requestWXPrepayID sendReq = " + sendReq + " #errormsg=" + msg);
						if (sendReq) {
						    // This is the only early return, so a successful handoff never falls
						    // through to the failure report and error toast.
						    activity.finish();
						    thirdStatisticsPay(true);
						    return;
                        }
                    }
					// Reached when the result code is non-zero or sendReq returned false; msg
					// holds the server's text.
					thirdStatisticsPay(false);
					if (notes != null && notes.equals("networkerror")) {
                        sendMessage(NETWORK_ERROR, "");
                    } else {
						sendMessage(WX_PAY_ERROR, msg);
					}
                } else {
                    // The response was not read here because the request itself failed.
                    sendMessage("networkerror".equals(notes) ? NETWORK_ERROR : WX_PAY_ERROR, "");
                }
            }
        });
    }
    
    /**
     * 第三方支付结果统计
     */
	private void thirdStatisticsPay(boolean successFlag) {
	    switch(IUtils.getThirdStatisticsSwitch()) {
	    case IUtils.THIRD_STATISTICS_OPEN:
            jrttPay(successFlag);
            reyunPay(successFlag);
            break;
        case IUtils.THIRD_STATISTICS_JRTT:
            jrttPay(successFlag);
            break;
        case IUtils.THIRD_STATISTICS_REYUN:
            reyunPay(successFlag);
            break;
        default:
            break;
	    }
	}
	
	/**
	 * Long division drops the remainder, e.g. 1999 becomes 19.
	 */
	private void jrttPay(boolean successFlag) {
	    EventUtils.setPurchase(null, OrderInfo.getProductName(), "0", 1, "微信", CurrencyInfo.currencyName, 
	            successFlag, (int) (OrderInfo.getActualPay() / 100L));
	}
	   
	/**
	 * Only successes are reported; dividing by 100.0 keeps cents, e.g. 1999 becomes 19.99.
	 */
	private void reyunPay(boolean successFlag) {
	    if (successFlag) {
	        Tracking.setPayment(OrderInfo.getOrderId(), "weixinpay", "CNY", (float) (OrderInfo.getTotalFee() / 100.0));
	    } 
	}
	
	/**
	 * Posts to handler so the toast is shown from the handler's thread rather than the response
	 * callback.
	 */
	private void sendMessage(int what, String error) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = error;
        handler.sendMessage(msg);
    }
    
    
    /**
     * Only NETWORK_ERROR and WX_PAY_ERROR produce a toast; any other code is ignored.
     */
    final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == NETWORK_ERROR) {
                Toast.makeText(mActivity, "网络错误", Toast.LENGTH_LONG).show();
            } else if (msg.what == WX_PAY_ERROR) {
                // Default shown when the server message is null or empty, such as after a network
                // failure.
                String error = "请求微信支付失败";
                // 服务器返回了错误信息时优先显示
                if (msg.obj != null && !String.valueOf(msg.obj).isEmpty()) {
                    error = String.valueOf(msg.obj);
                } 
                Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
            }
        }
    };
}
