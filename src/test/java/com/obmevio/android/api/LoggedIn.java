package com.obmevio.android.api;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.event.EventError;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The game side for the tests: starts the app as the game does (DoInit, SetUserListener, Login), logs in. */
public final class LoggedIn {

    /** Starts the app (storage allowed) and inits the SDK with the game's listeners. */
    public static AppDriver started(String... config) throws Exception {
        // Order as in the game: start, then the storage prompt if one was raised, then DoInit and
        // SetUserListener.
        AppDriver app = AppDriver.start(config);
        if (!app.external.isEmpty()) {
            // Answered only when the start raised something outside the app; the prompt repeats
            // until it is granted.
            app.permission(true); // the storage prompt, asked until granted
        }
        app.exec("DoInit", "");
        app.exec("SetUserListener", "");
        return app;
    }

    /** Started and at the login page (policy agreed, bulletin closed). */
    public static AppDriver loginPage(String... config) throws Exception {
        AppDriver app = started(config);
        // The first Login shows the policy page. Both boxes are ticked and confirmed, button1
        // closes the dialog, and button_header closes the bulletin.
        app.exec("Login", "{}");
        app.tap("checkbox_agreement");
        app.tap("checkbox_policy");
        app.tap("button_confirm");
        app.tap("button1");
        app.tap("button_header");
        return app;
    }

    /** As a new ObmeVio account, made on the register page. */
    public static AppDriver member(String name, String... config) throws Exception {
        return register(loginPage(config), name);
    }

    /** From the login page, as a new ObmeVio account made on the register page. */
    public static AppDriver register(AppDriver app, String name) {
        app.tap("view_obmevio_login");
        app.tap("textview_register_account");
        app.type("edittext_account", name);
        app.type("edittext_password", "secret01");
        // Without the terms box ticked, submitting only shows a warning.
        app.tap("checkbox_register");
        app.tap("button_submit");
        // Closes the registration success dialog, after which the Login callback arrives.
        app.tap("button1");
        return loggedIn(app);
    }

    /** As a Play Games guest. */
    public static AppDriver guest(String playerId) throws Exception {
        AppDriver app = loginPage();
        app.tap("textview_guest_login");
        app.answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, playerId)
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code-" + playerId));
        return loggedIn(app);
    }

    private static AppDriver loggedIn(AppDriver app) {
        // The callbacks are the failure message, so a failed login shows what did arrive.
        assertTrue(app.callbacks.toString(), app.callback("Login").contains("\"IsSuccess\":\"true\""));
        return app;
    }

    /** The JsonStr of a callback envelope to C#, with IsSuccess checked. */
    public static JSONObject result(String envelope) throws Exception {
        JSONObject callback = new JSONObject(envelope);
        assertEquals(envelope, "true", callback.getString("IsSuccess"));
        // JsonStr is itself a JSON string and is parsed a second time.
        return new JSONObject(callback.getString("JsonStr"));
    }

    /** How many requests for this path (e.g. "guest/register") the server stand-in got in this JVM. */
    public static int requests(String path) throws Exception {
        int count = 0;
        for (String request : AppDriver.server().getRequests()) {
            // Matches the end of the request, so any host or prefix before the path counts.
            if (request.endsWith("/" + path)) {
                count++;
            }
        }
        return count;
    }

    /** The app's answer to this request: the body the server sent, or the EventError the call failed with. */
    public static <T> Object answer(AppDriver app, ApiCall<T> call) {
        // A one-element array lets the anonymous callback hand back its result. It stays null if
        // neither callback has run when settle returns.
        final Object[] result = new Object[1];
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onFailed(EventError error) {
                result[0] = error;
            }
        });
        // enqueue does not wait for the result; settle runs the pending work before the result is
        // read.
        app.settle();
        return result[0];
    }
}
