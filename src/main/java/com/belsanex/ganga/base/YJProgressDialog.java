/*
 * Shows a themed, title-less loading dialog from the belsanex_loading_dialog layout. Touching
 * outside, cancel and the back key are all turned off, so only a dismiss call from code closes it.
 */
package com.belsanex.ganga.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.belsanex.ganga.utils.ResourceUtils;

public class YJProgressDialog extends Dialog {

	public YJProgressDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_loading_dialog"), null);
        setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true on the first back press skips Dialog's own back handling. Held-key
        // repeats, with a count above 0, fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
