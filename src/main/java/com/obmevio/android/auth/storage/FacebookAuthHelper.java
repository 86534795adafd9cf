/*
 * Signs in with Facebook and turns the result into profile data for a FacebookAuthListener. login
 * either reuses an active access token or starts the SDK login, and a successful login on either
 * path ends in requestProfile, which asks the Graph API for the user's fields and reports success
 * or failure. The listener is held weakly and replaced by each login call, so results reach only
 * the latest listener and are dropped once it has been collected.
 */
package com.obmevio.android.auth.storage;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthHelper {

    private WeakReference<FacebookAuthListener> callbackRef;

    /**
     * Registered once per helper; login results arrive here only when the hosting activity passes
     * its activity results to this CallbackManager.
     */
    FacebookAuthHelper(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    // The LoginResult itself is not used; the profile is fetched again from the
                    // Graph API instead.
                    void handleLoginResult(LoginResult loginResult) {
                        requestProfile();
                    }

                    @Override
                    public void onCancel() {
                        if (callbackRef.get() != null) callbackRef.get().onCancelled();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (callbackRef.get() != null) callbackRef.get().onFailed(e);
                    }
                });
    }

    public void login(Activity activity, FacebookAuthListener callback) {

        callbackRef = new WeakReference<>(callback);

        // With an active token the login dialog is skipped entirely.
        boolean loggedIn = AccessToken.isCurrentAccessTokenActive();

        if (loggedIn) {

            requestProfile();

        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile,email"));
        }
    }

    private void requestProfile() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A collected listener means nobody is waiting for the result, so it is
                        // discarded.
                        if (callbackRef.get() == null) return;

                        if (response.getError() != null) {
                            callbackRef.get().onFailed(response.getError().getException());
                        } else {
                            // Stays empty unless picture, picture.data and picture.data.url are
                            // all present; a JSON error while reading them is only printed.
                            String pictureUrl = "";
                            try {
                                if (object.has("picture") && object.getJSONObject("picture").has("data") &&
                                        object.getJSONObject("picture").getJSONObject("data").has("url")) {
                                    pictureUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // getString throws when id, token_for_business or name is missing, and
                            // any such exception goes to onFailed; email uses optString and
                            // becomes an empty string when absent, so a profile without an email
                            // still logs in with email "".
                            try {
                                callbackRef.get().onLoggedIn(object.getString("id"),
                                        object.getString("token_for_business"),
                                        object.getString("name"),
                                        pictureUrl,
                                        object.optString("email")
                                );
                            } catch (Exception e) {
                                callbackRef.get().onFailed(e);
                            }
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business,name,picture,email");

        request.setParameters(parameters);
        request.executeAsync();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public interface FacebookAuthListener {
        void onLoggedIn(String providerAccessId, String providerToken, String userName, String pictureUrl, String email);

        void onCancelled();

        void onFailed(Exception e);
    }
}
