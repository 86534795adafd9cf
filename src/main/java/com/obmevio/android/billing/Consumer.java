/*
 * Serializable record of the buyer of a purchase: server code, role name, role id and game info,
 * with Gson mapping each field to a snake_case key. Equality compares server code, role name and
 * role id but not game info, so two consumers that differ only in game info are equal.
 */
package com.obmevio.android.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Consumer implements Serializable {

    @SerializedName("server_code")
    private String serverCode;

    @SerializedName("role_name")
    private String roleName;

    @SerializedName("role_id")
    private String roleId;

    @SerializedName("game_info")
    private String gameInfo = "";

    public Consumer(String serverCode, String roleName, String roleId, String gameInfo) {
        this.serverCode = serverCode;
        this.roleName = roleName;
        this.roleId = roleId;
        this.gameInfo = gameInfo;
    }

    public Consumer(String serverCode, String roleName, String roleId) {
        this(serverCode, roleName, roleId, "");
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Consumer consumer = (Consumer) o;

        if (!serverCode.equals(consumer.serverCode)) return false;
        if (!roleName.equals(consumer.roleName)) return false;
        // roleId may be null on both sides; two null role ids count as equal.
        return roleId != null ? roleId.equals(consumer.roleId) : consumer.roleId == null;

    }

    @Override
    public String toString() {
        return "Consumer{" +
                "serverCode='" + serverCode + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", gameInfo='" + gameInfo + '\'' +
                '}';
    }

    public String getGameInfo() {
        return this.gameInfo;
    }
}
