/*
 * Tests the screen-recording entry, menu entry 4. Submit first sends the player to the overlay
 * setting, then asks for screen-capture consent. Only an accepted consent starts
 * ScreenRecordService with the consent data. A second submit while recording stops the service
 * without opening anything. The application's shadow records the service requests that the test
 * reads.
 */
package com.obmevio.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.record.service.ScreenRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// the consent screen's answer is the test's; Robolectric runs no service, so the test reads the start/stop requests
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    @Test
    public void recordingAsksForTheOverlayAndConsentThenStartsAndStops() throws Exception {
        AppDriver app = LoggedIn.started();
        // The shadow keeps the start and stop service requests in order, to be read with
        // getNextStartedService and getNextStoppedService.
        ShadowApplication device = shadowOf(app.top().getApplication());
        app.exec("ShowWidget", "{}");
        Home.open(app, 4);
        app.tap("button_submit");
        // Without the overlay permission, submit opens that setting for this app's own package.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Home.outside(app).getAction());
        assertEquals("package:" + app.top().getPackageName(), Home.outside(app).getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Back from settings with the permission now granted, the app goes on to ask for consent.
        app.answer(Activity.RESULT_CANCELED, null);

        Intent consent = ((MediaProjectionManager) app.top().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        // The consent activity is compared by component with the platform's own screen-capture
        // intent.
        assertEquals(consent.getComponent(), Home.outside(app).getComponent());
        app.answer(Activity.RESULT_CANCELED, null);
        // A refused consent starts no service, and submit can ask again.
        assertNull("refused", device.getNextStartedService());
        app.tap("button_submit");
        assertEquals(consent.getComponent(), Home.outside(app).getComponent());
        app.answer(Activity.RESULT_OK, new Intent().putExtra("projection", "granted"));

        Intent started = device.getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from format 0.
        assertEquals(0, started.getIntExtra("EXTRA_VIDEO_FORMAT", -1));
        // The extra from the consent answer is handed on into the service intent.
        assertEquals("granted", started.getStringExtra("projection"));
        // Recording closes the menu and leaves only the floating ball.
        assertTrue("the menu closes while recording", app.find("imageview_ball").isShown());

        Home.open(app, 4);
        app.tap("button_submit");
        assertEquals(ScreenRecordService.class.getName(), device.getNextStoppedService().getComponent().getClassName());
        // Stopping opens no outside activity.
        assertTrue(app.external.isEmpty());
    }
}
