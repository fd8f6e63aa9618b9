package com.belsanex.ganga.pay.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.base.OrderInfo;
import com.belsanex.ganga.base.SFConst;
import com.belsanex.ganga.base.YJLooper;
import com.belsanex.ganga.pay.YJPayListener;
import com.belsanex.ganga.pay.channel.webpay.APaymentJSAPI;
import com.belsanex.ganga.pay.channel.webpay.PayParameters;
import com.belsanex.ganga.pay.channel.webpay.PaymentUIWindow;
import com.belsanex.ganga.pay.channel.webpay.SuccessParameters;
import com.belsanex.ganga.protocol.CurrencyInfo;
import com.belsanex.ganga.utils.BitmapUtils;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.lib.EventUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Random;

@SuppressLint("SetJavaScriptEnabled")
public class Webpay {
    /**
     * View id given to the WebView so getWebView can find it again inside wappayUIWindow.
     */
    public static final int WEBVIEW_ID = 305419913;

    private int mBackOrientation;
    public PaymentUIWindow wappayUIWindow;
    private WebView webView;
    /**
     * Static, so it is derived from SFConst.REQUEST_SERVER_URL once and shared by every Webpay
     * instance.
     */
    public static String webHost = null;
    private boolean mShowLoading = false;
    private ImageView mLoading;
    /**
     * True while a wallet-app link has been handed off; it stops the back key from walking WebView
     * history, so back cancels the payment instead.
     */
    private boolean mShowPayApp = false;
    private Animation mLoadingAnim;
    private Random random = new Random();

    /**
     * Time the pay URL was built; verifyWebPayKey accepts only a key carrying this same timestamp.
     */
    private long payTimestamp;

    public Context context;

    /**
     * Ratio of the screen's shorter side to the 720-pixel design size, set in prepareWebView and
     * used by getScreenScaleValue.
     */
    private float UI_Scale = 1;
    private final float UI_Design = 720;

    public static final int PaySubType3rdAlipay = 1;
    public static final int PaySubType3rdWeixin = 2;

    /**
     * Chosen sub-type, PaySubType3rdWeixin or PaySubType3rdAlipay, passed into the pay URL and
     * used for the analytics labels.
     */
    private int payMode = 0;

    /**
     * Created with no Looper argument, so results are delivered on the thread that constructed
     * this Webpay. Code 0 reports success, 2 cancel and any other value failure, each followed by
     * thirdStatisticsPay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (callback != null) {
                    callback.paySuccess("");
                }

                thirdStatisticsPay(true);
            } else if (msg.what == 2) {
                if (callback != null) {
                    callback.payFail(2, "支付取消");
                }

                thirdStatisticsPay(false);
            } else {
                if (callback != null) {
                    callback.payFail(3, "支付失败");
                }

                thirdStatisticsPay(false);
            }
        }
    };

    /**
     * Opens the pay window at once; if building the window or loading the URL throws, the listener
     * gets failure code 3 instead. YJLooper is started first because checkLoop is scheduled on it.
     */
    public Webpay(final Context context, YJPayListener callback, int paymode) {
        this.context = context;
        payMode = paymode;
        this.callback = callback;

        if (!YJLooper.instance().isRunning()) {
            YJLooper.instance().prepare(null);
        }

        boolean success = usedWebPay(paymode);
        if (!success) {
            invokeCallback(3);
        }
    }

    /**
     * Any Throwable from either step is logged and turned into false, so nothing thrown here
     * escapes the constructor.
     */
    private boolean usedWebPay(int paymode) {
        boolean success = false;
        try {
            prepareWebView();

            startWebPay(paymode);

            success = true;
        } catch (Throwable e) {
            LogHelper.log("usedWebPay Throwable: " + e.getMessage());
        }

        return success;
    }

    public void startWebPay(int paymode) {
        loadweb(getWebView(), paymode);

        wappayUIWindow.show();
    }

    /**
     * Returns null before the window exists or after the key listener has cleared it.
     */
    public WebView getWebView() {
        if (wappayUIWindow == null) {
            return null;
        }

        return (WebView) wappayUIWindow.findViewById(WEBVIEW_ID);
    }

    /**
     * payTimestamp is set on the calling thread before the Runnable reads it, so the URL and later
     * key checks share one value; the load itself goes through runOnUiThread, which needs context
     * to be an Activity.
     */
    private void loadweb(final WebView webView, final int paymode) {
        payTimestamp = System.currentTimeMillis();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                String url = preparePayURL(0, payTimestamp, paymode);
                LogHelper.log("loadweb: " + url);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * payId is 0 when called from loadweb, which matches the payId check in verifyWebPayKey.
     */
    public String preparePayURL(int payId, long timestamp, int paymode) {
        PayParameters payParams = new PayParameters();
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();

            // If the label lookup fails, appName stays empty and the URL is still built.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String encodedParams = payParams.generate(payId, timestamp, random, paymode, appName);

        // REQUEST_SERVER_URL must contain "/fs/service", since indexOf returns -1 otherwise and
        // substring(0, -1) throws. For a server URL HOST/fs/service, webHost becomes HOST and the
        // result is HOST/pay/1/q/ENCODED/.
        if (webHost == null) {
            int index = SFConst.REQUEST_SERVER_URL.indexOf("/fs/service");
            webHost = SFConst.REQUEST_SERVER_URL.substring(0, index);
        }

        return webHost + "/pay/1/q/" + encodedParams + "/";
    }

    final Runnable checkLoop = new Runnable() {
        @Override
        public void run() {
            LogHelper.log("Webpay checkLoop topactivity=" + getTopActivityName());
            // The task list names only the game's own activities, so the pay window's focus tells
            // whether the user is back from the wallet app.
            if (!(activityName.equals(getTopActivityName())) || !webView.hasWindowFocus()) {
                YJLooper.instance().invoke(checkLoop, 1000);
            } else {
                // The JavaScript call is posted to the WebView's own thread; if it throws, the
                // only effect is a toast.
                webView.post(new Runnable() {
                    public void run() {
                        try {
                            LogHelper.log("Webpay queryOrder");
                            webView.loadUrl("javascript:queryOrder()");
                        } catch (Throwable e) {
                            Toast.makeText(context, "javascript:queryOrder() fail!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };
    String activityName = "";

    /**
     * Builds and shows the window before any URL is loaded; startWebPay relies on webView,
     * mLoading and wappayUIWindow being set here.
     */
    @SuppressWarnings("deprecation")
    public void prepareWebView() {
        final Activity act = (Activity) context;

        act.setTheme(android.R.style.Theme_Light_NoTitleBar);

        wappayUIWindow = new PaymentUIWindow(act, false);

        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int sw = wm.getDefaultDisplay().getWidth();
        int sh = wm.getDefaultDisplay().getHeight();

        // Scale uses the shorter side: a 1080x1920 screen gives 1080 / 720 = 1.5, so the 120-unit
        // spinner becomes 180 pixels.
        if (sw < sh) {
            UI_Scale = sw / UI_Design;
        } else {
            UI_Scale = sh / UI_Design;
        }

        // The current orientation is saved so the dismiss listener can restore it. Rotation is
        // locked while paying; on older API levels this is done by picking portrait or landscape
        // from the current size.
        mBackOrientation = act.getRequestedOrientation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (sw < sh) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // Dismissal restores orientation and calls reset, after which invokeCallback sends nothing
        // because mHandler is null.
        wappayUIWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                act.setRequestedOrientation(mBackOrientation);

                reset();
            }
        });

        wappayUIWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LogHelper.log("Webpay onKey keyCode=" + keyCode);
                // Only ACTION_DOWN of the back key acts, and every key event is consumed because
                // the listener returns true.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            if (mShowLoading) {
                                showLoading(false);
                            }

                            // While the WebView is shown, back first walks its history; once there
                            // is none, or a wallet app was opened, it dismisses and reports cancel
                            // (2).
                            if (webView.getVisibility() == View.VISIBLE) {
                                if (webView.canGoBack() && !mShowPayApp) {
                                    webView.goBack();
                                    return true;
                                }
                                wappayUIWindow.dismiss();
                                wappayUIWindow = null;
                                invokeCallback(2);

                            } else {
                                // The WebView is hidden only by onReceivedError, so here back
                                // dismisses and reports failure (3).
                                LogHelper.log("Webpay webView.getVisibility() != View.VISIBLE");
                                wappayUIWindow.dismiss();
                                wappayUIWindow = null;
                                invokeCallback(3);
                            }
                            break;
                        case KeyEvent.ACTION_UP:
                            break;
                    }
                }

                return true;
            }
        });

        webView = new WebView(act);
        webView.setId(WEBVIEW_ID);
        webView.requestFocus();

        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);

        set.setDomStorageEnabled(true);

        set.setAllowFileAccess(false);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes this Webpay to page script under the name "sfpapi" through APaymentJSAPI.
        webView.addJavascriptInterface(new APaymentJSAPI(this), "sfpapi");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.log("Webpay onPageFinished url=" + url);

                super.onPageFinished(view, url);
                // The spinner stays up for pages under the pay server's host and is hidden only
                // when a page from any other host finishes.
                int index = SFConst.REQUEST_SERVER_URL.indexOf("/fs/service");
                String webReq = SFConst.REQUEST_SERVER_URL.substring(0, index);
                if (!url.startsWith(webReq)) {
                    showLoading(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogHelper.log("Webpay onReceivedError errorCode=" + errorCode + description + failingUrl);
                Toast.makeText(act, description, Toast.LENGTH_SHORT).show();
                showLoading(false);
                // Hiding the WebView makes the next back press report failure rather than cancel.
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.log("Webpay shouldOverrideUrlLoading url=" + url);

                // Returning true stops the WebView from loading the URL itself; all three app
                // schemes return true even when the launch fails.
                boolean ret = true;
                if (url.startsWith("alipays://")) {
                    mShowPayApp = true;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(view.getContext(), "启动失败，需要安装支付宝", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("weixin://")) {
                    mShowPayApp = true;

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                        activityName = getTopActivityName();
                        YJLooper.instance().invoke(checkLoop, 2000);
                    } catch (Throwable e) {
                        LogHelper.log("Webpay shouldOverrideUrlLoading Throwable:" + e.getMessage());
                        Toast.makeText(view.getContext(), "启动失败，需要安装微信",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("intent:")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing component and selector means the intent
                        // resolves only through browsable intent filters, not through a class
                        // named in the link.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        act.startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Ordinary web links clear mShowPayApp and are loaded by the WebView.
                    mShowPayApp = false;
                    ret = false;
                }

                return ret;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
                LogHelper.log("Webpay shouldInterceptRequest request=" + request);
                // Requests ending in appic.jpg are answered with this app's icon, compressed to
                // PNG in memory.
                if (request.endsWith("appic.jpg") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ByteArrayOutputStream outstr = null;
                    ByteArrayInputStream instr = null;
                    try {
                        outstr = new ByteArrayOutputStream();
                        Bitmap b = BitmapUtils.getBitmapByPackageName(context.getPackageName());
                        b.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                        instr = new ByteArrayInputStream(outstr.toByteArray());

                        return new WebResourceResponse("text/html", "utf-8", instr);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        if (outstr != null) {
                            try {
                                outstr.close();
                            } catch (IOException e) {
                            }
                        }
                        // ByteArrayInputStream.close has no effect, so closing it here does not
                        // stop the WebView from reading the returned response.
                        if (instr != null) {
                            try {
                                instr.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // Other URLs, and any failure above, fall back to the default handling.
                return super.shouldInterceptRequest(view, request);
            }
        });

        FrameLayout rootLayout = new FrameLayout(context);

        rootLayout.addView(webView);

        // Spinner is 120 design units square, scaled, centred over the WebView, and shown until a
        // non-server page finishes, a load error occurs or back is pressed.
        mLoading = new ImageView(context);
        mLoadingAnim = initAnimation();
        mLoading.setImageDrawable(ResourceUtils.getDrawable(context, "sf_load_icon"));
        FrameLayout.LayoutParams lpLoading = new FrameLayout.LayoutParams(getScreenScaleValue(120),
                getScreenScaleValue(120));
        lpLoading.gravity = Gravity.CENTER;
        rootLayout.addView(mLoading, lpLoading);
        showLoading(true);

        wappayUIWindow.setContentView(rootLayout);
        wappayUIWindow.show();
    }

    private YJPayListener callback;

    /**
     * YJLooper is quit before the code is sent to mHandler as msg.what; after reset, mHandler is
     * null and nothing is sent.
     */
    public void invokeCallback(int ret) {
        LogHelper.log("Webpay invokeCallback: #ret=" + ret);

        YJLooper.instance().quit();

        Message msg = new Message();
        msg.what = ret;

        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Called from the dismiss listener; afterwards context, handler and window are all null for
     * this instance.
     */
    private void reset() {
        mShowLoading = false;
        mHandler = null;
        context = null;
        wappayUIWindow = null;
    }

    /**
     * A key passes only if parseWithSign accepts it, it carries payId 0 and its timestamp equals
     * payTimestamp; any throw gives false.
     */
    public boolean verifyWebPayKey(String key) {
        boolean verified = false;
        try {
            SuccessParameters successParameters = new SuccessParameters();
            if (successParameters.parseWithSign(key, null)) {
                // payId必须为0
                if (successParameters.payId == 0) {
                    if (successParameters.timestamp == payTimestamp) {
                        verified = true;
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.log("Webpay verifyWebPayKey Throwable: " + e.getMessage());
        }

        return verified;
    }

    /**
     * Any mode other than PaySubType3rdWeixin, including unknown values, gets the second label.
     */
    public String getJrttPayMode() {
        return payMode == PaySubType3rdWeixin ? "微信" : "支付宝";
    }

    public String getReyunPayMode() {
        return payMode == PaySubType3rdWeixin ? "weixinpay" : "alipay";
    }

    /**
     * Switch values other than the three handled ones report nothing.
     */
    private void thirdStatisticsPay(boolean successFlag) {
        switch (IUtils.getThirdStatisticsSwitch()) {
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
        }
    }

    /**
     * The amount is divided by 100 and truncated to int: an actual pay of 1999 gives 19.
     */
    private void jrttPay(boolean successFlag) {
        EventUtils.setPurchase(null, // category
                OrderInfo.getProductName(), // name
                null, // extra
                1, // num：购买商品数量
                getJrttPayMode(), // channel
                CurrencyInfo.currencyName, // currency:货币类型
                successFlag, // success:该事件是否成功下单
                (int) (OrderInfo.getActualPay() / 100)); // amount
    }

    /**
     * Only successful payments are reported here, in CNY: a total fee of 1999 gives 19.99.
     */
    private void reyunPay(boolean successFlag) {
        if (successFlag) {
            Tracking.setPayment(OrderInfo.getOrderId(),
                    getReyunPayMode(),
                    "CNY",
                    (float) (OrderInfo.getTotalFee() / 100.0));
        }
    }

    /**
     * Truncates toward zero: 120 at scale 1.5 gives 180, and 7 at 1.5 gives 10.
     */
    public int getScreenScaleValue(int value) {
        return (int) (value * UI_Scale);
    }

    /**
     * Acts only when the state changes, so repeated calls with the same flag do nothing.
     */
    public void showLoading(boolean b) {
        if (mShowLoading != b) {
            mShowLoading = b;
            if (b) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mLoadingAnim);
            } else {
                mLoading.setVisibility(View.GONE);
                mLoading.setAnimation(null);
            }
        }
    }

    /**
     * One counter-clockwise turn per second about the image centre, repeated forever at constant
     * speed.
     */
    public static AnimationSet initAnimation() {
        Animation animation_rotate = new RotateAnimation(0.0F, -360.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        animation_rotate.setRepeatCount(Animation.INFINITE);
        animation_rotate.setDuration(1000L);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animationSet.setInterpolator(lin);
        return animationSet;
    }

    /**
     * Class name of the top activity in the most recent task, via getRunningTasks(1); the context
     * comes from the WebView, so the window must still exist.
     */
    private String getTopActivityName() {
        ActivityManager activityManager = (ActivityManager) (getWebView().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ComponentName topActivity = runningTaskInfos.get(0).topActivity;
        return topActivity.getClassName();
    }
}
