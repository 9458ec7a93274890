/*
 * Defines the contract between the SDK and the game: the Callback interface that delivers login,
 * payment, init, logout and error results, and the int codes passed with them. Floating-ball
 * positions encode row and side. The value divided by ten gives top, middle or bottom (0, 1, 2),
 * and the low bit gives left (0) or right (1), so 0x15 is 21: row 2, right. Error codes in the
 * 100s cover login, network, HTTP, server, config and cancelled login, codes in the 200s cover
 * payment, and 999 covers everything else.
 */
package com.mitanor.sdk;

import java.util.HashMap;

/**
 * 定义SDK对外API和参数规范
 */
public class SdkCallback {
    /**
     * SDK结果回调接口<br />
     * 所有SDK结果会通过该接口返回
     */
    public interface Callback {
        /**
         * 登录成功回调
         */
        public void onLogin(HashMap<String, String> cp_param);

        /**
         * 支付结果回调
         */
        public void onPay(String payment, String transNo, String extPay);

        /**
         * 初始化成功
         */
        public void initSuccess();

        /**
         * 注销退出回调
         */
        public void onLogout(boolean success);

        /**
         * 异常回调
         */
        public void onError(int code, String msg);
    }

    /**
     * Real-name state and login type are each plain 0/1 codes.
     */
    public static final int NO_REAL_NAME = 0;

    public static final int HAS_REAL_NAME = 1;

    public static final int LOGIN_TYPE_NORMAL = 0;

    public static final int LOGIN_TYPE_WX = 1;


    /**
     * 悬浮球靠左顶端
     */
    public static final int FLOATING_LEFT_TOP = 0;
    /**
     * 悬浮球靠右顶端
     */
    public static final int FLOATING_RIGHT_TOP = 1;
    /**
     * 悬浮球靠左中段
     */
    public static final int FLOATING_LEFT_MIDDLE = 0x0A;
    /**
     * 悬浮球靠右中段
     */
    public static final int FLOATING_RIGHT_MIDDLE = 0x0B;
    /**
     * 悬浮球靠左底端
     */
    public static final int FLOATING_LEFT_BOTTOM = 0x14;
    /**
     * 悬浮球靠右底端
     */
    public static final int FLOATING_RIGHT_BOTTOM = 0x15;

    /** 系统异常 */
    public static final int ERROR_UNKNOWN                   = 999;
    /** 登录状态错误 */
    public static final int ERROR_NOLOGIN                   = 101;
    /** 网络错误 */
    public static final int ERROR_NONETWORK                 = 102;
    /** Http错误 */
    public static final int ERROR_HTTP                      = 103;
    /** 服务器错误 */
    public static final int ERROR_SERVER                    = 104;
    /** 配置错误 */
    public static final int ERROR_CONFIG                    = 105;
    /** 登录取消 */
    public static final int ERROR_LOGIN_CANCELLED           = 106;
    /** 支付取消 */
    public static final int ERROR_PAYMENT_CANCELED          = 201;
    /** 支付错误 */
    public static final int ERROR_PAYMENT_FAILURE           = 202;

}
