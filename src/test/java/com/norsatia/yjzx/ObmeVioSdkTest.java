package com.norsatia.yjzx;

import android.view.View;

import com.obmevio.android.utility.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The platform SDK calls of the game's C# side (MainActivity.ExecCmd -> SDK_ObmeVio / SDK_None -> WGSDK). */
@RunWith(RobolectricTestRunner.class)
public class ObmeVioSdkTest {

    /** Registers an account on the server stand-in, as the platform's register page does. */
    public static void register(String name, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().getUrl()
                + "/api-member.gameplatform.example/v2/gameCode/platform/register").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(("username=" + name + "&password=" + StringUtils.md5(password)).getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }

    /** Starts the app, inits the SDK and logs in with a new account through the login screen. */
    public static AppDriver startAndLogin(String name) throws Exception {
        register(name, "secret01");
        AppDriver app = AppDriver.start();
        app.exec("DoInit", "");
        app.exec("SetUserListener", "");
        app.exec("Login", "{}");
        app.tap("checkbox_agreement");
        app.tap("checkbox_policy");
        app.tap("button_confirm");
        app.tap("button1");
        app.tap("button_header");
        app.tap("view_obmevio_login");
        app.type("edittext_account", name);
        app.type("edittext_password", "secret01");
        app.tap("button_submit");
        return app;
    }

    private static String event(String type, String serverCode, String roleId) {
        return "{\"type\":\"" + type + "\",\"serverCode\":\"" + serverCode + "\",\"roleId\":\"" + roleId
                + "\",\"roleName\":\"Hero " + roleId + "\",\"gameUid\":\"g1\",\"level\":\"10\"}";
    }

    @Test
    public void callsBeforeDoInitReportFailureInsteadOfThrowing() throws Exception {
        AppDriver app = AppDriver.start();
        app.exec("SetUserListener", "");
        app.exec("Login", "{}");
        app.exec("Logout", "{}");
        app.exec("Pay", "{\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"productId\":\"p1\"}");
        app.exec("UploadUserData", event("setRole", "S1", "r1"));
        assertEquals("", app.exec("ShowWidget", "{}"));
        assertEquals(4, app.callbacks.size());
        for (String method : new String[]{"Login", "Logout", "Pay", "UploadUserData"}) {
            assertTrue(app.callback(method), app.callback(method).contains("\"IsSuccess\":\"false\""));
            assertTrue(app.callback(method), app.callback(method).contains("WGSDK need init"));
        }

        app.exec("DoInit", "");
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("DoInit"));
        app.exec("Pay", "{\"serverCode\":\"S1\",\"roleId\":\"\",\"roleName\":\"Ann\",\"productId\":\"p1\"}");
        assertTrue(app.callback("Pay"), app.callback("Pay").contains("\"code\\\":1,"));
    }

    @Test
    public void accountLoginDeliversTheUserToCSharp() throws Exception {
        AppDriver app = startAndLogin("player01");

        assertTrue(app.top() instanceof MainActivity);
        String login = app.callback("Login");
        assertTrue(login, login.contains("\"IsSuccess\":\"true\""));
        assertTrue(login, login.contains("\\\"username\\\":\\\"player01\\\""));
        assertTrue(login, login.contains("\\\"type\\\":\\\"ObmeVio\\\""));
        assertTrue(login, login.contains("\\\"platformUid\\\":\\\"1"));
    }

    @Test
    public void logoutClearsTheStoredAccountOnlyWhenAsked() throws Exception {
        AppDriver app = startAndLogin("player02");

        app.exec("Logout", "{\"clear\":false}");
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("Logout"));
        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().contains("[textview_name] player02"));
        app.back();
        assertTrue(app.callback("Login"), app.callback("Login").contains("\"IsSuccess\":\"false\""));
        assertTrue(app.screen(), app.top() instanceof MainActivity);

        app.exec("Logout", "{}");
        app.exec("Login", "{}");
        assertTrue(app.screen(), app.screen().startsWith("WGLoginActivity / QuickLoginFragment"));
        assertFalse(app.screen(), app.screen().contains("player02"));
    }

    @Test
    public void roleEventsReachTheServerUnderEachRolesServerCode() throws Exception {
        AppDriver app = startAndLogin("player03");

        String[] events = {event("setRole", "S1", "r1"), event("setRole", "S1", "r2"), event("enterGame", "S1", "r2"),
                event("levelUp", "S1", "r2"), event("deleteRole", "S1", "r2"), event("deleteRole", "S1", "r1")};
        for (String json : events) {
            app.exec("UploadUserData", json);
            assertTrue(json + " -> " + app.callback("UploadUserData"),
                    app.callback("UploadUserData").contains("\"IsSuccess\":\"true\""));
        }
        app.exec("UploadUserData", event("deleteRole", "S1", "r2"));
        assertTrue(app.callback("UploadUserData"), app.callback("UploadUserData").contains("\"IsSuccess\":\"false\""));
        assertTrue(app.callback("UploadUserData"), app.callback("UploadUserData").contains("1201"));
    }

    @Test
    public void payWithoutAPurchaseReachesCSharpAsFailure() throws Exception {
        AppDriver app = startAndLogin("player04");
        app.exec("UploadUserData", event("setRole", "S1", "r1"));

        app.exec("Pay", "{\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero r1\",\"productId\":\"gem_60\"}");
        assertEquals("{\"JsonStr\":\"{\\\"code\\\":1,\\\"message\\\":\\\"billing response 1\\\"}\",\"IsSuccess\":\"false\"}",
                app.callback("Pay"));
    }

    @Test
    public void exitQuitsTheSdkAndEndsTheGame() throws Exception {
        AppDriver app = AppDriver.start();
        app.exec("DoInit", "");
        assertEquals("", app.exec("ShowWidget", "{\"position\":\"right_center\"}"));
        View ball = app.find("imageview_ball");

        assertEquals("", app.exec("Exit", ""));
        assertTrue(MainActivity.mActivity.isDestroyed());
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
    }

    @Test
    public void withoutPlatformSdkTheAppStartsAndAnswers() throws Exception {
        AppDriver app = AppDriver.start("platformSDK:platformSDK_None");

        assertTrue(app.top() instanceof MainActivity);
        app.exec("DoInit", "");
        app.exec("Login", "{}");
        app.exec("UploadUserData", event("setRole", "S1", "r1"));
        assertEquals("", app.exec("ShowWidget", "{}"));
        assertEquals("false", app.exec("GetDownLoadState", ""));
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(app.callbacks.isEmpty());
    }
}
