/*
 * Turns the "pay_result" string extra of an activity result into a call on Pay.callback. The three
 * recognised values are compared case-insensitively. A null Intent, a missing or unknown value, or
 * no registered callback produces no call.
 */
package com.mitanor.sdk.pay;

import android.content.Intent;

/**
 * 用于银联支付
 */
public class PayReultHelper {

    /**
     * requestCode and resultCode are not consulted; only the Intent extra decides the outcome.
     */
    public static void onResult(int requestCode, int resultCode, Intent data) {
        String msg = data == null ? null : data.getStringExtra("pay_result");
        if (msg != null) {
            if (msg.equalsIgnoreCase("success")) {
                if (Pay.callback != null) {
                    Pay.callback.onSucceed(Pay.PAY_UNION);
                }
            } else if (msg.equalsIgnoreCase("fail")) {
                if (Pay.callback != null) {
                    // Failures are reported with the shared PAY_FAIL code and an empty message,
                    // since the extra gives no detail.
                    Pay.callback.onError(Pay.PAY_FAIL, "");
                }
            } else if (msg.equalsIgnoreCase("cancel")) {
                if (Pay.callback != null) {
                    Pay.callback.onCancel();
                }
            }
        }
    }
}
