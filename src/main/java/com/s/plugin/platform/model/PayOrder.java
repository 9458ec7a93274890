package com.s.plugin.platform.model;

import org.json.JSONObject;

/** The platform server's order for a payment; a notice, when it has one, stands in its place. */
public class PayOrder {
    public final String orderId;
    public final boolean hasNotice;
    public final String notice;

    public PayOrder(JSONObject data) {
        orderId = data.optString("orderId");
        notice = data.optString("notice", null);
        hasNotice = notice != null && !notice.isEmpty();
    }
}
