/*
 * Wraps Google sign-in that also requests the user's email. The caller launches getSignInIntent
 * for a result and passes the returned Intent to handleSignInResult, which reports the account
 * details or the failure to a GoogleAuthListener before returning.
 */
package com.obmevio.android.auth.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleAuthHelper {
    private GoogleSignInClient signInClient;

    GoogleAuthHelper(Context applicationContext) {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(applicationContext, gso);
    }

    public Intent getSignInIntent() {
        return signInClient.getSignInIntent();
    }

    public void handleSignInResult(Intent data, GoogleAuthListener listener ) {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            // getResult throws ApiException when sign-in did not succeed, which sends the flow to
            // onFailed instead.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // A missing photo becomes an empty string rather than null.
            Uri pictureUri = account.getPhotoUrl();

            listener.onSuccess(account.getId(),
                    account.getEmail(),
                    account.getDisplayName(),
                    pictureUri == null ? "" : pictureUri.toString()
            );

        } catch (ApiException e) {
            listener.onFailed(e);
        }
    }

    /**
     * Signs out of this client; no listener is notified.
     */
    public void signOut() {
        signInClient.signOut();
    }

    public interface GoogleAuthListener {
        void onFailed(ApiException e);
        void onSuccess(String providerAccessId, String email, String userName, String pictureUrl);
    }
}
