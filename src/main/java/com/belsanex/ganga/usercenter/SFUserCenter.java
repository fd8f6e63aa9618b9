/*
 * Implements the SDK's user entry points. init binds to SFService and uploads device info. login
 * opens either an auto-login dialog or a login dialog, depending on whether a session id is
 * stored. The lifecycle callbacks show or hide the floating menu through the bound service. The
 * class is a lazily created singleton, and every method shares its application context and service
 * proxy. Binding is asynchronous, so mSFService stays null until onServiceConnected runs, and any
 * float call made before then only logs. gameOver (also reached through exit) stops and unbinds
 * the service and clears both fields, so init must run again before the floating menu works.
 */
package com.belsanex.ganga.usercenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.base.DeviceInfo;
import com.belsanex.ganga.base.YJAlertDialog;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.protocol.DeviceInfoChunkBuilder;
import com.belsanex.ganga.protocol.YJSdkProtocol;
import com.belsanex.ganga.usercenter.activity.CustomerServiceActivity;
import com.belsanex.ganga.usercenter.activity.UserCenterActivity;
import com.belsanex.ganga.usercenter.buoy.ISFService;
import com.belsanex.ganga.usercenter.buoy.SFService;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.AntiAddictionQuery;
import com.belsanex.ganga.usercenter.protocol.LogoutProtocol;
import com.belsanex.ganga.usercenter.protocol.SummitRoleInfoProtocol;
import com.belsanex.ganga.usercenter.thirdlogin.ThirdLoginInfo;
import com.belsanex.ganga.usercenter.widget.AutoLoginDialog;
import com.belsanex.ganga.usercenter.widget.RealNameRegisterDialog;
import com.belsanex.ganga.usercenter.widget.UserLoginDialog;
import com.belsanex.ganga.utils.ComReq;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SFUserCenter implements UserManager {

	/**
	 * Set by init and cleared by gameOver; gameOver uses the null value as its guard, so a second
	 * call does nothing.
	 */
	private Context mApplicationContext;
	/**
	 * Remote proxy to SFService. It is set only when the connection reports connected and cleared
	 * on disconnect or gameOver, so it may be null at any call.
	 */
	private ISFService mSFService;
	private static SFUserCenter instance;
	/**
	 * Static so that the static hideAutoLogin can dismiss the dialog shown by the most recent
	 * login call.
	 */
	private static AutoLoginDialog autoLoginDialog = null;
	private YJLoginListener yjLoginListener;
	
	private ServiceConnection mSFServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSFService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the raw binder in the ISFService interface that the float-menu
			// methods call.
			mSFService = ISFService.Stub.asInterface(service);		
		}
	};
	
	private SFUserCenter(){}
	
	/**
	 * synchronized so that two threads calling at the same moment cannot each create an instance.
	 */
	public static synchronized SFUserCenter instance() {
		if (instance == null) {
			instance = new SFUserCenter();
		}
		return instance;
	}
	
	private void bindSFService() {
		Intent serviceIntent = new Intent(mApplicationContext, SFService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; the proxy arrives later, in
		// onServiceConnected, not during this call.
		mApplicationContext.bindService(serviceIntent, mSFServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void viewUserInfo(Context context) {
		final Intent intent = new Intent(context,UserCenterActivity.class);
		// NEW_TASK is needed when the given context is not an activity, for example the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void userService(Context context) {
		final Intent intent = new Intent(context,CustomerServiceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void gameOver() {
		if (mApplicationContext != null) {
			Intent serviceIntent = new Intent(mApplicationContext, SFService.class);
			// The service is stopped, then unbound with the same connection object passed to
			// bindService; afterwards the fields are nulled so later float calls see an
			// uninitialised state.
			mApplicationContext.stopService(serviceIntent);
			mApplicationContext.unbindService(mSFServiceConnection);
			mApplicationContext = null;
			mSFService = null;
		}
	}
	
	@Override
	public void init(Activity activity) {
		// The application context outlives the activity, so it is kept for binding now and for
		// unbinding in gameOver.
		mApplicationContext = activity.getApplicationContext();
		bindSFService();
		
		DeviceInfo.init(activity);
		IUtils.init(activity);
		
		ThirdLoginInfo.init();
		
		uploadDeviceInfo(activity);

	}
	
	public void uploadDeviceInfo(Activity activity) {
		final DeviceInfoChunkBuilder chunkBuilder = new DeviceInfoChunkBuilder();
		// The builder is finished with endAddProperty before it is handed to the request.
		chunkBuilder.endAddProperty();
		ComReq cq = new ComReq();
        cq.request(activity, 0, true, chunkBuilder,
                YJSdkProtocol.DEVICE_INFO, 0, null);
	}

	@Override
	public void login(Activity activity, YJLoginListener loginListener) {
		// Each call replaces the previous listener; getLoginListener returns whichever was stored
		// last.
		yjLoginListener = loginListener;
		AcessInfo.init(activity);
		String sessionId = UserInfo.getSessionId();
		LogHelper.log("login #session=" + sessionId);
		// A non-null, non-empty stored session id leads to the auto-login dialog, kept in the
		// static field so hideAutoLogin can reach it. Otherwise the login dialog titled Login is
		// shown.
		if (sessionId != null && !sessionId.equals("")) {
			autoLoginDialog = new AutoLoginDialog(activity);
			autoLoginDialog.show();
		} else {
			UserLoginDialog userLoginDialog = new UserLoginDialog(
					activity, "Login");
			userLoginDialog.show();
		}

	}
	
	/**
	 * 登录过程的消失
	 */
	public static void hideAutoLogin() {
		// Nulling the field after dismissing makes repeated calls harmless until login shows a new
		// auto-login dialog.
		if (autoLoginDialog != null && autoLoginDialog.isShowing()) {
			autoLoginDialog.dismiss();
			autoLoginDialog = null;
		}
	}

	@Override
	public void logout(Activity activity) {
		new LogoutProtocol(activity);
	}

	@Override
	public void enterUserPlatform(Activity activity) {
		viewUserInfo(activity);
	}

	@Override
	public void hideFloatView(Activity activity) {
		if (mSFService != null) {
			// A RemoteException is printed and swallowed, so a failed remote call never reaches
			// the caller.
			try {
				mSFService.hideFloatingView();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			LogHelper.log("dismiss floating menu before initialization completed.");
		}
	}

	@Override
	public void exit(Activity activity) {
		gameOver();
	}
	
	@Override
	public void onPause(Activity activity) {
		hideFloatView(activity);
	}

	@Override
	public void onResume(Activity activity) {
		// isFloatOpen returns false while the service is unconnected, so showFloatView is still
		// reached then and only logs.
		if (isLogined() && !isFloatOpen()) {
			showFloatView(activity, 0);
		}
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
		hideFloatView(activity);
		// Clearing the flag makes isLogined false, so onResume will not show the menu again until
		// the flag is set true.
		IUtils.setLoginFlag(false);
		// 第三方统计 关闭sdk,释放资源
		if (IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN
				|| IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_REYUN) {

			Tracking.exitSdk();
		}
	}

	@Override
	public void realNameRegister(Activity activity) {
		RealNameRegisterDialog dialog = new RealNameRegisterDialog(
				activity);
		dialog.show();
	}

	@Override
	public void antiAddictionQuery(Activity activity, YJInfoListener infoListener) {
		new AntiAddictionQuery(activity, infoListener);
	}


	@Override
	public void switchAccount(Activity activity) {
		

	}



	@Override
	public void showFloatView(Activity activity, int pos) {
		// Without overlay permission the service is not called. Instead a dialog titled
		// floating-window permission asks the user to enable it in Settings.
		if(checkPermission(activity)) {
	        if (mSFService != null) {
	            try {
	                mSFService.showFloatingView();
	            } catch (RemoteException e) {
	                e.printStackTrace();
	            }
	        } else {
	            LogHelper.log("show floating view before initialization completed.");
	        }			
		}else {

            final YJAlertDialog.Builder builder = new YJAlertDialog.Builder(activity);
            builder.setTitle("悬浮窗权限");
            builder.setMessage("请在设置中打开该应用的悬浮窗权限！");
            builder.setPositiveButton("关闭", null);
            YJAlertDialog dialog = builder.create();
            dialog.show();

		}
	}
	
	/**
	 * Below API 23 (M) this returns true without checking. From M on, it returns what
	 * Settings.canDrawOverlays reports, called through reflection; because that method is static,
	 * invoke ignores the receiver argument. For example, API 22 gives true, and API 26 gives the
	 * system's overlay grant.
	 */
	public boolean checkPermission(Activity activity) {
		boolean permission = true;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    
	        ClassLoader cls = activity.getClassLoader(); 
	        Object result = null;
			try {
				Class<?> clz = cls.loadClass("android.provider.Settings");
		        Method method = clz.getDeclaredMethod("canDrawOverlays", Context.class);
		        result = method.invoke(clz, activity);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
	        permission = (Boolean) result;
	    } 
	    return permission;
	}
	
	public YJLoginListener getLoginListener() {
		return yjLoginListener;
	}

	@Override
	public boolean isFloatOpen() {
		// Stays false when the service is unconnected or the remote call throws, so callers cannot
		// tell those cases from a closed menu.
		boolean isshow = false;
		if (mSFService != null) {
			try {
		 		isshow = mSFService.isFloatOpen();
		 	}catch(RemoteException e) {
		 		e.printStackTrace();
		 	}
		}else{
			LogHelper.log("isFloatOpen get float status before initialization completed.");
		}	
		return isshow;
		
	}

	@Override
	public boolean isLogined() {
		// Login state is held by IUtils rather than this class; onDestroy clears it.
		return IUtils.getLoginFlag();
	}
	
	@Override
	public void extendFunction(Activity activity, Map<String, String> param) {
		
	}

	@Override
	public void submitRoleInfo(Activity activity, YJRoleInfo roleInfo,
		YJSubmitRoleListener listener) {
		// No reference to the protocol object is kept; any result reaches the caller only through
		// listener.
		new SummitRoleInfoProtocol(activity, roleInfo, listener);
	}

}
