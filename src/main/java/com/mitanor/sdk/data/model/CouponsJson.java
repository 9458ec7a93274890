/*
 * Gson binds one coupon owned by the user, with its amounts, expiry, remaining days and use state.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

public class CouponsJson {

	public int id;
	public String name;
	public String description;
	public int amount;
	@SerializedName("discount_money")
	public int discountMoney;
	@SerializedName("end_time")
	public String endTime;
	@SerializedName("surplus_days")
	public int surplusDays;
	@SerializedName("can_use")
	public boolean canUse;
	@SerializedName("order_money")
	public int orderMoney;
	/**
	 * A String here, while Beans2CouponsJson keeps require_amount as an int, so it cannot be
	 * compared with that field directly.
	 */
	@SerializedName("require_amount")
	public String requireAmount;
	@SerializedName("require_amount_text")
	public String requireAmountText;
	/**
	 * An int flag, while can_use is a boolean.
	 */
	@SerializedName("is_used")
	public int isUsed;
}
