/*
 * Holds the three identifiers of a logged-in player read from JSON, with missing keys becoming
 * empty strings, and gives them back as a map.
 */
package com.s.plugin.platform.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The player as the platform knows them. */
public class UserSession {
    public final String userId;
    public final String platformUserId;
    public final String token;

    public UserSession(JSONObject user) {
        userId = user.optString("userId");
        platformUserId = user.optString("platformUserId");
        token = user.optString("token");
    }

    public Map<String, String> toMap() {
        // A fresh map each call, so callers may change it freely.
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("platformUserId", platformUserId);
        map.put("token", token);
        return map;
    }
}
