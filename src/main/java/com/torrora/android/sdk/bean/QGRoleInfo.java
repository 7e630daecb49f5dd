/*
 * Role fields the game sets; toJson feeds order and role reports, and toString gives a one-line
 * text for logs.
 */
package com.torrora.android.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game role that a payment or a role report belongs to.
 */
public class QGRoleInfo {
    /**
     * Every field starts empty, so toJson has all five keys unless a setter passed null, which
     * org.json drops.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverName = "";
    private String vipLevel = "";

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("roleId", roleId).put("roleName", roleName)
                .put("roleLevel", roleLevel).put("serverName", serverName).put("vipLevel", vipLevel);
    }

    @Override
    public String toString() {
        // Plain concatenation, so a null field prints as null, e.g. roleId=null.
        return "QGRoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverName=" + serverName + ", vipLevel=" + vipLevel + "}";
    }
}
