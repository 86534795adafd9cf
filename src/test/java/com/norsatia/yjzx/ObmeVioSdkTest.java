/*
 * Drives the game's platform SDK commands through AppDriver.exec, the way the C# side sends them,
 * and checks the JSON envelopes that app.callback(method) returns and the views app.screen()
 * shows. Each test starts either from AppDriver.start() with no SDK init or from
 * LoggedIn.member(name), which logs in a fresh account. The envelope carries IsSuccess as a
 * string, and JsonStr holds the inner JSON as escaped text, so expected strings contain doubled
 * backslashes.
 */
package com.norsatia.yjzx;

import com.obmevio.android.api.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The platform SDK calls of the game's C# side (MainActivity.ExecCmd -> SDK_ObmeVio -> WGSDK). */
@RunWith(RobolectricTestRunner.class)
public class ObmeVioSdkTest {

    /**
     * Builds the UploadUserData body for one role event and derives roleName from roleId, so
     * event("setRole", "S1", "r1") gives roleName "Hero r1", the same roleName the Pay body later
     * sends for r1.
     */
    private static String event(String type, String serverCode, String roleId) {
        return "{\"type\":\"" + type + "\",\"serverCode\":\"" + serverCode + "\",\"roleId\":\"" + roleId
                + "\",\"roleName\":\"Hero " + roleId + "\",\"gameUid\":\"g1\",\"level\":\"10\"}";
    }

    @Test
    public void callsBeforeDoInitReportFailureInsteadOfThrowing() throws Exception {
        AppDriver app = AppDriver.start();
        // SetUserListener and ShowWidget leave no callback entry, which is why the six calls
        // before DoInit add up to four callbacks below.
        app.exec("SetUserListener", "");
        app.exec("Login", "{}");
        app.exec("Logout", "{}");
        app.exec("Pay", "{\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"productId\":\"p1\"}");
        app.exec("UploadUserData", event("setRole", "S1", "r1"));
        app.exec("ShowWidget", "{}");
        // Without init the widget is not shown, so the screen dump has no imageview_ball.
        assertFalse(app.screen(), app.screen().contains("imageview_ball"));
        assertEquals(4, app.callbacks.size());
        for (String method : new String[]{"Login", "Logout", "Pay", "UploadUserData"}) {
            assertTrue(app.callback(method), app.callback(method).contains("\"IsSuccess\":\"false\""));
            assertTrue(app.callback(method), app.callback(method).contains("WGSDK need init"));
        }

        // After DoInit, whose envelope has an empty JsonStr, the same ShowWidget call does put the
        // float ball on screen.
        app.exec("DoInit", "");
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("DoInit"));
        app.exec("ShowWidget", "{}");
        assertTrue(app.screen(), app.screen().contains("[imageview_ball]"));
    }

    @Test
    public void logoutClearsTheStoredAccountOnlyWhenAskedThenTheAccountLogsIn() throws Exception {
        AppDriver app = LoggedIn.member("player02");

        // clear:false keeps the stored account, so the next Login offers it by name; backing out
        // of that page fails the Login and returns to MainActivity.
        app.exec("Logout", "{\"clear\":false}");
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("Logout"));
        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().contains("[textview_name] player02"));
        app.back();
        assertTrue(app.callback("Login"), app.callback("Login").contains("\"IsSuccess\":\"false\""));
        assertTrue(app.screen(), app.top() instanceof MainActivity);

        // A Logout with an empty body forgets the stored account here: the next Login opens
        // QuickLoginFragment without the name, and the account has to sign in with its password.
        app.exec("Logout", "{}");
        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().startsWith("WGLoginActivity / QuickLoginFragment"));
        assertFalse(app.screen(), app.screen().contains("player02"));
        app.tap("view_obmevio_login");
        app.type("edittext_account", "player02");
        app.type("edittext_password", "secret01");
        app.tap("button_submit");
        String login = app.callback("Login");
        assertTrue(login, login.contains("\"IsSuccess\":\"true\""));
        // The inner JSON sits escaped inside JsonStr, so the searched text has escaped quotes
        // around username and type.
        assertTrue(login, login.contains("\\\"username\\\":\\\"player02\\\",") && login.contains("\\\"type\\\":\\\"ObmeVio\\\""));
    }

    @Test
    public void roleEventsReachTheServerAndItsRefusalReachesCSharp() throws Exception {
        AppDriver app = LoggedIn.member("player03");

        String[] events = {event("setRole", "S1", "r1"), event("enterGame", "S1", "r1"), event("levelUp", "S1", "r1"),
                event("deleteRole", "S1", "r1")};
        // Each of the four event types succeeds once for role r1 on S1.
        for (String json : events) {
            app.exec("UploadUserData", json);
            assertTrue(json + " -> " + app.callback("UploadUserData"),
                    app.callback("UploadUserData").contains("\"IsSuccess\":\"true\""));
        }
        // A second deleteRole for the role just deleted is refused by the server, and its error
        // code 1201 reaches C# inside the failed envelope.
        app.exec("UploadUserData", event("deleteRole", "S1", "r1"));
        assertTrue(app.callback("UploadUserData"), app.callback("UploadUserData").contains("\"IsSuccess\":\"false\""));
        assertTrue(app.callback("UploadUserData"), app.callback("UploadUserData").contains("1201"));
    }

    @Test
    public void payWithoutAPurchaseReachesCSharpAsFailure() throws Exception {
        AppDriver app = LoggedIn.member("player04");
        // The role is set first so Pay has a role to charge; without a purchase in the billing
        // flow, Pay fails with billing response code 1 inside JsonStr.
        app.exec("UploadUserData", event("setRole", "S1", "r1"));

        app.exec("Pay", "{\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero r1\",\"productId\":\"gem_60\"}");
        assertEquals("{\"JsonStr\":\"{\\\"code\\\":1,\\\"message\\\":\\\"billing response 1\\\"}\",\"IsSuccess\":\"false\"}",
                app.callback("Pay"));
    }
}
