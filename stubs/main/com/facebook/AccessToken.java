// Stand-in for the Facebook SDK's AccessToken: the token of a login result, with the profile it stands for.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;

    private final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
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
