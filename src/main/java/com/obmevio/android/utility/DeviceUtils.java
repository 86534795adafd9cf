/*
 * Reads the MAC address from the Wi-Fi connection info, going through the application context so
 * that no Activity is held.
 */
package com.obmevio.android.utility;

import android.content.Context;
import android.net.wifi.WifiManager;

public class DeviceUtils {

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
