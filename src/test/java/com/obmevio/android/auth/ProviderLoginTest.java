/*
 * Tests logging in through each external provider: Play Games guest, Google, Facebook and Line,
 * each sign-in answered with a prepared Intent through app.answer. cancelThenSignIn runs the
 * shared pattern. A cancelled sign-in stays on the login page with no error dialog, leaving that
 * page fails the Login with code 0, and a second try succeeds. The guest tests also follow the
 * device's guest cache over time, and what happens to a guest bound to a member account after the
 * device's storage is cleared, by counting guest/register requests.
 */
package com.obmevio.android.auth;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.R;
import com.obmevio.android.api.LoggedIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static com.obmevio.android.auth.LoginScreenTest.loginResult;
import static com.obmevio.android.auth.LoginScreenTest.string;
import static com.obmevio.android.auth.LoginScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProviderLoginTest {

    /** The sign-in screen of this button ends without a result, the user closes the login screen; then signs in. */
    private static JSONObject cancelThenSignIn(AppDriver app, String button, int requestCode, Intent signedIn) throws Exception {
        // The requestCode shows which sign-in was started: 1003 for guest, 1002 for Google, 64206
        // for Facebook and 1007 for Line in these tests.
        app.tap(button);
        assertEquals(requestCode, app.external.get(0).requestCode);
        // A cancel with no data returns quietly to QuickLoginFragment, with no [message] dialog in
        // the screen dump.
        app.answer(Activity.RESULT_CANCELED, null);
        assertTrue(app.screen(), app.screen().contains("QuickLoginFragment") && !app.screen().contains("[message]"));
        app.back();
        assertEquals(0, loginResult(app, false).getInt("code"));

        // The second Login goes straight to the login page, since the policy and bulletin were
        // already handled in this run.
        app.exec("Login", "{}");
        app.tap(button);
        app.answer(Activity.RESULT_OK, signedIn);
        return loginResult(app, true);
    }

    /**
     * Builds a Play Games player Intent whose server auth code is derived from the id, so p-guest
     * gives auth-p-guest.
     */
    private static Intent player(String id) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "auth-" + id);
    }

    /** Binds the signed-in guest to a new member account through the float ball's menu; the game gets BindAccount. */
    static void bindToNewAccount(AppDriver app, String account, String password) {
        // Opens the float ball's menu and walks its buttons to the new-account form; the final
        // submit registers the account, the game then gets BindAccount, and the caller answers
        // with BindAccountResult.
        app.exec("ShowWidget", "{}");
        app.tap("imageview_ball");
        app.tap("button_submit");
        app.tap("button_bind");
        app.tap("button_bind_new_account");
        app.type("edittext_account", account);
        app.type("edittext_password", password);
        app.tap("checkbox_register");
        app.tap("button_submit");
    }

    @Test
    @Config(instrumentedPackages = "com.obmevio.android") // the guest cache's 8 hours on the looper's clock
    public void guestLoginWithPlayGames() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        // The first guest login is a new registration, so firstLogin is true, and the
        // guest/register count taken after it is the baseline.
        JSONObject first = cancelThenSignIn(app, "textview_guest_login", 1003, player("p-guest"));
        assertEquals("Guest", first.getString("type"));
        assertTrue(first.getBoolean("firstLogin"));
        int registered = LoggedIn.requests("guest/register");

        // continuing as the stored guest within 8 hours: the same player is the cached guest, no new registration
        app.exec("Login", "{}");
        app.tap("textview_name");
        // The same player comes back with the same platformUid and playedGame true, and the
        // guest/register count stays the same.
        app.answer(Activity.RESULT_OK, player("p-guest"));
        JSONObject again = loginResult(app, true);
        assertEquals(first.getString("platformUid"), again.getString("platformUid"));
        assertTrue(again.getBoolean("playedGame"));
        assertEquals(registered, LoggedIn.requests("guest/register"));

        // after 8 hours the cache is stale: the guest is asked for again
        app.idleFor(8 * 3600 * 1000L + 1000);
        app.exec("Login", "{}");
        if (app.screen().contains("BulletinFragment")) {
            app.tap("button_header"); // a new day began in those 8 hours: its bulletin first
        }
        app.tap("textview_name");
        app.answer(Activity.RESULT_OK, player("p-guest"));
        assertEquals(first.getString("platformUid"), loginResult(app, true).getString("platformUid"));
        // The same player keeps its platformUid but is registered once more, so the count rises by
        // one.
        assertEquals(registered + 1, LoggedIn.requests("guest/register"));
    }

    @Test
    public void frozenGuestMustUseAnAccount() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        app.tap("textview_guest_login");
        app.answer(Activity.RESULT_OK, player("p-frozen"));
        loginResult(app, true);
        // After this bind is accepted, the server no longer takes this player as a guest.
        bindToNewAccount(app, "frozen01", "secret01");
        app.exec("BindAccountResult", "{\"success\":true}");

        // the same player on a device that never saw this guest: the server refuses it (1159)
        clearStorage();
        // A new AppDriver over the cleared storage starts at the policy page again, which
        // loginPage walks through.
        app = LoggedIn.loginPage();
        int registered = LoggedIn.requests("guest/register");
        app.tap("textview_guest_login");
        app.answer(Activity.RESULT_OK, player("p-frozen"));
        // The server refuses the guest, so a guest-required message appears and closing it opens
        // the manual login page; that attempt still made one guest/register request.
        assertEquals(string(R.string.wgstring_guest_required), text(app, "message"));
        app.tap("button1");
        assertTrue(app.screen(), app.screen().contains("ManualLoginFragment"));
        assertEquals(++registered, LoggedIn.requests("guest/register"));

        // now the device knows the guest is frozen
        app.back();
        // On the second try the device itself refuses the guest, so no guest/register request is
        // sent, and neither try sent a Login callback.
        app.tap("textview_guest_login");
        app.answer(Activity.RESULT_OK, player("p-frozen"));
        assertEquals(string(R.string.wgstring_guest_required), text(app, "message"));
        app.tap("button1");
        assertTrue(app.screen(), app.screen().contains("ManualLoginFragment"));
        assertEquals(registered, LoggedIn.requests("guest/register"));
        assertNull(app.callback("Login"));
    }

    /** What clearing the app's storage does on a device. */
    private static void clearStorage() {
        Context context = RuntimeEnvironment.getApplication();
        // Lets pending SharedPreferences writes queued by apply() finish before clearing, so a
        // late write cannot put a value back.
        QueuedWork.waitToFinish();
        // Each XML file under shared_prefs names a preferences store; its name without .xml opens
        // the store, and commit clears it at once.
        for (File file : new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles()) {
            context.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void googleLogin() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        // Without a Line channel in the config no Line button is offered; lineLogin passes
        // lineChannelId:1234 to make it appear.
        assertFalse(app.screen(), app.screen().contains("view_line_login"));
        JSONObject result = cancelThenSignIn(app, "view_google_login", 1002, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-1").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Bob")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "bob@example.com"));
        assertEquals("Google", result.getString("type"));
        assertTrue(result.getBoolean("firstLogin"));
        assertTrue(result.getString("accessToken").length() > 0);
    }

    @Test
    public void facebookLogin() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        JSONObject result = cancelThenSignIn(app, "view_fb_login", 64206, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_PROFILE, "{\"id\":\"fb-1\",\"token_for_business\":\"tfb-1\",\"name\":\"Dan\",\"email\":\"dan@example.com\"}"));
        assertEquals("Facebook", result.getString("type"));
        assertTrue(result.getString("accessToken").length() > 0);
    }

    @Test
    public void lineLogin() throws Exception {
        // The config entry lineChannelId:1234 goes to AppDriver.start, and with it the Line button
        // is shown on the login page.
        AppDriver app = LoggedIn.loginPage("lineChannelId:1234");
        JSONObject result = cancelThenSignIn(app, "view_line_login", 1007, new Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, "line-1").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Eve")
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
        assertEquals("Line", result.getString("type"));
        assertTrue(result.getString("accessToken").length() > 0);
    }
}
