/*
 * Static entry point for the game. init stores the listener and sets up SdkContext and prefs, plus
 * file prefs, the user database, base config and statistics once write-storage is granted. login
 * opens the account dialog only after both init flags in SdkContext are set. pay checks login and
 * network, fetches and caches the pay channel, then opens the pay dialog through doPay. Lifecycle
 * calls forward to SdkStatic and SdkContext, and onResume shows the splash once after each public
 * init.
 */
package com.mitanor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.PayChannel;
import com.mitanor.sdk.data.model.PayInfo;
import com.mitanor.sdk.db.UserDb;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Network;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.prefs.SdkFilePrefs;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.sdk.view.SdkLoading;
import com.mitanor.sdk.view.SplashView;

public class SDK {

    /** 是否需要显示启动画面 */
    private static boolean first = false;

    private static final int REQUEST_PERMISSION_STORE_CODE = 1;

    /**
     * setSdkCallback writes this field and SdkContext's callback together. The error paths in this
     * class report through SdkContext's copy.
     */
    public static SdkCallback.Callback mSdkListener;

    /**
     * 检查是否登录和网络状态
     * @return boolean
     */
    private static boolean checkLoginAndNetwork() {
        // Login is checked before network, so at most one onError reaches the callback per call,
        // with ERROR_NOLOGIN taking precedence.
        boolean result = false;
        if (!isLogined()) {
            SdkContext.getInstance().callback.onError(SdkCallback.ERROR_NOLOGIN, null);
        } else if (!Network.checkNetwork(SdkContext.getInstance().mActivity)) {
            SdkContext.getInstance().callback.onError(SdkCallback.ERROR_NONETWORK, "网络链接失败，请检查网络！");
        } else {
            result = true ;
        }
        return result;
    }

    /**
     * 打开付款对话框
     * @param payment 付款金额
     * @param transNo 订单号
     * @param ext 扩展字段
     * @param itemName 物品、商品名称
     * @param serverNum 服务器编号
     */
    private static void doPay(int payment, String transNo, String ext, String itemName, String serverNum) {
        // A blank item name is replaced by a subject built from the cached PayChannel: the game
        // name, a middle dot, the product of goldRate and payment, then the gold unit. With rate
        // 10 and payment 6 the product is 60. The channel must already be cached, which pay does
        // before calling here.
        String subject = itemName ;
        if (TextUtils.isEmpty(subject)) {
            PayChannel channel = (PayChannel) Cache.getInstance().get(Cache.Key.PAY_CHANNEL) ;
            subject = channel.game.gameName + "·" + (channel.game.goldRate * payment) + channel.game.gold ;
        }
        // The order data reaches the pay dialog as a serialized PayInfo stored under KEY_PAY_INFO.
        Bundle bundle = new Bundle();
        bundle.putSerializable(SdkConst.KEY_PAY_INFO,
                new PayInfo(payment, transNo, ext, subject, serverNum));
        SdkContext.getInstance().startDialog(SdkConst.ACTION_PAY, bundle);
    }

    /**
     * SDK退出
     */
    public static void exit() {
        SdkContext.getInstance().startDialog(SdkConst.ACTION_EXIT);
    }

    /**
     * 初始化SDK
     *
     * @param activity 上下文
     * @param sy_appid   应用标识
     */
    private static void init(Activity activity, String sy_appid) {
        // SdkContext and SdkPrefs are set up before the permission check, so they exist whether or
        // not storage is granted.
        SdkContext.getInstance().init(activity, sy_appid);
        SdkPrefs.init();

        // File prefs, the user database, base config and statistics start only with write-storage
        // granted. Otherwise they are skipped here and a request goes out with
        // REQUEST_PERMISSION_STORE_CODE.
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            SdkFilePrefs.init();
            UserDb.init(activity);
            SdkContext.getInstance().sureBaseConfig();
            SdkStatic.init();
        } else {
            // Read permission is requested together with write in a single request.
            String[] permissions = {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // The toast only adds an explanation when the system says a rationale should be shown.
            // The permission request goes out either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(activity, "为了更好的游戏体验请授权文件读取权限！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(activity, permissions,
                    REQUEST_PERMISSION_STORE_CODE);
        }
    }

    public static void init(Activity activity, String sy_appid, SdkCallback.Callback listener) {
        // first is set here so the next onResume shows the splash. The listener is stored before
        // the private init runs.
        first = true;
        setSdkCallback(listener);
        init(activity, sy_appid);
    }

    /**
     * 判断SDK是否初始化完成
     * @return boolean
     */
    public static boolean isInited() {
        // Both flags belong to SdkContext and are set outside this class. Until both are true,
        // login shows a toast instead of opening the dialog.
        return SdkContext.getInstance().initActiveOk && SdkContext.getInstance().initConfigOk ;
    }

    /**
     * 判断用户是否处于登录状态
     * @return boolean 结果 true：是；false：否
     */
    public static boolean isLogined() {
        return SdkContext.getInstance().isLogined() ;
    }

    /**
     * SDK登录入口
     * @param needQuick 是否快速登录
     */
    public static void login(boolean needQuick) {
        if(!isInited()) {
            UI.showToast(SdkContext.getInstance().mActivity, "网络加载SDK配置...，请稍后点击登录");
        } else {
            // needQuick is stored on SdkContext for the account dialog to read, and only once init
            // is complete.
            SdkContext.getInstance().needQuick = needQuick;
            SdkContext.getInstance().startDialog(SdkConst.ACTION_ACCOUNT);
        }
    }

    /**
     * 退出登录或者注销登录
     */
    public static void logout(boolean exit) {
        // Logging out requires both a login and a network. Otherwise the callback gets the
        // matching error and nothing else happens.
        if(checkLoginAndNetwork() && isLogined()) {
            SdkContext.getInstance().logout(exit);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 表示成功，不提示
        if (requestCode == 10 && resultCode != 100) {
            // Only request code 10 is handled. Result 101 and any other non-100 result each show a
            // different toast.
            if (resultCode == 101) {
                UI.showToast(SdkContext.getInstance().mActivity, "获取百分用户失败");
            } else {
                UI.showToast(SdkContext.getInstance().mActivity, "取消操作");
            }
        }
    }

    public static void onDestroy() {
        SdkStatic.onDestroy();
        SdkContext.getInstance().onDestroy();
    }

    public static void onPause() {
        SdkStatic.onPause();
    }

    public static void onResume(Activity activity) {
        if(first) {
            SplashView.show(activity) ;
            first = false;
        }
        SdkStatic.onResume(activity);
        // Any payback held by SdkContext runs on every resume for as long as it stays non-null.
        if(SdkContext.getInstance().payback != null) {
            SdkContext.getInstance().payback.onPayback();
        }
    }

    public static void onStart() {
    }

    public static void onStop(Activity context) {
        SdkStatic.onStop();
    }

    public static void pay(final int payment, final String transNo, final String ext, final String itemName, final String serverNum) {
        if(checkLoginAndNetwork()) {
            // The loading view covers the channel request and is dismissed on both error and
            // success.
            SdkLoading.show(SdkContext.getInstance().mActivity);
            SdkContext.getInstance().addSubscription(UserApi.getInstance()
                    .getPayChannel(1), new BaseSubacriber<PayChannel>() {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    SdkLoading.dismiss();
                }

                @Override
                public void onNext(PayChannel channel) {
                    super.onNext(channel);
                    SdkLoading.dismiss();
                    // The channel is cached before doPay, because doPay reads it back from Cache
                    // when itemName is empty.
                    Cache.getInstance().store(Cache.Key.PAY_CHANNEL, channel);
                    SDK.doPay(payment, transNo, ext, itemName, serverNum);
                }

            });
        }
    }

    public static void setSdkCallback(SdkCallback.Callback listener){
        mSdkListener = listener;
        // The public field and SdkContext's callback end up holding the same listener.
        SdkContext.getInstance().callback = listener ;
    }

}
