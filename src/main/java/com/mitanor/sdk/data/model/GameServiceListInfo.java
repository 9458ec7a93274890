/*
 * Name and open time of one game server. Gson fills the private fields through annotations, and
 * the getters and setters only read and write them.
 */
package com.mitanor.sdk.data.model;

import com.google.gson.annotations.SerializedName;

public class GameServiceListInfo {

	/**
	 * Gson fills the private field directly, whatever the accessor names are.
	 */
	@SerializedName("name")
	private String serviceName;
	@SerializedName("open_time")
	private String openSerViceTime;

	public String getOpenSerViceTime() {
		return openSerViceTime;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setOpenSerViceTime(String openSerViceTime) {
		this.openSerViceTime = openSerViceTime;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
