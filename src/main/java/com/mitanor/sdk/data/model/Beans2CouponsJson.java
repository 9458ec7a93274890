/*
 * Gson binds one coupon that can be exchanged for beans; annotated fields take their snake_case
 * keys and the rest match by field name.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

// 豆子兑换优惠券
public class Beans2CouponsJson {

    public int id;
    public String name;
    public String description;
    public int amount;
    @SerializedName("money_text")
    public String moneyText;
    @SerializedName("beans_count")
    public int beansCount;
    /**
     * Stays false when can_exchange is absent, since that is the default for a boolean field.
     */
    @SerializedName("can_exchange")
    public boolean canExchange;
    @SerializedName("require_amount")
    public int requireAmount;
    @SerializedName("require_amount_text")
    public String requireAmountText;
    @SerializedName("surplus_count")
    public int surplusCount;
}
