/*
 * Gift card fields; Gson maps user_count and total_count onto userCount and totalCount.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

// 礼包卡
public class Card {

    public int id;
    public String name;
    public String content;
    public String des;
    @SerializedName("user_count")
    public int userCount;
    @SerializedName("total_count")
    public int totalCount;
}
