/*
 * Calls the static helpers the C# side reaches without a callback envelope: ToolActivity's config,
 * asset and app-name queries, ReflectionHelper's reflective field reads and method calls, and
 * WGPlugin's Adjust event tracking. ReflectionHelper answers with a JSON object of isSuccess and
 * res, which ok() unwraps. Adjust.getTrackedEvents() keeps growing across tests, so only the
 * events added after the recorded size are compared.
 */
package com.norsatia.yjzx;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obmevio.android.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 9 (ToolActivity, ReflectionHelper, CommonHelper statics for C#) and job 10 (WGPlugin's Adjust events). */
@RunWith(RobolectricTestRunner.class)
public class StaticsTest {

    @Test
    public void toolActivityAnswersFromConfigAssetsAndDevice() throws Exception {
        AppDriver app = AppDriver.start(); // the local file over the asset: AppStartTest
        // A key whose value is empty yields the default passed in, here "none".
        assertEquals("none", ToolActivity.GetAppConfig(app.top(), "lineChannelId", "none")); // empty value
        assertTrue(ToolActivity.CheckOpenAssetFile("custom_splash/tips.txt"));
        assertFalse(ToolActivity.CheckOpenAssetFile("custom_splash/none.txt"));
        // GetAssetFileLength matches the byte length of the file in src/main/assets, and it
        // returns -1 for a missing asset.
        assertEquals(new File("src/main/assets/custom_splash/tips.txt").length(), ToolActivity.GetAssetFileLength("custom_splash/tips.txt"));
        assertEquals(-1, ToolActivity.GetAssetFileLength("custom_splash/none.txt"));
        assertEquals("YJZX", ToolActivity.GetAppname());
    }

    @Test
    public void reflectionHelperReadsFieldsAndRunsStaticMethods() throws Exception {
        AppDriver app = AppDriver.start();
        assertEquals("1.0.7", ok(ReflectionHelper.ReadStaticField("hk.com.obmevio.hdl.and.BuildConfig", "VERSION_NAME", "")));
        // Reading a field that does not exist fails with isSuccess false, and its res contains
        // "VERSION_NAME;", a field the class does have.
        JSONObject missing = new JSONObject(ReflectionHelper.ReadStaticField("hk.com.obmevio.hdl.and.BuildConfig", "NAME", ""));
        assertFalse(missing.getBoolean("isSuccess"));
        assertTrue(missing.getString("res").contains("VERSION_NAME;"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ok(ReflectionHelper.Execute(ToolActivity.class.getName(), "StringToMd5", "abc")));
        // G's text for CommonHelper includes the method name followed by a comma.
        assertTrue(ReflectionHelper.G(CommonHelper.class.getName()).contains("GetMainContext,"));

        // DownLoadFromUrl as C# calls it: writes the file the server serves, into missing directories
        File file = new File(app.top().getCacheDir(), "patch/res/bg.png");
        // Execute gets one string argument that joins the URL and the target path with the
        // separator used here. On success res is empty.
        assertEquals("", ok(ReflectionHelper.Execute(ToolActivity.class.getName(), "DownLoadFromUrl",
                AppDriver.server().getUrl() + "/resource/bg.png*#7370#" + file.getPath())));
        // The served bytes are the resource cdn/img.png packaged beside PlatformServer, so the
        // written file must match them byte for byte.
        byte[] served = PlatformServer.class.getResourceAsStream("cdn/img.png").readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // After a failed download nothing is left at the path, not even the file the first
        // download wrote.
        ToolActivity.DownLoadFromUrl(AppDriver.server().getUrl() + "/nothing/here", file.getPath()); // a failed download
        assertFalse(file.exists());
    }

    @Test
    public void wgPluginTracksAdjustEvents() throws Exception {
        AppDriver.start();
        WGPlugin plugin = WGPlugin.getInstance();
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        // Records the current size so that only this test's events are compared.
        int before = events.size();
        plugin.putEvent("login_event");
        // The boolean form takes the revenue from the number after hdl_pay_, in TWD, so hdl_pay_30
        // gives 30.0.
        plugin.putEvent("hdl_pay_30", true);
        // LogEvent takes the revenue from its first argument and tracks the second as the token,
        // so hdl_pay_150 with pay_token gives token pay_token and revenue 150.0.
        plugin.LogEvent("hdl_pay_150", "pay_token");
        try {
            plugin.putEvent("pay_30", true); // a revenue token must start with hdl_pay_
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals("[AdjustEvent{eventToken=login_event, revenue=null, currency=null}, "
                + "AdjustEvent{eventToken=hdl_pay_30, revenue=30.0, currency=TWD}, "
                + "AdjustEvent{eventToken=pay_token, revenue=150.0, currency=TWD}]", events.subList(before, events.size()).toString());
        // getAdjustID returns what Adjust reports. The finally resets the adid so later tests in
        // the same JVM see none.
        Adjust.setAdid("adid-10"); // the attribution server's answer
        try {
            assertEquals("adid-10", plugin.getAdjustID());
        } finally {
            Adjust.setAdid(null);
        }
    }

    /**
     * Unwraps a ReflectionHelper answer: it asserts isSuccess, showing the whole JSON on failure,
     * and returns res.
     */
    private static String ok(String json) throws Exception {
        JSONObject result = new JSONObject(json);
        assertTrue(json, result.getBoolean("isSuccess"));
        return result.getString("res");
    }
}
