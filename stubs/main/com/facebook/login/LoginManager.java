// Stand-in for the Facebook SDK's LoginManager: nobody is signed in here; a login ends cancelled unless
// the Intent handed back to onActivityResult carries EXTRA_ACCESS_TOKEN and EXTRA_PROFILE (the /me JSON).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "facebook.accessToken";
    public static final String EXTRA_PROFILE = "facebook.profile";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * resultCode is ignored here; the SDK treats Activity.RESULT_CANCELED as a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data == null || !data.hasExtra(EXTRA_ACCESS_TOKEN)) {
                    callback.onCancel();
                    return true;
                }
                try {
                    AccessToken token = new AccessToken(new JSONObject(data.getStringExtra(EXTRA_PROFILE)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
                return true;
            }
        });
    }

    /**
     * permissions is ignored in this stub, unlike the SDK, which requests them at login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    /**
     * The SDK's logOut also clears the current Profile; this stub clears only the token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
