/*
 * Holds SDK-wide state in one lazily created instance: the host activity, game id, callbacks, two
 * init flags and one subscription group that every network request joins. Initialization runs two
 * independent network paths, the configuration fetch and device activation, and each sets its own
 * flag; whichever finishes second sees the other flag set and calls callback.initSuccess. Requests
 * go through addSubscription, so work runs on the io scheduler and results arrive on the main
 * thread. The other methods open the market client, links and dialogs from mActivity, and fall
 * back to a configured or fixed download page when nothing handles the intent.
 */
package com.mitanor.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitanor.sdk.Fragment.MainFragmentDialog;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.activity.EnterGameActivity;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.NoticeInfo;
import com.mitanor.sdk.dialog.NoticeDialog;
import com.mitanor.sdk.dialog.SpeedDialog;
import com.mitanor.sdk.floating.FloatBallManager;
import com.mitanor.sdk.floating.floatball.FloatBallCfg;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.ImageHttpsDlHelper;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Device;
import com.mitanor.sdk.utils.Intents;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.SensorManagerHelper;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.sdk.view.BindMitanorView;
import com.mitanor.sdk.view.SdkLoading;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * sdk全局参数类
 */
public class SdkContext {

    /**
     * Created on the first showSpeedDialog call and reused after that; onDestroy dismisses it and
     * drops it.
     */
    private SpeedDialog mSpeedDialog;
    /**
     * Holder idiom: the JVM builds INSTANCE when this class is first loaded, on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    private static class SingletonInstance {
        private static final SdkContext INSTANCE = new SdkContext();
    }

    /**
     * 支付回调
     */
    public interface Payback {
        /**
         * 支付失败回调
         */
        void onPayError();

        /**
         * 支付成功回调
         */
        void onPaySuccess();
        /**
         * 支付回调
         */
        void onPayback();

    }

    /**
     * Static, so it outlives any one caller; setOnMitanorBindLinstener sets it, its callbacks
     * null-check it, and onDestroy clears it.
     */
    public static BindMitanorView.OnMitanorBindLinstener mitanorBindLinstener;

    /**
     * refreshConfig sets this after a successful config fetch, and the activation paths set
     * initActiveOk; initSuccess needs both flags, and onDestroy resets both to false.
     */
    public boolean initConfigOk;
    public boolean initActiveOk;

    public boolean needQuick;
    public FloatBallManager mFloatballManager;
    /**
     * Static, so only one shake listener exists at a time; it is released after the first handled
     * shake or in onDestroy.
     */
    private static SensorManagerHelper sensorHelper;

    public String mGameId;
    public Payback payback;
    public SdkCallback.Callback callback;
    public static boolean hasGoWX,hasGoAliWeb;
    // 激活失败次数
    private static int activeTimes = 0;

    public static SdkContext getInstance() {
        return SdkContext.SingletonInstance.INSTANCE;
    }

    /**
     * Must run before any method that uses mActivity. The game id is kept only when none is set,
     * so a second init without onDestroy keeps the first id, while the float ball is rebuilt on
     * every call.
     */
    public void init(Activity activity, String gameId) {
        mActivity = activity;

        initFloating();
        if (mGameId == null)
            mGameId = gameId;
    }

    private void initFloating() {
        // The float ball icon is 45 dp, converted to pixels for this device before it is put in
        // the ball config.
        int size = Device.dpToPx(mActivity, 45);
        Drawable fb = mActivity.getResources().getDrawable(MResource.getDrawableId(mActivity, "bf_icon_floating"));
        FloatBallCfg cfg = new FloatBallCfg(size, fb, FloatBallCfg.Gravity.LEFT_CENTER);
        mFloatballManager = new FloatBallManager(mActivity, cfg);

        // Each click builds a new MainFragmentDialog and shows it on the activity's fragment
        // manager under the tag "0".
        mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallClick() {
                MainFragmentDialog dialog = new MainFragmentDialog();
                dialog.show(mActivity.getFragmentManager(), "0");
            }
        });
    }

    public Activity mActivity;

    protected CompositeSubscription mCompositeSubscription;

    /**
     * One CompositeSubscription serves the whole life of the instance; onDestroy only clears it,
     * and clear() leaves it able to accept later subscriptions after a new init.
     */
    private SdkContext() {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
    }

    /**
     * 检查应用是否已安装
     *
     * @param packageName
     */
    private PackageInfo isAvilible(String packageName) {
        // Scans the full installed-package list in a linear pass and returns the PackageInfo whose
        // name matches exactly, or null when none matches.
        final PackageManager packageManager = mActivity.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        PackageInfo info = null;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    info = pinfo.get(i);
                }
            }
        }
        //返回检测信息
        return info;
    }

    /**
     * Only creates a helper when none exists. A shake while DialogUtil reports a dialog showing is
     * ignored and listening goes on; otherwise the float ball is shown and the helper is stopped
     * and released, so a new call is needed to listen again.
     */
    public void addSensorHelpr() {
        //初始化传感器
        if (sensorHelper == null) {
            sensorHelper = new SensorManagerHelper(mActivity);
            sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                @Override
                public void onShake() {
                    if (!DialogUtil.isShow()) {
                        SdkContext.getInstance().mFloatballManager.show();
                        sensorHelper.stop();
                        sensorHelper = null;
                    }
                }
            });
        }
    }

    /**
     * Subscribes on the io scheduler and delivers to the subscriber on the main thread, so
     * subscriber callbacks may touch views; keeping the subscription in the group lets onDestroy
     * cancel pending requests.
     */
    public <T> void addSubscription(Observable<T> observable, BaseSubacriber<T> subacriber) {
        mCompositeSubscription.add(observable.unsubscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subacriber));
    }

    /**
     * 判断是否登录
     */

    public boolean isUserLogin() {
        //根据用户id判断是否登录
        //返回是否登录
        return UserManager.getInstance().mUser != null && UserManager.getInstance().mUser.userId != 0;
    }


    /**
     * 判断是否登录
     */

    public boolean isLogined() {
        //根据用户id判断是否登录
        // 返回是否登录
        return isUserLogin();
    }

    /**
     * 激活操作,组件激活
     */
    private void refActive() {
        // Refreshes an existing activation by sending the stored activation id along with SDK
        // version, brand, model, game id, a constant 1, API level, serial and location values.
        // sureBaseConfig has already set initActiveOk before this call, so an error here is
        // reported after init may have succeeded.
        addSubscription(UserApi.getInstance().refActive(UserManager.getInstance().getActiveId(), String.valueOf(SdkConst.SDK_VERSION_CODE)
                        , SdkConst.SDK_VERSION_NAME
                        , Build.BRAND //品牌
                        , Build.MODEL //机型
                        , mGameId /*<m>游戏编号*/
                        , 1
                        , String.valueOf(Build.VERSION.SDK_INT)/*<m>系统版本号*/
                        , Build.SERIAL /*<m>设备串号*/
                        , UserManager.getInstance().getLocId()
                        , UserManager.getInstance().getLocType()
                ),
                new BaseSubacriber<String>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onError(SdkCallback.ERROR_SERVER,"SDK无法激活，建议检查网络后再重启");
                    }

                    @Override
                    public void onNext(String s) {
                        super.onNext(s);

                    }
                });
    }

    /**
     * 激活操作,组件激活
     */
    private void regActive(final String gameId) {
        // Sends the same device fields as refActive but without an activation id; the server's
        // reply string is treated as the new id.
        addSubscription(UserApi.getInstance().registerActive(String.valueOf(SdkConst.SDK_VERSION_CODE)
                        , SdkConst.SDK_VERSION_NAME
                        , Build.BRAND/*<n>品牌*/
                        , Build.MODEL/*<n>机型*/
                        , gameId /*<m>游戏编号*/
                        , 1
                        , String.valueOf(Build.VERSION.SDK_INT)/*<m>系统版本号*/
                        , Build.SERIAL/*<m>设备串号*/
                        , UserManager.getInstance().getLocId()
                        , UserManager.getInstance().getLocType()
                ),
                new BaseSubacriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        // The flag is set before the check so that, if the config already arrived,
                        // success fires here; if the config is still pending, refreshConfig's
                        // onNext fires it instead.
                        initActiveOk = true;
                        if (initConfigOk) {
                            callback.initSuccess();
                        }
                        // 激活成功,保存激活码到本地
                        UserManager.getInstance().saveActiveId(s);

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        activeTimes++;
                        // Each failure retries at once, with no delay. On the fifth failure it
                        // reports ERROR_SERVER and stops retrying. The count is static, so it
                        // starts again from zero there, and the next start gets five tries of its
                        // own.
                        if (activeTimes == 5) {
                            activeTimes = 0;
                            callback.onError(SdkCallback.ERROR_SERVER,"SDK无法激活，建议检查网络后再重启");
                        } else {
                            // Each retry is a fresh request added to the same subscription group,
                            // using the final gameId parameter the first call received.
                            regActive(gameId);
                        }

                    }

                });

    }

    /**
     * 初始化激活
     */
    public void sureBaseConfig() {
        // A config is fetched only when none is cached; when one is cached, no request is made and
        // initConfigOk keeps whatever value it already has.
        if (Cache.getInstance().get(Cache.Key.CONFIG) == null) {
            refreshConfig(mGameId);
        }
        // 有激活码情况下,自动更新
        String activeId = UserManager.getInstance().getActiveId();
        // Three cases: a stored activation id marks activation done at once and refreshes it in
        // the background; otherwise a cached REG_ACTIVE value is adopted and persisted; with
        // neither, a new activation is registered.
        if (!TextUtils.isEmpty(activeId)) {
            initActiveOk = true;
            if (initConfigOk) {
                callback.initSuccess();
            }
            refActive();
        } else {
            // 注册激活码
            String regActive = (String) Cache.getInstance().get(Cache.Key.REG_ACTIVE);
            if (regActive == null) {
                regActive(mGameId);
            } else {
                initActiveOk = true;
                // The cached value becomes the stored id, so later calls take the stored-id
                // branch.
                activeId = regActive;
                UserManager.getInstance().saveActiveId(activeId);
                if (initConfigOk) {
                    callback.initSuccess();
                }
            }
        }
    }

    /**
     * On success the config is cached, OnlineStatic is initialized, images are prefetched, the
     * splash URL is saved and only then is initConfigOk set, so initSuccess sees a config already
     * in the cache.
     */
    public void refreshConfig(String gameId) {
        //获取网络参数
        addSubscription(UserApi.getInstance().getSdkConfig(gameId), new BaseSubacriber<Config>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The exception message goes straight to the caller, and Throwable.getMessage can
                // be null.
                callback.onError(SdkCallback.ERROR_SERVER,e.getMessage());
            }

            @Override
            public void onNext(Config config) {
                super.onNext(config);
                //存config到内存中!!!
                Cache.getInstance().store(Cache.Key.CONFIG, config);
                OnlineStatic.init();
                // 获取离线最新的海报数据
                ImageHttpsDlHelper imageHttpsDlHelper = new ImageHttpsDlHelper();
                // Each prefetch passes the URL with no target view; the logout and splash images
                // are requested only when their fields are non-null.
                imageHttpsDlHelper.setImageBitmap(config.channel.logoPath, null);
                if (config.system.logout != null) {
                    new ImageHttpsDlHelper().setImageBitmap(config.system.logout.image, null);
                }
                if (config.channel.splashPath != null) {
                    new ImageHttpsDlHelper().setImageBitmap(config.channel.splashPath, null);
                }
                // The splash URL is written to prefs on every successful fetch, including when it
                // is null.
                SdkPrefs.setSplashImageUrl(config.channel.splashPath);
                initConfigOk = true;
                // 检测激活码
                if (initActiveOk) {
                    // getInstance() returns this same object, so this callback is the one set on
                    // this instance.
                    SdkContext.getInstance().callback.initSuccess();
                }
            }
        });
    }


    // 注销用户
    public void logout(boolean stopFloat) {
        // stopFloat is passed through unchanged to UserManager, which does the actual logout.
        UserManager.getInstance().logout(stopFloat);
    }

    // 用户销毁
    public void onDestroy() {
        // Clearing the subscription group cancels pending requests, so their callbacks do not run
        // against the callback field nulled here. After this, init and a new callback are needed
        // before the SDK is used again.
        mGameId = null;
        callback = null;
        mActivity = null;
        payback = null;
        initConfigOk = initActiveOk = false;
        mitanorBindLinstener = null;
        if (sensorHelper != null) {
            sensorHelper.stop();
            sensorHelper = null;
        }
        if (mSpeedDialog != null) {
            mSpeedDialog.dismiss();
            mSpeedDialog = null;
        }
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.clear();
        }
        // -------销毁sdk相关控件-------
        UserManager.getInstance().onDestory();
        Cache.getInstance().onDestory();
    }

    /**
     * Reads user id and token from mUser, so a logged-in user is a precondition. Request code 10
     * routes the answer to the activity's onActivityResult. When no app resolves the intent, the
     * configured mitanorUrl is opened, or the fixed page if the config or URL is missing, and a
     * toast is shown.
     */
    public void callBindMitanor() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mitanor://oauth.com"));
        intent.setPackage("com.mitanor.market");
        intent.putExtra("USER", String.valueOf(UserManager.getInstance().mUser.userId));
        intent.putExtra("TOKEN", UserManager.getInstance().mUser.token);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivityForResult(intent, 10);
        } else {
            Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
            if (config != null && !TextUtils.isEmpty(config.mitanorUrl)) {
                mActivity.startActivity(Intents.openLink(config.mitanorUrl));
            } else {
                mActivity.startActivity(Intents.openLink("https://a.download.example/app/10301.html"));
            }
            UI.showToast(mActivity, "请安装最新版示例市场客户端");
        }
    }

    /**
     * Same as the activity form plus the ISBUY extra; the result goes to the fragment's
     * onActivityResult with request code 10.
     */
    public void callBindMitanor(Fragment fragment, boolean isBuy) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mitanor://oauth.com"));
        intent.setPackage("com.mitanor.market");
        intent.putExtra("USER", String.valueOf(UserManager.getInstance().mUser.userId));
        intent.putExtra("TOKEN", UserManager.getInstance().mUser.token);
        intent.putExtra("ISBUY", isBuy);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, 10);
        } else {
            Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
            if (config != null && !TextUtils.isEmpty(config.mitanorUrl)) {
                fragment.startActivity(Intents.openLink(config.mitanorUrl));
            } else {
                fragment.startActivity(Intents.openLink("https://a.download.example/app/10301.html"));
            }
            UI.showToast(fragment.getActivity(), "请安装最新版示例市场客户端");
        }
    }

    /**
     * Uses the buy URI and request code 20, which lets onActivityResult tell a purchase result
     * apart from a binding result (code 10).
     */
    public void callMitanorBuy(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mitanor://buy.com"));
        intent.setPackage("com.mitanor.market");
        intent.putExtra("USER", String.valueOf(UserManager.getInstance().mUser.userId));
        intent.putExtra("TOKEN", UserManager.getInstance().mUser.token);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, 20);
        } else {
            Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
            if (config != null && !TextUtils.isEmpty(config.mitanorUrl)) {
                fragment.startActivity(Intents.openLink(config.mitanorUrl));
            } else {
                fragment.startActivity(Intents.openLink("https://a.download.example/app/10301.html"));
            }
            UI.showToast(fragment.getActivity(), "请安装最新版示例市场客户端");
        }
    }

    /**
     * Opens any URL with ACTION_VIEW when some app resolves it, and only shows a toast otherwise.
     */
    public void callQQ(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            UI.showToast(context, "请安装最新版手机QQ");
        }
    }

    /**
     * Checks installation with the package scan instead of resolveActivity, then launches a fixed
     * launcher component of the market package by class name.
     */
    public void openMitaNorClient() {
        PackageInfo info = isAvilible("com.mitanor.market");
        if (info != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.mitanor.market", "com.mitanor.market.ui.aty.SplashActivity");
            intent.setComponent(cn);
            mActivity.startActivity(intent);
        } else {
            Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
            if (config != null && !TextUtils.isEmpty(config.mitanorUrl)) {
                mActivity.startActivity(Intents.openLink(config.mitanorUrl));
            } else {
                mActivity.startActivity(Intents.openLink("https://a.download.example/app/10301.html"));
            }
            UI.showToast(mActivity, "请安装最新版示例市场客户端");
        }
    }

    public void openGameDetails(Context context, int id, String url) {
        String uri = "mitanor://mitanor.com/?type=app&id=" + id;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            context.startActivity(Intents.openLink(url));
            UI.showToast(context, "请安装最新版示例市场客户端");
        }
    }

    public void setPayBack(Payback payback) {
        this.payback = payback;
    }

    /**
     * Stores the listener and at once asks the server for the bind state. On success the loading
     * view is dismissed, the current user's tip is marked as bound and the listener is told; the
     * error path does not dismiss the loading view.
     */
    public void setOnMitanorBindLinstener(BindMitanorView.OnMitanorBindLinstener listener) {
        SdkContext.mitanorBindLinstener = listener;
        getInstance().addSubscription(UserApi.getInstance().checkPlatformBind(), new BaseSubacriber<Void>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mitanorBindLinstener != null) {
                    mitanorBindLinstener.failure();
                }
            }

            @Override
            public void onNext(Void o) {
                super.onNext(o);
                SdkLoading.dismiss();
                UserManager.getInstance().mUser.tip.isBindMitanor = true;
                if (mitanorBindLinstener != null) {
                    mitanorBindLinstener.success();
                }
            }
        });
    }

    /**
     * The intent has data but no action; any exception from startActivity, such as no app handling
     * it, gives false instead of an exception.
     */
    public boolean openQQService(Context context, String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The loading view is shown before the request and dismissed on both the success and the error
     * path.
     */
    public void getNoticeData() {
        SdkLoading.show(mActivity);
        getInstance().addSubscription(UserApi.getInstance().getNoticeData(), new BaseSubacriber<NoticeInfo>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SdkLoading.dismiss();
            }

            @Override
            public void onNext(NoticeInfo o) {
                super.onNext(o);
                SdkLoading.dismiss();
                // 是否是新的公告
                if (SdkPrefs.getNoticeId() != o.getId()) {
                    SdkPrefs.setNoticeDialog(true);
                    SdkPrefs.setNoticeId(o.getId());
                }
                if (SdkPrefs.isShowNoticeDialog()) {
                    NoticeDialog dialog = new NoticeDialog(mActivity, o);
                    dialog.show();
                }


            }

        });
    }

    /**
     * Starts EnterGameActivity from the stored host activity, so init must have run.
     */
    public void startEnterGameActivity() {
        Intent intent = new Intent(mActivity, EnterGameActivity.class);
        mActivity.startActivity(intent);
    }


    /**
     * The action goes into an Intent extra under KEY_ACTION, and DialogUtil decides which dialog
     * to show from it.
     */
    public void startDialog(int action) {
        Intent it = new Intent();
        it.putExtra(SdkConst.KEY_ACTION, action);
        DialogUtil.startDialog(it);
    }

    /**
     * Same as startDialog(int), but also passes the bundle under KEY_BUNDLE for the chosen dialog.
     */
    public void startDialog(int action, Bundle bundle) {
        Intent it = new Intent();
        it.putExtra(SdkConst.KEY_ACTION, action);
        it.putExtra(SdkConst.KEY_BUNDLE, bundle);
        DialogUtil.startDialog(it);
    }


    public int speed = 1;

    /**
     * 显示加速器弹窗
     */
    public void showSpeedDialog() {
        // The dialog is bound to whichever activity was current at its first creation and is then
        // reused; show is called only when it is not already showing.
        if (mSpeedDialog == null) {
            mSpeedDialog = new SpeedDialog(mActivity);
        } if (!mSpeedDialog.isShowing()) {
            mSpeedDialog.show();
        }
    }
}
