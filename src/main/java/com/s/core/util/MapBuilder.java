package com.s.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a map from an optional starting map and the entries put after it.
 */
public class MapBuilder<K, V> {

    private final Map<K, V> map = new HashMap<>();

    public MapBuilder() {
    }

    public MapBuilder(Map<K, V> from) {
        if (from != null) {
            map.putAll(from);
        }
    }

    public MapBuilder<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    public Map<K, V> build() {
        return new HashMap<>(map);
    }
}
