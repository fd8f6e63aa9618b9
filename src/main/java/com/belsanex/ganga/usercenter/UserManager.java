package com.belsanex.ganga.usercenter;

import android.app.Activity;

import com.belsanex.ganga.pay.YJInfoListener;

import java.util.Map;

/**
 * @description 用户服务基础服务接口
 *
 */
public interface UserManager {

    /**
     * 用户中心的初始化工作：绑定服务，初始化设备信息并提交
     */
    public void init(Activity activity);

    /**
     * 登录
     */
    public void login(Activity activity, YJLoginListener loginListener);

    /**
     * 注销登录
     */
    public void logout(Activity activity);

    /**
     * 进入用户中心
     */
    public void enterUserPlatform(Activity activity);

    /**
     * 隐藏浮动菜单
     */
    public void hideFloatView(Activity activity);

    /**
     * 显示浮动菜单
     */
    public void showFloatView(Activity activity, int pos);

    /**
     * 退出游戏
     */
    public void exit(Activity activity);

    /**
     * Activity.onPause()回调时
     */
    public void onPause(Activity activity);

    /**
     * Activity.onResume()回调时
     */
    public void onResume(Activity activity);

    /**
     * Activity.onStop()回调时
     */
    public void onStop(Activity activity);

    /**
     * Activity onDestroy()回调时
     */
    public void onDestroy(Activity activity);

    /**
     * 显示实名认证窗口
     */
    public void realNameRegister(Activity activity);

    /**
     * 调用防沉迷查询接口
     */
    public void antiAddictionQuery(Activity activity, YJInfoListener infoListener);

    /**
     * 切换帐号
     */
    public void switchAccount(Activity activity);

    /**
     * 提交游戏角色信息
     */
    public void submitRoleInfo(Activity activity, YJRoleInfo roleInfo, YJSubmitRoleListener listener);

    /**
     * 浮动窗口是否已经打开
     */
    public boolean isFloatOpen();

    /**
     * 判断是否已经登录
     */
    public boolean isLogined();

    /**
     * extendFunction扩展功能方法调用接口预留
     */
    public void extendFunction(Activity activity, Map<String, String> param);

}
