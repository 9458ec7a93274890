package com.s.core.analytics;

import android.app.Activity;

import com.s.core.service.CoreService;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an analytics event, with its params and the time, to the platform server.
 * Nothing comes back.
 */
public final class EventReporter {

    public static void report(Activity activity, String event, Map<String, String> params) {
        Map<String, String> fields = new HashMap<>(params);
        fields.put("event", event);
        fields.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        CoreService.getInstance().post("event", fields, null);
    }
}
