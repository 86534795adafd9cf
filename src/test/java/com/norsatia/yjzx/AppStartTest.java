package com.norsatia.yjzx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainActivity() throws Exception {
        AppDriver app = AppDriver.start();
        System.out.println(app.screen());
        assertTrue(app.top() instanceof MainActivity);
        System.out.println(app.exec("DoInit", ""));
        System.out.println(app.callbacks);
        System.out.println(app.screen());
    }
}
