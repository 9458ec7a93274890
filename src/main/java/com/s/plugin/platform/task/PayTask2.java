package com.s.plugin.platform.task;

import android.app.Activity;

import com.s.core.model.SdkError;
import com.s.core.service.CoreService;
import com.s.plugin.platform.model.PayOrder;

import org.json.JSONObject;

import java.util.Map;

/**
 * Has the platform server create the order for a payment; the order goes to the callback.
 */
public class PayTask2 {

    public PayTask2(Activity activity, Map<String, String> params, final PlatformCallback callback) {
        CoreService.getInstance().post("pay", params, new CoreService.Callback() {
            @Override
            public void onResult(JSONObject data) {
                callback.handleOrder(new PayOrder(data));
            }

            @Override
            public void onError(SdkError error) {
                callback.handlePayError(error);
            }
        });
    }
}
