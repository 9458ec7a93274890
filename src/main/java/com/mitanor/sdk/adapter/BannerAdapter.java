/*
 * Feeds banner pages to BannerView. For each page it creates an ImageView, starts loading that
 * entry's image URL into it through one shared ImageHttpsDlHelper, and adds it to the container.
 * The listener given to the constructor is attached to every page, and each page carries its
 * position as a tag so the listener can tell which entry was tapped. update swaps in a new list
 * and notifies observers.
 */
package com.mitanor.sdk.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.http.ImageHttpsDlHelper;
import com.mitanor.sdk.view.BannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends BannerView.BannerAdapter {
    private List<Config.Logout> _advertInfos = new ArrayList<Config.Logout>();
    private View.OnClickListener listener;
    private ImageHttpsDlHelper dlHelper;

    public BannerAdapter(List<Config.Logout> _advertInfos, View.OnClickListener listener) {
        super();
        this._advertInfos = _advertInfos;
        this.listener = listener;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return _advertInfos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Builds a new centre-cropped ImageView on every call, with no view reuse. The download helper
     * is created on first use and shared by all later pages.
     */
    public View getView(Context context, String url) {
        View convertView;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        convertView = imageView;
        if (dlHelper == null) {
            dlHelper = new ImageHttpsDlHelper();
        }
        dlHelper.setImageBitmap(url, imageView);
        return convertView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View iv = getView(container.getContext(), _advertInfos.get(position).image);
        iv.setTag(Integer.valueOf(position));
        // Inserted at index 0, so the most recently instantiated page becomes the container's
        // first child.
        container.addView(iv, 0);

        if (listener != null) {
            iv.setOnClickListener(listener);
        }

        return iv;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored rather than passed to the superclass.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public void update(List<Config.Logout> _advertInfos) {
        this._advertInfos = _advertInfos;
        notifyDataSetChanged();
    }
}
