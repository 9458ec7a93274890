/*
 * A lazily created singleton that holds fixed strings keyed by name.
 */
package com.s.core.lang;

import java.util.HashMap;
import java.util.Map;

/** The platform's own words, by key. */
public final class LangManager {

    private static LangManager instance;
    private final Map<String, String> strings = new HashMap<>();

    private LangManager() {
        strings.put("buy", "购买");
    }

    public static synchronized LangManager getInstance() {
        if (instance == null) {
            instance = new LangManager();
        }
        return instance;
    }

    public String getString(String key) {
        String value = strings.get(key);
        // An unknown key comes back as itself: getString("buy") gives "购买", and getString("x")
        // gives "x".
        return value != null ? value : key;
    }
}
