package com.s.core.plugin.platform;

import com.s.core.plugin.Plugin;

import java.util.Map;

/**
 * The platform API a game drives: login, pay, role reports, exit. Results reach the game through
 * the SIPlatformFinal callback it registers with CallbackManager.
 */
public abstract class PlatformPlugin extends Plugin {

    public abstract String getPlatformName();

    public abstract String getPlatformSDKVersion();

    public abstract boolean hasPlatformUserCenter();

    public abstract Map<String, String> getUser();

    public abstract Map<String, String> getExtras();

    public abstract void doAntiAddictionQuery();

    public void doLogin() {
    }

    public void doAccountSwitch() {
    }

    public void doExit() {
    }

    public void doPay(Map<String, String> data) {
    }

    public void setRoleInfo(Map<String, String> roleInfo) {
    }

    public void onRoleLevelUpgrade(int toLevel) {
    }

    public void onRoleNameUpdate(String newRoleName) {
    }

    public void setHoverButtonLocation(int location) {
    }
}
