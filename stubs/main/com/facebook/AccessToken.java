// Stand-in for the Facebook SDK's AccessToken: the token a login result carried, with the profile it stands for.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }
}
