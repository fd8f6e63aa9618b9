/*
 * Keeps one overlay window holding a Buoy and the popup menu the Buoy opens. initHotspot sets the
 * shared instance, showFloatingView adds the Buoy at the static X and Y, and the Buoy drives
 * opening, closing and moving through the delegate methods. The static position and state outlive
 * hideFloatingView and a new initHotspot.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.utils.ResourceUtils;

/**
 * The floating hotspot: an overlay window holding a Buoy, and the menu it opens. Its position and
 * state are static, shared with Buoy and BuoyView.
 */
public class BuoyWindow implements Buoy.HotspotViewDelegate, View.OnClickListener {

    public enum HotspotPieState { Open, Close, Animating }

    public enum HotspotDirection { Left, Right, Invalid }

    /** Side of the hotspot in pixels. */
    public static final int SPOT_SIZE = 120;

    /**
     * Screen pixels of the hotspot's top-left corner, read by showFloatingView and openHotspot.
     */
    public static int X = 0;
    public static int Y = 200;
    public static HotspotPieState state = HotspotPieState.Close;
    /**
     * Written by openHotspot from the half of the screen X lies in.
     */
    public static HotspotDirection direction = HotspotDirection.Left;

    private static BuoyWindow instance;

    private final WindowManager windowManager;
    private final Context context;
    private Buoy buoy;
    private WindowManager.LayoutParams params;
    private YijiePopupWindow menu;

    private BuoyWindow(WindowManager wm, Context context) {
        this.windowManager = wm;
        this.context = context;
    }

    /**
     * Replaces the shared instance; an earlier instance's Buoy stays attached until that instance
     * hides it.
     */
    public static BuoyWindow initHotspot(WindowManager wm, Context context) {
        instance = new BuoyWindow(wm, context);
        return instance;
    }

    public static BuoyWindow sharedInstance() {
        return instance;
    }

    /** The frame a view's layout parameters give: a window's x and y, or a view's margins. */
    public static Rect rectFromLayoutParams(ViewGroup.LayoutParams lp) {
        int left = 0;
        int top = 0;
        if (lp instanceof WindowManager.LayoutParams) {
            left = ((WindowManager.LayoutParams) lp).x;
            top = ((WindowManager.LayoutParams) lp).y;
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            left = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
            top = ((ViewGroup.MarginLayoutParams) lp).topMargin;
        }
        // Example: a window at x 30, y 200 sized 120 gives left 30, top 200, right 150, bottom
        // 320; other parameter types start at 0, 0.
        return new Rect(left, top, left + lp.width, top + lp.height);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getResourceId(String name) {
        return ResourceUtils.getResourceId(context, name);
    }

    public void showFloatingView() {
        // Showing twice does nothing while a Buoy is attached.
        if (buoy != null) {
            return;
        }
        buoy = new Buoy(context);
        buoy.setHotspotViewDelegate(this);
        // The overlay type needs the draw-over-apps permission; NOT_FOCUSABLE leaves key input to
        // the windows beneath.
        params = new WindowManager.LayoutParams(SPOT_SIZE, SPOT_SIZE,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = X;
        params.y = Y;
        windowManager.addView(buoy, params);
    }

    public void hideFloatingView() {
        if (buoy == null) {
            return;
        }
        // The menu closes first, so it is not left showing without its hotspot.
        closeHotspot(false);
        windowManager.removeView(buoy);
        buoy = null;
    }

    public boolean isFloatOpen() {
        return buoy != null;
    }

    /** Opens the menu beside the hotspot, on the side away from the nearer edge (x from that edge). */
    @Override
    public void openHotspot(boolean animated) {
        // Needs an attached Buoy. Example: screen 1080 wide and X 700, past 540, so the menu opens
        // left of the hotspot, anchored 1080 − 700 = 380 from the right edge.
        boolean left = X < getScreenWidth() / 2;
        direction = left ? HotspotDirection.Left : HotspotDirection.Right;
        buoy.adjustHotspot(HotspotPieState.Open, animated);
        menu = new YijiePopupWindow(this, ResourceUtils.getThemeId(context, "sf_dialog_style"));
        menu.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // Any dismissal of the menu resets the shared state.
        menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                state = HotspotPieState.Close;
            }
        });
        menu.showDialog(left ? X + SPOT_SIZE : getScreenWidth() - X, Y, ResourceUtils.getThemeId(context,
                "sf_floating_menu_show_anim_style"), left ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    public void closeHotspot(boolean animated) {
        // Works with no menu open or no Buoy attached, which hideFloatingView counts on.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        menu = null;
        if (buoy != null) {
            buoy.adjustHotspot(HotspotPieState.Close, animated);
        }
    }

    @Override
    public void moveHotspotToFrame(Rect frame, boolean animated) {
        // Needs showFloatingView first; only the window moves, the static X and Y keep their old
        // values.
        params.x = frame.left;
        params.y = frame.top;
        windowManager.updateViewLayout(buoy, params);
    }

    @Override
    public void adjustWindowSize(boolean cleanWindow) {
    }

    /** The menu's items: the user center and customer service. */
    @Override
    public void onClick(View v) {
        // The menu closes before either screen opens; item ids are looked up by name on each
        // click.
        closeHotspot(false);
        if (v.getId() == getResourceId("personal")) {
            SFUserCenter.instance().viewUserInfo(context);
        } else if (v.getId() == getResourceId("uservice")) {
            SFUserCenter.instance().userService(context);
        }
    }
}
