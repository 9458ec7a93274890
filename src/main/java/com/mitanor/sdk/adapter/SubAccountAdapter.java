/*
 * Shows a user's sub-accounts, one row per User.Child with its nickname and two actions. The enter
 * button posts an EventBus event with code 10002, and the modify button posts one with code 10001.
 * Each event carries the row position rather than the Child itself, so the position only
 * identifies the right entry while the subscriber's list has the same order as this one.
 * setChildData replaces the list and refreshes the view.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubAccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<User.Child> mList;

    /**
     * The list is kept by reference, not copied, and may be null, in which case no rows are shown.
     */
    public SubAccountAdapter(Context context, List<User.Child> mList) {
        mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(mContext, "bf_layout_sub_account_item"), parent, false);
            holder = new viewHolder();
            holder.modifyAccountName = (TextView) convertView.findViewById(MResource.getId(mContext, "modify_account_name"));
            holder.accountName = (TextView) convertView.findViewById(MResource.getId(mContext, "account_name"));
            holder.enterGame = (TextView) convertView.findViewById(MResource.getId(mContext, "enter_game"));
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.accountName.setText(mList.get(position).nickname);

        // Both listeners are reassigned on every bind, because a recycled row would otherwise post
        // the position it was first built for.
        holder.enterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event<Integer> event = new Event<Integer>(10002);
                event.setData(position);
                EventBus.getDefault().post(event);
            }
        });
        holder.modifyAccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event<Integer> event = new Event<Integer>(10001);
                event.setData(position);
                EventBus.getDefault().post(event);
            }
        });

        return convertView;
    }

    /**
     * Notifies right away, so rows are rebuilt and their listeners pick up positions in the new
     * list.
     */
    public void setChildData(List<User.Child> child) {
        this.mList = child;
        notifyDataSetChanged();
    }

    private static class viewHolder {
        public TextView modifyAccountName;
        public TextView accountName;
        public TextView enterGame;
    }
}
