/*
 * Gson-mapped configuration with menu ids, an environment name, cache values, a log flag, policy
 * and bulletin versions, a bulletin flag and a share URL. Snake_case JSON keys map to camelCase
 * fields, and keys absent from the JSON leave false, 0 or null.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CdnResponse {
    @SerializedName("menu")
    private List<Integer> menu;

    @SerializedName("env")
    private String env;

    @SerializedName("cache")
    private Cache cache;

    @SerializedName("log")
    private boolean log;

    @SerializedName("policy_version")
    private int policyVersion;

    @SerializedName("bulletin")
    private boolean bulletin;

    @SerializedName("bulletin_version")
    private int bulletinVersion;

    @SerializedName("facebook_share_url")
    private String facebookShareUrl;

    public List<Integer> getMenu() {
        return menu;
    }

    public String getEnv() {
        return env;
    }

    public Cache getCache() {
        return cache;
    }

    public boolean isLog() {
        return log;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isBulletin() {
        return bulletin;
    }

    public int getBulletinVersion() {
        return bulletinVersion;
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    /**
     * Nested object under the "cache" key holding two longs, role_id_map and purchase, each 0 when
     * absent.
     */
    public static class Cache {
        @SerializedName("role_id_map")
        private long roleIdMap;

        @SerializedName("purchase")
        private long purchase;

        public long getRoleIdMap() {
            return roleIdMap;
        }

        public long getPurchase() {
            return purchase;
        }
    }
}
