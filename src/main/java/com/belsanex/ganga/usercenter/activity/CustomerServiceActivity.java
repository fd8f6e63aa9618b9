/*
 * Shows the game's customer-service contacts. onCreate asks UserInfoIml.instance().getServiceInfo
 * for them. The callback stores any phone, email and qq values in static fields and posts a
 * message to mHandler. On the success code the handler calls initLayout, which adds one text row
 * per non-empty contact, or a default phone and service-hours pair when none are known. Error
 * codes only show a Toast.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.protocol.UserInfoIml;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends Activity{
	/**
	 * These fields are static, so values fetched once stay for the whole process and are reused by
	 * later instances. A response that lacks a key leaves the earlier value in place.
	 */
	private static String phone = "";
	private static String qq = "";
	private static String email = "";
	private static final int GET_GAME_INFO_SUCCESS = 0;
	private static final int GET_GAME_INFO_ERROR = 1;
	private static final int NETWORK_ERROR = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,"belsanex_customer_service"));
		// The fetch starts before the back button is wired. Its result only reaches the UI through
		// mHandler, as a message handled after onCreate has finished.
		getGameServiceInfo();
		
		findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Appends one TextView per non-empty contact value to game_service_bar, in the order phone,
	 * qq, email. Rows are only added, so each call adds more. Example: phone "123" with empty qq
	 * and email gives a single row, the sf_game_phone label followed by 123. When all three values
	 * are empty, it adds the default service phone and service-time rows instead.
	 */
	private void initLayout() {
		LinearLayout gameServiceBar = (LinearLayout) findViewById(getResourceId("game_service_bar"));
		if (!phone.isEmpty()) {
			LogHelper.log("getGameServiceInfo: #phone="+phone);
			TextView gamePhone = new TextView(CustomerServiceActivity.this);
			String phonenum = ResourceUtils.getString(CustomerServiceActivity.this, "sf_game_phone") + phone;
			gamePhone.setText(phonenum);
			gamePhone.setTextColor(Color.BLACK);
			gamePhone.setTextSize(16);
			gamePhone.setPadding(0, 5, 0, 5);
			gameServiceBar.addView(gamePhone);
		}
		if (!qq.isEmpty()) {
			LogHelper.log("getGameServiceInfo: #qq="+qq);
			TextView gameQQ = new TextView(CustomerServiceActivity.this);
			String qqStr = ResourceUtils.getString(CustomerServiceActivity.this, "sf_game_qq") + qq;
			gameQQ.setText(qqStr);
			gameQQ.setTextColor(Color.BLACK);
			gameQQ.setTextSize(16);
			gameQQ.setPadding(0, 5, 0, 5);
			gameServiceBar.addView(gameQQ);
		}
		if (!email.isEmpty()) {
			LogHelper.log("getGameServiceInfo: #email="+email);
			TextView gameEmail = new TextView(CustomerServiceActivity.this);
			String emailStr = ResourceUtils.getString(CustomerServiceActivity.this, "sf_game_email") + email;
			gameEmail.setText(emailStr);
			gameEmail.setTextColor(Color.BLACK);
			gameEmail.setTextSize(16);
			gameEmail.setPadding(0, 5, 0, 5);
			gameServiceBar.addView(gameEmail);
		}
		if (phone.isEmpty() && qq.isEmpty() && email.isEmpty()) {
			LogHelper.log("getGameServiceInfo: empty");
			TextView phoneView = new TextView(CustomerServiceActivity.this);
			String phoneNum = ResourceUtils.getString(CustomerServiceActivity.this, "sf_customer_service_phone");
			phoneView.setText(phoneNum);
			phoneView.setTextColor(Color.BLACK);
			phoneView.setTextSize(16);
			phoneView.setPadding(0, 5, 0, 5);
			gameServiceBar.addView(phoneView);
			TextView serverTime = new TextView(CustomerServiceActivity.this);
			String time = ResourceUtils.getString(CustomerServiceActivity.this, "sf_customer_service_time");
			serverTime.setText(time);
			serverTime.setTextColor(Color.BLACK);
			serverTime.setTextSize(16);
			serverTime.setPadding(0, 5, 0, 5);
			gameServiceBar.addView(serverTime);
		}
	}
	
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(this, name);
	}
	
	/**
	 * Result code 0 parses resultMsg as JSON and copies whichever of the phone, email and qq keys
	 * are present. A JSONException is only printed and success is still posted, so the layout is
	 * built from whatever the static fields already hold. Code 10 maps to a network error, and any
	 * other code shows the server text.
	 */
	private void getGameServiceInfo(){
		
		UserInfoIml.instance().getServiceInfo(CustomerServiceActivity.this, new YJInfoListener() {
			@Override
			public void onCallBack(int resultCode, String resultMsg) {
				if(resultCode == 0){
					try {
						JSONObject serverInfo = new JSONObject(resultMsg);
						if (serverInfo.has("phone")) {
							phone = serverInfo.getString("phone");
						}
						if (serverInfo.has("email")) {
							email = serverInfo.getString("email");
						}
						if (serverInfo.has("qq")) {
							qq = serverInfo.getString("qq");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendMessage(GET_GAME_INFO_SUCCESS, "");
				}  else if(resultCode == 10){
					sendMessage(NETWORK_ERROR, "");
					
				} else {
					sendMessage(GET_GAME_INFO_ERROR, resultMsg);
				}
			}
		});
		
	}


	/**
	 * GET_GAME_INFO_SUCCESS is the only case that builds the contact rows. The handler runs on the
	 * thread that constructed the activity.
	 */
	public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_GAME_INFO_SUCCESS:
				// 去获取数据之后更新UI。
				initLayout();
				break;
			case GET_GAME_INFO_ERROR:
				String errMsg = (String) msg.obj;
				// Empty or missing error text is replaced with a fixed failure message.
				if (errMsg == null || errMsg.isEmpty()) {
					errMsg = "获取游戏信息失败";
				}
				Toast.makeText(CustomerServiceActivity.this, errMsg, Toast.LENGTH_LONG).show();
				break;
			case NETWORK_ERROR:
				Toast.makeText(CustomerServiceActivity.this,ResourceUtils.getString
						(CustomerServiceActivity.this, "sf_network_error"), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	private void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics reporting through TeaAgent is limited to the OPEN and JRTT switch values, the
		// same test as in onResume.
		if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
			TeaAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
			TeaAgent.onResume(this);
		}
	}
	
}
