/*
 * Holds a name and a URL, read-only, and nothing here sets them.
 */
package com.mitanor.sdk.data.model;

public class ActiveInfo {
	private String name;
	private String url;
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
}
