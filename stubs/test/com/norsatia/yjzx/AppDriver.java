package com.norsatia.yjzx;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.standin.PlatformServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what starts and drives the app on a device: the Android launcher and activity manager (start the
 * app, follow the Intents its screens start, hand results back), the Unity engine's C# side (SetProxy, ExecCmd),
 * the user's finger on the screen, and the device and services around it (battery, signal, push). Runs inside
 * Robolectric; used by the tests and by {@link Launcher}.
 */
public class AppDriver implements CSharpProxy {

    private static PlatformServer server;

    /** Callbacks the app sent to C#, as "Method {envelope}". */
    public final List<String> callbacks = new ArrayList<String>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Activity> requesters = new ArrayList<Activity>();
    /** Started Intents no component of this app answers (system screens, sign-in and store apps): a prompt. */
    public final List<ShadowActivity.IntentForResult> external = new ArrayList<ShadowActivity.IntentForResult>();
    private final List<Activity> externalRequesters = new ArrayList<Activity>();
    private ShadowActivity.PermissionsRequest answered;
    /** Permissions the app asked for: its settings screen lists them for the user to switch on. */
    private final Set<String> asked = new HashSet<String>();
    /** Permissions refused once, and those refused twice: Android asks no more for these, until switched on in settings. */
    private final Set<String> refused = new HashSet<String>();
    private final Set<String> refusedForGood = new HashSet<String>();

    public static PlatformServer server() throws java.io.IOException {
        if (server == null) {
            server = new PlatformServer();
            server.start();
        }
        return server;
    }

    /** Starts the app as the launcher does, with these AppConfig lines in the local override file. */
    public static AppDriver start(String... config) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FileWriter writer = new FileWriter(new File(ToolActivity.GetLocalFile(app), "AppConfig.json"));
        writer.write("serverUrl:" + server().getUrl() + "\n");
        for (String line : config) {
            writer.write(line + "\n");
        }
        writer.close();
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()); // the device's clock: the date and time now
        ShadowAlarmManager.setAutoSchedule(true); // an alarm fires when the clock reaches it
        newProcess();
        AppDriver driver = new AppDriver();
        driver.launch(new Intent(app, QYFirstActivity.class), null);
        driver.settle();
        return driver;
    }

    /** A new process: the app's statics start over. */
    private static void newProcess() throws Exception {
        Field init = ToolActivity.class.getDeclaredField("_isInitConfig");
        init.setAccessible(true);
        init.setBoolean(null, false);
        Field sdk = WGSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        Field timer = MainActivity.class.getDeclaredField("mTimer"); // the splash-tips timer thread dies with the process
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((java.util.Timer) timer.get(null)).cancel();
        }
        Field tip = MainActivity.class.getDeclaredField("mTipIndex");
        tip.setAccessible(true);
        tip.setInt(null, 0);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance"); // and its receivers
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        ApiManager.setServerUrl(null);
        ApiManager.setDebugMode(false);
        LoginManager.getInstance().logOut();
        ShadowProcess.clearKilledProcesses();
        ShadowDialog.reset(); // its windows are gone
    }

    @Override
    public void Proxy(String method, String params) {
        callbacks.add(method + " " + params);
    }

    public String exec(String cmd, String json) {
        if (cmd.equals("RequestPermissions")) {
            try {
                JSONObject args = new JSONObject(json);
                for (int i = 1; i <= args.optInt("length"); i++) {
                    asked.add(args.getString("permission_" + i));
                }
            } catch (JSONException e) {
                // the app reports the bad argument itself
            }
        }
        String result = MainActivity.mMainActivity.ExecCmd(cmd, json);
        settle();
        return result;
    }

    /** The last callback of this name, or null. */
    public String callback(String method) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).startsWith(method + " ")) {
                return callbacks.get(i).substring(method.length() + 1);
            }
        }
        return null;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and waits for the SDK's requests until nothing is left to do. */
    public void settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            ApiManager api = ApiManager.getInstance();
            boolean busy = api != null && api.getHttpClient().dispatcher().runningCallsCount() > 0;
            if (moved || busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets time pass on the main looper (timers), then settles. */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Lets time pass as on a device: timers and due alarms run, the display draws a frame every 16 ms (scrolls, flings). */
    public void frames(long millis) {
        // A fixed 320 by 470 bitmap, whatever the display's size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - passed)));
            // Only the front activity's window draws here; a showing dialog's window is not drawn.
            if (!stack.isEmpty() && top().getWindow().getDecorView().isDirty()) {
                top().getWindow().getDecorView().draw(canvas);
            }
        }
        settle();
    }

    /** The user leaves the app (home key) and comes back to it: the front screen is stopped, then restarted. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        settle();
    }

    /** Starts the Intent's screen: in a new process when the old one was killed (an alarm, a notification). */
    private void launch(Intent intent, Activity requester) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (stack.isEmpty() && ShadowProcess.wasKilled(Process.myPid())) {
            newProcess();
        }
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Intent flags such as FLAG_ACTIVITY_CLEAR_TOP are not read: only a singleTask launch mode
        // brings back a running screen.
        for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                // singleTask: the screens above the running one finish, and it gets the Intent
                ActivityController<? extends Activity> running = stack.get(i);
                if (i == stack.size() - 1) {
                    running.pause();
                }
                while (stack.size() > i + 1) {
                    requesters.remove(stack.size() - 1);
                    ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                    above.get().finish();
                    above.pause().stop().destroy();
                }
                running.newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty()) {
            // The screen below is only paused, never stopped, unlike a device, which stops a
            // screen once an opaque one covers it.
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requesters.add(requester);
        if (stack.get(stack.size() - 1).get() instanceof MainActivity) {
            MainActivity.mMainActivity.SetProxy(this); // the Unity engine starts with it, and the C# side hands its proxy
        }
    }

    /** Starts what the screens started and ends what finished, handing results back. True when anything moved. */
    private boolean follow() {
        boolean moved = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            Activity requester = stack.isEmpty() ? null : top();
            String pkg = next.intent.getComponent() == null ? null : next.intent.getComponent().getPackageName();
            String[] names = next.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names != null && refusedForGood.containsAll(Arrays.asList(names))) {
                // refused for good: Android answers the request at once as refused, with no prompt
                int[] results = new int[names.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                answered = shadowOf(requester).getLastRequestedPermission();
                permissionResult(requester, next.intent, names, results);
            } else if (RuntimeEnvironment.getApplication().getPackageName().equals(pkg)) {
                try {
                    launch(next.intent, next.requestCode >= 0 ? requester : null);
                } catch (RuntimeException e) {
                    throw e; // a screen that crashes
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                external.add(next);
                externalRequesters.add(requester);
            }
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> done = stack.remove(i);
                Activity requester = requesters.remove(i);
                if (requester != null && !requester.isDestroyed()) {
                    shadowOf(requester).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    // Here the screen below resumes before the finishing one pauses; on a device
                    // the finishing screen pauses first.
                    stack.get(stack.size() - 1).resume();
                }
                done.pause().stop().destroy();
                moved = true;
            }
        }
        return moved;
    }

    /** Answers the oldest external screen that waits for a result (a sign-in, store or system screen). */
    public void answer(int resultCode, Intent data) {
        int i = 0;
        while (i < external.size() && external.get(i).requestCode < 0
                && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(external.get(i).intent.getAction())) {
            i++; // a browser or share screen started without a result never answers
        }
        if (i == external.size()) {
            throw new AssertionError("no outside screen waits for an answer on " + screen());
        }
        ShadowActivity.IntentForResult request = external.remove(i);
        Activity requester = externalRequesters.remove(i);
        if (resultCode == Activity.RESULT_OK && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction())) {
            ShadowSettings.setCanDrawOverlays(true); // the user switched the overlay on there
        }
        if (request.requestCode < 0) { // the app's settings screen: the user switches on what the app asked for
            if (resultCode == Activity.RESULT_OK) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.toArray(new String[0]));
                refused.removeAll(asked);
                refusedForGood.removeAll(asked);
            }
            settle();
            return;
        }
        shadowOf(requester).receiveResult(request.intent, resultCode, data);
        settle();
    }

    /** Answers the front screen's pending permission request. */
    public void permission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new AssertionError("no permission request on " + screen());
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            String name = request.requestedPermissions[i];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(name);
                refused.remove(name);
            } else if (!refused.add(name)) {
                refusedForGood.add(name); // the second refusal is final
            }
            asked.add(name);
            // once refused, Android shows a rationale for it until it is granted, or until it is refused for good
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(name, !allow && !refusedForGood.contains(name));
        }
        Intent prompt = null;
        for (int i = external.size() - 1; i >= 0; i--) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(external.get(i).intent.getAction())
                    && external.get(i).requestCode == request.requestCode) {
                prompt = external.remove(i).intent;
                externalRequesters.remove(i);
            }
        }
        if (prompt == null) { // Android shows one prompt at a time: a second request is cancelled at once
            throw new AssertionError("no permission prompt on " + screen());
        }
        answered = request;
        permissionResult(top(), prompt, request.requestedPermissions, results);
        settle();
    }

    /** The permission prompt's result, as Android hands it back: this also lets the activity ask again. */
    private static void permissionResult(Activity requester, Intent prompt, String[] names, int[] results) {
        shadowOf(requester).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The visible view with this id name, else showing this text (rows without an id): in a showing dialog first. */
    public View find(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : roots()) {
            View view = id == 0 ? withText(root, idName) : root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no visible view " + idName + " on " + screen());
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap: a disabled view does not react, and while a dialog shows, the views behind it are not reached. */
    public void tap(String idName) {
        View view = find(idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && view.getRootView() != dialog.getWindow().getDecorView()) {
            throw new AssertionError(idName + " is behind the dialog: the tap does not reach it");
        }
        if (!view.isEnabled()) {
            throw new AssertionError(idName + " is disabled: the tap does nothing");
        }
        // performClick sends no touch events, so onTouch listeners and the pressed state never see
        // this tap, unlike a finger's.
        if (!view.performClick() && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        settle();
    }

    /**
     * Sets the text at once, with no key events, unlike typing on a keyboard.
     */
    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** Puts a finger on the view's centre, moves it by (dx, dy) in steps and lifts it, as the window delivers it. */
    public void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Every event carries the down time as its event time; on a device the time advances with
        // each move.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Chooses the row showing this text in the spinner's list (the popup is a window of its own). */
    public void pick(String spinner, String text) {
        Spinner view = (Spinner) find(spinner);
        for (int i = 1; i < view.getCount(); i++) {
            if (text.equals(String.valueOf(view.getItemAtPosition(i)))) {
                view.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(text + " not offered by " + spinner);
    }

    /** The device's battery broadcast, with the plug state when one is given. */
    public void battery(int level, int scale, int status, int... plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
        if (plugged.length > 0) {
            battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged[0]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        settle();
    }

    /** The phone's signal strength changes: a GSM (2G) cell at this dBm. */
    public void signal(int dbm) {
        TelephonyManager phone = (TelephonyManager) MainActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        settle();
    }

    /** Firebase delivers a message (data and notification fields) to the app's messaging service: what it shows, or null. */
    public Notification push(Bundle message) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtras(message)).create().startCommand(0, 1);
        settle();
        Notification posted = null; // new, or in place of an earlier one with the same id
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if (!before.contains(shown)) {
                posted = shown;
            }
        }
        return posted;
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (focusedViewTakesBack()) {
            // taken by the focused view, which the window offers the key first (the float-ball menu pages listen there)
        } else if (declaresOnBackPressed(top())) {
            top().onBackPressed();
        } else if (!top().getFragmentManager().popBackStackImmediate()) {
            // as Activity.onBackPressed on a device (Robolectric's finishes without calling the activity's finish())
            top().finish();
        }
        settle();
    }

    private boolean focusedViewTakesBack() {
        boolean down = top().getWindow().superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return top().getWindow().superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) || down;
    }

    private static boolean declaresOnBackPressed(Activity activity) {
        try {
            return activity.getClass().getMethod("onBackPressed").getDeclaringClass() != Activity.class;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The front screen: activity, top fragment, and each visible text with its id name. */
    public String screen() {
        if (stack.isEmpty()) {
            return "no screen: the app does not run\n";
        }
        Activity activity = top();
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                out.append(" / ").append(fragment.getClass().getSimpleName());
            }
        }
        out.append('\n');
        for (View root : roots()) {
            dump(root, out);
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? idName(view.getId()) : null;
        if (view instanceof TextView && (name != null || ((TextView) view).getText().length() > 0)) {
            out.append("  [").append(name == null ? "" : name).append("] ").append(((TextView) view).getText()).append('\n');
        } else if (name != null && view.isClickable()) {
            out.append("  [").append(name).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String idName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
