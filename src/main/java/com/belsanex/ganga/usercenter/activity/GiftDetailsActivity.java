/*
 * Shows one gift's details and lets the user claim or copy its code. The gift object comes from
 * the launching intent and fills the icon, name, content and validity views. The single action
 * button reads the gift's isget state on every click. If the gift is unclaimed, the button calls
 * GiftInfoIml.instance().updateGiftState and, on success, stores the returned code and switches to
 * copy mode. If it is already claimed, the button copies the code to the clipboard.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.info.GameIcon;
import com.belsanex.ganga.usercenter.info.GiftInfo;
import com.belsanex.ganga.usercenter.protocol.GiftInfoIml;
import com.belsanex.ganga.utils.IUtils;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;
import com.ss.android.common.applog.TeaAgent;

public class GiftDetailsActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, ResourceUtils.getLayoutId(this,
				"belsanex_gift_details"), null);
		setContentView(view);
		// The gift comes from the Serializable intent extra "giftinfo". After a successful claim
		// it is updated in place, so later clicks see the new state.
		final GiftInfo gift = (GiftInfo) getIntent().getSerializableExtra("giftinfo");
		// The icon, name, code text and button are looked up inside the gift_title sub-view.
		// Content and validity are looked up in the root view.
		View gift_view = ResourceUtils.findViewByName(GiftDetailsActivity.this, view, "gift_title");
		ImageView giftIcon = (ImageView) ResourceUtils.findViewByName(GiftDetailsActivity.this, gift_view, "gift_icon");
		TextView giftName = (TextView) ResourceUtils.findViewByName(GiftDetailsActivity.this, gift_view, "gift_name");
		TextView giftShow = (TextView) ResourceUtils.findViewByName(GiftDetailsActivity.this, gift_view, "gift_code");
		Button giftButton = (Button) ResourceUtils.findViewByName(GiftDetailsActivity.this, gift_view, "btn_copy");
		TextView giftContent = (TextView) ResourceUtils.findViewByName(GiftDetailsActivity.this, view, "gift_content");
		TextView giftValidity = (TextView) ResourceUtils.findViewByName(GiftDetailsActivity.this, view, "gift_validity");
		giftIcon.setImageBitmap(GameIcon.loadIcon(GiftDetailsActivity.this));
		giftName.setText(gift.getGiftname());
		giftContent.setText(gift.getContent());
		giftValidity.setText(gift.getStarttime()+"~"+gift.getEndtime());
		String showText;
		String buttonText;
		// An isget of 0 means not yet claimed. The text then shows the sf_gift_remain format
		// filled with remain then total, and the button says receive. Any other value shows the
		// stored code with a copy button.
		if (gift.getIsget() == 0){
			showText = String.format(ResourceUtils.getString(GiftDetailsActivity.this, "sf_gift_remain"), gift.getRemain(), gift.getTotal());
			buttonText = ResourceUtils.getString(GiftDetailsActivity.this, "sf_receive");
		} else {
			showText = gift.getCode();
			buttonText = ResourceUtils.getString(GiftDetailsActivity.this, "sf_copy");
		}
		giftShow.setText(showText);
		giftButton.setText(buttonText);
		giftButton.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// The branch is chosen again on each click from the gift's current state. Once a
				// claim sets isget to 1, the same button copies the code instead.
				if (gift.getIsget() == 0){
					GiftInfoIml.instance().updateGiftState(GiftDetailsActivity.this, gift.getGiftid(), new YJInfoListener() {
						
						@Override
						public void onCallBack(int resultCode, String resultMsg) {
							// On result code 0 the response text is taken as the gift code. It is
							// stored in the gift object and also shown with the button relabelled
							// to copy. Any other code only shows a failure Toast and leaves the
							// gift unchanged.
							if (resultCode == 0){
								gift.setIsget(1);
								gift.setCode(resultMsg);
								giftShow.setText(resultMsg);
								giftButton.setText(ResourceUtils.getString(GiftDetailsActivity.this, "sf_copy"));
								Toast.makeText(getApplicationContext(), "领取成功", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), "领取失败", Toast.LENGTH_LONG).show();
							}
							
						}
					});
				} else {
					// This uses the android.text ClipboardManager, whose setText puts the code on
					// the clipboard as plain text.
					ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(gift.getCode());   
					Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_LONG).show();
				}

			}
		});
		ResourceUtils.findViewByName(GiftDetailsActivity.this, view, "btn_back").setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				GiftDetailsActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected int getResourceId(String name) {
		return ResourceUtils.getResourceId(this, name);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// TeaAgent is only paused when the statistics switch is OPEN or JRTT, matching the test in
		// onResume.
		if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
			TeaAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_OPEN || IUtils.getThirdStatisticsSwitch() == IUtils.THIRD_STATISTICS_JRTT){
			TeaAgent.onResume(this);
		}
	}
}
