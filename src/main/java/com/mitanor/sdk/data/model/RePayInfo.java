/*
 * The order reference and URL used when a payment is started again.
 */
package com.mitanor.sdk.data.model;

public class RePayInfo {
	public String url;
	public String order;
}
