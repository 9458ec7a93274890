/*
 * Fills role fields from a string map. Numbers go through PayInfo2's parsers, so missing or bad
 * values become 0, and a null map leaves every field at its default.
 */
package com.s.plugin.platform.model;

import java.util.Map;

/** The role the game reports, from its role map. */
public class RoleInfo {
    public String roleId;
    public String roleName;
    public int roleLevel;
    public int vipLevel;
    public String zoneId;
    public String zoneName;
    public float balance;
    public boolean newRole;

    public RoleInfo(Map<String, String> role) {
        if (role == null) return;
        roleId = role.get("roleId");
        roleName = role.get("roleName");
        roleLevel = PayInfo2.toInt(role.get("roleLevel"));
        vipLevel = PayInfo2.toInt(role.get("vipLevel"));
        zoneId = role.get("zoneId");
        zoneName = role.get("zoneName");
        balance = PayInfo2.toFloat(role.get("balance"));
        // Only the exact text "1" marks a new role.
        newRole = "1".equals(role.get("isNewRole"));
    }
}
