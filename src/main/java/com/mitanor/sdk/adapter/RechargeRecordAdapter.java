/*
 * Renders a recharge history, one row per RechargeRecordInfo showing its amount, payment type, id
 * as order number and creation time. Layout and view ids are resolved by name through MResource,
 * and rows are recycled through a holder kept in each view's tag. setRechargeRecordInfo replaces
 * the list reference without notifying the view, so callers refresh it themselves after a change.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanor.sdk.data.model.RechargeRecordInfo;
import com.mitanor.sdk.utils.MResource;

import java.util.List;

public class RechargeRecordAdapter extends BaseAdapter {
    private List<RechargeRecordInfo> rechargeRecordInfo;
    private Context mContext;

    public RechargeRecordAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A list that was never set gives zero rows, so the adapter can be attached before data
        // arrives.
        return rechargeRecordInfo == null ? 0 : rechargeRecordInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeRecordInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        // Only a newly inflated view runs the findViewById lookups; a recycled view goes straight
        // to binding through its stored holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(mContext, "bf_layout_rebate_item"), parent, false);
            holder = new viewHolder();
            holder.payMoney = (TextView) convertView.findViewById(MResource.getId(mContext, "pay_money"));
            holder.payType = (TextView) convertView.findViewById(MResource.getId(mContext, "pay_type"));
            holder.payOrderNumber = (TextView) convertView.findViewById(MResource.getId(mContext, "pay_order_number"));
            holder.payTime = (TextView) convertView.findViewById(MResource.getId(mContext, "pay_time"));
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // The amount is turned into text by concatenation with a currency suffix.
        holder.payMoney.setText(rechargeRecordInfo.get(position).getMoney() + "元");
        holder.payType.setText(rechargeRecordInfo.get(position).getPay_type());
        holder.payOrderNumber.setText(rechargeRecordInfo.get(position).getId());
        holder.payTime.setText(rechargeRecordInfo.get(position).getCreated_at());
        return convertView;
    }

    public void setRechargeRecordInfo(List<RechargeRecordInfo> rechargeRecordInfo) {
        this.rechargeRecordInfo = rechargeRecordInfo;
    }

    private static class viewHolder {
        public TextView payMoney;
        public TextView payType;
        public TextView payOrderNumber;
        public TextView payTime;
    }
}
