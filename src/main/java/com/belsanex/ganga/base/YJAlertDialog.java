/*
 * Builds a themed, title-less alert dialog from the belsanex_dialog_alert layout, with an optional
 * title, a message and one or two text buttons. Builder collects texts, listeners and the
 * cancelable flag, and create copies them into a new dialog. onCreate runs when the dialog is
 * first shown; it fills the layout and adds the buttons to the alert_button bar. Each button
 * dismisses the dialog and then calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.belsanex.ganga.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.ganga.utils.ResourceUtils;

public class YJAlertDialog extends Dialog {
	/**
	 * Static and set by every Builder constructor, so all dialogs use the Activity of the most
	 * recently made Builder. That Activity supplies string lookups, create's context and the
	 * screen width.
	 */
	private static Activity mActivity;
	
	private CharSequence mTitle;
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText = null;
	private CharSequence mNegativeButtonText = null;
	private DialogInterface.OnClickListener mPositiveButtonListener;
	private DialogInterface.OnClickListener mNegativeButtonListener;
	
	public YJAlertDialog(Context context) {
		super(context, ResourceUtils.getThemeId(context, "sf_dialog_style"));
		// requestFeature has to happen before content is set, and here it runs before onCreate
		// calls setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Looks up a view id by name through ResourceUtils, using this dialog's context.
	 */
	protected int getResourceId(String resid) {
        return ResourceUtils.getResourceId(getContext(), resid);
    }

	public static class Builder {
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mPositiveButtonText = null;
		private CharSequence mNegativeButtonText = null;
		private DialogInterface.OnClickListener mPositiveButtonListener;
		private DialogInterface.OnClickListener mNegativeButtonListener;
		/**
		 * Defaults to true. create applies it both to the back key and to touches outside the
		 * dialog.
		 */
		private boolean mCancelable = true;
		
		public Builder(Activity context) {
			mActivity = context;
		}
		
		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			// The id is resolved through the static Activity, so a Builder made later for another
			// Activity changes which one resolves it.
			mMessage = mActivity.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
			mPositiveButtonText = mActivity.getText(textId);
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text,
				final DialogInterface.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
			mNegativeButtonText = mActivity.getText(textId);
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Creates an {@link YJAlertDialog} with the arguments supplied to this builder.
		 */
		public YJAlertDialog create() {
			// Built with the static Activity, not with anything stored in this Builder.
			YJAlertDialog dialog = new YJAlertDialog(mActivity);
		    dialog.setCanceledOnTouchOutside(mCancelable);
		    dialog.setCancelable(mCancelable);
		    dialog.mTitle = this.mTitle;
		    dialog.mMessage = this.mMessage;
		    dialog.mPositiveButtonText = this.mPositiveButtonText;
		    dialog.mPositiveButtonListener = this.mPositiveButtonListener;
		    dialog.mNegativeButtonText = this.mNegativeButtonText;
		    dialog.mNegativeButtonListener = this.mNegativeButtonListener;
			return dialog;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "belsanex_dialog_alert"), null);
        setContentView(view);
        
        // The title view is shown only when a title was set. Otherwise it keeps whatever
        // visibility the layout gives it.
        if (mTitle != null) {
            ((TextView)(findViewById(getResourceId("alert_title")))).setText(mTitle);
            findViewById(getResourceId("alert_title")).setVisibility(View.VISIBLE);
        }
        if (mMessage != null) {
        	((TextView)(findViewById(getResourceId("alert_content")))).setText(mMessage);
        }
        
        LinearLayout buttonbar = (LinearLayout)(findViewById(getResourceId("alert_button")));
        // The two-button row needs both texts. Every other combination goes to the single positive
        // button in the else branch.
        if (mPositiveButtonText != null && mNegativeButtonText != null) {
        	TextView okBtn = new TextView(getContext());
        	okBtn.setText(mPositiveButtonText);
        	okBtn.setTextColor(ResourceUtils.getColor(getContext(), "sf_black_color"));
        	okBtn.setTextSize(16);
        	okBtn.setVisibility(View.VISIBLE);
        	okBtn.setGravity(Gravity.CENTER);
        	// Half the screen width in pixels, for example 540 on a 1080-pixel-wide display. The
        	// negative button below is a fixed 200 pixels.
        	okBtn.setWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth()/2);
        	okBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// dismiss is called before the listener, so the listener runs after the dialog
    				// has been asked to close.
    				dismiss();
    				if (mPositiveButtonListener != null) {
    					mPositiveButtonListener.onClick(YJAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
    				}
    			}
    		});
        	buttonbar.addView(okBtn);
        	
        	TextView cancelBtn = new TextView(getContext());
        	cancelBtn.setText(mNegativeButtonText);
        	cancelBtn.setTextColor(ResourceUtils.getColor(getContext(), "sf_black_color"));
        	cancelBtn.setTextSize(16);
        	cancelBtn.setVisibility(View.VISIBLE);
        	cancelBtn.setGravity(Gravity.CENTER);
        	// Fixed pixel width, independent of screen size or density.
        	cancelBtn.setWidth(200);
        	cancelBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dismiss();
    				if (mNegativeButtonListener != null) {
    					mNegativeButtonListener.onClick(YJAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
    				}
    			}
    		});
        	buttonbar.addView(cancelBtn);
        } else {
        	TextView okBtn = new TextView(getContext());
        	okBtn.setText(mPositiveButtonText);
        	okBtn.setTextColor(ResourceUtils.getColor(getContext(), "sf_black_color"));
        	okBtn.setTextSize(16);
        	okBtn.setVisibility(View.VISIBLE);
        	okBtn.setGravity(Gravity.CENTER);
        	okBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dismiss();
    				if (mPositiveButtonListener != null) {
    					mPositiveButtonListener.onClick(YJAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
    				}
    			}
    		});
        	// The single button spans the bar.
        	ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
        			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	buttonbar.addView(okBtn, layoutparams);
        }
	}
}
