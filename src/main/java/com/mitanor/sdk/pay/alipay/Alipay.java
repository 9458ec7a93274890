/*
 * Runs the Alipay SDK's blocking PayTask and AuthTask calls each on a fresh thread. The result Map
 * is posted to a static Handler so handling happens on the Handler's thread rather than the worker
 * thread. Pay results go to Pay.callback: status "9000" becomes onSucceed(PAY_ALI), and any other
 * status becomes onError. Auth results are parsed into AuthResult without reaching any callback.
 */
package com.mitanor.sdk.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.mitanor.sdk.pay.Pay;

import java.util.Map;

public class Alipay {

    @SuppressLint("HandlerLeak")
    private static Handler _handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AlipayKey.SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in pay(), so the unchecked cast matches
                    // what the worker thread posts.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (Pay.callback != null) {
                            Pay.callback.onSucceed(Pay.PAY_ALI);
                        }
                    } else {
                        // 提示用户支付失败，获取错误信息
                        if (Pay.callback != null) {
                            // The status string is parsed into the integer error code; for
                            // example, a status of "1234" reaches onError as 1234 with the SDK's
                            // result text as the message.
                            Pay.callback.onError(Integer.valueOf(resultStatus), resultInfo);
                        }
                    }
                    break;
                }
                case AlipayKey.SDK_AUTH_FLAG: {

                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    }
                    break;
                }
            }
        }
    };

    public static void pay(final Activity context, final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(context);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                // Logs the whole result map under the tag "msp" before handing it to the handler.
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = AlipayKey.SDK_PAY_FLAG;
                msg.obj = result;
                // The what field selects the pay branch of handleMessage, and the Map travels in
                // obj.
                _handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // Each call starts a new unpooled thread, which ends after posting its single message.
        payThread.start();
    }

    /**
     * 授权
     */
    public static void authV2(final Activity context, final String authInfo) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(context);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = AlipayKey.SDK_AUTH_FLAG;
                msg.obj = result;
                // Tagged with SDK_AUTH_FLAG so the handler parses the map as an AuthResult instead
                // of a PayResult.
                _handler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
}
