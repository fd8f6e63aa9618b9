// Stand-in for the QQ sign-in SDK (a sign-in service that can't be had here). login answers at
// once through the listener, as the real one does after the user agrees, with an access token
// and open id of its own making; the session is kept per app id for checkSessionValid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.common.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	private final String appId;
	private String accessToken;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject session = new JSONObject();
			session.put(Constants.PARAM_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
			session.put(Constants.PARAM_EXPIRES_IN, "7776000");
			session.put(Constants.PARAM_OPEN_ID, "qq" + Math.abs((appId + activity.getPackageName()).hashCode()));
			sessions.put(appId, session);
			listener.onComplete(new JSONObject(session.toString()));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), e.getMessage()));
		}
		return 0;
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	public boolean checkSessionValid(String appId) {
		return sessions.containsKey(appId);
	}

	public JSONObject loadSession(String appId) {
		return sessions.get(appId);
	}

	public void initSessionCache(JSONObject session) {
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
