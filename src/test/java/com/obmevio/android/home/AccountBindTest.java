/*
 * Robolectric tests of binding a guest to an ObmeVio account from the float ball's home menu,
 * entry 0. Submitting the bind form sends the game a BindAccount callback with the old or new
 * platform uid, and the game replies with BindAccountResult, which shows a failure or success
 * dialog. The first test binds a new account: a password equal to the account name is refused, a
 * failed result is retried with the same request, and success turns the account page to an ObmeVio
 * account. The second sets a GuestLoginClickListener that does nothing before binding. The third
 * binds an existing account, first with a wrong password.
 */
package com.obmevio.android.home;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.auth.GuestIdCallback;
import com.obmevio.android.auth.GuestLoginClickListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    @Test
    public void guestBindsANewAccountOnceTheGameAgreesAfterARetry() throws Exception {
        AppDriver app = LoggedIn.guest(Home.unique("pl"));
        app.exec("ShowWidget", "{}");
        // The guest's platformUid from the Login callback, checked later as the bind's
        // oldPlatformUid.
        String guestUid = LoggedIn.result(app.callback("Login")).getString("platformUid");
        Home.open(app, 0);
        assertTrue(app.screen(), app.screen().contains("[textview_account_type] 帳號類型：訪客\n"));
        app.tap("button_bind");
        app.tap("button_bind_new_account");
        String name = Home.unique("nb");
        app.type("edittext_account", name);
        app.type("edittext_password", name);
        app.tap("checkbox_register");
        app.tap("button_submit");
        // The same string as account and password is refused with this message; button1 dismisses
        // the dialog.
        assertTrue(app.screen(), app.screen().contains("[message] 密碼不可與帳號相同"));
        app.tap("button1");
        app.type("edittext_password", "secret01");
        app.tap("button_submit");

        JSONObject asked = LoggedIn.result(app.callback("BindAccount"));
        assertEquals(guestUid, asked.getString("oldPlatformUid"));
        app.exec("BindAccountResult", "{\"success\":false}");
        assertTrue(app.screen(), app.screen().contains("[message] 帳號綁定失敗"));
        // button1 on the failure dialog retries: exactly one more callback, identical to the first
        // ask.
        int asks = app.callbacks.size();
        app.tap("button1");
        assertEquals(asks + 1, app.callbacks.size());
        assertEquals(asked.toString(), LoggedIn.result(app.callback("BindAccount")).toString());
        app.exec("BindAccountResult", "{\"success\":true}");
        assertTrue(app.screen(), app.screen().contains("[message] 帳號綁定成功"));
        app.tap("button1");
        // After success the account page shows the ObmeVio account type and the new account's
        // nickname.
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / AccountInfoFragment"));
        assertTrue(app.screen(), app.screen().contains("[textview_account_type] 帳號類型：ObmeVio 帳號\n  [textview_name] 暱稱：" + name));
    }

    @Test
    public void guestBindsWhileTheGameHandlesGuestLogins() throws Exception {
        AppDriver app = LoggedIn.guest(Home.unique("pl"));
        app.exec("ShowWidget", "{}");
        String guestUid = LoggedIn.result(app.callback("Login")).getString("platformUid");
        // The listener ignores its callback; the bind must still reach BindAccount.
        WGSDK.get().setGuestLoginClickListener(new GuestLoginClickListener() {
            @Override
            public void onClick(GuestIdCallback callback) {
            }
        });
        Home.open(app, 0);
        app.tap("button_bind");
        app.tap("button_bind_new_account");
        app.type("edittext_account", Home.unique("gl"));
        app.type("edittext_password", "secret01");
        app.tap("checkbox_register");
        app.tap("button_submit");
        assertEquals(guestUid, LoggedIn.result(app.callback("BindAccount")).getString("oldPlatformUid"));
    }

    @Test
    public void guestBindsAnExistingAccountWithItsPassword() throws Exception {
        String name = Home.unique("ob");
        AppDriver app = Home.member(name);
        // The member's uid is saved before logging out and signing in again as a guest through the
        // Google sign-in answer.
        String memberUid = LoggedIn.result(app.callback("Login")).getString("platformUid");
        app.exec("Logout", "{}");
        app.exec("Login", "{}");
        app.tap("textview_guest_login");
        app.answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, Home.unique("pl")));
        Home.open(app, 0);
        app.tap("button_bind");
        app.tap("button_bind_old_account");
        app.type("edittext_account", name);
        app.type("edittext_password", "wrong001");
        app.tap("button_submit");
        assertTrue(app.screen(), app.screen().contains("[message] 帳號或密碼錯誤"));
        app.tap("button1");
        app.type("edittext_password", "secret01");
        app.tap("button_submit");
        // Binding an existing account reports that member's uid as newPlatformUid.
        assertEquals(memberUid, LoggedIn.result(app.callback("BindAccount")).getString("newPlatformUid"));
        app.exec("BindAccountResult", "{\"success\":true}");
        app.tap("button1");
        assertTrue(app.screen(), app.screen().contains("[textview_id] ID：" + name));
    }
}
