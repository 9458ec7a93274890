package com.s.core.plugin.platform;

import com.s.core.callback.CallbackManager;

import java.util.Map;

/**
 * The game's callback: every platform result comes as an action code with its info. A platform
 * that is itself an SIPlatformFinal hands each result on to the one the game registered.
 */
public interface SIPlatformFinal {

    default void _callback(int action, Map<String, String> info) {
        SIPlatformFinal game = CallbackManager.getInstance().getCallback(SIPlatformFinal.class);
        if (game != null && game != this) {
            game._callback(action, info);
        }
    }
}
