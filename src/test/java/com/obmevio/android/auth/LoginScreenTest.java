/*
 * Walks the screens a Login command shows before the login page. First comes the policy page,
 * which needs both boxes ticked, then the day's bulletin, then a page that offers a stored account
 * to continue. It also holds the helpers the other auth tests import: loginResult reads and clears
 * the last Login outcome, text reads a TextView by its id name, and string reads an app resource
 * string.
 */
package com.obmevio.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.R;
import com.obmevio.android.api.LoggedIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** The JsonStr of the last Login callback, which must have the given outcome; the callbacks are then cleared. */
    static JSONObject loginResult(AppDriver app, boolean success) throws Exception {
        // Reads the latest Login envelope; a null means the game got no Login answer, and the
        // failure message then shows all recorded callbacks.
        String envelope = app.callback("Login");
        assertNotNull("no Login callback: " + app.callbacks, envelope);
        // Clears the callbacks before parsing, so a later Login in the same test is read fresh
        // rather than returning this one.
        app.callbacks.clear();
        JSONObject json = new JSONObject(envelope);
        // IsSuccess is a string in the envelope, so the boolean is compared as "true" or "false".
        assertEquals(envelope, String.valueOf(success), json.getString("IsSuccess"));
        return new JSONObject(json.getString("JsonStr"));
    }

    static String text(AppDriver app, String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void policyThenBulletinThenLoginPage() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().contains("PolicyFragment"));
        assertTrue(text(app, "textview_agreement").contains("使用者條款"));
        // Confirming with only the agreement box ticked shows the policy warning, so both boxes
        // are needed.
        app.tap("checkbox_agreement");
        app.tap("button_confirm");
        assertEquals(string(R.string.wgstring_policy_warning), text(app, "message"));
        app.tap("button1");
        app.tap("checkbox_policy");
        app.tap("button_confirm");
        app.tap("button1");

        assertTrue(app.screen(), app.screen().contains("BulletinFragment"));
        assertTrue(text(app, "textview_content").contains("歡迎來到遊戲"));
        app.tap("button_header");
        assertTrue(app.screen(), app.screen().contains("QuickLoginFragment"));
        // Backing out of the login page fails the Login with code 0, unlike the -1 of a policy
        // refusal.
        app.back();
        assertEquals(0, loginResult(app, false).getInt("code"));

        // agreed, and the bulletin was shown today: the login page comes at once
        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().contains("QuickLoginFragment"));
    }

    @Test
    public void refusingThePolicyFailsTheLogin() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("Login", "{}");
        // Cancelling the policy fails the Login with code -1 and message POLICY_CANCEL and closes
        // the login activity; nothing was agreed, so the next Login shows the policy again.
        app.tap("button_cancel");
        JSONObject result = loginResult(app, false);
        assertEquals(-1, result.getInt("code"));
        assertEquals("POLICY_CANCEL", result.getString("message"));
        assertFalse(app.screen(), app.screen().contains("WGLoginActivity"));

        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().contains("PolicyFragment"));
    }

    @Test
    public void storedAccountIsOfferedToContinue() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        Intent google = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-continue")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Carol").putExtra(GoogleSignIn.EXTRA_EMAIL, "carol@example.com");
        app.tap("view_google_login");
        app.answer(Activity.RESULT_OK, google);
        // A Google sign-in leaves its account stored, and its platformUid is kept to compare with
        // the continued login.
        String uid = loginResult(app, true).getString("platformUid");

        app.exec("Login", "{}");
        // The next Login shows the stored account's display name on LoginFragment, with the guest
        // option still offered.
        assertTrue(app.screen(), app.screen().contains("LoginFragment"));
        assertEquals("Carol", text(app, "textview_name"));
        assertTrue(app.screen(), app.screen().contains("textview_guest_login"));
        app.tap("textview_name");
        // Continuing a Google account starts the Google sign-in again with request code 1002, and
        // the same platformUid comes back.
        assertEquals(1002, app.external.get(0).requestCode);
        app.answer(Activity.RESULT_OK, google);
        JSONObject result = loginResult(app, true);
        assertEquals("Google", result.getString("type"));
        assertEquals(uid, result.getString("platformUid"));

        // an account handed in by the game: only "continue" is offered
        app.exec("Login", "{\"account\":\"gamer01\",\"password\":\"x\"}");
        // The shown name comes from the account key of the Login body rather than from the stored
        // Google account.
        assertEquals("gamer01", text(app, "textview_name"));
        assertFalse(app.screen(), app.screen().contains("textview_guest_login"));
        assertFalse(app.screen(), app.screen().contains("view_google_login"));
    }
}
