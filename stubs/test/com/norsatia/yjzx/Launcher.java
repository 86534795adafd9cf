package com.norsatia.yjzx;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the device and the Unity engine: starts the app under Robolectric (server stand-in, local AppConfig
 * override, QYFirstActivity -> MainActivity) and reads stdin lines: `Cmd {json}` (MainActivity.ExecCmd), or the
 * screen commands `tap <id>`, `type <id> <text>`, `back`, `allow`, `deny`, `screen`; `quit` or end of input ends.
 * Prints each callback to C# and each screen. Run with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start();
        System.out.print(app.screen());
        int printed = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            System.out.println("> " + line);
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] words = line.trim().split(" ", 3);
            String screen = "";
            try {
                if (words[0].equals("tap")) {
                    app.tap(words[1]);
                } else if (words[0].equals("type")) {
                    app.type(words[1], words.length > 2 ? words[2] : "");
                } else if (words[0].equals("back")) {
                    app.back();
                } else if (words[0].equals("allow") || words[0].equals("deny")) {
                    boolean allow = words[0].equals("allow");
                    try {
                        app.permission(allow);
                    } catch (AssertionError noPermission) {
                        app.answer(allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    }
                } else if (!words[0].equals("screen")) {
                    String[] cmd = line.trim().split(" ", 2);
                    screen = "= " + app.exec(cmd[0], cmd.length > 1 ? cmd[1] : "") + "\n";
                }
                if (screen.isEmpty()) {
                    screen = app.screen();
                }
            } catch (Throwable e) {
                screen = "! " + e + "\n";
            }
            for (; printed < app.callbacks.size(); printed++) {
                System.out.println("<< " + app.callbacks.get(printed));
            }
            System.out.print(screen);
        }
    }
}
