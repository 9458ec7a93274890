/*
 * Exposes the SDK's server calls as RxJava Observables. Each method forwards its arguments
 * unchanged to the matching method of the HttpApi service that RetrofitHelper provides. It then
 * attaches a new ResultMapper typed for the model the caller expects. The class keeps no state
 * except the service reference, so any number of calls can be in flight at once. Callers share one
 * instance through getInstance and subscribe themselves, as ItemSytle3 does through
 * SdkContext.addSubscription. The map step only wraps the returned Observable, and the mapping
 * runs once a subscriber receives an item.
 */
package com.mitanor.sdk.http.api;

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
import com.mitanor.sdk.http.HttpApi;
import com.mitanor.sdk.http.RetrofitHelper;

import java.util.List;

import rx.Observable;

public class UserApi {

    /**
     * Read once in the constructor, and every method delegates to it, so the service
     * RetrofitHelper returns at that moment serves this instance for its whole life.
     */
    private HttpApi server;
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed object rather than a half-published reference.
     */
    private volatile static UserApi instance;

    public UserApi() {
        server = RetrofitHelper.getInstance().getServer();
    }

    /**
     * Double-checked locking: the outer check avoids taking the class lock once the instance
     * exists. The inner check stops two threads that both saw null from each building an instance.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    /**
     * SDK-快速游戏接口
     *
     * @param password
     * 密码
     * */
    public Observable<User> registerQuick(String password){
        return server.syRegQuickReg(password).map(new ResultMapper<User>());
    }

    /**
     * SDK-游戏公告接口(更多游戏)
     *
     */
    public Observable<NoticeInfo> getNoticeData(){
        return  server.getNoticeData().map(new ResultMapper<NoticeInfo>());
    }


    /**
     * SDK-游戏列表接口(更多游戏)
     *
     */
    public Observable<List<GameRecommendListInfo>> getGameList(){
        return  server.getGameList().map(new ResultMapper<List<GameRecommendListInfo>>());
    }

    /**
     * SDK-开播游戏列表接口(更多游戏)
     *
     * @param gameId
     * 游戏Id
     */
    public Observable<List<GameServiceListInfo>> getOpenService(String gameId){
        return  server.getOpenService(gameId).map(new ResultMapper<List<GameServiceListInfo>>());
    }

    /**
     * SDK-未开服游戏列表接口（更多游戏）
     *
     * @param gameId
     * 游戏Id
     */
    public Observable<List<GameServiceListInfo>> getUnopenedService(String gameId){
        return  server.getUnopenedservice(gameId).map(new ResultMapper<List<GameServiceListInfo>>());
    }

    /**
     * SDK-游戏折扣列表接口(更多游戏)
     *
     * @param gameId
     * 游戏Id
     */
    public Observable<String> getRebateData(String gameId){
        // Unlike the other list calls, the rebate data comes back as a single String mapped with
        // ResultMapper<String>, so any parsing is left to the subscriber.
        return  server.getRebateData(gameId).map(new ResultMapper<String>());
    }

    /**
     * SDK-通过用户id获取返利数据(我邀请的好友-账号管理)
     *
     * @param userId 用户id
     * */
    public Observable<RebateInfo> getUserRebateData(String gameId,
                                                    String userId,
                                                    String childId,
                                                    String time) {
        // The four strings go to the service in exactly this order. Since all are String, swapping
        // two arguments still compiles but sends the wrong values.
        return server.getUserRebateData(gameId,
                userId,
                childId,
                time).map(new ResultMapper<RebateInfo>());
    }

    /**
     * SDK-邮箱or手机绑定失败发邮件邀请绑定(账号管理)
     *
     * @param account 绑定说明
     * */
    public Observable<Void> bindAccount(String account){
        return server.syBindAccount(account).map(new ResultMapper<Void>());
    }

    /**
     * SDK-根据用户id获取黄金豆数量接口(账号管理-返利)
     * */
    public Observable<String> getGoldenBeans(){
        return server.getGoldenBeans().map(new ResultMapper<String>());
    }

    /**
     * SDK-余额支付接口(钱包)
     *
     * @param targetServer 服务器Id
     * @param targetOrder 订单号
     * @param money 金额
     * @param targetExt 扩展字段
     * @param remark 商品名称
     * @param couponId 优惠券Id
     *
     * */
    public Observable<RePayInfo> payBean(String targetServer,String targetOrder,String money,String targetExt,String remark,int couponId){
        // The three payment methods take the same six arguments and emit RePayInfo. They differ
        // only in which HttpApi endpoint they call. The money amount travels as a String and
        // couponId as an int.
        return server.syPayBean(targetServer,targetOrder,money,targetExt,remark,couponId).map(new ResultMapper<RePayInfo>());
    }

    /**
     * SDK-微信web支付接口(钱包)
     *
     * @param targetServer 服务器Id
     * @param targetOrder 订单号
     * @param money 金额
     * @param targetExt 扩展字段
     * @param remark 商品名称
     * @param couponId 优惠券Id
     *
     * */
    public Observable<RePayInfo> payWxWeb(String targetServer,String targetOrder,String money,String targetExt,String remark,int couponId){
        return server.syPayWxWeb(targetServer,targetOrder,money,targetExt,remark,couponId).map(new ResultMapper<RePayInfo>());
    }

    /**
     * SDK-支付宝支付接口(钱包)
     *
     * @param targetServer 服务器Id
     * @param targetOrder 订单号
     * @param money 金额
     * @param targetExt 扩展字段
     * @param remark 商品名称
     * @param couponId 优惠券Id
     *
     * */
    public Observable<RePayInfo> payAli(String targetServer,String targetOrder,String money,String targetExt,String remark,int couponId){
        return server.syPayAli(targetServer,targetOrder,money,targetExt,remark,couponId).map(new ResultMapper<RePayInfo>());
    }

    /**
     * SDK-根据orderNo获取支付状态(钱包)
     *
     * @param orderNo 订单号
     * */
    public Observable<Void> getPayOrderStatus(String orderNo){
        // A Void-typed result carries no payload, so subscribers react to the success or error
        // callback itself. ItemSytle3 treats onNext of exchangeCoupon as success in the same way.
        return server.syPayOrderStatus(orderNo).map(new ResultMapper<Void>());
    }

    /**
     * SDK-获取充值记录列表
     *
     *
     * */
    public Observable<List<RechargeRecordInfo>> getRebateIndex(int userId, String childId, String gameId){
        // Despite its name, this emits a list of RechargeRecordInfo. Here userId is an int, while
        // getUserRebateData takes it as a String.
        return server.syRebateIndex(userId,childId,gameId).map(new ResultMapper<List<RechargeRecordInfo>>());
    }

    //查询渠道号
    public Observable<PayChannel> getPayChannel(int os) {
        return server.syPayChannel(os).map(new ResultMapper<PayChannel>());
    }

    //sdk配置
    public Observable<Config> getSdkConfig(String gameId) {
        return server.sySdkConfig(gameId).map(new ResultMapper<Config>());
    }

    //密码登录
    public Observable<User> loginByPassword(String account, String password) {
        return server.syPasswdLogin(account, password).map(new ResultMapper<User>());
    }

    //手机号登录
    public Observable<User> loginByPhone(String phone, String code) {
        return server.syPhoneLogin(phone, code).map(new ResultMapper<User>());
    }

    //发送验证码
    public Observable<Void> sendPhoneCode(String phone) {
        return server.syPhoneSendCode(phone).map(new ResultMapper<Void>());
    }

    //手机重置密码
    public Observable<Void> resetPassword(String oldPassword, String newPassword) {
        return server.syUserRepwd(oldPassword, newPassword).map(new ResultMapper<Void>());
    }

    //邮箱或手机注册
    public Observable<String> registerActive(String phoneVercode, String phoneVersion, String phoneBrand, String phoneDevice, String gameId, int phoneOs, String phoneOsver, String phoneSerial, String locId, String locType) {
        // The ten device and location values are forwarded in declaration order. Only phoneOs is
        // an int, so a mix-up between the String parameters is not caught at compile time.
        return server.syRegActive(phoneVercode, phoneVersion, phoneBrand, phoneDevice, gameId, phoneOs, phoneOsver, phoneSerial, locId, locType).map(new ResultMapper<String>());
    }

    //注册激活发送邮箱
    public Observable refActive(String id, String phoneVercode, String phoneVersion, String phoneBrand, String phoneDevice, String gameId, int phoneOs, String phoneOsver, String phoneSerial, String locId, String locType) {
        // Declared with the raw Observable type, so subscribers see items typed as Object even
        // though they pass through ResultMapper<String>. The extra leading id distinguishes it
        // from registerActive.
        return server.syRefActive(id, phoneVercode, phoneVersion, phoneBrand, phoneDevice, gameId, phoneOs, phoneOsver, phoneSerial, locId, locType).map(new ResultMapper<String>());
    }

    //找回密码-发送验证码到绑定手机
    public Observable<Void> findPwdCode(String info) {
        return server.syFindPwdCode(info).map(new ResultMapper<Void>());
    }

    //找回密码-验证码设置新密码
    public Observable<Void> findPwdEdit(String info, String code, String password) {
        return server.syFindPwdEdit(info, code, password).map(new ResultMapper<Void>());
    }

    //检查手机是否注册
    public Observable<PhoneCheck> checkPhone(String phone) {
        return server.syPhoneCheck(phone).map(new ResultMapper<PhoneCheck>());
    }

    //检查手机是否绑定
    public Observable<String> checkPhoneBind(String phone) {
        return server.syPhoneCheckBind(phone).map(new ResultMapper<String>());
    }

    //礼品卡列表
    public Observable<List<Card>> getCards() {
        return server.syCards().map(new ResultMapper<List<Card>>());
    }

    //礼品卡领取
    public Observable<String> receiveCard(int cardId) {
        return server.syCardReceive(cardId).map(new ResultMapper<String>());
    }

    //活动列表
    public Observable<List<ActiveInfo>> getActiveList() {
        return server.syActiveList().map(new ResultMapper<List<ActiveInfo>>());
    }

    //记录在线时长
    public Observable<Void> reportOnline() {
        return server.syUserOnline().map(new ResultMapper<Void>());
    }

    //检查绑定状态
    public Observable<Void> checkPlatformBind() {
        return server.syCheckMitanorBind().map(new ResultMapper<Void>());
    }

    //可用优惠券数量
    public Observable<UserCanUseCouponJson> getUserCanUseCouponCount(double amount) {
        // Emits UserCanUseCouponJson, the same model that ItemSytle4 reads from Cache under
        // USER_CAN_USE_COUPONS to show the usable bean count.
        return server.userCanUseCouponCount(amount).map(new ResultMapper<UserCanUseCouponJson>());
    }

    //我的优惠券
    public Observable<Data> getUserCoupons(int usageType) {
        return server.syUserCoupons(usageType).map(new ResultMapper<Data>());
    }

    //兑换优惠券
    public Observable<Void> exchangeCoupon(int couponId) {
        // ItemSytle3 calls this with the coupon id it stored in the exchange button's tag.
        return server.syexChangeCoupon(couponId).map(new ResultMapper<Void>());
    }

    /**
     * Takes a numeric user id and a token and emits a User, the same model that the password,
     * phone and quick-registration calls produce.
     */
    public Observable<User> getUserRef(int userId, String token) {
        return server.syUserRef(userId, token).map(new ResultMapper<User>());
    }

    //找回密码-获取用户信息
    public Observable<FindPwdUser> findPwdUser(String account) {
        return server.syFindPwdUser(account).map(new ResultMapper<FindPwdUser>());
    }

    //绑定邮箱发送验证码
    public Observable<Void> sendBindCode(String phone) {
        return server.syBindSendCode(phone).map(new ResultMapper<Void>());
    }

    //绑定手机
    public Observable<Void> bindPhone(String unbindToken, String phone, String code) {
        // The unbind token comes first and is passed straight through with the phone number and
        // verification code.
        return server.syPhoneBind(unbindToken, phone, code).map(new ResultMapper<Void>());
    }

    //解绑输入用户名验证码
    public Observable<Void> sendUnbindCode(String gameId) {
        return server.syUnbindSendCode(gameId).map(new ResultMapper<Void>());
    }

    //检查实名
    public Observable<Void> checkRealName(String name, String idCard) {
        return server.syRealCheck(name, idCard).map(new ResultMapper<Void>());
    }

    //添加子账号
    public Observable<List<User.Child>> addChild() {
        // Takes no arguments and emits the child accounts as a list of the nested User.Child type.
        return server.addChild().map(new ResultMapper<List<User.Child>>());
    }

    /**
     * SDK-修改昵称(账号管理)
     *
     * @param nickName 昵称
     * */
    public Observable<String> updateNick(String nickName,String childId){
        // childId is forwarded after the nickname, which selects the sub-account being renamed.
        // The new name comes back as a String.
        return server.updateNick(nickName,childId).map(new ResultMapper<String>());
    }
}
