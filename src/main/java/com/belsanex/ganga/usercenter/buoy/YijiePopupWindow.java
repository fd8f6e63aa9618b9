/*
 * Dialog that shows the floating menu inflated from "belsanex_floating_menu" on the application
 * context with the given style. showDialog inflates the layout and sends clicks on the "personal"
 * and "uservice" items to the BuoyWindow. It then places the window through windowDeploy and shows
 * it, and a touch outside dismisses it.
 */
package com.belsanex.ganga.usercenter.buoy;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belsanex.ganga.utils.AndroidUtils;
import com.belsanex.ganga.utils.ResourceUtils;

public class YijiePopupWindow extends Dialog {
    /**
     * Supplies the view ids by name and receives the menu item clicks.
     */
    private BuoyWindow mBuoyWindow;
    private Context mContext = null;
    private Window window = null;

    public YijiePopupWindow(BuoyWindow view, int popstyle) {
        super(AndroidUtils.getApplicationContext(), popstyle);
        // It must be requested before setContentView runs in showDialog.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = AndroidUtils.getApplicationContext();
        mBuoyWindow = view;
    }

    // 显示菜单
    public void showDialog(int x, int y, int ani, int gravity) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layout = ResourceUtils.getLayoutId(mContext, "belsanex_floating_menu");

        View view = layoutInflater.inflate(layout, null);
        // BuoyWindow serves as the click listener for both items, so it must tell them apart by
        // view id.
        view.findViewById(mBuoyWindow.getResourceId("personal")).setOnClickListener(mBuoyWindow);
        view.findViewById(mBuoyWindow.getResourceId("uservice")).setOnClickListener(mBuoyWindow);
        setContentView(view);
        this.windowDeploy(x, y, ani, gravity);
        this.setCanceledOnTouchOutside(true); // 设置窗口外点击隐藏
        this.show();
    }

    // 设置窗口显示
    public void windowDeploy(int x, int y, int ani, int gravity) {
        window = getWindow();
        window.setWindowAnimations(ani);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;
        wl.y = y;
        // TOP is always added, so the caller passes only the horizontal gravity; for example, LEFT
        // with x 0 and y 300 puts the menu at the left edge, 300 px below the top.
        wl.gravity = Gravity.TOP | gravity;
        window.setAttributes(wl);
    }
}
