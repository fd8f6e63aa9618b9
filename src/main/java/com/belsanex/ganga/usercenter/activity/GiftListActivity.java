/*
 * Shows the current game's gift packs in two tabs, unclaimed and claimed, filled from one server
 * request through GiftInfoIml. getGiftList parses the JSON array into GiftInfo objects, splits
 * them by the isget flag into the two shared lists, and posts a message to mHandler, which toggles
 * the empty tips and rebinds the adapters. Switching tabs and returning from GiftDetailsActivity
 * both clear the lists and request again, and a counter lets only the newest request's answer
 * through. The first gift's icon URL is downloaded by LoadICONTask into GameIcon storage, which
 * both adapters read, and the stored icon is deleted on back press.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.info.GameIcon;
import com.belsanex.ganga.usercenter.info.GiftInfo;
import com.belsanex.ganga.usercenter.protocol.GiftInfoIml;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListActivity extends Activity {
    /**
     * Message codes passed from getGiftList through sendMsg to mHandler; any code other than
     * success or network error takes the failure branch there.
     */
    private final int GET_GIFT_LIST_SUCCESS = 0;
    private final int GET_GIFT_LIST_ERROR = 1;
    private final int NETWORK_ERROR = 2;
    private TabHost tabHost;
    private TextView emptyTipUnreceived, emptyTipReceived;
    private ListView unreceivedList, receivedList;
    // 未领取礼包列表
    ArrayList<GiftInfo> unreceiveData = new ArrayList<GiftInfo>();
    // 已领取礼包列表
    ArrayList<GiftInfo> receiveData = new ArrayList<GiftInfo>();
    /**
     * Icon URL of the first parsed gift; it is set only while empty, so later requests keep it
     * until onBackPressed resets it.
     */
    private String iconUrl = "";
    /** The latest gift-list request; the answer to an earlier one is dropped. */
    private volatile int lastRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, ResourceUtils.getLayoutId(this, "belsanex_gift_list"), null);
        setContentView(view);
        View view_back = ResourceUtils.findViewByName(this, view, "btn_back");
        view_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        tabHost = (TabHost) ResourceUtils.findViewByName(this, view, "tabhost");
        // setup() has to run before addTab because this TabHost comes from an inflated layout
        // rather than a TabActivity.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(ResourceUtils.getString(this, "sf_gift_list"))).setContent(getResourceId("tab1")));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(ResourceUtils.getString(this, "sf_my_gift"))).setContent(getResourceId("tab2")));

        emptyTipUnreceived = (TextView) ResourceUtils.findViewByName(this, view, "gift_list_empty_tip");
        emptyTipReceived = (TextView) ResourceUtils.findViewByName(this, view, "my_gift_empty_tip");

        // The adapters wrap the same list objects as the activity fields, so clearing or filling
        // unreceiveData and receiveData changes what they show once they are notified or rebound.
        GiftListAdapter unreceivedAdapter = new GiftListAdapter(this, unreceiveData);
        MyGiftAdapter receivedAdapter = new MyGiftAdapter(this, receiveData);

        // 列表先以空数据初始化，数据从服务器获取后再更新适配器
        unreceivedList = (ListView) ResourceUtils.findViewByName(this, view, "gift_list");
        unreceivedList.setAdapter(unreceivedAdapter);
        unreceivedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GiftListActivity.this, GiftDetailsActivity.class);
                // position indexes unreceiveData directly because the adapter's getItem returns
                // null; request code 1 here and 0 below are not told apart in onActivityResult.
                GiftInfo data = unreceiveData.get(position);
                intent.putExtra("giftinfo", data);
                startActivityForResult(intent, 1);
            }
        });

        receivedList = (ListView) ResourceUtils.findViewByName(this, view, "my_gift");
        receivedList.setAdapter(receivedAdapter);
        receivedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GiftListActivity.this, GiftDetailsActivity.class);
                GiftInfo data = receiveData.get(position);
                intent.putExtra("giftinfo", data);
                startActivityForResult(intent, 0);
            }
        });

        // Registered after both tabs are added, so selecting the first tab during setup does not
        // fire it; the first load comes from the explicit call at the end of onCreate.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                // 每次切换标签时，都重新请求服务器更新礼包列表
                receiveData.clear();
                unreceiveData.clear();
                ((BaseAdapter) unreceivedList.getAdapter()).notifyDataSetChanged();
                ((BaseAdapter) receivedList.getAdapter()).notifyDataSetChanged();
                getGiftList();
            }
        });

        getGiftList();
    }

    /**
     * Builds a tab indicator from the belsanex_tab_layout layout with the given title.
     */
    private View createView(String title) {
        View view = View.inflate(this, ResourceUtils.getLayoutId(this, "belsanex_tab_layout"), null);
        TextView tv_title = (TextView) ResourceUtils.findViewByName(this, view, "tv_title");
        tv_title.setText(title);
        return view;
    }

    // 获取当前游戏所有礼包列表
    public void getGiftList() {
        // Each call takes a new number, and a callback whose number is no longer the latest
        // returns without touching the lists. Example: two quick tab switches make requests 1 and
        // 2; when request 1 answers, lastRequest is already 2, so it is dropped.
        final int request = ++lastRequest;
        GiftInfoIml.instance().getGiftInfo(this, new YJInfoListener() {

            @Override
            public void onCallBack(int state, String response) {
                if (request != lastRequest) {
                    return;
                }
                // State 0 is success, 10 a network failure, and any other state a failure whose
                // response text is shown to the user.
                if (state == 0) {
                    // An empty body means no gifts at all: both empty tips are shown here directly
                    // and no message is sent, so no icon download starts.
                    if (response.isEmpty()) {
                        emptyTipUnreceived.setVisibility(View.VISIBLE);
                        unreceivedList.setVisibility(View.INVISIBLE);
                        emptyTipReceived.setVisibility(View.VISIBLE);
                        receivedList.setVisibility(View.INVISIBLE);
                    } else {
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject content = array.getJSONObject(i);
                                GiftInfo giftinfo = new GiftInfo();
                                // Each field is copied only when its key is present, so a missing
                                // key leaves GiftInfo's own default in place.
                                if (content.has("isget")) {
                                    giftinfo.setIsget(content.getInt("isget"));
                                }
                                if (content.has("giftid")) {
                                    giftinfo.setGiftid(content.getLong("giftid"));
                                }
                                if (content.has("gameid")) {
                                    giftinfo.setGameid(content.getLong("gameid"));
                                }
                                if (content.has("giftname")) {
                                    giftinfo.setGiftname(content.getString("giftname"));
                                }
                                if (content.has("content")) {
                                    giftinfo.setContent(content.getString("content"));
                                }
                                if (content.has("icon")) {
                                    giftinfo.setIconUrl(content.getString("icon"));
                                }
                                if (content.has("total")) {
                                    giftinfo.setTotal(content.getLong("total"));
                                }
                                if (content.has("remain")) {
                                    giftinfo.setRemain(content.getLong("remain"));
                                }
                                if (content.has("starttime")) {
                                    giftinfo.setStarttime(content.getString("starttime"));
                                }
                                if (content.has("endtime")) {
                                    giftinfo.setEndtime(content.getString("endtime"));
                                }
                                if (content.has("code")) {
                                    giftinfo.setCode(content.getString("code"));
                                }
                                if (iconUrl.isEmpty()) {
                                    iconUrl = giftinfo.getIconUrl();
                                }

                                // isget 0 sends the gift to the unclaimed list and any other value
                                // to the claimed list; for [{"isget":0},{"isget":1}] each list
                                // gets one item.
                                if (giftinfo.getIsget() == 0) {
                                    unreceiveData.add(giftinfo);
                                } else {
                                    receiveData.add(giftinfo);
                                }
                            }

                            sendMsg(GET_GIFT_LIST_SUCCESS, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMsg(GET_GIFT_LIST_ERROR, "");
                        }
                    }
                } else if (state == 10) {
                    sendMsg(NETWORK_ERROR, "");
                } else {
                    sendMsg(GET_GIFT_LIST_ERROR, response);
                }
            }
        });
    }

    /**
     * Hands results to mHandler, whose handleMessage updates the views; response becomes msg.obj
     * and is read as a String only in the failure branch.
     */
    private void sendMsg(int what, Object response) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = response;
        mHandler.sendMessage(msg);
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the activity, and handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_GIFT_LIST_SUCCESS) {
                // The icon is fetched only when a URL is known and GameIcon reports no stored
                // icon, so a stored icon is not downloaded again until onBackPressed deletes it.
                if (!iconUrl.isEmpty() && !GameIcon.isIconExist(getApplicationContext())) {
                    LoadICONTask task = new LoadICONTask();
                    task.execute(iconUrl);
                }
                if (unreceiveData.size() == 0) {
                    emptyTipUnreceived.setVisibility(View.VISIBLE);
                    unreceivedList.setVisibility(View.INVISIBLE);
                } else {
                    emptyTipUnreceived.setVisibility(View.INVISIBLE);
                    unreceivedList.setVisibility(View.VISIBLE);
                    // Fresh adapters over the same lists replace the old ones so the rows redraw
                    // with the new data.
                    GiftListAdapter unreceivedAdapter = new GiftListAdapter(GiftListActivity.this, unreceiveData);
                    unreceivedList.setAdapter(unreceivedAdapter);
                }

                if (receiveData.size() == 0) {
                    emptyTipReceived.setVisibility(View.VISIBLE);
                    receivedList.setVisibility(View.INVISIBLE);
                } else {
                    emptyTipReceived.setVisibility(View.INVISIBLE);
                    receivedList.setVisibility(View.VISIBLE);
                    MyGiftAdapter receivedAdapter = new MyGiftAdapter(GiftListActivity.this, receiveData);
                    receivedList.setAdapter(receivedAdapter);
                }
            } else if (msg.what == NETWORK_ERROR) {
                 Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
            } else {
                // msg.obj is "" when parsing failed and the response text for other failure
                // states; null or empty falls back to the default failure text, which is also
                // passed to the login listener's loginFail.
                String msgFail = (String) msg.obj;
                if (msgFail == null || msgFail.isEmpty()) {
                    msgFail = "获取礼包信息失败";
                }

                Toast.makeText(getApplicationContext(), msgFail, Toast.LENGTH_LONG).show();
                SFUserCenter.instance().getLoginListener().loginFail(msgFail);
            }
        }
    };

    /*
     * 加载游戏图标
     */
    public class LoadICONTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogHelper.log("LoadICONTask onPreExecute");
        }

        /**
         * Downloads the icon on a worker thread; an empty path skips the request, and only a 200
         * response is decoded and has its raw bytes saved through GameIcon.saveIcon, the store the
         * adapters load the icon from. Any exception is logged and null is returned, and the
         * connection manager is shut down in every case.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected Bitmap doInBackground(String... params) {
            byte[] data;
            Bitmap bitmap = null;
            String path = params[0];
            LogHelper.log("LoadICONTask path:" + path);
            if (!path.isEmpty()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(path);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = httpResponse.getEntity();
                        data = EntityUtils.toByteArray(entity);

                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        GameIcon.saveIcon(GiftListActivity.this, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.log("LoadICONTask Exception:" + e.getMessage());
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            LogHelper.log("LoadICONTask onPostExecute");
        }

    }

    /**
     * Ignores requestCode and resultCode, so the lists are reloaded on every return from the
     * details screen, even a cancelled one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从礼包详情返回后，重新请求服务器更新礼包列表
        receiveData.clear();
        unreceiveData.clear();
        ((BaseAdapter) unreceivedList.getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) receivedList.getAdapter()).notifyDataSetChanged();
        getGiftList();
    }

    /*
     * 手机返回键
     */
    @Override
    public void onBackPressed() {
        // Clearing iconUrl and deleting the stored icon makes the next opening of this screen
        // download the icon again.
        super.onBackPressed();
        iconUrl = "";
        GameIcon.deleteIcon(getApplicationContext());
    }

    /**
     * Resolves a view id by name; used for the content views of both tabs.
     */
    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(this, name);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to TeaAgent only when the third-party statistics switch is OPEN or
        // JRTT; onResume applies the same check.
        if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            TeaAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT) {
            TeaAgent.onResume(this);
        }
    }
}
