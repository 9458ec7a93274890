/*
 * Lists game server openings, one row per GameServiceListInfo. Each row shows the service name and
 * its opening timestamp split into a date part and a time part. The split is purely by character
 * position on the string from getOpenSerViceTime, so it depends on that string's layout. Rows are
 * recycled through a holder in the view tag, and setGameServiceList stores the list without
 * notifying the view.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanor.sdk.data.model.GameServiceListInfo;
import com.mitanor.sdk.utils.MResource;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GameServiceListInfo> mGameServiceList;

    public ServiceListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A list that was never set gives zero rows.
        return mGameServiceList == null ? 0 : mGameServiceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(mContext, "bf_item_game_service"), parent, false);
            holder = new viewHolder();
            holder.gameServiceName = (TextView) convertView.findViewById(MResource.getId(mContext, "game_service_name"));
            holder.gameServiceTime = (TextView) convertView.findViewById(MResource.getId(mContext, "game_service_time"));
            holder.gameServiceDate = (TextView) convertView.findViewById(MResource.getId(mContext, "game_service_date"));
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        String time = mGameServiceList.get(position).getOpenSerViceTime();
        String date = "";
        String hours = "";
        // A null or empty timestamp leaves both the date and time text blank.
        if(!TextUtils.isEmpty(time)) {
            // The first ten characters become the date. The time is the six characters at indices
            // 10 to 15. For a timestamp whose date and time are separated by one space, the shown
            // time starts with that space, followed by the next five characters.
            date = time.substring(0, 10);
            int start = date.length();
            int end = date.length() + 6;
            hours = time.substring(start, end);
        }
        holder.gameServiceName.setText(mGameServiceList.get(position).getServiceName());
        holder.gameServiceDate.setText(date);
        holder.gameServiceTime.setText(hours);
        return convertView;
    }

    public void setGameServiceList(List<GameServiceListInfo> gameServiceListInfo) {
        this.mGameServiceList = gameServiceListInfo;
    }

    private static class viewHolder {
        public TextView gameServiceName;
        public TextView gameServiceTime;
        public TextView gameServiceDate;
    }
}
