/*
 * Floating hotspot view that the user can drag around the screen and tap to open or close a menu.
 * onTouchEvent routes each touch by BuoyWindow.state. In Close state, moves drag the window
 * through the delegate, a quick tap opens the hotspot, and releasing away from an edge snaps the
 * spot to the nearer side. In Open state, a quick tap inside the spot closes it. The static flags
 * are shared with BuoyView and with the static auto-hide timer, which swaps the icon for a side
 * drawable after 7 seconds without touch or drag.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belsanex.ganga.utils.LogHelper;
import com.belsanex.ganga.utils.ResourceUtils;

public class Buoy extends RelativeLayout
{
    /**
     * Static so the static timer callback can change its background; each new Buoy replaces it.
     */
    private static BuoyView spotView;

    /**
     * When false, the spot shows a side drawable instead of "hotspot"; BuoyView reads this when it
     * is constructed.
     */
    public static Boolean istouch = true;
    /**
     * Set true when the timer hides the spot and cleared on the next touch; while true, the
     * constructor does not start the timer.
     */
    public static Boolean isclick = false;
    public static Boolean ishide = false;
    /**
     * True from the first move until up or cancel; while true, a finishing timer leaves the icon
     * alone.
     */
    public static Boolean ismove = false;
    /**
     * A tap is a gesture shorter than 200 ms that moved under 10 px on both axes.
     */
    private final int DETECT_CLICK_EVENT_TIME = 200;
    private final float DETECT_CLICK_EVENT_DISTANCE = 10.0f;

    /**
     * The first point and time are kept for tap detection, and the last point is kept for
     * step-by-step drag deltas; Close state stores raw screen coordinates, Open state stores
     * view-local ones.
     */
    float _firstTouchX;
    float _firstTouchY;
    float _lastTouchX;
    float _lastTouchY;

    long _firstTouchTime;

    public Point hotspotAnchorPoint;
    private HotspotViewDelegate _delegate;

    /**
     * Static because the static timer's onFinish needs a context to look up drawables.
     */
    private static Context mContext;

    public Buoy(Context context)
    {
        super(context);
        mContext = context;
        spotView = new BuoyView(getContext());
        RelativeLayout.LayoutParams spotParams = new RelativeLayout.LayoutParams(BuoyWindow.SPOT_SIZE,
                BuoyWindow.SPOT_SIZE);
        spotView.setLayoutParams(spotParams);
        addView(spotView);
        hotspotAnchorPoint = new Point(0, 0);
        // The timer is skipped only while the spot is hidden and has not been touched since.
        if (!Buoy.isclick)
        {
            Buoy.startAutoHideTimer();
        }
    }

    /**
     * One timer is shared by every Buoy; it stays null until the first start.
     */
    static CountDownTimer countDownTimer = null;

    /**
     * Restarts a full 7000 ms countdown: an existing timer is cancelled before start. The 4000 ms
     * ticks do nothing, so only onFinish has an effect.
     */
    public static void startAutoHideTimer()
    {
        LogHelper.log("startAutoHideTimer");
        if (countDownTimer == null)
        {
            countDownTimer = new CountDownTimer(7000, 4000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    LogHelper.log("startAutoHideTimer onFinish");
                    // Setting isclick here makes a later finish with no touch in between do
                    // nothing.
                    if (!isclick && !ismove)
                    {
                        ishide = true;
                        istouch = false;
                        isclick = true;
                        // Screen width 1080 with X 0 gives 0 < 540, so "float_icon_right" is used;
                        // X 960 gives "float_icon_left".
                        if (BuoyWindow.X < BuoyWindow.sharedInstance().getScreenWidth() / 2)
                        {
                            spotView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "float_icon_right"));
                        } else
                        {
                            spotView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "float_icon_left"));
                        }
                        spotView.invalidate();
                    }
                }
            };
        } else
        {
            countDownTimer.cancel();
        }
        countDownTimer.start();
    }

    /**
     * Only switches BuoyWindow.state between Open and Close, and Animating is never changed. A
     * Close request while already Close re-adds the spot as the only child with zero margins. An
     * Open request only takes effect from Close.
     */
    public void adjustHotspot(BuoyWindow.HotspotPieState newState, boolean animation)
    {
        if (newState == BuoyWindow.HotspotPieState.Close)
        {
            if (BuoyWindow.state == BuoyWindow.HotspotPieState.Open)
                BuoyWindow.state = BuoyWindow.HotspotPieState.Close;
            else if (BuoyWindow.state == BuoyWindow.HotspotPieState.Close)
            {
                // remove add
                RelativeLayout.LayoutParams spotViewParams = (RelativeLayout.LayoutParams)spotView.getLayoutParams();
                spotViewParams.setMargins(0, 0, 0, 0);
                removeAllViews();
                addView(spotView, spotViewParams);
            }
        } else if (newState == BuoyWindow.HotspotPieState.Open)
        {
            if (BuoyWindow.state == BuoyWindow.HotspotPieState.Close)
                BuoyWindow.state = BuoyWindow.HotspotPieState.Open;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean retval = true;
        // While animating, every touch is consumed with true and ignored.
        if (BuoyWindow.state != BuoyWindow.HotspotPieState.Animating)
        {
            switch (BuoyWindow.state)
            {
                case Close:
                    // Clearing isclick ahead of the Close handler means that each up in this state
                    // restarts the auto-hide timer.
                    isclick = false;
                    if (ishide)
                    {
                        istouch = true;
                        ishide = false;
                        spotView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "hotspot"));
                        spotView.invalidate();
                    }
                    retval = processTouchHotspotClose(event);
                    break;
                case Open:
                    istouch = true;
                    isclick = false;
                    spotView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "hotspot"));
                    spotView.invalidate();
                    retval = processTouchHotspotOpenSmallPie(event);
                    break;
                default:
                    break;
            }
        }
        return retval;
    }

    /**
     * Handles drag, tap and edge snap while closed, using raw coordinates so the window's own
     * movement does not skew the deltas.
     */
    private boolean processTouchHotspotClose(MotionEvent event)
    {
        boolean retval = true;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _lastTouchX = event.getRawX();
                _lastTouchY = event.getRawY();
                _firstTouchX = event.getRawX();
                _firstTouchY = event.getRawY();
                _firstTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                LogHelper.log("MotionEvent.ACTION_UP");
                ismove = false;
                // Uses the Y kept from the last move or down, before this event's values are read
                // below.
                BuoyWindow.Y = (int)_lastTouchY;
                if(!isclick){
                    startAutoHideTimer();
                }
                // falls through: an up event finishes the gesture like a cancel
            case MotionEvent.ACTION_CANCEL:
                ismove = false;
                _lastTouchX = event.getRawX();
                _lastTouchY = event.getRawY();
                int deltaX = (int)Math.abs(event.getRawX() - _firstTouchX);
                int deltaY = (int)Math.abs(event.getRawY() - _firstTouchY);
                long time = System.currentTimeMillis();
                // Down at (100,500) and up at (104,506) 150 ms later gives deltas 4 and 6, so the
                // hotspot opens, unless the direction is Invalid.
                if (time - _firstTouchTime < DETECT_CLICK_EVENT_TIME && deltaX < DETECT_CLICK_EVENT_DISTANCE
                        && deltaY < DETECT_CLICK_EVENT_DISTANCE
                        && BuoyWindow.direction != BuoyWindow.HotspotDirection.Invalid)
                {
                    if (_delegate != null)
                        _delegate.openHotspot(true);
                    // Returns early so that a tap never snaps the window.
                    return retval;
                } else
                {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
                    Rect rect = BuoyWindow.rectFromLayoutParams(params);
                    int width = rect.width();
                    // Snaps only when the window touches neither edge. With screen width 1080 and
                    // a rect from 700 to 820, the width is 120 and the center 760 is over 540, so
                    // the rect becomes 960 to 1080 and X becomes 960.
                    if (rect.left > 0 && rect.right < BuoyWindow.sharedInstance().getScreenWidth())
                    {
                        {
                            if (rect.centerX() > BuoyWindow.sharedInstance().getScreenWidth() / 2)
                            {
                                rect.right = BuoyWindow.sharedInstance().getScreenWidth();
                                rect.left = rect.right - width;
                                BuoyWindow.X = rect.left;
                            } else
                            {
                                BuoyWindow.X = 0;
                                rect.left = 0;
                                rect.right = rect.left + width;
                            }
                            if (_delegate != null)
                                _delegate.moveHotspotToFrame(rect, true);
                        }
                    }
                }
                break;
            // The signed deltas since the last event are added in place to the window's layout
            // params, and the delegate moves the window without animation.
            case MotionEvent.ACTION_MOVE:
                ismove = true;
                deltaX = (int)(event.getRawX() - _lastTouchX);
                deltaY = (int)(event.getRawY() - _lastTouchY);

                WindowManager.LayoutParams params = (WindowManager.LayoutParams)getLayoutParams();
                params.x += deltaX;
                params.y += deltaY;
                Rect rect = BuoyWindow.rectFromLayoutParams(params);
                _lastTouchX = event.getRawX();
                _lastTouchY = event.getRawY();
                if (_delegate != null)
                    _delegate.moveHotspotToFrame(rect, false);
                break;
            default:
                break;
        }
        return retval;
    }

    /**
     * Uses view-local coordinates. A quick tap inside the spot closes the hotspot, a quick tap
     * elsewhere goes to RelativeLayout's default handling, and every other event returns true.
     */
    private boolean processTouchHotspotOpenSmallPie(MotionEvent event)
    {
        boolean retval = true;

        // process touch event on smallpie
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _firstTouchX = event.getX();
                _firstTouchY = event.getY();
                _firstTouchTime = System.currentTimeMillis();
                _lastTouchX = event.getX();
                _lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                _lastTouchX = event.getX();
                _lastTouchY = event.getY();
                int deltaX = (int)Math.abs(event.getX() - _firstTouchX);
                int deltaY = (int)Math.abs(event.getY() - _firstTouchY);
                long time = System.currentTimeMillis();
                if (time - _firstTouchTime < DETECT_CLICK_EVENT_TIME && deltaX < DETECT_CLICK_EVENT_DISTANCE
                        && deltaY < DETECT_CLICK_EVENT_DISTANCE)
                {
                    // The spot's bounds come from its layout params, so the tap test is in the
                    // same local coordinates as getX and getY.
                    RectF spotRect = new RectF(BuoyWindow.rectFromLayoutParams(spotView.getLayoutParams()));
                    if (spotRect.contains(event.getX(), event.getY()))
                    {
                        if (_delegate != null)
                            _delegate.closeHotspot(true);
                        retval = true;
                    } else
                    {
                        retval = super.onTouchEvent(event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                _lastTouchX = event.getX();
                _lastTouchY = event.getY();
                break;
            default:
                break;
        }
        return retval;
    }

    public void setHotspotViewDelegate(HotspotViewDelegate hotspotViewDelegate)
    {
        _delegate = hotspotViewDelegate;
    }

    /**
     * Buoy itself calls only openHotspot, closeHotspot and moveHotspotToFrame.
     */
    public interface HotspotViewDelegate
    {
        public void openHotspot(boolean animated);

        public void closeHotspot(boolean animated);

        public void moveHotspotToFrame(Rect frame, boolean animated);

        public void adjustWindowSize(boolean cleanWindow);
    }

    public interface HotspotOpenCloseCallback
    {
        public void actionCallback();
    }
}
