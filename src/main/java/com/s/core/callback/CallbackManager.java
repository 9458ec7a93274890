/*
 * A lazily created singleton that maps each exact Class key to the one callback registered for it.
 */
package com.s.core.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the callbacks the game registers, one per callback type.
 */
public final class CallbackManager {

    private static CallbackManager instance;
    private final Map<Class<?>, Object> callbacks = new HashMap<>();

    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public <T> void registerCallback(Class<T> type, T callback) {
        // Registering again for the same type replaces the previous callback.
        callbacks.put(type, callback);
    }

    public <T> T getCallback(Class<T> type) {
        // Null when nothing is registered; cast checks the stored object against type.
        return type.cast(callbacks.get(type));
    }
}
