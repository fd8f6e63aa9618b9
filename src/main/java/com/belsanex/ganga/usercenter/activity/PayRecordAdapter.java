/*
 * Turns a list of PayInfo records into rows of the payment record screen, one row per record with
 * six text fields read by position. The constructor keeps the caller's list itself, while
 * reloadList swaps in a shallow copy and asks the list view to redraw.
 */
package com.belsanex.ganga.usercenter.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.info.PayInfo;
import com.belsanex.ganga.utils.ResourceUtils;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {
    private Context context;
    ArrayList<PayInfo> payData = new ArrayList<PayInfo>();
    public PayRecordAdapter(Context context,ArrayList<PayInfo> payData) {
        this.context = context;
        this.payData = payData;
    }
    @Override
    public int getCount() {
        return payData.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is offered; rows are built straight from payData by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, and convertView is not reused.
        View view = View.inflate(context, ResourceUtils.getLayoutId(context, "belsanex_pay_item"), null);
        TextView payAmount = (TextView) ResourceUtils.findViewByName(context, view, "pay_amount");
        payAmount.setText(payData.get(position).getAmount());
        TextView payType = (TextView) ResourceUtils.findViewByName(context, view, "pay_type");
        payType.setText(payData.get(position).getPayType());
        TextView payResult = (TextView) ResourceUtils.findViewByName(context, view, "pay_result");
        payResult.setText(payData.get(position).getPayResult());
        TextView gameName = (TextView) ResourceUtils.findViewByName(context, view, "game_name");
        gameName.setText(payData.get(position).getGameName());
        TextView orderId = (TextView) ResourceUtils.findViewByName(context, view, "pay_trade");
        orderId.setText(payData.get(position).getOrderId());
        TextView payTime = (TextView) ResourceUtils.findViewByName(context, view, "pay_time");
        payTime.setText(payData.get(position).getPayTime());
        return view;
    }
    public void reloadList(ArrayList<PayInfo> arrayList){
        // clone copies the list but not the PayInfo objects, so later additions to the caller's
        // list show only after the next reload.
        payData = (ArrayList<PayInfo>) arrayList.clone();
        notifyDataSetChanged();
    }
}
