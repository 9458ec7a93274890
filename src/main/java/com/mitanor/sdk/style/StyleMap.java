/*
 * Pairs each row type code from 2001 to 2004 with its view holder registration in holderMap and
 * its entity class in clazzMap. A new row type needs entries under the same key in both maps.
 * Building holderMap calls getHolder on each ItemSytle class, which loads those classes and their
 * layouts.
 */
package com.mitanor.sdk.style;

import com.mitanor.sdk.data.model.Beans2CouponsJson;
import com.mitanor.sdk.data.model.CouponsJson;
import com.mitanor.sdk.style.list.ListEntryViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同条目类型样式及对应Entity类配置map
 */
public class StyleMap {

    private StyleMap(){}

    /**
     * Double-brace initialization creates an anonymous HashMap subclass filled once during static
     * init; the map stays mutable despite the final reference.
     */
    public static final HashMap<Integer, ListEntryViewHolder> holderMap = new HashMap<Integer, ListEntryViewHolder>() {{
        put(2001, ItemSytle1.getHolder());//可抵用优惠券条目样式
        put(2002, ItemSytle2.getHolder());//不可抵用优惠券条目样式
        put(2003, ItemSytle3.getHolder());//可兑换优惠券条目样式
        put(2004, ItemSytle4.getHolder());//第三方抵用百分豆条目样式
    }};

    /**
     * Two codes share CouponsJson, and 2004 maps to Object because ItemSytle4 reads its data from
     * the cache rather than the item.
     */
    public static final Map<Integer, Class> clazzMap = new HashMap<Integer, Class>() {{
        put(2001, CouponsJson.class);//可抵用优惠券条目样式
        put(2002, CouponsJson.class);//不可抵用优惠券条目样式
        put(2003, Beans2CouponsJson.class);//可兑换优惠券条目样式
        put(2004, Object.class);//第三方抵用百分豆条目样式
    }};
}
