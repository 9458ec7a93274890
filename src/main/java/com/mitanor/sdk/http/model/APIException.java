/*
 * Unchecked, so ResultMapper can throw it inside a Func1; code keeps the response's numeric code
 * for callers to branch on.
 */
package com.mitanor.sdk.http.model;

/**
 * 接口返回的业务错误
 */
public class APIException extends RuntimeException {

    public final int code;

    public APIException(int code, String message) {
        super(message);
        this.code = code;
    }
}
