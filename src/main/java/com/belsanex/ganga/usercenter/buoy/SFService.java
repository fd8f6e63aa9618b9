/*
 * Bound service that owns the floating hotspot window. onBind hands every client the same
 * RealService binder. Its show and hide calls record the wanted visibility in isShow, and show
 * also starts a Handler loop that re-checks the foreground app every second. The loop keeps the
 * hotspot shown only while the top activity belongs to this package and is not one of the listed
 * activity classes. The hotspot and binder are static fields shared between the binder, the loop
 * and the lifecycle methods.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.WindowManager;

import com.belsanex.ganga.utils.LogHelper;

import java.util.List;

public class SFService extends Service {
    /**
     * Created in onCreate with the window manager; every binder call and every poll goes through
     * it.
     */
    public static BuoyWindow mHotspot;

    /**
     * The single binder, created lazily in onBind and cleared in onDestroy once the view is
     * hidden.
     */
    public static RealService mService;
    /**
     * Holds the visibility the client asked for, as opposed to whether the view is currently open;
     * the poll only toggles the view while this is true.
     */
    private boolean isShow = false;

    @Override
    public void onCreate() {
        super.onCreate();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mHotspot = BuoyWindow.initHotspot(wm, this);
    }

    @Override
    public void onDestroy() {
        if (mService != null) {
            try {
                mService.hideFloatingView();
                mService = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Checked again inside the lock so that only one RealService is created when binds race.
        if (mService == null) {
            synchronized (this) {
                if (mService == null) {
                    mService = new RealService();
                }
            }
        }
        return mService;
    }

    public class RealService extends ISFService.Stub {
        @Override
        public void showFloatingView() throws RemoteException {
            isShow = true;
            mHotspot.showFloatingView();
            // Removing first keeps exactly one pending check, so repeated show calls do not stack
            // up polling loops.
            mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
            mHandler.sendEmptyMessage(HANDLE_CHECK_ACTIVITY);
        }

        @Override
        public void hideFloatingView() throws RemoteException {
            isShow = false;
            mHotspot.hideFloatingView();
            // Removing the pending check ends the loop, because each check only schedules the next
            // one.
            mHandler.removeMessages(HANDLE_CHECK_ACTIVITY);
        }

        @Override
        public boolean isFloatOpen() throws RemoteException {
            return mHotspot.isFloatOpen();
        }

    }

    private ActivityManager mActivityManager;

    /**
     * Reads the single top task: an empty or null list gives false, and a top activity from
     * another package gives false. Matching this package gives true unless the class name equals
     * one of the USER_CENTER_ACTIVITY entries.
     */
    public boolean isSelf() {
        boolean isfore = false;
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if (rti != null && rti.size() > 0) {
            isfore = getBaseContext().getPackageName().equals(rti.get(0).topActivity.getPackageName());
        }
        if (isfore) {
            for (int i = 0; i < USER_CENTER_ACTIVITY.length; i++) {
                // Each byte array becomes a String through the platform default charset before the
                // name comparison.
                if (rti.get(0).topActivity.getClassName().equals(new String(USER_CENTER_ACTIVITY[i]))) {
                    isfore = false;
                    break;
                }
            }
        }
        return isfore;
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructs the service.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_CHECK_ACTIVITY:
                if (isSelf()) {
                    // Both branches act only when a show was requested and the open state
                    // disagrees with the foreground check, so nothing is toggled while isShow is
                    // false.
                    if (isShow && !mHotspot.isFloatOpen()) {
                        mHotspot.showFloatingView();
                        LogHelper.log("mHandler: # show #  floating view");
                    }
                } else {
                    if (isShow && mHotspot.isFloatOpen()) {
                        mHotspot.hideFloatingView();
                        LogHelper.log("mHandler: # hide #  floating view");
                    }
                }
                // Reschedules on every pass, whatever the result, which keeps the one-second poll
                // going until hideFloatingView removes it.
                mHandler.sendEmptyMessageDelayed(HANDLE_CHECK_ACTIVITY, 1000);
                break;
            default:
                break;
            }
        }
    };
    public static final int HANDLE_CHECK_ACTIVITY = 0;
    public static final byte[][] USER_CENTER_ACTIVITY = {
            {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 103, 97, 110, 103, 97, 46, 117, 115, 101,
                    114, 99, 101, 110, 116, 101, 114, 46, 97, 99, 116, 105, 118, 105, 116, 121, 46, 85, 115, 101, 114,
                    67, 101, 110, 116, 101, 114, 65, 99, 116, 105, 118, 105, 116, 121},
            {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 103, 97, 110, 103, 97, 46, 117, 115, 101,
                    114, 99, 101, 110, 116, 101, 114, 46, 97, 99, 116, 105, 118, 105, 116, 121, 46, 85, 115, 101, 114,
                    68, 101, 116, 97, 105, 108, 115, 65, 99, 116, 105, 118, 105, 116, 121},
            {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 103, 97, 110, 103, 97, 46, 117, 115, 101,
                    114, 99, 101, 110, 116, 101, 114, 46, 97, 99, 116, 105, 118, 105, 116, 121, 46, 65, 99, 99, 111,
                    117, 110, 116, 66, 105, 110, 100, 105, 110, 103, 65, 99, 116, 105, 118, 105, 116, 121},
            {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 103, 97, 110, 103, 97, 46, 117, 115, 101,
                    114, 99, 101, 110, 116, 101, 114, 46, 97, 99, 116, 105, 118, 105, 116, 121, 46, 67, 104, 97, 110,
                    103, 101, 80, 97, 115, 115, 119, 111, 114, 100, 65, 99, 116, 105, 118, 105, 116, 121},
            {99, 111, 109, 46, 115, 110, 111, 119, 102, 105, 115, 104, 46, 103, 97, 110, 103, 97, 46, 117, 115, 101,
                    114, 99, 101, 110, 116, 101, 114, 46, 97, 99, 116, 105, 118, 105, 116, 121, 46, 67, 117, 115, 116,
                    111, 109, 101, 114, 83, 101, 114, 118, 105, 99, 101, 65, 99, 116, 105, 118, 105, 116, 121} };

    public static final int TASK_CODE_SHOW_FLOATING_MENU = 101110001;
    public static final int TASK_CODE_DISMISS_FLOATING_MENU = 101110002;
}
