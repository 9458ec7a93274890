/*
 * Supplies activity rows to a list view, each row showing the name of one ActiveInfo from the list
 * handed in through setActivityData. By default at most three entries are exposed, and calling
 * isCountMax(true) lifts the cap to the full list size. Row layout and view ids are looked up by
 * name through MResource, and inflated rows are reused through a holder kept in the view tag.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitanor.sdk.data.model.ActiveInfo;
import com.mitanor.sdk.utils.MResource;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {
    private List<ActiveInfo> activeInfos;
    private boolean isCountMax;
    private Context mContext;

    public ActivityAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Example: with five items the count is 3 while the flag is false and 5 once it is true; a
        // null list gives 0 either way.
        if (isCountMax) {
            if (activeInfos != null) {
                count = activeInfos.size();
            }
        } else {
            if (activeInfos != null) {
                count = activeInfos.size() > 3 ? 3 : activeInfos.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return activeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(mContext, "bf_layout_activity_item"), parent, false);
            holder = new viewHolder();
            holder.activityLayout = (RelativeLayout) convertView.findViewById(MResource.getId(mContext, "activity_layout"));
            holder.activityTitle = (TextView) convertView.findViewById(MResource.getId(mContext, "activity_title"));
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.activityTitle.setText(activeInfos.get(position).getName());
        return convertView;
    }

    /**
     * Only stores the flag, and the count changes on the next refresh. Call it before
     * setActivityData, or trigger notifyDataSetChanged afterwards.
     */
    public void isCountMax(boolean isCountMax) {
        this.isCountMax = isCountMax;
    }

    public void setActivityData(List<ActiveInfo> activeInfos) {
        this.activeInfos = activeInfos;
        notifyDataSetChanged();
    }

    private static class viewHolder {
        public RelativeLayout activityLayout;
        public TextView activityTitle;
    }
}
