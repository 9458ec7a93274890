/*
 * An error with a numeric code and a message, which can be turned into a string map.
 */
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

public class SdkError {
    public final int code;
    public final String message;

    public SdkError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Builds a new map on each call; code 5 becomes "5", and a null message is stored as null.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(code));
        map.put("message", message);
        return map;
    }
}
