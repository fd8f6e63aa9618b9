/*
 * Adapter for the claimed-gift list: each row shows the stored game icon, gift name and gift code,
 * and its button copies the code to the clipboard. Like GiftListAdapter, it keeps the activity's
 * own list and works by position only, with getItem returning null.
 */
package com.belsanex.ganga.usercenter.activity;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanex.ganga.usercenter.info.GameIcon;
import com.belsanex.ganga.usercenter.info.GiftInfo;
import com.belsanex.ganga.utils.ResourceUtils;

import java.util.ArrayList;

public class MyGiftAdapter extends BaseAdapter {
    ArrayList<GiftInfo> giftData = new ArrayList<GiftInfo>();
    private Context context;

    public MyGiftAdapter(Context context, ArrayList<GiftInfo> data) {
        this.context = context;
        this.giftData = data;
    }

    @Override
    public int getCount() {
        return giftData.size();
    }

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
        // A new row is inflated on every call; convertView is not reused.
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "belsanex_my_gift_item"), null);

        ImageView gifticon = (ImageView) ResourceUtils.findViewByName(context, view, "gift_icon");
        gifticon.setImageBitmap(GameIcon.loadIcon(context));

        TextView giftname = (TextView) ResourceUtils.findViewByName(context, view, "gift_name");
        giftname.setText(giftData.get(position).getGiftname());

        TextView giftcode = (TextView) ResourceUtils.findViewByName(context, view, "gift_code");
        giftcode.setText(giftData.get(position).getCode());

        Button button = (Button) ResourceUtils.findViewByName(context, view, "btn_copy");
        // A plain click listener, so every tap copies the code again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only gifts flagged isget 1 are copied; any other value leaves the click with no
                // effect and no toast. It uses the older android.text.ClipboardManager, whose
                // setText replaces the clipboard contents with the code as plain text.
                if (giftData.get(position).getIsget() == 1) {
                    // 复制礼包码
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(giftData.get(position).getCode());
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }
}
