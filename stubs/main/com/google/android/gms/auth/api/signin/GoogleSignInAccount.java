// Stand-in for Google Play services' GoogleSignInAccount: the account a sign-in result Intent carried.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
