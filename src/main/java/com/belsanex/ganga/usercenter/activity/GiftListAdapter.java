/*
 * Adapter for the unclaimed-gift list: each row shows the stored game icon, gift name,
 * remain/total text and a percent bar, and its button asks GiftInfoIml to claim the gift. It keeps
 * the caller's list itself, so GiftListActivity's clears and fills show here once notified or
 * rebound.
 */
package com.belsanex.ganga.usercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.pay.YJInfoListener;
import com.belsanex.ganga.usercenter.info.GameIcon;
import com.belsanex.ganga.usercenter.info.GiftInfo;
import com.belsanex.ganga.usercenter.protocol.GiftInfoIml;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

import java.util.ArrayList;

public class GiftListAdapter extends BaseAdapter {
    ArrayList<GiftInfo> giftData = new ArrayList<GiftInfo>();
    private Context context;

    public GiftListAdapter(Context context, ArrayList<GiftInfo> data) {
        this.context = context;
        this.giftData = data;
    }

    @Override
    public int getCount() {
        return giftData.size();
    }

    /**
     * getItem and getItemId return no real data; callers go by position into their own list, as
     * GiftListActivity does.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "belsanex_gift_list_item"), null);
        ImageView gifticon = (ImageView) ResourceUtils.findViewByName(context, view, "gift_icon");
        gifticon.setImageBitmap(GameIcon.loadIcon(context));

        TextView giftname = (TextView) ResourceUtils.findViewByName(context, view, "gift_name");
        giftname.setText(giftData.get(position).getGiftname());

        TextView giftremain = (TextView) ResourceUtils.findViewByName(context, view, "gift_remain");
        String remain = String.format(ResourceUtils.getString(context, "sf_gift_remain"), giftData.get(position).getRemain(), giftData.get(position).getTotal());
        giftremain.setText(remain);

        ProgressBar progress = (ProgressBar) ResourceUtils.findViewByName(context, view, "gift_remain_progress");
        int pro = 0;
        // The percent uses whole-number division after multiplying by 100: remain 37 of total 200
        // gives 3700/200 = 18, and a total of 0 or less leaves 0.
        if (giftData.get(position).getTotal() > 0) {
            pro = (int) (giftData.get(position).getRemain() * 100 / giftData.get(position).getTotal());
        }
        progress.setProgress(pro);

        Button button = (Button) ResourceUtils.findViewByName(context, view, "btn_receive");
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A gift with no remaining stock is refused before any request is made.
                if (giftData.get(position).getRemain() == 0) {
                    Toast.makeText(context, "该礼包已被领完", Toast.LENGTH_LONG).show();
                    return;
                }

                // Only an unclaimed gift is sent to updateGiftState with its giftid; the context
                // must be an Activity, which holds because GiftListActivity builds the adapter
                // with itself.
                if (giftData.get(position).getIsget() == 0) {

                    // 更改礼包领取状态
                    GiftInfoIml.instance().updateGiftState((Activity) context, giftData.get(position).getGiftid(), new YJInfoListener() {

                        @Override
                        public void onCallBack(int state, String response) {

                            // On success only the local isget flag is set, so a second tap shows
                            // the already-claimed toast and the row stays in this list until the
                            // next reload.
                            if (state == 0) {
                                // 礼包领取成功
                                giftData.get(position).setIsget(1);
                                Toast.makeText(context, "领取成功", Toast.LENGTH_LONG).show();
                            } else if (state == 10) {
                                Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "领取失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(context, "该礼包已领取", Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }
}
