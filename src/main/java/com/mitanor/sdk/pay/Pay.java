/*
 * Holds the payment type and failure codes plus one static Callback. Alipay's handler and
 * PayReultHelper report results through that Callback, so init must run before a payment for its
 * outcome to reach anyone.
 */
package com.mitanor.sdk.pay;

import android.app.Activity;

import com.mitanor.sdk.pay.alipay.Alipay;

/**
 * 第三方支付
 */
public class Pay {

    public static final int PAY_ALI = 1;
    public static final int PAY_WX = 2;
    public static final int PAY_UNION = 3;
    public static final int PAY_BEAN = 4;

    public static final int PAY_FAIL = 1001;

    public interface Callback {
        void onSucceed(int type);
        void onError(int errorCode, String errorMessage);
        void onCancel();
        void onPaying();
    }

    /**
     * Public and static, so every payment path shares it, and a later init replaces the earlier
     * listener.
     */
    public static Callback callback;

    public static void init(Callback c) {
        callback = c;
    }

    public static void alipay(Activity context, String orderInfo) {
        Alipay.pay(context, orderInfo);
    }

}
