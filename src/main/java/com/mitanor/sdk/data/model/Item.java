/*
 * One entry in a list page, with ranking and weight values and a payload whose type is chosen by
 * the user of Item.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

public class Item<DATA> {

	public String eventId;
	public String kv;
	public int style;
	@SerializedName("rank_num")
	public int rankNum;
	public int weight;
	public String value;

	/**
	 * The type argument is erased at runtime, so the payload type must be known where the JSON is
	 * parsed.
	 */
	public DATA data;

}
