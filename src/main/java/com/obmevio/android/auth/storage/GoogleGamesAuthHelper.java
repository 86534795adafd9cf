/*
 * Signs in through Google Play Games with a server auth code request, then looks up the current
 * player. handleSignInResult takes the Intent returned from getSignInIntent; a sign-in failure is
 * reported at once, while success is reported only after the asynchronous player lookup completes.
 */
package com.obmevio.android.auth.storage;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleGamesAuthHelper {

    /**
     * Kept because the players client is created later, inside handleSignInResult, not at
     * construction.
     */
    private Context context;
    private GoogleSignInClient signInClient;

    GoogleGamesAuthHelper(Context context, String clientId) {

        this.context = context;

        // requestServerAuthCode makes the account carry a code for the given client id, which is
        // later passed on as providerToken.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(clientId)
                .build();

        signInClient = GoogleSignIn.getClient(context, gso);
    }

    public Intent getSignInIntent() {
        return signInClient.getSignInIntent();
    }

    public void handleSignInResult(Intent data, final GoogleGamesAuthListener listener) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Final so the completion listener below can read it; getResult throws ApiException
            // when sign-in failed.
            final GoogleSignInAccount account = task.getResult(ApiException.class);
            Games.getPlayersClient(context, account)
                    .getCurrentPlayer()
                    .addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> task) {
                            if (task.isSuccessful()) {
                                // Player id and display name come from the player lookup, while
                                // the token comes from the signed-in account.
                                listener.onSuccess(task.getResult().getPlayerId(), account.getServerAuthCode(), task.getResult().getDisplayName());
                            } else {
                                listener.onFailed((ApiException) task.getException());
                            }
                        }
                    });

        } catch (ApiException e) {
            listener.onFailed(e);
        }
    }

    public void signOut() {
        signInClient.signOut();
    }

    public interface GoogleGamesAuthListener {
        void onFailed(ApiException e);

        void onSuccess(String providerAccessId, String providerToken, String userName);
    }
}
