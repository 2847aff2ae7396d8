/*
 * Plain holder of the role id, role name, server id and fromarea that the game reports, set and
 * read back through getters and setters. Every field stays null until its setter is called.
 */
package com.ck.sdk.bean;

/**
 * The player's role, as the game reports it after entering a server.
 */
public class UserExtraData {

    private String roleID;
    private String roleName;
    private String serverID;
    private String fromarea;

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getFromarea() {
        return fromarea;
    }

    public void setFromarea(String fromarea) {
        this.fromarea = fromarea;
    }
}
