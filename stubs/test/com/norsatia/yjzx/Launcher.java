package com.norsatia.yjzx;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device and the Unity engine: starts the app under Robolectric (server stand-in, local AppConfig
 * override with the -DappConfig=key:value;... lines, QYFirstActivity -> MainActivity) and reads stdin lines:
 * `Cmd {json}` (MainActivity.ExecCmd), the finger's `tap`, `type`, `swipe`, `pick`, `back`, `screen`, the outside
 * screens' `allow` / `deny`, time's `wait`, the device's `battery`, `signal`, the services' `adid`, `push`, and the
 * C# side's `call` / `field` / `plugin` / `start` (see README.md); `quit` or end of input ends. Prints each callback
 * to C#, each outside screen started and each front screen. Run with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norsatia.yjzx", "com.obmevio.android"}) // the app's clock is the device's, moved by `wait`
public class Launcher {

    private int printed;
    private int tracked;
    private final Set<ShadowActivity.IntentForResult> opened = Collections.newSetFromMap(
            new IdentityHashMap<ShadowActivity.IntentForResult, Boolean>()); // a screen asked for again is new

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String config = System.getProperty("appConfig", "");
        AppDriver app = AppDriver.start(config.isEmpty() ? new String[0] : config.split(";"));
        show(app, app.screen());
        Notification notification = null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            System.out.println("> " + line);
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            String[] args = rest.split(" ");
            String screen = "";
            try {
                if (words[0].equals("tap") && rest.equals("notification")) {
                    // The notification's PendingIntent is sent directly. On a device the system
                    // shade handles the tap, and it also removes a notification flagged
                    // auto-cancel, which nothing here does.
                    notification.contentIntent.send();
                    app.settle();
                } else if (words[0].equals("tap")) {
                    app.tap(rest);
                } else if (words[0].equals("type")) {
                    String[] field = rest.split(" ", 2);
                    app.type(field[0], field.length > 1 ? field[1] : "");
                } else if (words[0].equals("pick")) {
                    String[] row = rest.split(" ", 2);
                    app.pick(row[0], row[1]);
                } else if (words[0].equals("swipe")) {
                    app.drag(app.find(args[0]), Float.parseFloat(args[1]), Float.parseFloat(args[2]));
                } else if (words[0].equals("back")) {
                    app.back();
                } else if (words[0].equals("allow") || words[0].equals("deny")) {
                    boolean allow = words[0].equals("allow");
                    try {
                        app.permission(allow);
                    } catch (AssertionError noPermission) {
                        app.answer(allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? intent(args) : null);
                    }
                } else if (words[0].equals("wait")) {
                    app.frames(Long.parseLong(rest));
                } else if (words[0].equals("battery")) {
                    if (args.length > 3) {
                        app.battery(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
                    } else {
                        app.battery(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                    }
                } else if (words[0].equals("signal")) {
                    app.signal(Integer.parseInt(rest));
                } else if (words[0].equals("adid")) {
                    Adjust.setAdid(rest);
                } else if (words[0].equals("push")) {
                    Notification shown = app.push(intent(args).getExtras());
                    if (shown == null) {
                        screen = "no notification shown\n"; // a data-only message
                    } else {
                        notification = shown;
                        screen = "notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                                + notification.extras.getString(Notification.EXTRA_TEXT) + " -> "
                                + shadowOf(notification.contentIntent).getSavedIntent().toUri(0) + "\n";
                    }
                } else if (words[0].equals("call")) {
                    String[] call = rest.split(" ", 3);
                    screen = "= " + ReflectionHelper.Execute(call[0], call[1], call.length > 2 ? call[2] : "") + "\n";
                } else if (words[0].equals("plugin")) {
                    screen = "= " + plugin(args) + "\n";
                } else if (words[0].equals("start")) {
                    UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity, Class.forName(rest)));
                    app.settle();
                } else if (words[0].equals("field")) {
                    screen = "= " + ReflectionHelper.ReadStaticField(args[0], args[1], "") + "\n";
                } else if (!words[0].equals("screen")) {
                    screen = "= " + app.exec(words[0], rest) + "\n";
                }
                if (screen.isEmpty()) {
                    screen = app.screen();
                }
            } catch (Throwable e) {
                screen = "! " + e + "\n";
            }
            show(app, screen);
        }
    }

    /** Prints the new callbacks to C#, the outside screens started since, then the screen. */
    private void show(AppDriver app, String screen) {
        for (; printed < app.callbacks.size(); printed++) {
            System.out.println("<< " + app.callbacks.get(printed));
        }
        for (; tracked < Adjust.getTrackedEvents().size(); tracked++) {
            System.out.println(">> Adjust " + Adjust.getTrackedEvents().get(tracked));
        }
        for (ShadowActivity.IntentForResult started : app.external) {
            if (opened.add(started)) {
                System.out.println(">> " + (started.requestCode >= 0 ? "waits for allow/deny: " : "") + started.intent.toUri(0));
            }
        }
        System.out.print(screen);
    }

    /** The C# side's WGPlugin.getInstance().<method>(args): Strings, and true/false for a Boolean. */
    private static Object plugin(String[] args) throws Exception {
        for (Method method : WGPlugin.class.getMethods()) {
            if (method.getName().equals(args[0]) && method.getParameterTypes().length == args.length - 1) {
                Object[] values = new Object[args.length - 1];
                for (int i = 0; i < values.length; i++) {
                    values[i] = method.getParameterTypes()[i] == Boolean.class ? Boolean.valueOf(args[i + 1]) : args[i + 1];
                }
                try {
                    return method.invoke(WGPlugin.getInstance(), values);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException("WGPlugin." + args[0] + " with " + (args.length - 1) + " arguments");
    }

    /** The result an outside screen hands back: a data uri (a word without '=') and String extras (key=value). */
    private static Intent intent(String[] args) {
        Intent intent = new Intent().putExtras(new Bundle());
        for (String arg : args) {
            if (arg.indexOf('=') > 0) {
                intent.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (!arg.isEmpty()) {
                intent.setData(Uri.parse(arg));
            }
        }
        return intent;
    }
}
