// Stand-in for Google Play services' GoogleSignInClient: its sign-in Intent is for an action nothing here handles.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "google.requestEmail";
    public static final String EXTRA_SERVER_CLIENT_ID = "google.serverClientId";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_REQUEST_EMAIL, options.email)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public void signOut() {
    }
}
