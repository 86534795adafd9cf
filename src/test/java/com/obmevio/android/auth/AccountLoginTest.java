/*
 * Covers the ObmeVio account login: completing a guest-to-account bind the game refused earlier,
 * registering a new account, refreshing an expired access token before the next request, and
 * opening the forgotten-password page in the browser. LoggedIn reaches the login page or a
 * logged-in state. The LoginScreenTest helpers read the Login result and clear the recorded
 * callbacks.
 */
package com.obmevio.android.auth;

import android.content.Intent;
import android.net.Uri;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.R;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.api.services.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.obmevio.android.auth.LoginScreenTest.loginResult;
import static com.obmevio.android.auth.LoginScreenTest.string;
import static com.obmevio.android.auth.LoginScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLoginCompletesACachedBind() throws Exception {
        // Starts as a Play Games guest; its platformUid is the old id the bind must later report.
        AppDriver app = LoggedIn.guest("p-bind");
        String guestId = loginResult(app, true).getString("platformUid");
        ProviderLoginTest.bindToNewAccount(app, "member01", "secret01");
        // The game refuses the first BindAccount, and after the clearing logout the bind is still
        // kept for the next account login.
        app.exec("BindAccountResult", "{\"success\":false}");
        app.tap("button2");
        app.exec("Logout", "{\"clear\":true}");
        app.callbacks.clear();

        app.exec("Login", "{}");
        app.tap("view_obmevio_login");
        app.type("edittext_account", "member01");
        // A wrong password shows the error dialog; button1 closes it, and the account field stays
        // filled, so only the password is typed again.
        app.type("edittext_password", "wrong01");
        app.tap("button_submit");
        assertEquals("密碼錯誤", text(app, "message"));
        app.tap("button1");
        app.type("edittext_password", "secret01");
        app.tap("button_submit");
        // With the right password, BindAccount reaches the game again with the old and the new
        // platform ids, and Login waits until the game answers with BindAccountResult.
        JSONObject bind = LoggedIn.result(app.callback("BindAccount"));
        assertEquals(guestId, bind.getString("oldPlatformUid"));
        assertNull(app.callback("Login"));
        // Once the game reports success, Login completes as the ObmeVio account with the new
        // platformUid.
        app.exec("BindAccountResult", "{\"success\":true}");
        JSONObject result = loginResult(app, true);
        assertEquals("ObmeVio", result.getString("type"));
        assertEquals(bind.getString("newPlatformUid"), result.getString("platformUid"));

        // the bind is done: the next login does not ask the game again
        app.exec("Login", "{}");
        // Continuing with the stored name logs in directly, with no BindAccount callback.
        app.tap("textview_name");
        assertNull(app.callback("BindAccount"));
        assertEquals("member01", loginResult(app, true).getString("username"));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        app.tap("view_obmevio_login");
        app.tap("textview_register_account");
        app.type("edittext_account", "newbie01");
        app.type("edittext_password", "secret01");
        // Submitting before ticking checkbox_register shows the terms-of-service warning.
        app.tap("button_submit");
        assertEquals(string(R.string.wgstring_terms_of_service_warning), text(app, "message"));
        app.tap("button1");
        app.tap("checkbox_register");
        app.tap("button_submit");
        // The success dialog names the new account; closing it completes the Login with firstLogin
        // true and leaves the login activity.
        assertTrue(text(app, "message").contains("newbie01"));
        app.tap("button1");
        JSONObject result = loginResult(app, true);
        assertEquals("newbie01", result.getString("username"));
        assertTrue(result.getBoolean("firstLogin"));
        assertTrue(result.getString("accessToken").length() > 0);
        assertFalse(app.screen(), app.screen().contains("WGLoginActivity"));
    }

    @Test
    @Config(instrumentedPackages = "com.obmevio.android.auth.storage") // the tokens' expiry on the looper's clock
    public void anExpiredAccessTokenIsRefreshedBeforeTheNextRequest() throws Exception {
        AppDriver app = LoggedIn.member("refresh01");
        int refreshed = LoggedIn.requests("platform/refresh-token");
        // 7201 s on the looper clock, just over two hours, outlasts the access token, so
        // UploadUserData first triggers exactly one refresh-token request and still succeeds.
        app.idleFor(7201000);
        app.exec("UploadUserData", "{\"type\":\"setRole\",\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\"}");
        assertTrue(app.callback("UploadUserData"), app.callback("UploadUserData").contains("\"IsSuccess\":\"true\""));
        assertEquals(refreshed + 1, LoggedIn.requests("platform/refresh-token"));
    }

    @Test
    public void forgotPasswordOpensTheBrowser() throws Exception {
        AppDriver app = LoggedIn.loginPage();
        app.tap("view_obmevio_login");
        app.tap("textview_forget_password");
        // The forgot-password link starts an external VIEW intent, recorded first in app.external,
        // for the URL ApiManager holds.
        Intent browser = app.external.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(ApiManager.getInstance().getForgotPasswordUrl()), browser.getData());
    }
}
