/*
 * Immutable record of a role's server, identity and levels, all kept as strings exactly as passed;
 * nothing is checked, so any field may be null.
 */
package com.ralsatec.bean;

/** The game's current role, handed to the SDK through SdkManager.setRoleInfo. */
public class RoleInfo {
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;

    /**
     * Arguments come in the order serverId, serverName, roleId, roleName, roleLevel, vipLevel;
     * since all are strings, swapping two still compiles.
     */
    public RoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel,
                    String vipLevel) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}
