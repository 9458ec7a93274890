package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

/** A result the platform hands to the game as it is. */
public class ResultInfo {
    public final Map<String, String> values = new HashMap<>();

    public Map<String, String> toMap() {
        return new HashMap<>(values);
    }
}
