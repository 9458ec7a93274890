/*
 * Single row for the third-party deduction page that shows how many beans the user can spend. It
 * ignores the bound item and reads UserCanUseCouponJson from Cache under USER_CAN_USE_COUPONS. For
 * example, a cached beansCount of 120 shows "120百分豆可用", and an empty cache shows 0. StyleMap
 * registers it under 2004 with Object.class.
 */
package com.mitanor.sdk.style;

import android.view.View;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.UserCanUseCouponJson;
import com.mitanor.sdk.style.list.EntryViewHolder;
import com.mitanor.sdk.style.list.ListEntryViewHolder;
import com.mitanor.sdk.utils.MResource;

/**
 * item样式--用于第三方抵扣页
 */
public class ItemSytle4 extends EntryViewHolder<Object> {
    /**
     * Loaded at class initialization from SdkContext's activity, like the other row styles.
     */
    private static ListEntryViewHolder entryViewHolder = new ListEntryViewHolder<>(ItemSytle4.class,
            MResource.getLayoutId(SdkContext.getInstance().mActivity, "bf_layout_coupons_beans"));

    private int hd_txt_beans;//百分豆总数

    public ItemSytle4(View view) {
        super(view);
        hd_txt_beans = MResource.getId(view.getContext(), "hd_txt_beans");
    }

    /**
     * 返回当前holder,通过已设置好的ViewHolder注册方式
     * @return ListEntryViewHolder
     */
    public static ListEntryViewHolder getHolder() {
        return entryViewHolder;
    }

    public void bindItem(Object item) {
        super.bindItem(item);
        UserCanUseCouponJson ucuc = (UserCanUseCouponJson)Cache.getInstance().get(Cache.Key.USER_CAN_USE_COUPONS);
        setText(hd_txt_beans, (null == ucuc?0:ucuc.beansCount)+"百分豆可用");
    }
}
