/*
 * Shows a quick-registered account's name and password, lets the player keep or change the
 * password, and then completes login. The enter-game button goes straight to showLoginSuccess, or
 * first calls modifyPassword, whose server callback posts a message code to mHandler; the handler
 * turns each code into a toast or, for a successful change, into showLoginSuccess.
 * showLoginSuccess records login state, saves an image of the account panel through screenshot,
 * dismisses the dialog, notifies the SDK login listener and reports the registration to analytics.
 * Back navigation, by button or key, replaces this dialog with a UserLoginDialog.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.reyun.tracking.sdk.Tracking;
import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.SFUserCenter;
import com.belsanex.ganga.usercenter.YJUserInfo;
import com.belsanex.ganga.usercenter.info.AcessInfo;
import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.protocol.UserInfoIml;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 快速注册页
 * 
 */
public class QuickRegDialog extends Dialog {
	/**
	 * Message codes for mHandler; screenshot results and password-change results share one
	 * handler, so every code must stay distinct.
	 */
	private static final int CHANGE_PWD_SUCCESS = 3;
	private static final int CHANGE_PWD_FAIL = 4;
	private static final int NETWORK_ERROR = 5;
	private static final int SCREENSHOT_SUCCESS = 1;
	private static final int SCREENSHOT_FAIL = 2;
	
	// 截屏保存的文件目录、文件名
	private static final String IMAGE_DIR ="usersys";
	private static final String SCREEN_SHOT = "screenshot.png";

	/**
	 * The host Activity, used for toasts, string resources, the content resolver and broadcasts,
	 * and handed on to UserLoginDialog.
	 */
	private Activity mContext;
	private EditText accountInput;
	private EditText passwdInput;
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * dialog, so the password-change callback and screenshot report their results there instead of
	 * acting directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SCREENSHOT_SUCCESS:
					Toast.makeText(mContext, "账号信息截图已经存入相册", Toast.LENGTH_LONG).show();
					break;
				
				case SCREENSHOT_FAIL:
					Toast.makeText(mContext, "截图失败", Toast.LENGTH_LONG).show();
					break;
					
				case CHANGE_PWD_SUCCESS:
					showLoginSuccess();
					break;
				
				case CHANGE_PWD_FAIL:
					Toast.makeText(mContext, "重置密码失败", Toast.LENGTH_LONG).show();
					break;
					
				case NETWORK_ERROR:
					Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_network_error"),Toast.LENGTH_LONG).show();
					break;

			}
		};
	};
	
	public QuickRegDialog(Activity context) {
		// The theme is resolved by name at runtime; with outside-touch and cancel both disabled,
		// the back key is handled by onKeyDown instead.
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.mContext = context;
		// requestFeature must run before any content is set, so it happens here rather than in
		// onCreate after setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(this.getContext(), name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this.getContext(),
				ResourceUtils.getLayoutId(this.getContext(), "belsanex_quick_reg_dialog"), null);
		
		// 返回首页
		view.findViewById(getResourceId("btn_back")).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				QuickRegDialog.this.dismiss();
				UserLoginDialog userLoginDialog = new UserLoginDialog(mContext, "");
				userLoginDialog.show();

			}
		});
		
		// 进入游戏
		view.findViewById(getResourceId("btn_enter_game")).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// Compares against the stored password, which onCreate also preloads into
				// passwdInput. For example, stored "a1b2c3" with the field unchanged goes straight
				// to showLoginSuccess. A field of "newpass9" that passes checkPasswdValid calls
				// modifyPassword and waits for the callback.
				String oldPwd = UserInfo.getPassWord();
				String newPwd = passwdInput.getText().toString();
				// The format check runs before the comparison, so even an unchanged password must
				// pass checkPasswdValid.
				if(!IUtils.checkPasswdValid(newPwd)){
					Toast.makeText(mContext, ResourceUtils.getString(mContext, "sf_passwd_error"),Toast.LENGTH_LONG).show();
				} else if (!oldPwd.equals(newPwd)) {
					modifyPassword(oldPwd, newPwd);
				} else {
					showLoginSuccess();
				}
			}
		});
		
		accountInput = (EditText) view.findViewById(getResourceId("account_input"));
		passwdInput = (EditText) view.findViewById(getResourceId("password_input"));
		accountInput.setText(UserInfo.getUserName());
		passwdInput.setText(UserInfo.getPassWord());
		
		this.setContentView(view);
	}

	/**
	 * 返回键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first key-down acts, so holding back does not open a UserLoginDialog per
		// repeat; repeats go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			UserLoginDialog userLoginDialog = new UserLoginDialog(mContext, "");
			userLoginDialog.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 显示登录成功UI，截屏，发行相关回调
	 */
	private void showLoginSuccess() {
		//　游客账号登录成功 后置位，保存”登录状态为非游客登录“状态
		AcessInfo.saveUserLoginInfo(mContext, false);
		HistoryAccountsInfo.setHistoryAccount(mContext, UserInfo.getUserName());
		// 截屏：在界面线程上，对话框关闭之前
		screenshot();
		
		// Dismissal follows screenshot because the capture reads this window's drawn views; the
		// login listener is called only after the dialog is gone.
		QuickRegDialog.this.dismiss();
		// 【登录标志】 true       【表示登录成功】
		IUtils.setLoginFlag(true);
		YJUserInfo userinfo = new YJUserInfo(UserInfo.getUserId(),UserInfo.getUserName(),UserInfo.getSessionId(), UserInfo.getExtend());
		
		SFUserCenter.instance().getLoginListener().loginSuccess(userinfo);
		thirdStatisticsRegister();
	}
	
	/**
	 * 针对第三方打点进行注册
	 */
	private void thirdStatisticsRegister(){
		//1.头条+热云
		//2.头条
		//3.热云
		switch (IUtils.getThirdStatisticsSwitch()) {
		// Any switch value other than these three cases reports nothing; the user id is sent as
		// its decimal string.
		case IUtils.THIRD_STATISTICS_OPEN:
			TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
			EventUtils.setRegister("quickreg", true);
			Tracking.setRegisterWithAccountID(String.valueOf(UserInfo.getUserId()));
			break;
		case IUtils.THIRD_STATISTICS_JRTT:
			TeaAgent.setUserUniqueID(String.valueOf(UserInfo.getUserId()));
			EventUtils.setRegister("quickreg", true);
			break;
		case IUtils.THIRD_STATISTICS_REYUN:
			Tracking.setRegisterWithAccountID(String.valueOf(UserInfo.getUserId()));
			break;
		}
	}
	

	/**
	 * 截屏
	 */
	private void screenshot(){
		// Finds the "quick_reg" panel's screen position and copies that region out of the window's
		// drawing cache. Example: a 600×400 panel at (40, 200) gives source rect (40, 200, 640,
		// 600), drawn into a new 600×400 bitmap at (0, 0).
		int[] savePositions = new int[2];
		RelativeLayout saveArea= (RelativeLayout)findViewById(getResourceId("quick_reg"));
		saveArea.getLocationOnScreen(savePositions);
		final int cutLeft = savePositions[0];
		final int cutTop = savePositions[1];
		
		View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        final Bitmap bmp = dView.getDrawingCache();
        // getDrawingCache can return null; failure is then reported without writing a file.
        if (bmp != null){
            try {
                // Output the file
            	Bitmap saveBitmap = Bitmap.createBitmap(saveArea.getWidth(), saveArea.getHeight(), Bitmap.Config.ARGB_8888);
            	Canvas canvas = new Canvas(saveBitmap);
            	Paint paint = new Paint();
            	canvas.drawBitmap(bmp, new Rect(cutLeft, cutTop, saveArea.getWidth()+cutLeft, saveArea.getHeight()+cutTop),
            					new Rect(0, 0, saveArea.getWidth(), saveArea.getHeight()),paint );
            
                // The image goes to usersys/screenshot.png under the external storage root,
                // replacing any earlier file there.
                String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
                File imageDir = new File(dir, IMAGE_DIR);
				if (!imageDir.exists()) {
					imageDir.mkdir();
				}
				File file = new File(imageDir, SCREEN_SHOT);
				try {
					if (file.exists()) {
						file.delete();
					}
					// A failure here is only printed; if the file cannot be opened, the stream
					// below throws and the outer catch posts SCREENSHOT_FAIL.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream os = new FileOutputStream(file);
				
				// PNG is lossless, so the quality argument 100 does not change the output.
				saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				//add to recent images
				MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), SCREEN_SHOT , null);
				//add to scan
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
				// The file is inserted into MediaStore and also announced to the media scanner;
				// success is posted only after every step completes without an exception.
				mContext.sendBroadcast(intent);
				mHandler.sendEmptyMessage(SCREENSHOT_SUCCESS);
				}
            catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(SCREENSHOT_FAIL);
            }
        }else{
        	mHandler.sendEmptyMessage(SCREENSHOT_FAIL);
        }
	}
	
	/**
	 * 修改密码
	 * 
	 * @param oldPwd
	 * @param newPwd
	 */
	private void modifyPassword(String oldPwd, String newPwd){
		// State 0 means success, 10 a network error and any other value failure; each result is
		// forwarded to mHandler as a message code rather than acted on inside the callback.
		UserInfoIml.instance().modifyPassword(mContext, oldPwd, newPwd, new YJInfoListener() {
			
			@Override
			public void onCallBack(int state, String memo) {
				if(state == 0){
					mHandler.sendEmptyMessage(CHANGE_PWD_SUCCESS);
				} else if(state == 10) {
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
                    mHandler.sendEmptyMessage(CHANGE_PWD_FAIL);
                }
			}
		});
	}

}
