/*
 * Tests what WGSDK does after DoInit and after login. It covers the settings fetched at init that
 * fill the float ball's home menu, the LoginContinue report after ten minutes of play and no more
 * than once a day, and the device-id check-in once a day. It also checks that repeated DoInit
 * calls do not pile up activity lifecycle callbacks on the Application. Time moves with
 * app.idleFor on the looper clock.
 */
package com.obmevio.android;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WGSDK jobs that follow DoInit and login: the settings fetch and the login-continue report. */
@RunWith(RobolectricTestRunner.class)
public class WGSDKTest {

    @Test
    public void initFetchesTheSettingsTheHomeMenuShows() throws Exception {
        AppDriver app = AppDriver.start();
        app.exec("DoInit", "");
        app.exec("ShowWidget", "{}");
        // Tapping the ball opens HomeListFragment, whose Facebook share title comes from the
        // settings fetched at init.
        app.tap("imageview_ball");

        String screen = app.screen();
        assertTrue(screen, screen.startsWith("MainActivity / HomeListFragment"));
        assertTrue(screen, screen.contains("[textview_title] " + RuntimeEnvironment.getApplication().getString(R.string.wgstring_share_facebook)));
    }

    @Test
    public void loginContinueIsReportedAfterTenMinutesOfPlayOnceADay() throws Exception {
        AppDriver app = LoggedIn.member("player11");

        // 599 s of play is one second short of ten minutes, so nothing is reported yet.
        app.idleFor(599000);
        assertNull(app.callback("LoginContinue"));
        // A login page opens over the game; the 60 s spent there add no play time, so after back
        // there is still no report.
        app.exec("Login", "{}");
        app.idleFor(60000);
        app.back();
        assertNull(app.callback("LoginContinue"));
        // The remaining second makes 600 s of play, and the report arrives with an empty JsonStr.
        app.idleFor(1000);
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("LoginContinue"));

        // After clearing, ten more minutes on the same day bring no second report.
        app.callbacks.clear();
        app.exec("Login", "{}");
        app.back();
        app.idleFor(600000);
        assertNull(app.callback("LoginContinue"));
    }

    @Test
    public void deviceIdsAreCheckedInOnceADayAfterLogin() throws Exception {
        Adjust.setAdid("adid-27");
        try {
            // Request counts add up across the whole JVM, so the test compares against the count
            // taken before its own login.
            int before = LoggedIn.requests("member/check-in-device-id");
            AppDriver app = LoggedIn.member("player27");
            // The first login checks in the device ids once; a second login the same day through
            // the stored name does not repeat it.
            assertEquals(before + 1, LoggedIn.requests("member/check-in-device-id"));
            app.callbacks.clear();
            app.exec("Login", "{}");
            app.tap("textview_name");
            assertTrue(app.callback("Login"), app.callback("Login").contains("\"IsSuccess\":\"true\""));
            assertEquals(before + 1, LoggedIn.requests("member/check-in-device-id"));
        } finally {
            Adjust.setAdid(null);
        }
    }

    @Test
    public void aNewInitLeavesNoLifecycleCallbacksOfTheControllerBefore() throws Exception {
        AppDriver app = AppDriver.start();
        app.exec("DoInit", "");
        // Reads the Application's private list of registered ActivityLifecycleCallbacks by
        // reflection, so they can be counted.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        List<?> callbacks = (List<?>) field.get(RuntimeEnvironment.getApplication());
        int registered = callbacks.size();
        // A second DoInit, and a quit followed by DoInit, must leave the count where the first
        // init left it, so a new controller's registration does not add to the old one's.
        app.exec("DoInit", "");
        app.exec("quit", "");
        app.exec("DoInit", "");
        assertEquals(registered, callbacks.size());
    }
}
