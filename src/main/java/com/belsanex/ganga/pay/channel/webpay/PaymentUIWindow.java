/*
 * A Dialog stretched to match its parent in both directions, with back-key dismissal left to the
 * caller.
 */
package com.belsanex.ganga.pay.channel.webpay;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The full-screen window that holds the pay page.
 */
public class PaymentUIWindow extends Dialog {

	public PaymentUIWindow(Activity activity, boolean cancelable) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Feature requests must precede setting content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
