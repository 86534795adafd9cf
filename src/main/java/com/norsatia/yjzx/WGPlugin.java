/*
 * Wraps the Adjust attribution SDK behind one eagerly created instance that callers reach through
 * getInstance. initApp, reached through Init, reads the gameStatus setting to choose sandbox or
 * production, starts Adjust and registers lifecycle callbacks that pass activity resume and pause
 * on to Adjust. The event methods build an AdjustEvent from a token. For payment tokens they
 * attach a TWD revenue parsed from the text after the eight-character "hdl_pay_" prefix.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public final class WGPlugin {
    private static final WGPlugin _instance = new WGPlugin();
    /**
     * Guards initApp so that Adjust is configured and the callbacks registered at most once per
     * instance; the flag is not synchronized.
     */
    private Boolean isInit = false;

    private WGPlugin() {
    }

    public static WGPlugin getInstance() {

        return _instance;
    }

    public static void Init(Application context) {
        getInstance().initApp("YOUR_ADJUST_APP_TOKEN", context);
    }

    /**
     * Initializes Adjust once; gameStatus "0" selects the sandbox environment with verbose logging.
     */
    public void initApp(String appToken, Application context) {
        if (isInit) {
            return;
        }
        if (context == null) {
            return;
        }
        // Set before the setup steps, so if a later step throws, any further call still returns
        // early and does not retry.
        isInit = true;
        String gameStatus = ToolActivity.GetAppConfig(context, "gameStatus", "");
        // Any value other than "0", including the "" default passed above, selects production.
        Boolean isSandbox = gameStatus.equals("0");
        String environment = isSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        if (isSandbox) {
            config.setLogLevel(LogLevel.VERBOSE);
        }


        Adjust.onCreate(config);
        // Without these callbacks Adjust would not see activity resumes and pauses.
        context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());


        ToolActivity.Logger(String.format("init adjust :%s", gameStatus));

    }

    /**
     * get adjust id
     */
    public String getAdjustID() {
        return Adjust.getAdid();
    }

    public void putEvent(String eventToken) {
        // Tracks the event with no revenue.
        putEvent(eventToken, false);
    }

    /**
     * Tracks an event; a revenue event carries its TWD amount after the "hdl_pay_" prefix.
     */
    public void putEvent(String eventToken, Boolean isRevenue) {
        AdjustEvent event = new AdjustEvent(eventToken);
        if (isRevenue) {

            if (!eventToken.startsWith("hdl_pay_")) {
                throw new RuntimeException("evenToken Error isRevenue token need start with pay_ like: pay_30");
            }
            // "hdl_pay_" is eight characters, so "hdl_pay_30" yields 30.0 TWD; a non-numeric
            // remainder makes parseDouble throw NumberFormatException.
            event.setRevenue(Double.parseDouble(eventToken.substring(8)), "TWD");
        }
        Adjust.trackEvent(event);
    }

    /**
     * Tracks an event; a log type starting with "hdl_pay_" carries the TWD revenue amount.
     */
    public void LogEvent(String logtype, String eventToken) {


        AdjustEvent event = new AdjustEvent(eventToken);
        // The revenue here comes from logtype rather than the event token, and any other logtype
        // tracks a plain event instead of throwing.
        if (logtype.startsWith("hdl_pay_")) {
            event.setRevenue(Double.parseDouble(logtype.substring(8)), "TWD");
        }
        Adjust.trackEvent(event);
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
