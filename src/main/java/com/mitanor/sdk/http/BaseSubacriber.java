/*
 * Base RxJava subscriber that turns request failures into toasts on the SDK's current activity.
 * Network exceptions map to fixed messages, and an APIException shows its own message after an
 * invalid-token code has been passed to UserManager. onNext and onCompleted do nothing, so
 * subclasses override them to handle results.
 */
package com.mitanor.sdk.http;

import android.text.TextUtils;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.http.model.APIException;
import com.mitanor.sdk.http.response.Response;
import com.mitanor.sdk.utils.UI;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public class BaseSubacriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof UnknownHostException) {
            UI.showToast(SdkContext.getInstance().mActivity, "网络请求失败，请检查网络");
        }
        if (e instanceof SocketTimeoutException) {
            UI.showToast(SdkContext.getInstance().mActivity, "连接超时，请检查网络");
        } else if (e instanceof ConnectException) {
            UI.showToast(SdkContext.getInstance().mActivity, "网络中断，请检查网络");
        } else if (e instanceof APIException) {
            // The token check runs before the message check, so an invalid token reaches
            // UserManager even when the exception carries no message.
            if (((APIException) e).code == Response.TOKEN_INVALID) {
                UserManager.getInstance().userTokenError();
            }
            if (!TextUtils.isEmpty(e.getMessage()))
                UI.showToast(SdkContext.getInstance().mActivity, e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
