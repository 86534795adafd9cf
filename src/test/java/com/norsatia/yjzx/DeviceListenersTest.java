/*
 * Checks that device listeners started by commands report to C# as JSON. Battery readings are
 * filtered by an interval: a repeat within the interval is dropped, while a level change or an
 * expired interval is sent. Signal updates carry the network type, a raw signal value and an icon
 * level, and Wi-Fi takes over when it is the active network. AppDriver feeds in battery broadcasts
 * and signal changes, and each callback is parsed with LoggedIn.result.
 */
package com.norsatia.yjzx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.obmevio.android.api.LoggedIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: StartListenerBattery -> Battery, StartListenMobNetwork -> MobNetWork. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListenersTest {

    @Test
    public void batteryBroadcastsReachCSharpAtMostOncePerInterval() throws Exception {
        AppDriver app = AppDriver.start();
        // Repeated readings are held back for 60000 ms.
        app.exec("StartListenerBattery", "{\"interval\":\"60000\"}");
        // Level 90 of scale 200 is reported as percent 45, with the raw 90 as "current".
        app.battery(90, 200, BatteryManager.BATTERY_STATUS_DISCHARGING);
        JSONObject first = LoggedIn.result(app.callback("Battery"));
        assertEquals("45", first.getString("percent"));
        assertEquals("90", first.getString("current"));
        assertEquals(String.valueOf(BatteryManager.BATTERY_STATUS_DISCHARGING), first.getString("status"));

        // The same reading again within the interval sends nothing, so one callback remains.
        app.battery(90, 200, BatteryManager.BATTERY_STATUS_DISCHARGING); // nothing new within the interval
        assertEquals(1, app.callbacks.size());
        // 88 of 200 is 44 percent, and it goes out at once because the level changed.
        app.battery(88, 200, BatteryManager.BATTERY_STATUS_DISCHARGING); // a level change is reported at once
        assertEquals("44", LoggedIn.result(app.callback("Battery")).getString("percent"));
        app.exec("StartListenerBattery", "{\"interval\":\"100\"}");
        // Sleeping 150 ms passes the new 100 ms interval by wall-clock time.
        Thread.sleep(150); // the rule reads the wall clock, which idleFor does not move
        app.battery(88, 200, BatteryManager.BATTERY_STATUS_DISCHARGING); // the interval has passed
        // The unchanged reading is sent once the interval has passed, making three callbacks.
        assertEquals(3, app.callbacks.size());
    }

    @Test
    public void signalChangesReachCSharpWithTheirLevel() throws Exception {
        AppDriver app = AppDriver.start();
        // Signal reports begin only after StartListenMobNetwork.
        app.exec("StartListenMobNetwork", "");
        // A -101 reading on the default network type is reported as "2g", with -101 as signalLevel
        // and 3 as iconLevel.
        app.signal(-101);
        JSONObject mobile = LoggedIn.result(app.callback("MobNetWork"));
        assertEquals("2g", mobile.getString("xType"));
        assertEquals(-101, mobile.getInt("signalLevel"));
        assertEquals(3, mobile.getInt("iconLevel"));

        TelephonyManager phone = (TelephonyManager) app.top().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE); // an LTE cell
        // On an LTE cell the reported level is -98, the second value given to
        // CellSignalStrengthLte, and not the first (-60).
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-60, -98, -10, 10, 1, 12, 0), new CellSignalStrengthNr()));
        // Lets the posted signal change reach the listener.
        app.settle();
        JSONObject lte = LoggedIn.result(app.callback("MobNetWork"));
        assertEquals("4g", lte.getString("xType"));
        assertEquals(-98, lte.getInt("signalLevel"));

        ConnectivityManager net = (ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once Wi-Fi is the active network, the Wi-Fi RSSI replaces the cell signal.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-45);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The cell reading of -101 still triggers a report, but it comes out as "wifi" with RSSI
        // -45 and icon level 3.
        app.signal(-101);
        JSONObject wlan = LoggedIn.result(app.callback("MobNetWork"));
        assertEquals("wifi", wlan.getString("xType"));
        assertEquals(-45, wlan.getInt("signalLevel"));
        assertEquals(3, wlan.getInt("iconLevel"));
    }
}
