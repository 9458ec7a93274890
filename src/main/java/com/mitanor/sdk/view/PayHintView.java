/*
 * Shows the bean total for a bean payment and, on confirm, calls a listener held in a static field
 * that the payment view sets after opening this screen.
 */
package com.mitanor.sdk.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;

public class PayHintView extends SdkView implements View.OnClickListener {

    int hd_btn_confirm;
    TextView payNumText;

    /**
     * Static so the payment view can set it without holding this instance; either view's onDestory
     * clears it.
     */
    private static NewPaymentView.OnPayConfirmLinstener mConfirmLinstener;

    int payNum;

    public PayHintView(SdkDialog dialog, int beanNum) {
        super(dialog);
        setContentView(MResource.getLayoutId(_context, "bf_layout_pay_hint"));
        payNum = beanNum;

    }

    public static void setOnPayConfirmLinstener(NewPaymentView.OnPayConfirmLinstener listener) {
        mConfirmLinstener = listener;
    }


    @Override
    public void bindView() {
        hd_btn_confirm = MResource.getId(_context, "hd_btn_confirm");
        payNumText = (TextView) getView(MResource.getId(_context, "pay_num"));
        Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
        // Needs CONFIG in the cache. Example: rate 10 and payNum 6 give "60", so the span covers
        // characters 3 to 5, the digits after the three-character prefix.
        String money = String.valueOf(config.system.kfQqGroup.xiaofei * payNum);

        Spannable span = new SpannableString("需支付" + money + "个金豆");
        span.setSpan(new RelativeSizeSpan(1.5f), 3, 3 + money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        payNumText.setText(span);
        setTitle("百分金豆支付");
        setOnClickListener(this, hd_btn_confirm);
    }

    @Override
    public void onClick(View v) {
        if (UI.isFastClick())
            return;
        if (v.getId() == hd_btn_confirm) {
            // Confirm does nothing when no listener is set.
            if (null != mConfirmLinstener)
                mConfirmLinstener.onClick();
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
        mConfirmLinstener = null;
    }
}
