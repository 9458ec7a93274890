/*
 * Backs a list of Item entries drawn in several styles. Each incoming Item has its JSON value
 * parsed into a typed data object, with the class chosen by style from StyleMap.clazzMap. getView
 * then picks a layout and an EntryViewHolder from StyleMap.holderMap by the same style and binds
 * the parsed data. Lists arrive through the constructor, update or addAll.
 */
package com.mitanor.sdk.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitanor.sdk.data.model.Item;
import com.mitanor.sdk.style.StyleMap;
import com.mitanor.sdk.style.list.EntryViewHolder;
import com.mitanor.sdk.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends BaseAdapter {
    private List _data;
    private int oldViewType;

    @SuppressWarnings("unchecked")
    public CouponsAdapter(List data) {
        _data = data;
    }

    /**
     * Parses only Items whose value is non-empty, then nulls value so that a later pass over the
     * same Item keeps the parsed data; other objects are left untouched.
     */
    private void reData(Object item) {
        if (item instanceof Item && !TextUtils.isEmpty(((Item) item).value)) {
            ((Item) item).data = GsonUtils.getInstance().fromJson(((Item) item).value, StyleMap.clazzMap.get(((Item) item).style));
            ((Item) item).value = null;
        }
    }


    public void addAll(@SuppressWarnings("rawtypes") List list) {
        for (Object object : list) {
            reData(object);
        }
        _data.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Swaps in a fresh ArrayList instead of clearing the old one, so a list passed in by a caller
     * is left intact.
     */
    public void clean() {
        _data = new ArrayList<Object>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _data == null ? 0 : _data.size();
    }

    /**
     * 获取在具体位置的数据
     */
    public Object getData(int i) {
        // Returns null instead of throwing; for a list of size 3, indices 0 to 2 return items
        // while -1 and 3 return null.
        return (i >= 0 && _data != null && _data.size() != 0 && _data.size() - 1 >= i) ? _data
                .get(i) : null;
    }

    /**
     * 获取所有数据
     */
    public List getDatas() {
        return _data;
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return ((Item) _data.get(position)).style;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        EntryViewHolder itemViewHolder = null;
        // A recycled view is reused only when its tag holder's class matches the holder registered
        // for this style; otherwise a new view is inflated, so a row never binds into another
        // style's layout.
        if (convertView == null || convertView.getTag() == null || !convertView.getTag().getClass().getName().equals(StyleMap.holderMap.get(viewType).clazz.getName())) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(StyleMap.holderMap.get(viewType).resId, parent, false);
            itemViewHolder = StyleMap.holderMap.get(viewType).newEntry(convertView);
            convertView.setTag(itemViewHolder);

            oldViewType = viewType;
        } else {
            itemViewHolder = (EntryViewHolder) convertView.getTag();
        }
        itemViewHolder.bindItem(((Item) _data.get(position)).data);
        return convertView;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void update(List datas) {
        for (Object object : datas) {
            reData(object);
        }
        _data = datas;
        notifyDataSetChanged();
    }
}
