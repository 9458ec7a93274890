/*
 * Receives the outcome of the platform server tasks; LoginTask and PayTask2 each call either their
 * success method or their error method, on the main thread.
 */
package com.s.plugin.platform.task;

import com.s.core.model.ResultInfo;
import com.s.core.model.SdkError;
import com.s.plugin.platform.model.LoginVerify;
import com.s.plugin.platform.model.PayOrder;

/**
 * What the platform server's tasks hand back.
 */
public interface PlatformCallback {

    void handleLoginInfo(LoginVerify loginInfo);

    void handleLoginError(SdkError error);

    void handleOrder(PayOrder order);

    void handlePayError(SdkError error);

    void handleResultInfo(ResultInfo info);

    void onExitRequested();
}
