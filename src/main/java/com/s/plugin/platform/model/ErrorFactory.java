package com.s.plugin.platform.model;

import com.mitanor.sdk.SdkCallback;
import com.s.core.model.SdkError;

/** The errors the platform hands the game, with the SDK's codes where the SDK reported one. */
public final class ErrorFactory {

    public static final int INVALID_PARAM = 1;

    public static SdkError create(String message) {
        return new SdkError(INVALID_PARAM, message);
    }

    public static SdkError errorCode101() {
        return new SdkError(SdkCallback.ERROR_NOLOGIN, "未登录");
    }

    public static SdkError errorCode106() {
        return new SdkError(SdkCallback.ERROR_LOGIN_CANCELLED, "取消登录");
    }

    public static SdkError errorCode201() {
        return new SdkError(SdkCallback.ERROR_PAYMENT_CANCELED, "取消支付");
    }

    public static SdkError errorCode202() {
        return new SdkError(SdkCallback.ERROR_PAYMENT_FAILURE, "支付失败");
    }
}
