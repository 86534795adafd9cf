// Stand-in for the Adjust SDK: keeps the config and the tracked events in memory (getConfig, getTrackedEvents);
// there is no attribution server, so it has no adid (unless a test hands one in, as that server would) and reads
// no advertising ids.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static String adid;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate " + adjustConfig);
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.d(TAG, "trackEvent " + event);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static String getAdid() {
        return adid;
    }

    /** Test hook: the adid the attribution server would give this device. */
    public static void setAdid(String id) {
        adid = id;
    }

    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(null);
            }
        });
    }

    public static String getAmazonAdId(Context context) {
        return null;
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return trackedEvents;
    }
}
