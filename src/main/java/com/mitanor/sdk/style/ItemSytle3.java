/*
 * Row holder for a coupon that can be bought with beans. It shows amount, requirement, name and
 * bean cost, and wires an exchange button. A tap shows SdkLoading and subscribes to
 * UserApi.exchangeCoupon through SdkContext. An error dismisses the loader and toasts the message;
 * success dismisses it and closes the dialog. StyleMap registers it under 2003 with
 * Beans2CouponsJson.
 */
package com.mitanor.sdk.style;

import android.view.View;
import android.widget.Toast;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.data.model.Beans2CouponsJson;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.style.list.EntryViewHolder;
import com.mitanor.sdk.style.list.ListEntryViewHolder;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.view.SdkLoading;

/**
 * item样式--可兑换优惠券
 */
public class ItemSytle3 extends EntryViewHolder<Beans2CouponsJson> {
    /**
     * Created during static initialization using SdkContext's activity, which must be set first.
     */
    private static ListEntryViewHolder entryViewHolder = new ListEntryViewHolder<>(ItemSytle3.class,
            MResource.getLayoutId(SdkContext.getInstance().mActivity, "bf_layout_coupons_can_exchange"));

    private int hd_txt_price;//抵扣价
    private int hd_txt_instructions;//说明
    private int hd_txt_name;//游戏名
    private int hd_txt_beans;//百分豆
    private int hd_btn_exchange;//兑换按钮

    public ItemSytle3(View view) {
        super(view);
        hd_txt_price = MResource.getId(view.getContext(), "hd_txt_price");
        hd_txt_instructions = MResource.getId(view.getContext(), "hd_txt_instructions");
        hd_txt_name = MResource.getId(view.getContext(), "hd_txt_name");
        hd_txt_beans = MResource.getId(view.getContext(), "hd_txt_beans");
        hd_btn_exchange = MResource.getId(view.getContext(), "hd_btn_exchange");
    }

    /**
     * 返回当前holder,通过已设置好的ViewHolder注册方式
     * @return ListEntryViewHolder
     */
    public static ListEntryViewHolder getHolder() {
        return entryViewHolder;
    }

    public void bindItem(Beans2CouponsJson item) {
        super.bindItem(item);
        setText(hd_txt_price, String.valueOf(item.amount));
        setText(hd_txt_instructions, String.valueOf(item.requireAmountText));
        setText(hd_txt_name, item.name);
        // The bean count is concatenated directly before the unit text, so a count of 50 displays
        // as "50百分豆".
        setText(hd_txt_beans, item.beansCount+"百分豆");

        // The coupon id is boxed into the tag, and the click handler casts it back to int for the
        // request.
        getView(hd_btn_exchange).setTag(item.id);
        setOnClickListener(hd_btn_exchange, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Without a tag there is no coupon id, so no loader is shown and no request is
                // sent.
                if(null != view.getTag()){
                    // The loader is shown before subscribing; both onError and onNext dismiss it.
                    SdkLoading.show(view.getContext());
                    SdkContext.getInstance().addSubscription(UserApi.getInstance().exchangeCoupon((int)view.getTag()), new BaseSubacriber<Void>(){
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            SdkLoading.dismiss();
                            // Shown on SdkContext's activity rather than the clicked view's
                            // context.
                            Toast.makeText(SdkContext.getInstance().mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Void data) {
                            super.onNext(data);
                            SdkLoading.dismiss();
                            // Closes the dialog hosting the list once the exchange succeeds.
                            DialogUtil._dialog.onBackPressed();
                        }
                    });
                }
            }
        });
    }
}
