package com.s.plugin.platform.model;

import java.math.BigDecimal;
import java.util.Map;

/** What the game asks to pay for, from its pay map. Missing or unreadable numbers are 0. */
public class PayInfo2 {
    public float productPrice;
    public int productCount;
    public float coinRate;
    public String productId;
    public String productName;
    public String coinName;
    public String productDesc;
    public int payType;
    public String extInfo;
    public String zoneId;

    public PayInfo2(Map<String, String> pay) {
        if (pay == null) return;
        productPrice = toFloat(pay.get("productPrice"));
        productCount = toInt(pay.get("productCount"));
        coinRate = toFloat(pay.get("coinRate"));
        productId = pay.get("productId");
        productName = pay.get("productName");
        coinName = pay.get("coinName");
        productDesc = pay.get("productDesc");
        payType = toInt(pay.get("payType"));
        extInfo = pay.get("extInfo");
        zoneId = pay.get("zoneId");
    }

    /**
     * Price times count, taken from the price's own text so no float error shows: 19.99 × 3 is
     * 59.97, and 6.0 × 2 is 12.0.
     */
    public BigDecimal total() {
        return new BigDecimal(String.valueOf(productPrice)).multiply(BigDecimal.valueOf(productCount));
    }

    static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static float toFloat(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
