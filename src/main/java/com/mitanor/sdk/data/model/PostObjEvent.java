/*
 * Holds one analytics event and builds its JSON body for upload in getEventJOSNobj. equals and
 * hashCode compare seven of the eight fields, leaving out appId, so two events that differ only in
 * appId count as equal in sets and maps. Every field is public and can change, so an event should
 * not be changed while it sits in a hash set.
 */
package com.mitanor.sdk.data.model;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PostObjEvent {
	public String acc; // 账户
	public String activity; // 页面
	public String deviceId; // 设备id
	public String event_id; // 事件id
	public String label; // 事件标签(接口、按钮名等)
	public String time; // 时间戳
	public String version;
	public String appId; // 应用Id
	
	/**
	 * 获取当前类中的数据写入JSON对象中
	 */
	public static JSONObject getEventJOSNobj(PostObjEvent postObjEvent) {
		
		JSONObject mJsonObj = new JSONObject();
		try {
			// A null String given to put removes the key, so unset fields are left out of the
			// body. A null postObjEvent throws a NullPointerException, which the catch does not
			// handle.
			mJsonObj.put("time", postObjEvent.time);
			mJsonObj.put("version", postObjEvent.version);
			mJsonObj.put("event_id", postObjEvent.event_id);
			// Unlike device_id and event_id, this key is camelCase.
			mJsonObj.put("appId", postObjEvent.appId);
			mJsonObj.put("device_id", postObjEvent.deviceId);
			mJsonObj.put("activity", postObjEvent.activity);
			// Adds label only when it is set; leaving label null and leaving it empty give
			// different bodies.
			if (postObjEvent.label != null) {
				mJsonObj.put("label", postObjEvent.label);
			}
			mJsonObj.put("acc", postObjEvent.acc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJsonObj;
	}
	
	@Override
	public int hashCode() {
		// Uses the usual multiply-by-31 scheme over the same seven fields that equals compares.
		// When all seven are null the result is 31^7 = 27512614111, which wraps in int arithmetic
		// to 1742810335.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((acc == null) ? 0 : acc.hashCode());
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		result = prime * result + ((deviceId == null) ? 0 : deviceId.hashCode());
		result = prime * result + ((event_id == null) ? 0 : event_id.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Needs the exact same class, so an instance of a subclass is never equal to a
		// PostObjEvent.
		if (getClass() != obj.getClass())
			return false;
		PostObjEvent other = (PostObjEvent) obj;
		// Compares each field in a null-safe way: two nulls match, and null never matches a value.
		if (acc == null) {
			if (other.acc != null)
				return false;
		} else if (!acc.equals(other.acc))
			return false;
		if (activity == null) {
			if (other.activity != null)
				return false;
		} else if (!activity.equals(other.activity))
			return false;
		if (deviceId == null) {
			if (other.deviceId != null)
				return false;
		} else if (!deviceId.equals(other.deviceId))
			return false;
		if (event_id == null) {
			if (other.event_id != null)
				return false;
		} else if (!event_id.equals(other.event_id))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}
}
