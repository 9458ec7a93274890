/*
 * One page of Item records, with next_url pointing to the following page.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

	@SerializedName("next_url")
	public String nextUrl;
	/**
	 * Item is used as a raw type, so Gson is given no concrete type for each item's data.
	 */
	public List<Item> list;
}
