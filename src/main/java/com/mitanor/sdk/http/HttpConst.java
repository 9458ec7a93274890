/*
 * Holds the host and the endpoint paths that HttpApi's annotations reference. The fields are
 * compile-time constants, which Java annotations require, and they are package-private, so only
 * code in this package can read them.
 */
package com.mitanor.sdk.http;

public class HttpConst {

    /**
     * Scheme and host only, with no path; every endpoint path below begins with a slash except
     * UPDATE_NICKNAME.
     */
    static final String HOST_NAME = "https://sdk.example";

    final static String SY_REPORT = "/log/app_exception.api";
    final static String USER_ONLINE = "/user/online.api";
    final static String SY_USER_REF = "/auth/ref_login.api";
    final static String SY_ACTIVE = "/active.api";
    final static String ORDER_STATUS = "/pay/order_status.api";
    final static String SY_PAY_BEAN = "/pay/jindou.api";
    final static String SY_SDK_CONFIG = "/config.api";

    final static String SY_PHONE_LOGIN = "/auth/login_phone.api";
    final static String SY_PHONE_SEND_CODE = "/auth/send_code.api";
    final static String SY_PASSWD_LOGIN = "/auth/passwd_login.api";
    final static String SY_REG_USER = "/reg/user.api";
    final static String SY_REG_ACTIVE = "/auth/reg_active.api";
    final static String SY_REF_ACTIVE = "/auth/ref_active.api";
    final static String SY_REG_QUICK_REG = "/auth/reg_guest.api";

    /**
     * The paths here do not follow the constant names: SY_PHONE_CHECK points at bind_phone and
     * SY_PHONE_BIND at bind_phone_check, so go by the path when tracing a call.
     */
    final static String SY_PHONE_CHECK = "/user/bind_phone.api";
    final static String SY_PHONE_CHECK_BIND = "/user/unbind_phone.api";
    final static String SY_PHONE_BIND = "/user/bind_phone_check.api";
    final static String CREATE_CHILD = "/user/create_child.api";
    final static String SY_OAUTH_LOGIN = "/auth/oauth_login.api";
    final static String SY_BIND_ACCOUNT = "/user/bind_account.api";
    final static String SY_BIND_SEND_CODE = "/user/bind_send_code.api";
    final static String SY_UNBIND_SEND_CODE = "/user/unbind_send_code.api";

    final static String SY_FIND_PWD_USER = "/passwd/find.api";
    final static String SY_FIND_PWD_CODE = "/passwd/send_code.api";
    final static String SY_FIND_PWD_EDIT = "/passwd/edit.api";
    final static String SY_USER_REPWD = "/user/edit_passwd.api";
    final static String SY_USER_REAL_CHECK = "/user/real_name.api";

    final static String SY_PAY_CHANNEL = "/pay/list.api";
    final static String SY_PAY_ALI = "/pay/ali_app.api";
    final static String SY_PAY_ALI_WEB = "/pay/ali_qrcode.api";
    final static String SY_PAY_WX_WEB = "/pay/wx_h5.api";

    final static String SY_CARDS = "/card/index.api";
    final static String SY_CARD_RECEIVE = "/card/receive.api";


    final static String GET_GAME_LIST = "/games.api";
    final static String GET_NOTICE_DATA = "/notice.api";
    final static String GET_GOLDEN_BEANS = "/user/getjindou.api";

    final static String SY_REBATE_FAQ = "/rebate/faq.api";
    final static String SY_REBATE_INDEX = "/xiaofei.api";
    final static String GAME_REBATE_DATA = "/detail_id.api";
    final static String GET_USER_REBATE_DATA = "/fanli.api";

    final static String OPEN_SERVICE = "/page/netgame_b_server.api";
    final static String UNOPENED_SERVICE = "/page/netgame_a_server.api";

    /**
     * Without a leading slash, Retrofit resolves this path relative to the base URL's path instead
     * of the host root, so its final URL depends on how the base URL ends.
     */
    final static String UPDATE_NICKNAME = "user/nickname.api";
}
