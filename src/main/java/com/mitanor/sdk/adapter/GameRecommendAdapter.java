/*
 * Shows recommended games in a list, each row giving a GameRecommendListInfo's getCn_name value,
 * logo and remark. Rows reuse inflated views through a holder stored in the view tag. Logos load
 * asynchronously with Picasso, and one default drawable is shown both while loading and on
 * failure. setGameServiceList only stores the list without notifying, so it must be called before
 * the adapter is attached or be followed by notifyDataSetChanged.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.data.model.GameRecommendListInfo;
import com.mitanor.sdk.utils.MResource;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameRecommendAdapter extends BaseAdapter {
    private Context mContext;
    private List<GameRecommendListInfo> mGameList;

    public GameRecommendAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A list that was never set yields zero rows instead of failing.
        return mGameList == null ? 0 : mGameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(mContext, "bf_item_game_list"), parent, false);
            holder = new viewHolder();
            holder.gameName = (TextView) convertView.findViewById(MResource.getId(mContext, "game_name"));
            holder.gameImage = (ImageView) convertView.findViewById(MResource.getId(mContext, "game_image"));
            holder.gameTitle = (TextView) convertView.findViewById(MResource.getId(mContext, "game_title"));
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.gameName.setText(mGameList.get(position).getCn_name());
        // Picasso targets the holder's ImageView, so when a recycled row is rebound, Picasso
        // replaces the earlier pending request for that view and the old logo does not appear in
        // the new row.
        Picasso.with(mContext).load(mGameList.get(position).getLogo())
                .placeholder(convertView.getContext().getResources().getDrawable(MResource.getDrawableId(convertView.getContext(), "bf_icon_game_list_default")))
                .error(convertView.getContext().getResources().getDrawable(MResource.getDrawableId(convertView.getContext(), "bf_icon_game_list_default")))
                .into(holder.gameImage);
        holder.gameTitle.setText(mGameList.get(position).getRemark());
        return convertView;
    }

    public void setGameServiceList(List<GameRecommendListInfo> gameRecommendListInfo) {
        this.mGameList = gameRecommendListInfo;
    }

    private static class viewHolder {
        public TextView gameName;
        public ImageView gameImage;
        public TextView gameTitle;
    }
}
