/*
 * Checks the custom splash that sits as the last child of the activity's content view. It shows an
 * image from assets and a tip from custom_splash/tips.txt that changes on a timer, and the
 * HideCustomSplash command sets the splash to GONE.
 */
package com.norsatia.yjzx;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 2: the custom splash (asset image, rotating tips) and HideCustomSplash. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsTheAssetImageRotatesTipsAndHides() throws Exception {
        // Reads the same tips file from the source tree, split on newlines, to learn the order the
        // splash cycles through.
        String[] tips = new String(Files.readAllBytes(new File("src/main/assets/custom_splash/tips.txt").toPath()), "UTF-8").split("\n");
        AppDriver app = AppDriver.start();
        ViewGroup content = app.top().findViewById(android.R.id.content);
        // The splash is the last child added to android.R.id.content; its child 0 is the image and
        // child 1 the tip text.
        ViewGroup splash = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(((BitmapDrawable) ((ImageView) splash.getChildAt(0)).getDrawable()).getBitmap());
        TextView tip = (TextView) splash.getChildAt(1);
        int shown = Arrays.asList(tips).indexOf(tip.getText().toString());
        assertTrue(shown >= 0);
        // Waits up to about 30 s of real time for the tip to change. The next tip must follow in
        // file order, and the modulo wraps from the last tip back to the first.
        for (int i = 0; i < 300 && tip.getText().toString().equals(tips[shown]); i++) {
            Thread.sleep(100); // the tips timer is a real java.util.Timer (every 4 s)
            app.settle();
        }
        assertEquals(tips[(shown + 1) % tips.length], tip.getText().toString());

        app.exec("HideCustomSplash", "");
        // Advances the looper clock by 2500 ms before the check, leaving room for a hide that is
        // delayed or animated.
        app.idleFor(2500);
        assertEquals(View.GONE, splash.getVisibility());
    }
}
