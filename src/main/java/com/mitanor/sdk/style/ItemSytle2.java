/*
 * Row holder for a coupon that cannot be used. It shows the same amount, requirement, name and
 * expiry fields as ItemSytle1, but has no checkbox and no click handling. StyleMap registers it
 * under 2002 with CouponsJson.
 */
package com.mitanor.sdk.style;

import android.view.View;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.model.CouponsJson;
import com.mitanor.sdk.style.list.EntryViewHolder;
import com.mitanor.sdk.style.list.ListEntryViewHolder;
import com.mitanor.sdk.utils.MResource;

/**
 * item样式--不可用优惠券
 */
public class ItemSytle2 extends EntryViewHolder<CouponsJson> {
    /**
     * Resolved when the class loads, from SdkContext's activity, so that activity must exist by
     * then.
     */
    private static ListEntryViewHolder entryViewHolder = new ListEntryViewHolder<>(ItemSytle2.class,
            MResource.getLayoutId(SdkContext.getInstance().mActivity, "bf_layout_coupons_no_use"));

    private int hd_txt_price;//抵扣价
    private int hd_txt_instructions;//说明
    private int hd_txt_name;//游戏名
    private int hd_txt_time;//有效期

    public ItemSytle2(View view) {
        super(view);
        hd_txt_price = MResource.getId(view.getContext(), "hd_txt_price");
        hd_txt_instructions = MResource.getId(view.getContext(), "hd_txt_instructions");
        hd_txt_name = MResource.getId(view.getContext(), "hd_txt_name");
        hd_txt_time = MResource.getId(view.getContext(), "hd_txt_time");
    }

    /**
     * 返回当前holder,通过已设置好的ViewHolder注册方式
     * @return ListEntryViewHolder
     */
    public static ListEntryViewHolder getHolder() {
        return entryViewHolder;
    }

    public void bindItem(CouponsJson item) {
        super.bindItem(item);
        setText(hd_txt_price, String.valueOf(item.amount));
        setText(hd_txt_instructions, String.valueOf(item.requireAmountText));
        setText(hd_txt_name, item.name);
        // String concatenation renders a null endTime as the text "null" after the fixed prefix.
        setText(hd_txt_time, "有效期："+item.endTime);
    }
}
