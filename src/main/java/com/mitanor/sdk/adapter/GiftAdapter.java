/*
 * Lists gift cards. Each row shows a Card's name and content, plus the unclaimed share as both a
 * progress bar and a text label. Tapping a row's receive button posts an EventBus event with code
 * 10007 carrying that Card to its subscribers. setGiftList does not notify the view, so the list
 * should be set before display or be followed by notifyDataSetChanged.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitanor.sdk.data.model.Card;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftAdapter extends BaseAdapter {
    private Context mContext;
    private List<Card> mGiftList;

    public GiftAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGiftList == null ? 0 : mGiftList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGiftList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(mContext, "bf_item_gift"), parent, false);
            holder = new viewHolder();
            holder.giftTitle = (TextView) convertView.findViewById(MResource.getId(mContext, "gift_title"));
            holder.giftSummary = (TextView) convertView.findViewById(MResource.getId(mContext, "gift_summary"));
            holder.giftRemainingAmount = (TextView) convertView.findViewById(MResource.getId(mContext, "gift_remaining_amount"));
            holder.giftProgressBar = (ProgressBar) convertView.findViewById(MResource.getId(mContext, "gift_progress_bar"));
            holder.giftReceive = (TextView) convertView.findViewById(MResource.getId(mContext, "receive_gift"));
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        holder.giftTitle.setText(mGiftList.get(position).name);
        holder.giftSummary.setText(mGiftList.get(position).content);
        // Uses integer arithmetic. A userCount of 30 out of a totalCount of 120 gives 100 - 25 =
        // 75. A userCount of 1 out of 3 gives 100 - 33 = 67, because the claimed share is
        // truncated before it is subtracted.
        int percentOfRemaining = 100 - (mGiftList.get(position).userCount * 100 / mGiftList.get(position).totalCount);
        String remaining = "剩余" + percentOfRemaining + "%";
        holder.giftProgressBar.setProgress(percentOfRemaining);
        holder.giftRemainingAmount.setText(remaining);
        // The listener is replaced on every bind, so a recycled row posts the Card at its current
        // position, not the one it first showed.
        holder.giftReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event<Card> event = new Event<Card>(10007);
                // Reads the list field at tap time, so the Card posted is whatever sits at this
                // position in the list held then.
                event.setData(mGiftList.get(position));
                EventBus.getDefault().post(event);
            }
        });


        return convertView;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setGiftList(List<Card> giftList) {
        this.mGiftList = giftList;
    }

    private static class viewHolder {
        public TextView giftTitle;
        public TextView giftSummary;
        public TextView giftRemainingAmount;
        public ProgressBar giftProgressBar;
        public TextView giftReceive;
    }
}
