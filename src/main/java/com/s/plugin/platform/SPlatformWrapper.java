/*
 * Binds the shared platform base to a third-party SDK. initSdk starts the SDK with the app id from
 * config. The SDK callback sends login data to the login task, error codes to login or pay
 * failures, and init success to onInitSuccess. doLogin starts init while the SDK is not ready and
 * otherwise throttles login calls. Lifecycle, exit and payment calls go to the SDK after the base
 * handling, and the sdkInitStarted and sdkReady flags shared with the base decide whether init
 * runs again.
 */
package com.s.plugin.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mitanor.sdk.SDK;
import com.mitanor.sdk.SdkCallback;
import com.s.plugin.platform.base.BasePlatform;
import com.s.core.model.SdkError;
import com.s.plugin.platform.model.ErrorFactory;
import com.s.plugin.platform.model.PayOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class SPlatformWrapper extends BasePlatform {


    @Override
    public String getPlatformName() {
        // 平台名称标识
        return "byfenwang";
    }

    @Override
    public String getPlatformSDKVersion() {
        // 平台SDK版本号
        return "1.5.0";
    }

    @Override
    protected void initSdk() {

        // Init is skipped only when it has both started and finished. A start that never reached
        // initSuccess lets a repeat call run SDK.init again.
        if (this.sdkInitStarted && this.sdkReady)
            return;

        this.sdkInitStarted = true;

        // The fallback id stays when config has no appid key; the JSONException is only printed.
        String appid = "007";

        try {
            appid = this.config.getString("appid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SDK.init(getActivity(), appid, new SdkCallback.Callback() {
            @Override
            public void onPay(String orderId, String transNo, String ext) {
                notifyPaySuccess();
            }

            @Override
            public void onLogout(boolean isSwitchAccount) {
                // A plain logout is ignored here. On an account switch the session is cleared, the
                // game hears of the logout, and SDK login is started again with false.
                if (isSwitchAccount) {

                    Log.d("1111", "isSwitchAccount是切换账号");
                    notifyLogout();
                    SDK.login(false);

                }
            }

            @Override
            public void onLogin(HashMap<String, String> data) {
                // The SDK's userId and token are renamed to uid and token for the login task; a
                // missing key becomes a null value.
                Map<String, String> userInfoMap = new HashMap<String, String>();
                userInfoMap.put("uid", data.get("userId"));
                userInfoMap.put("token", data.get("token"));

                startLoginTask(userInfoMap);
            }

            @Override
            public void onError(int code, String message) {

                // Codes other than the four handled reach no callback and are only logged.
                switch (code) {
                    case SdkCallback.ERROR_NOLOGIN:
                        handleLoginError(ErrorFactory.errorCode101());
                        break;
                    case SdkCallback.ERROR_LOGIN_CANCELLED:
                        handleLoginError(ErrorFactory.errorCode106());
                        break;
                    case SdkCallback.ERROR_PAYMENT_CANCELED:
                        notifyPayFailure(ErrorFactory.errorCode201());
                        break;
                    case SdkCallback.ERROR_PAYMENT_FAILURE:
                        notifyPayFailure(ErrorFactory.errorCode202());
                        break;
                }
                Log.d("sysdk", "code:" + code + "message:" + message);
            }

            @Override
            public void initSuccess() {

                SPlatformWrapper.this.onInitSuccess();
                Log.d("1111", "initSuccess: 初始化成功回调");
            }
        });


    }

    /** Whether the player confirmed the last dialog the platform showed. */
    private boolean dialogConfirmed;

    static void setDialogConfirmed(SPlatformWrapper wrapper, boolean confirmed) {
        wrapper.dialogConfirmed = confirmed;
    }

    /** An error from one of the platform's dialogs reaches the game as a login failure. */
    static void notifyError(SPlatformWrapper wrapper, SdkError error) {
        wrapper.handleLoginError(error);
    }

    /** The SDK could not start: the next login starts it again, and the game hears of the failure. */
    static void handleInitFailure(SPlatformWrapper wrapper, SdkError error) {
        wrapper.sdkInitStarted = false;
        wrapper.handleLoginError(error);
    }

    protected long mLastTimeOfCallDoLoginMethod = 0L;

    @Override
    public void doLogin() {
        super.doLogin();
        // Remembered so that onInitSuccess calls doLogin again once the SDK is ready.
        this.loginRequested = true;
        if (!sdkReady) {

            // Before the SDK is ready, a login request only triggers init; the login itself
            // happens when onInitSuccess replays it.
            initSdk();

        } else {
            // Calls within 2000 ms of the last accepted call are dropped, and the timestamp moves
            // only when a call passes. Example: calls at t=0, 1500 and 2100 ms run, drop and run.
            if ((System.currentTimeMillis() - mLastTimeOfCallDoLoginMethod) <= 2000) {
                Log.d("1111", "防止连续点击");

                return;
            }
            mLastTimeOfCallDoLoginMethod = System.currentTimeMillis();
            Log.d("1111", "time:" + mLastTimeOfCallDoLoginMethod);

            // The SDK login runs on the main looper 2000 ms later, whichever thread doLogin was
            // called from.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("1111", "开始调用登录:1");
                    SDK.login(true);
                    Log.d("1111", "调用登录完成:2");
                }
            }, 2000);

        }
    }

    @Override
    public void doAccountSwitch() {
        super.doAccountSwitch();
        SDK.logout(true);
    }

    @Override
    protected void doPayment(PayOrder payOrder) {
        // The price is cast to int, dropping any fraction, so 6.9 becomes 6. The order id fills
        // two arguments, and the zone comes from the role info, which doPay requires before it
        // starts a pay task.
        SDK.pay(
                (int) this.payInfo.productPrice,
                payOrder.orderId,
                payOrder.orderId,
                this.payInfo.productName,
                this.roleInfo.zoneId);
    }

    @Override
    public void setRoleInfo(Map<String, String> roleInfo) {
        super.setRoleInfo(roleInfo);

    }

    @Override
    public void doExit() {
        super.doExit();
        SDK.exit();
    }

    @Override
    protected void onMinorRestricted() {
        // Minors are reported with status 2, the same value doAntiAddictionQuery reports for
        // everyone else.
        reportAdultStatus(2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDK.onResume(getActivity());
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDK.onDestroy();
        // SDK.onDestroy drops the SDK's init, so the next attach starts it again.
        this.sdkInitStarted = this.sdkReady = false;
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        // The back press asks the SDK to exit, as doExit does, after the base handling.
        SDK.exit();
    }

}
