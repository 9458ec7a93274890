/*
 * A bean of six values for a recommended game, reached only through plain getter and setter pairs
 * with no checks.
 */
package com.mitanor.sdk.data.model;

public class GameRecommendListInfo  {

	private String cn_name;
	private String des;
	private String h5;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private String logo;
	private String remark;

	public String getCn_name() {
		return cn_name;
	}

	public String getDes() {
		return des;
	}

	public String getH5() {
		return h5;
	}

	public int getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getRemark() {
		return remark;
	}

	public void setCn_name(String cn_name) {
		this.cn_name = cn_name;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setH5(String h5) {
		this.h5 = h5;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
