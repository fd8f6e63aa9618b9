/*
 * Shows a static page of other password-recovery options and only handles navigation. The
 * on-screen back button returns to FindPasswordDialog, and the OK button just closes the dialog.
 * The hardware back key opens UserLoginDialog instead. defaultAccount is carried to whichever
 * dialog opens next.
 */
package com.belsanex.ganga.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

/**
 * 根据其他方式找到密码界面
 * 
 */
public class FindPasswordByOthersDialog extends Dialog {

	Activity mContext;
	/**
	 * Account passed in through customParams and handed unchanged to the next dialog.
	 */
	private String defaultAccount = "";
	
	public FindPasswordByOthersDialog(Activity context, Object customParams) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		// customParams must be a String (or null), or this cast throws ClassCastException.
		defaultAccount = (String) customParams;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "belsanex_find_password_by_others"), null);
		//返回按钮
		ImageView backBtn = (ImageView)view.findViewById(getResourceId("btn_back"));
		// Made visible in code whatever visibility the layout sets.
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				dismiss();
				FindPasswordDialog dialog = new FindPasswordDialog(mContext, defaultAccount);
				dialog.show();
			}
		});
		//确定按钮
		view.findViewById(getResourceId("btn_ok")).setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Closes this dialog without opening another one.
				dismiss();
			}
		});
		this.setContentView(view);
	}
	
	protected int getResourceId(String key) {
		return ResourceUtils.getResourceId(getContext(),key);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event (repeat count 0) is handled here; it is consumed, and the
		// login dialog is opened with the same account.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			UserLoginDialog dialog = new UserLoginDialog(mContext, defaultAccount);
			dialog.show();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
