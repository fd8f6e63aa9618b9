/*
 * Shows a dialog that can't be cancelled by an outside touch, using the find-password-by-others
 * layout with its title image replaced by the user_server drawable; the OK button or the Back key
 * closes it.
 */
package com.belsanex.ganga.usercenter.widget;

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

public class UserServiceDialog extends Dialog {

	Context mContext;

	public UserServiceDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mContext = context;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the layout of the find-password-by-others screen; only the title image set below
		// differs.
		View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(),
				"belsanex_find_password_by_others"), null);

		ImageView title = (ImageView) view.findViewById(getResourceId("title"));
		title.setImageResource(ResourceUtils.getDrawableId(mContext,
				"user_server"));

		view.findViewById(getResourceId("btn_ok")).setOnClickListener(
				new NoDoubleClickListener() {
					public void onNoDoubleClick(View v) {
						dismiss();
					}
				});

		setContentView(view);
	}

	/**
	 * Views are resolved by resource name at runtime.
	 */
	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(getContext(), name);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, not an auto-repeat, closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
