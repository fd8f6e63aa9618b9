/*
 * Supplies rows for a list of previously used account names, each showing the name and a delete
 * button. Rows are recycled through an Account view holder kept in the view's tag. Deleting calls
 * HistoryAccountsInfo.deleteAccount and hides the view two levels above the button, without
 * removing the entry from this adapter's list.
 */
package com.belsanex.ganga.usercenter.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsanex.ganga.usercenter.info.HistoryAccountsInfo;
import com.belsanex.ganga.utils.NoDoubleClickListener;
import com.belsanex.ganga.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * 历史账号列表适配器
 */

public class HistoryAccountAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> list;

    /**
     * The caller's list object is kept, so later changes to it show up on the next getCount or
     * getView call.
     */
    public HistoryAccountAdapter(Context context, ArrayList list) {
        this.context = context;
        this.list = list;
    }

    public ArrayList<String> getList() {
        return list;
    }


    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        // No bounds check; callers should pass only positions below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Account account;
        // Inflates a new row only when there is no recycled view; otherwise the holder is reused
        // from the tag.
        if (convertView == null) {
            account = new Account();
            convertView = View.inflate(context, ResourceUtils.getLayoutId(context, "belsanex_history_account_item"), null);
            account.accountName = (TextView) convertView.findViewById(getResourceId("history_account"));
            account.clearAccount = (ImageButton) convertView.findViewById(getResourceId("clear_account_btn"));
            // 设置标记
            convertView.setTag(account);
        } else {
            // 获取标记
            account = (Account) convertView.getTag();
        }
        account.accountName.setText(list.get(position));
        // The listener is reattached on every call because a recycled row may have been bound to
        // another position; the final position is captured for this row.
        account.clearAccount.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Two getParent hops assume the button sits exactly two levels below the view that
                // should be hidden, so changing the item layout changes what gets hidden.
                View showList = (View) v.getParent().getParent();
                HistoryAccountsInfo.deleteAccount(context, list.get(position));
                showList.setVisibility(View.INVISIBLE);
            }
        });
        return convertView;
    }

    /** 通过资源名称获取ID */
    protected int getResourceId(String resName) {
        return ResourceUtils.getResourceId(context, resName);
    }

    /**
     * A view holder that caches the row's views so recycled rows skip findViewById.
     */
    protected class Account {
        TextView accountName;
        ImageButton clearAccount;
    }
}
