/*
 * Creating an instance runs one anti-addiction query. With no user id it only posts NOT_LOGIN.
 * Otherwise it sends ANTI_ADDICTION_QUERY_REQ with an empty-string payload through ComReq. The
 * response callback parses the reply, stores the status byte in queryStatus and posts a message to
 * mHandler, which shows toasts and calls the listener: code 0 with the status on success, or 12
 * with a message on failure.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IHttpListener;
import com.belsanex.ganga.utils.IPR;
import com.belsanex.ganga.utils.IPW;
import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.ResourceUtils;

/**
 * 防沉迷查询
 */
public class AntiAddictionQuery {

	private Context mContext;

	public final int NO_USER_STATUS = 0;
	public final int MINOR_STATUS = 1;
	public final int ADULTS_STATUS = 2;

	public static final int NOT_LOGIN = 0;
	public static final int QUERY_SUCCESS = 1;
	public static final int QUERY_ERROR = 2;
	public static final int NETWORK_ERROR = 3;

	/**
	 * Last status byte read from a successful reply; it stays 0 until then.
	 */
	private int queryStatus = 0;
	private YJInfoListener infoListener = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction needs such a thread, and the toasts and listener calls run on it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NOT_LOGIN:
					Toast.makeText(mContext, "请先登陆", Toast.LENGTH_LONG).show();
					break;
				case QUERY_SUCCESS:
					if(infoListener != null){
						// The status is sent as decimal text, e.g. status 2 becomes onCallBack(0,
						// "2").
						infoListener.onCallBack(0, "" + queryStatus);
					}
					break;
				case QUERY_ERROR:
					String errMsg = (String) msg.obj;
					if(errMsg == null || errMsg.isEmpty()){
						errMsg = "防沉迷查询失败";
					}
					Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
					if(infoListener != null){
						infoListener.onCallBack(12, errMsg);
					}
					break;
				case NETWORK_ERROR:
					errMsg = ResourceUtils.getString(mContext, "sf_network_error");
					Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
					if(infoListener != null){
						infoListener.onCallBack(12, errMsg);
					}
					break;
			}
		}
	};

	public AntiAddictionQuery(Context context, YJInfoListener listener) {

		mContext = context;
		infoListener = listener;
		if (UserInfo.getUserId() == 0) {
			// NOT_LOGIN only shows a toast; the listener is never called on this path.
			sendMessage(NOT_LOGIN, "");
		} else {
			IPW w = new IPW();
			w.writeUTF8WithULEB128Length("");
			ComReq cq = new ComReq();
			cq.request(context, 2, false, w, YJSdkProtocol.ANTI_ADDICTION_QUERY_REQ,
					YJSdkProtocol.ANTI_ADDICTION_QUERY_RESP, new IHttpListener() {
				public void response(boolean result, IPR r, String notes) {

					LogHelper.log("AntiAddictionQuery result = " + result);
					String errMsg = "";
					if (result) {
						// Reply layout: a result byte, a message string, and then a status byte
						// that is read only when the result is 0.
						int queryResult = r.readU8();
						errMsg = r.readUTF8AsStringWithULEB128Length();
						LogHelper.log("AntiAddictionQuery #queryResult = " + queryResult+" #errMsg="+errMsg);
						if (queryResult == 0) {
							queryStatus = r.readU8();
							LogHelper.log("AntiAddictionQuery queryStatus = " + queryStatus);
							sendMessage(QUERY_SUCCESS, queryStatus);
							return;
						}
					}
					// The "networkerror" note is checked before the generic error, so network
					// failures use the network text. Any other failure posts errMsg, which is
					// empty when result was false, and the handler then falls back to its default
					// text.
					if(notes != null && notes.equals("networkerror")){
						AntiAddictionQuery.this.sendMessage(NETWORK_ERROR, "网络错误");
						return;
					}
					AntiAddictionQuery.this.sendMessage(QUERY_ERROR, errMsg);
				}
			});
		}
	}

	/**
	 * Posts through mHandler so that UI work leaves the network callback thread.
	 */
	private void sendMessage(int code, Object msg) {
		Message message = new Message();
		message.what = code;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	public int getQueryStatus() {
		return queryStatus;
	}

}
