/*
 * Starts the app through AppDriver under Robolectric and checks three things. The asset config or
 * a local override picks the SDK and splash. Refusing storage permission leads to the settings
 * dialog, or on a second refusal to the end of the process. CrashActivity throws on creation. Each
 * test drives MainActivity through exec commands and permission answers, then reads back the
 * screen text, callbacks, launched intents and process state.
 */
package com.norsatia.yjzx;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 (app start, SDK choice, storage permission) and job 12 (CrashActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainActivityWithTheConfiguredSdk() throws Exception {
        // The Adjust config must already carry the app token and the production environment before
        // the app starts.
        assertTrue(Adjust.getConfig().toString().contains("appToken=YOUR_ADJUST_APP_TOKEN, environment=production"));
        AppDriver app = AppDriver.start();
        assertTrue(app.top() instanceof MainActivity);
        // "小提示" is text that only the new splash shows.
        assertTrue(app.screen().contains("小提示")); // useNewSplash:true from the asset
        // Storage must be granted before DoInit is sent.
        app.permission(true);
        app.exec("DoInit", "");
        // DoInit on the ObmeVio SDK reports success to C# with an empty JsonStr.
        assertEquals("{\"JsonStr\":\"\",\"IsSuccess\":\"true\"}", app.callback("DoInit")); // asset: ObmeVio

        // Local config values override the asset. With platformSDK_None, DoInit does nothing, so
        // no callback arrives.
        app = AppDriver.start("platformSDK:platformSDK_None", "useNewSplash:false"); // the local file wins
        app.exec("DoInit", "");
        assertTrue(app.callbacks.isEmpty());
        assertFalse(app.screen().contains("小提示"));
    }

    @Test
    public void refusedStoragePermissionAsksForTheSettings() throws Exception {
        AppDriver app = AppDriver.start();
        // refused for good on an earlier run: Android answers the request at once, and shows no rationale
        ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
        // Both requested permissions come back refused.
        app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        app.settle();
        // The dialog says the permission is required.
        assertTrue(app.screen().contains("本權限為必要權限"));
        app.tap("button1"); // 手動設置
        Intent settings = app.external.get(app.external.size() - 1).intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:hk.com.obmevio.hdl.and", settings.getDataString());
        // Sending the user to settings keeps the game running.
        assertFalse(MainActivity.mMainActivity.isFinishing());
    }

    @Test
    public void secondStorageRefusalExitsTheGame() throws Exception {
        AppDriver app = AppDriver.start();
        // A first refusal only asks again.
        app.permission(false);
        assertFalse(MainActivity.mMainActivity.isFinishing());
        app.permission(false); // asked again, refused again
        // A second refusal finishes the activity and kills the process.
        assertTrue(MainActivity.mMainActivity.isDestroyed());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test(expected = NullPointerException.class)
    public void crashActivityCrashesOnPurpose() {
        // Creating the activity must throw NullPointerException for the test to pass.
        Robolectric.buildActivity(CrashActivity.class).create();
    }
}
