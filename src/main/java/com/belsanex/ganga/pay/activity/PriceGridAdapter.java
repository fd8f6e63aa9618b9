/*
 * Backs a grid with the recharge screen's priceMap, reading the array from the activity on each
 * call so the count follows whatever array it currently holds.
 */
package com.belsanex.ganga.pay.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsanex.ganga.utils.ResourceUtils;

/**
 * One cell a preset amount of the recharge screen's priceMap, in its order.
 */
public class PriceGridAdapter extends BaseAdapter {

    private final YijieRechargeActivity activity;

    public PriceGridAdapter(YijieRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.priceMap.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.priceMap[position];
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids hold only while priceMap keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused as it is; only its price text is rewritten below.
            convertView = View.inflate(activity, ResourceUtils.getLayoutId(activity, "sf_select_price_layout"), null);
        }
        TextView price = (TextView) ResourceUtils.findViewByName(activity, convertView, "price");
        // The entry fills the format placeholder of the sf_pay_price string.
        price.setText(String.format(ResourceUtils.getString(activity, "sf_pay_price"), activity.priceMap[position]));
        return convertView;
    }
}
