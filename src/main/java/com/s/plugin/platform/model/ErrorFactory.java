package com.s.plugin.platform.model;

import com.s.core.model.SdkError;

/** The errors the platform hands the game, with the SDK's codes where the SDK reported one. */
public final class ErrorFactory {

    public static final int INVALID_PARAM = 1;

    public static SdkError create(String message) {
        return new SdkError(INVALID_PARAM, message);
    }

    public static SdkError errorCode101() {
        return new SdkError(101, "未登录");
    }

    public static SdkError errorCode106() {
        return new SdkError(106, "取消登录");
    }

    public static SdkError errorCode201() {
        return new SdkError(201, "取消支付");
    }

    public static SdkError errorCode202() {
        return new SdkError(202, "支付失败");
    }
}
