/*
 * Retrofit service for the SDK's HTTP endpoints. Each method returns an RxJava Observable of a
 * Response wrapper whose type argument is the expected payload, with Void where only success or
 * failure matters, and nothing is sent until the Observable is subscribed, for example with a
 * BaseSubacriber. Paths come from HttpConst except the coupon and bind calls near the end, which
 * use literal paths. GET calls send query parameters; POST calls marked @FormUrlEncoded send their
 * @Field values as a form body. HttpInterceptor appends game_id, device_id, loc_id and loc_type
 * itself, so calls that also pass these send the values twice.
 */
package com.mitanor.sdk.http;

import com.mitanor.sdk.data.model.ActiveInfo;
import com.mitanor.sdk.data.model.Card;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.Data;
import com.mitanor.sdk.data.model.FindPwdUser;
import com.mitanor.sdk.data.model.GameRecommendListInfo;
import com.mitanor.sdk.data.model.GameServiceListInfo;
import com.mitanor.sdk.data.model.NoticeInfo;
import com.mitanor.sdk.data.model.PayChannel;
import com.mitanor.sdk.data.model.PhoneCheck;
import com.mitanor.sdk.data.model.RePayInfo;
import com.mitanor.sdk.data.model.RebateInfo;
import com.mitanor.sdk.data.model.RechargeRecordInfo;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.data.model.UserCanUseCouponJson;
import com.mitanor.sdk.http.response.Response;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface HttpApi {

    /**
     * Fetches a list of RechargeRecordInfo for one user id, sub-account (child) and game, all as
     * query parameters on /xiaofei.api.
     */
    @GET(HttpConst.SY_REBATE_INDEX)
    Observable<Response<List<RechargeRecordInfo>>> syRebateIndex(
            @Query("userid") int userid,
            @Query("child") String child,
            @Query("gameid") String gameid);

    /**
     * Takes the same ten device and location fields as syRegActive plus an id; the result is the
     * raw Response type, so the payload stays untyped.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_REF_ACTIVE)
    Observable<Response> syRefActive(@Field("id") String id,
                                     @Field("phone_vercode") String phone_vercode,
                                     @Field("phone_version") String phone_version,
                                     @Field("phone_brand") String phone_brand,
                                     @Field("phone_device") String phone_device,
                                     @Field("game_id") String game_id,
                                     @Field("phone_os") int phone_os,
                                     @Field("phone_osver") String phone_osver,
                                     @Field("phone_serial") String phone_serial,
                                     @Field("loc_id") String loc_id,
                                     @Field("loc_type") String loc_type);

    /**
     * Sends the device description without an id and reads a String payload; phone_os is an int
     * code while the version fields are strings.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_REG_ACTIVE)
    Observable<Response<String>> syRegActive(@Field("phone_vercode") String phone_vercode,
                                             @Field("phone_version") String phone_version,
                                             @Field("phone_brand") String phone_brand,
                                             @Field("phone_device") String phone_device,
                                             @Field("game_id") String game_id,
                                             @Field("phone_os") int phone_os,
                                             @Field("phone_osver") String phone_osver,
                                             @Field("phone_serial") String phone_serial,
                                             @Field("loc_id") String loc_id,
                                             @Field("loc_type") String loc_type);


    @FormUrlEncoded
    @POST(HttpConst.SY_PHONE_LOGIN)
    Observable<Response<User>> syPhoneLogin(@Field("phone") String phone,
                                            @Field("code") String code);

    /**
     * Code request on /auth/send_code.api; the bind, unbind and password-recovery flows each use
     * their own code endpoint.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_PHONE_SEND_CODE)
    Observable<Response<Void>> syPhoneSendCode(@Field("phone") String phone);

    /**
     * info carries the account identifier string, the same field name the password-recovery calls
     * use.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_PASSWD_LOGIN)
    Observable<Response<User>> syPasswdLogin(@Field("info") String info,
                                             @Field("password") String password);

    /**
     * Posts to /reg/user.api, outside the /auth group that the other login and registration calls
     * use.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_REG_USER)
    Observable<Response<User>> syRegUser(@Field("user") String user,
                                         @Field("password") String password);

    /**
     * Posts only a password to /auth/reg_guest.api; the account comes back as a User.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_REG_QUICK_REG)
    Observable<Response<User>> syRegQuickReg(@Field("password") String password);

    /**
     * Goes to /user/bind_phone.api through HttpConst.SY_PHONE_CHECK and returns a PhoneCheck for
     * the number.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_PHONE_CHECK)
    Observable<Response<PhoneCheck>> syPhoneCheck(@Field("phone") String phone);

    /**
     * Posts only a code to /user/unbind_phone.api and returns a String payload.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_PHONE_CHECK_BIND)
    Observable<Response<String>> syPhoneCheckBind(@Field("code") String code);

    /**
     * Goes to /user/bind_phone_check.api with an unbind_token, the phone and its code; the Void
     * payload means only success or an error comes back.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_PHONE_BIND)
    Observable<Response<Void>> syPhoneBind(@Field("unbind_token") String unbind_token,
                                           @Field("phone") String phone,
                                           @Field("code") String code);

    @POST(HttpConst.CREATE_CHILD)
    Observable<Response<List<User.Child>>> addChild();

    /**
     * platform is sent as an int form field next to the code.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_OAUTH_LOGIN)
    Observable<Response<User>> syOauthLogin(@Field("platform") int platform,
                                            @Field("code") String code);

    /**
     * Posts the text in info with an int os code, the same kind of os value syPayChannel sends as
     * a query parameter.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_REPORT)
    Observable<Response<Void>> syReport(@Field("info") String info,
                                        @Field("os") int os);

    /**
     * Has no parameters of its own; any user identity comes from the headers HttpInterceptor adds.
     */
    @GET(HttpConst.USER_ONLINE)
    Observable<Response<Void>> syUserOnline();

    /**
     * Sends user_id and token as form fields to /auth/ref_login.api, in addition to the user and
     * token headers the interceptor may add, and returns a User.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_USER_REF)
    Observable<Response<User>> syUserRef(@Field("user_id") int user_id,
                                         @Field("token") String token);

    @FormUrlEncoded
    @POST(HttpConst.SY_BIND_SEND_CODE)
    Observable<Response<Void>> syBindSendCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST(HttpConst.SY_BIND_ACCOUNT)
    Observable<Response<Void>> syBindAccount(@Field("account") String account);

    /**
     * Unlike the bind code call, this takes only game_id and no phone.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_UNBIND_SEND_CODE)
    Observable<Response<Void>> syUnbindSendCode(@Field("game_id") String game_id);


    @FormUrlEncoded
    @POST(HttpConst.SY_USER_REPWD)
    Observable<Response<Void>> syUserRepwd(@Field("old_password") String old_password,
                                           @Field("new_password") String new_password);

    @FormUrlEncoded
    @POST(HttpConst.SY_FIND_PWD_USER)
    Observable<Response<FindPwdUser>> syFindPwdUser(@Field("info") String info);

    @FormUrlEncoded
    @POST(HttpConst.SY_FIND_PWD_CODE)
    Observable<Response<Void>> syFindPwdCode(@Field("info") String info);

    /**
     * The three /passwd calls share the info field; this one adds the code and the new password.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_FIND_PWD_EDIT)
    Observable<Response<Void>> syFindPwdEdit(@Field("info") String info,
                                             @Field("code") String code,
                                             @Field("password") String password);

    /**
     * Posts name and id_card; the Void payload means only success or an error comes back.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_USER_REAL_CHECK)
    Observable<Response<Void>> syRealCheck(@Field("name") String name,
                                           @Field("id_card") String id_card);

    @GET(HttpConst.SY_ACTIVE)
    Observable<Response<List<ActiveInfo>>> syActiveList();

    /**
     * os is an int query value; the channel configuration comes back as a single PayChannel.
     */
    @GET(HttpConst.SY_PAY_CHANNEL)
    Observable<Response<PayChannel>> syPayChannel(@Query("os") int os);

    /**
     * Looks up an order by id; with a Void payload the outcome is carried by the Response wrapper
     * alone.
     */
    @GET(HttpConst.ORDER_STATUS)
    Observable<Response<Void>> syPayOrderStatus(@Query("order") String order);

    /**
     * The four pay calls here, syPayAliWeb, syPayWxWeb and syPayBean post the same six fields and
     * differ only in path; money is a String and coupon_id an int, and each returns a RePayInfo.
     */
    @FormUrlEncoded
    @POST(HttpConst.SY_PAY_ALI)
    Observable<Response<RePayInfo>> syPayAli(@Field("target_server") String target_server,
                                             @Field("target_order") String target_order,
                                             @Field("money") String money,
                                             @Field("target_ext") String target_ext,
                                             @Field("remark") String remark,
                                             @Field("coupon_id") int coupon_id);


    @FormUrlEncoded
    @POST(HttpConst.SY_PAY_ALI_WEB)
    Observable<Response<RePayInfo>> syPayAliWeb(@Field("target_server") String target_server,
                                                @Field("target_order") String target_order,
                                                @Field("money") String money,
                                                @Field("target_ext") String target_ext,
                                                @Field("remark") String remark,
                                                @Field("coupon_id") int coupon_id);

    @FormUrlEncoded
    @POST(HttpConst.SY_PAY_WX_WEB)
    Observable<Response<RePayInfo>> syPayWxWeb(@Field("target_server") String target_server,
                                               @Field("target_order") String target_order,
                                               @Field("money") String money,
                                               @Field("target_ext") String target_ext,
                                               @Field("remark") String remark,
                                               @Field("coupon_id") int coupon_id);

    @FormUrlEncoded
    @POST(HttpConst.SY_PAY_BEAN)
    Observable<Response<RePayInfo>> syPayBean(@Field("target_server") String target_server,
                                              @Field("target_order") String target_order,
                                              @Field("money") String money,
                                              @Field("target_ext") String target_ext,
                                              @Field("remark") String remark,
                                              @Field("coupon_id") int coupon_id);

    /**
     * A fixed game_id header is sent with this request in addition to the game_id query parameter
     * HttpInterceptor appends.
     */
    @Headers("game_id:GAME_ID_PLACEHOLDER")
    @GET(HttpConst.SY_CARDS)
    Observable<Response<List<Card>>> syCards();


    /**
     * Claims one card by its int id and returns a String payload.
     */
    @GET(HttpConst.SY_CARD_RECEIVE)
    Observable<Response<String>> syCardReceive(@Query("id") int id);


    @GET(HttpConst.GET_GAME_LIST)
    Observable<Response<List<GameRecommendListInfo>>> getGameList();

    @GET(HttpConst.GET_NOTICE_DATA)
    Observable<Response<NoticeInfo>> getNoticeData();

    @GET(HttpConst.GET_GOLDEN_BEANS)
    Observable<Response<String>> getGoldenBeans();

    /**
     * The Java parameter is gameID, but the query key is id.
     */
    @GET(HttpConst.GAME_REBATE_DATA)
    Observable<Response<String>> getRebateData(@Query("id") String gameID);

    /**
     * Java names differ from the query keys: gameID is sent as gameid, userID as userid and
     * subacountID as child; time is passed as a String.
     */
    @GET(HttpConst.GET_USER_REBATE_DATA)
    Observable<Response<RebateInfo>> getUserRebateData(@Query("gameid") String gameID,
                                                       @Query("userid") String userID,
                                                       @Query("child") String subacountID,
                                                       @Query("time") String time);

    /**
     * OPEN_SERVICE maps to /page/netgame_b_server.api, while getUnopenedservice below uses
     * /page/netgame_a_server.api with the same app_id query.
     */
    @GET(HttpConst.OPEN_SERVICE)
    Observable<Response<List<GameServiceListInfo>>> getOpenService(@Query("app_id") String app_id);

    @GET(HttpConst.UNOPENED_SERVICE)
    Observable<Response<List<GameServiceListInfo>>> getUnopenedservice(@Query("app_id") String app_id);

    /**
     * Form keys are camelCase (nickName, childId), unlike the snake_case keys used by the other
     * calls.
     */
    @FormUrlEncoded
    @POST(HttpConst.UPDATE_NICKNAME)
    Observable<Response<String>> updateNick(@Field("nickName") String nickName, @Field("childId") String childId);

    /**
     * game_id is passed explicitly while the interceptor also appends one, so the URL carries
     * game_id twice.
     */
    @GET(HttpConst.SY_SDK_CONFIG)
    Observable<Response<Config>> sySdkConfig(@Query("game_id") String game_id);

    /**
     * money is a double here but an int on syUserCoupons, so a fractional amount can be sent only
     * through this call.
     */
    @GET("/mitanor/user_pay_can_use_coupon.api")
    Observable<Response<UserCanUseCouponJson>> userCanUseCouponCount(@Query("money") double money);

    @GET("/mitanor/user_coupons.api")
    Observable<Response<Data>> syUserCoupons(@Query("money") int money);

    /**
     * Exchanges a coupon by its int id, the same coupon_id key the pay calls send.
     */
    @FormUrlEncoded
    @POST("/mitanor/exchange_coupon.api")
    Observable<Response<Void>> syexChangeCoupon(@Field("coupon_id") int couponId);

    /**
     * Unlike the calls around it, this path is not under /mitanor.
     */
    @FormUrlEncoded
    @POST("/bind_mitanor_user.api")
    Observable<Response<String>> syMitanorBind(@Field("mitanor_user_id") String mitanor_user_id,
                                             @Field("mitanor_user_token") String mitanor_user_token);

    /**
     * Takes no parameters; with a Void payload the result of the check lies in the Response
     * wrapper alone.
     */
    @GET("/mitanor/check_bind_user.api")
    Observable<Response<Void>> syCheckMitanorBind();
}
