// Stand-in for Google Play services' GoogleSignIn: nobody is signed in here; the account is read from the
// result Intent's extras (EXTRA_ID and the others), else the task fails with SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID = "google.id";
    public static final String EXTRA_EMAIL = "google.email";
    public static final String EXTRA_DISPLAY_NAME = "google.displayName";
    public static final String EXTRA_PHOTO_URL = "google.photoUrl";
    public static final String EXTRA_SERVER_AUTH_CODE = "google.serverAuthCode";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)), null);
    }
}
