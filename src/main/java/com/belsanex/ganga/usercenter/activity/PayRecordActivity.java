/*
 * Shows payment records in a list that loads more pages as the user scrolls. getPayList asks
 * PayInfoIml for up to MAX_COUNT records starting at index. Its callback either parses the JSON
 * into PayInfo rows appended to the static payData, or reports an error. Each outcome is posted
 * through sendMessage to mHandler, which updates the views. Stopping at the bottom of the list
 * triggers the next page, and the records stay in payData until UserCenterActivity clears them.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.PayInfoIml;
import com.belsanex.ganga.usercenter.info.PayInfo;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRecordActivity extends Activity {
    private Activity activity = this;
    private PayRecordAdapter adapter;
    private ListView payList;
    private TextView emptyTip;
    
    /**
     * Message codes posted by sendMessage and handled in mHandler.
     */
    public static final int GET_PAYRECORD_SUCCESS = 1;
    public static final int GET_PAYRECORD_ERROR = 2;
    /**
     * index, loadFlag and payData are static, so they survive closing and reopening this screen.
     * UserCenterActivity.clearPayRecord resets all three together.
     */
    public static int index = 0;
    /**
     * Set by onScroll, and true only while the last row is on screen; onScrollStateChanged loads a
     * page only while it holds.
     */
    public static boolean loadFlag = false;
    /**
     * Serves both as the page size requested and as the divisor that tells a full last page from a
     * short one.
     */
    private static final int MAX_COUNT = 30;
    /**
     * Labels for the paytype field: paytype n takes entry n-1, so 1 takes the first label, and
     * paytype 16 takes the last one.
     */
    private final String[] paytypeMap = {"易接支付","支付宝","微信","支付宝","微信","银联","游戏币"};
    public static ArrayList<PayInfo> payData = new ArrayList<PayInfo>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and the views below are looked up by name at runtime through ResourceUtils.
        View view = View.inflate(this, ResourceUtils.getLayoutId(this, "belsanex_pay_record"), null);
        setContentView(view);

        ResourceUtils.findViewByName(this, view, "btn_back")
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        finish();
                    }
                });
        payList = (ListView)ResourceUtils.findViewByName(this, view, "pay_list");
        emptyTip = (TextView) ResourceUtils.findViewByName(this, view, "empty_tip");
        
        payList.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!loadFlag) return;
                // A page is requested only when four things hold: the list is at the bottom,
                // scrolling has stopped, and the record count is a non-zero multiple of MAX_COUNT.
                // With 60 records, index moves to 60. A shorter last page, say 45 records, means
                // there is nothing more to fetch. The index follows the records loaded, so a failed
                // page is asked for again.
                if (SCROLL_STATE_IDLE == scrollState && payData.size()>=MAX_COUNT && (payData.size()%MAX_COUNT==0) ) {
                    index = payData.size();
                    getPayList();
                    // Cleared right after the request, so a second idle event sends nothing more
                    // until onScroll sees the last row again.
                    loadFlag = false;
                }
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The last row is in view when the first visible position plus the visible count
                // equals the total, e.g. 25 + 6 = 31 rows; an empty list never counts.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) { 
                 loadFlag = true;  
                 } else {
                     loadFlag = false;
                 }
            }
        });
        // The adapter starts on the shared static list itself, so records kept from an earlier
        // visit show at once.
        adapter = new PayRecordAdapter(activity,payData);
        payList.setAdapter(adapter);
        // Only an empty list triggers a fetch, so reopening with cached records makes no request.
        if (payData.size()==0) {
            getPayList();
        }
        LogHelper.log("PayRecordActivity onCreate payData.size()="+payData.size());
    }
    public void getPayList(){
        PayInfoIml.instance().getPayRecord(activity, index, MAX_COUNT, new YJInfoListener() {
            
            @Override
            public void onCallBack(int resultCode, String resultMsg) {
                // Code 0 with an empty body counts as success with nothing added, and mHandler
                // then shows the empty tip if no records are held. Code 10 gets a fixed network
                // text, and any other code passes the server's text on.
                if (resultCode==0) {
                    if (resultMsg.isEmpty()) {
                        sendMessage(GET_PAYRECORD_SUCCESS,"");
                    } else {
                        parsePayRecord(resultMsg);
                    }
                } else if (resultCode==10){
                    sendMessage(GET_PAYRECORD_ERROR,"网络错误");
                } else {
                    sendMessage(GET_PAYRECORD_ERROR,resultMsg);
                }
                
            }
        });
    }
    
    
    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(this, name);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Built while the activity is constructed, so it runs on that thread's looper and may update
     * views. Every message first hides the progress dialog.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IUtils.hideProgressDialog();
            switch (msg.what) {
                case GET_PAYRECORD_SUCCESS: {
                    if (payData.size()==0) {
                        emptyTip.setVisibility(View.VISIBLE);
                        payList.setVisibility(View.INVISIBLE);
                    } else{ 
                        // The adapter takes a copy, so records appended later show only after the
                        // next reload.
                        adapter.reloadList(payData);
                    }
                    break;
                }
                case GET_PAYRECORD_ERROR: {
                    String errorMsg = (String) msg.obj;
                    // A null or empty note, as sent after a parse failure, falls back to a generic
                    // failure text.
                    if (errorMsg == null || errorMsg.isEmpty())
                        errorMsg = "获取消费记录失败";

                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * msgNote travels in msg.obj; the handler reads it only for errors.
     */
    private void sendMessage(int msgId, String msgNote) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = msgNote;
        mHandler.sendMessage(msg);
    }
    /**
     * Appends one PayInfo per array element to payData. A field absent from an element stays unset
     * on its PayInfo, and each present field is filled into a format string from the resources.
     */
    private void parsePayRecord(String records) {
        if (records.isEmpty()) {
            if (payData.size()==0) {
                emptyTip.setVisibility(View.VISIBLE);
                payList.setVisibility(View.INVISIBLE);
            }
            return;
        }
        try {
            JSONArray array = new JSONArray(records);
            for(int i=0;i<array.length();i++){
                JSONObject content = array.getJSONObject(i);
                PayInfo payinfo = new PayInfo();
                if (content.has("amount")) {//金额
                    // amount is in hundredths: 1999 becomes 19.99 before formatting.
                    String amount = String.format(ResourceUtils.getString(activity, "sf_pay_amount"), content.getLong("amount")/(float)100);
                    payinfo.setAmount(amount);
                }
                if (content.has("paytype")) {//方式
                    String paystr="";
                    // Any paytype of 0 or below leaves the label blank.
                    if (content.getInt("paytype")==16) {
                        paystr = paytypeMap[6];
                    } else if (content.getInt("paytype")>=1) {
                        paystr = paytypeMap[content.getInt("paytype")-1];
                    }
                    String paytype = String.format(ResourceUtils.getString(activity, "sf_pay_method"), paystr);
                    payinfo.setPayType(paytype);
                }
                if (content.has("payresult")) {//支付结果
                    String payresult = String.format(ResourceUtils.getString(activity, "sf_pay_result"),
                            content.getInt("payresult")==1?"支付成功":"支付失败");
                    payinfo.setPayResult(payresult);
                }
                if (content.has("game")) {//游戏名称
                    String gamename = String.format(ResourceUtils.getString(activity, "sf_game"), content.getString("game"));
                    payinfo.setGameName(gamename);
                }
                if (content.has("trade")) {//订单号
                    String order = String.format(ResourceUtils.getString(activity, "sf_pay_order"), content.getString("trade"));
                    payinfo.setOrderId(order);
                }
                if (content.has("time")) {//时间
                    // time is read as milliseconds since the epoch and shown in the device's
                    // default time zone.
                    Date date = new Date(content.getLong("time"));
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                    String timeshow = String.format(ResourceUtils.getString(activity, "sf_pay_time"), time);
                    payinfo.setPayTime(timeshow);
                }
                payData.add(payinfo);
            }
            // Posted once for the whole page, after every element has been appended.
            sendMessage(GET_PAYRECORD_SUCCESS, "");
        } catch (JSONException e) {
            // On bad JSON the failure is shown. Records parsed before the bad entry remain in
            // payData.
            e.printStackTrace();
            sendMessage(GET_PAYRECORD_ERROR, "");
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle events go to TeaAgent only when the statistics switch is OPEN or JRTT.
        if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN||IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
            TeaAgent.onPause(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Does the same switch check as onPause, so resume and pause are reported under the same
        // condition.
        if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN||IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
            TeaAgent.onResume(activity);
        }
    }
}
