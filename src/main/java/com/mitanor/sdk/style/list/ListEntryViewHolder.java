package com.mitanor.sdk.style.list;

import android.view.View;

/**
 * A row style: its holder class and the layout it binds. newEntry builds the holder through the
 * class's (View) constructor.
 */
public class ListEntryViewHolder<T extends EntryViewHolder> {
    public Class<T> clazz;
    public int resId;

    public ListEntryViewHolder(Class<T> clazz, int resId) {
        this.clazz = clazz;
        this.resId = resId;
    }

    public T newEntry(View view) {
        try {
            return clazz.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("no (View) constructor in " + clazz.getName(), e);
        }
    }
}
