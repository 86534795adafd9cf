package com.norsatia.yjzx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.standin.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for what starts and drives the app on a device: the Android launcher and activity manager (start the
 * app, follow the Intents its screens start, hand results back), the Unity engine's C# side (SetProxy, ExecCmd)
 * and the user's finger on the screen. Runs inside Robolectric; used by the tests and by {@link Launcher}.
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
        // a new process: the app's statics start over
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
        AppDriver driver = new AppDriver();
        driver.launch(new Intent(app, QYFirstActivity.class), null);
        driver.settle();
        MainActivity.mMainActivity.SetProxy(driver);
        return driver;
    }

    @Override
    public void Proxy(String method, String params) {
        callbacks.add(method + " " + params);
    }

    public String exec(String cmd, String json) {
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

    /** The user leaves the app (home key) and comes back to it: the front screen is stopped, then restarted. */
    public void leaveAndReturn() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        settle();
    }

    private void launch(Intent intent, Activity requester) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requesters.add(requester);
    }

    /** Starts what the screens started and ends what finished, handing results back. True when anything moved. */
    private boolean follow() {
        boolean moved = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            Activity requester = stack.isEmpty() ? null : top();
            String pkg = next.intent.getComponent() == null ? null : next.intent.getComponent().getPackageName();
            if (RuntimeEnvironment.getApplication().getPackageName().equals(pkg)) {
                try {
                    launch(next.intent, next.requestCode >= 0 ? requester : null);
                } catch (ClassNotFoundException e) {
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
                    stack.get(stack.size() - 1).resume();
                }
                done.pause().stop().destroy();
                moved = true;
            }
        }
        return moved;
    }

    /** Answers the oldest external screen (a sign-in, store or system screen) with a result. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = external.remove(0);
        Activity requester = externalRequesters.remove(0);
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
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        for (int i = external.size() - 1; i >= 0; i--) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(external.get(i).intent.getAction())
                    && external.get(i).requestCode == request.requestCode) {
                external.remove(i);
                externalRequesters.remove(i);
            }
        }
        answered = request;
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The visible view with this id name: in a showing dialog first, then on the front screen. */
    public View find(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no visible view " + idName + " on " + screen());
    }

    public void tap(String idName) {
        View view = find(idName);
        if (!view.performClick() && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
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
