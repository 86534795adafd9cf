/*
 * Runs the game commands through AppDriver.exec and checks what each one leaves behind: clipboard
 * text, permission answers and dialogs, the end of the process, a scheduled relaunch alarm, and
 * the OBB check. Several tests read MainActivity.mMainActivity and ShadowProcess to confirm the
 * game really ended. The permission test depends on call order, because Android shows one prompt
 * at a time and remembers earlier refusals.
 */
package com.norsatia.yjzx;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8: clipboard, RequestPermissions / IsGetPermission, Exit and DoRestart, GetDownLoadState. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    @Test
    public void copiedTextComesBackFromTheClipboard() throws Exception {
        AppDriver app = AppDriver.start();
        // An empty clipboard reads back as "", not null.
        assertEquals("", app.exec("GetClipboardText", ""));
        app.exec("CopyTextToClipboard", "player-1024");
        assertEquals("player-1024", app.exec("GetClipboardText", ""));
    }

    @Test
    public void requestedPermissionsAreReportedGrantedOrRefused() throws Exception {
        AppDriver app = AppDriver.start();
        app.permission(true); // storage, asked at start: Android shows one prompt at a time
        // A request names its permissions as permission_1..permission_N, with N in "length", plus
        // a request "code".
        String phone = "{\"length\":\"1\",\"code\":\"7\",\"permission_1\":\"" + Manifest.permission.READ_PHONE_STATE + "\"}";
        app.exec("RequestPermissions", phone); // never asked (no rationale yet): the prompt
        app.permission(false);
        // IsGetPermission answers "-1" for a refused permission and "" once it is granted.
        assertEquals("-1", app.exec("IsGetPermission", phone));
        app.exec("RequestPermissions", phone);
        app.permission(true);
        assertEquals("", app.exec("IsGetPermission", phone));

        // refused for good (refused twice, no rationale): the settings dialog instead of the prompt
        String camera = "{\"length\":\"1\",\"code\":\"8\",\"permission_1\":\"" + Manifest.permission.CAMERA + "\"}";
        app.exec("RequestPermissions", camera);
        app.permission(false);
        app.exec("RequestPermissions", camera);
        app.permission(false);
        app.exec("RequestPermissions", camera);
        // After two refusals with no rationale, the third request shows a dialog saying pop-ups
        // are blocked.
        assertTrue(app.screen().contains("已禁止彈窗"));
        app.tap("button1"); // 手動設置
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.external.get(app.external.size() - 1).intent.getAction());
    }

    @Test
    public void exitQuitsTheSdkAndEndsTheGame() throws Exception {
        AppDriver app = AppDriver.start();
        app.exec("DoInit", "");
        // ShowWidget adds a floating ball, whose container is checked after Exit.
        app.exec("ShowWidget", "{}");
        View ball = app.find("imageview_ball");
        app.exec("Exit", "");
        assertTrue(MainActivity.mMainActivity.isDestroyed());
        // The ball's container is GONE, which shows the platform SDK was shut down before the game
        // ended.
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility()); // the platform SDK quit first
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restartSchedulesTheLauncherAndEndsTheGame() throws Exception {
        AppDriver app = AppDriver.start();
        long before = System.currentTimeMillis();
        // A 3000 ms delay must give an alarm between 3000 ms after the time taken before the call
        // and 3000 ms after the time taken afterwards.
        app.exec("DoRestart", "{\"delay\":\"3000\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3000);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        // The alarm relaunches the app's first activity, QYFirstActivity.
        assertEquals(QYFirstActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(MainActivity.mMainActivity.isDestroyed());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void downloadStateIsTheObbOfThisFlavor() throws Exception {
        AppDriver app = AppDriver.start();
        // Without external storage the OBB directory cannot be used.
        ShadowEnvironment.addExternalDir("sdcard"); // shared storage, where a device keeps the OBBs
        assertEquals("false", app.exec("GetDownLoadState", "{}"));
        // This is SDK_None's name for version code 12 and package hk.com.obmevio.hdl.and, so the
        // same file flips the answer from "false" to "true".
        File obb = new File(app.top().getObbDir(), "main.12.hk.com.obmevio.hdl.and.obb");
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        assertEquals("true", app.exec("GetDownLoadState", "{}"));
    }
}
