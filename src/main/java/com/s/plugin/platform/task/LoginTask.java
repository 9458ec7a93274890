package com.s.plugin.platform.task;

import android.app.Activity;

import com.s.core.model.SdkError;
import com.s.core.service.CoreService;
import com.s.plugin.platform.model.LoginVerify;

import org.json.JSONObject;

import java.util.Map;

/**
 * Has the platform server verify the SDK's login (uid and token); the answer goes to the callback.
 */
public class LoginTask {

    public LoginTask(Activity activity, Map<String, String> info, final PlatformCallback callback) {
        CoreService.getInstance().post("login", info, new CoreService.Callback() {
            @Override
            public void onResult(JSONObject data) {
                callback.handleLoginInfo(new LoginVerify(data));
            }

            @Override
            public void onError(SdkError error) {
                callback.handleLoginError(error);
            }
        });
    }
}
