/*
 * Row holder for a usable coupon. It fills amount, requirement text, name and expiry into its
 * layout and ticks the checkbox when the row's id equals the coupon stored in Cache under
 * SELECTED_COUPONS. Tapping the row updates that cache entry and closes the dialog through
 * DialogUtil._dialog. StyleMap registers it under 2001 with CouponsJson.
 */
package com.mitanor.sdk.style;

import android.view.View;
import android.widget.CheckBox;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.CouponsJson;
import com.mitanor.sdk.style.list.EntryViewHolder;
import com.mitanor.sdk.style.list.ListEntryViewHolder;
import com.mitanor.sdk.utils.MResource;

/**
 * item样式--可用优惠券
 */
public class ItemSytle1 extends EntryViewHolder<CouponsJson> {
    /**
     * Built during static initialization, so SdkContext's activity must be set before this class
     * is first loaded, for example through StyleMap.
     */
    private static ListEntryViewHolder entryViewHolder = new ListEntryViewHolder<>(ItemSytle1.class,
            MResource.getLayoutId(SdkContext.getInstance().mActivity, "bf_layout_coupons_can_use"));

    private int hd_txt_price;//抵扣价
    private int hd_txt_instructions;//说明
    private int hd_txt_name;//游戏名
    private int hd_txt_time;//有效期
    private int hd_coupons_checkbox;//是否选中

    public ItemSytle1(View view) {
        super(view);

        // View ids are looked up by resource name per holder, so the layout must define views with
        // these exact names.
        hd_txt_price = MResource.getId(view.getContext(), "hd_txt_price");
        hd_txt_instructions = MResource.getId(view.getContext(), "hd_txt_instructions");
        hd_txt_name = MResource.getId(view.getContext(), "hd_txt_name");
        hd_txt_time = MResource.getId(view.getContext(), "hd_txt_time");
        hd_coupons_checkbox = MResource.getId(view.getContext(), "hd_coupons_checkbox");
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
        setText(hd_txt_time, "有效期："+item.endTime);

        CheckBox cb = (CheckBox) getView(hd_coupons_checkbox);
        CouponsJson cj = (CouponsJson)Cache.getInstance().get(Cache.Key.SELECTED_COUPONS);
        // For example, if the cached coupon has id 7, only the row whose item id is 7 shows as
        // checked; with nothing cached, every row is unchecked.
        if(null != cj && item.id == cj.id){
            cb.setChecked(true);
        }else{
            cb.setChecked(false);
        }
        // The tag carries the bound item so the click handler can store it without a reference to
        // the item field.
        cb.setTag(item);
        // The checkbox itself ignores taps; its state changes only when bindItem reads the cache
        // again.
        cb.setClickable(false);
        _itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox)getView(hd_coupons_checkbox);
                // 未选中则选中当前券，已选中则取消选择
                Cache.getInstance().store(Cache.Key.SELECTED_COUPONS, !checkBox.isChecked()?checkBox.getTag():new CouponsJson());
                DialogUtil._dialog.onBackPressed();
            }
        });
    }
}
