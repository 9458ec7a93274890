/*
 * Message codes that let Alipay's shared handler distinguish pay results from auth results.
 */
package com.mitanor.sdk.pay.alipay;

public class AlipayKey {
    protected static final int SDK_PAY_FLAG = 1;
    protected static final int SDK_AUTH_FLAG = 2;
}
