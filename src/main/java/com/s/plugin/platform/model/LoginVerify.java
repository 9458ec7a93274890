package com.s.plugin.platform.model;

import org.json.JSONObject;

/** The platform server's answer to a login: the session, and the player's certification. */
public class LoginVerify {
    /** The player is a minor. */
    public static final int MINOR = 1;

    public final UserSession user;
    public final int certificationType;

    public LoginVerify(JSONObject data) {
        user = new UserSession(data.optJSONObject("user"));
        certificationType = data.optInt("certificationType");
    }
}
