/*
 * One coupon the user can use, together with the user's bean count.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

public class UserCanUseCouponJson {

	public CouponsJson coupon;
	@SerializedName("beans_count")
	public int beansCount;
}
