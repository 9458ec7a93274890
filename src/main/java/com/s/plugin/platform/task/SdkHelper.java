/*
 * Builds SdkError values that all carry code -1, with a fixed message or one the caller gives.
 */
package com.s.plugin.platform.task;

import com.s.core.model.SdkError;

/**
 * Errors the platform makes itself.
 */
public interface SdkHelper {

    int UNKNOWN_ERROR = -1;

    static SdkError defaultError() {
        return new SdkError(UNKNOWN_ERROR, "未知错误");
    }

    static SdkError errorOf(String message) {
        return new SdkError(UNKNOWN_ERROR, message);
    }
}
