/*
 * Forwards a click to onNoDoubleClick only when more than MIN_CLICK_DELAY_TIME milliseconds have
 * passed since the previous click. Subclasses override onNoDoubleClick instead of onClick, and the
 * first click always fires.
 */
package com.belsanex.ganga.utils;

import android.view.View;

/**
 * 不能被连续点击的监听器
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        // Updated on every click, including suppressed ones, so with taps at t, t+500, t+1200 and
        // t+2300 only the first and last fire.
        lastClickTime = currentTime;
    }

    public void onNoDoubleClick(View v){}
}
