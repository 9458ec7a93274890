package com.mitanor.sdk.http.response;

/**
 * 接口返回的统一结构：code 为 SUCCESS 时 data 是结果，否则 msg 是错误信息
 */
public class Response<T> {

    public static final int SUCCESS = 200;
    /** token 无效或过期 */
    public static final int TOKEN_INVALID = 401;

    public int code;
    public String msg;
    public T data;
}
