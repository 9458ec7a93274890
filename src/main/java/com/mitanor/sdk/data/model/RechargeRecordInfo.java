/*
 * Read-only id, money, pay_type and created_at, all kept as strings; the getters keep the
 * underscored names.
 */
package com.mitanor.sdk.data.model;

public class RechargeRecordInfo {
	private String id;
	private String money;
	private String pay_type;
	private String created_at;
	public String getId() {
		return id;
	}
	public String getMoney() {
		return money;
	}
	public String getPay_type() {
		return pay_type;
	}
	public String getCreated_at() {
		return created_at;
	}
}
