/*
 * Robolectric tests of the float ball's placement, docking, half-hiding, trash and release.
 * ShowWidget sets size, position and dock; a drag docks the ball to the nearest edge, and with
 * SetHalfEnable on it slides half out of sight after an idle spell. Dropping it on the trash hides
 * it until the next ShowWidget, and with dock "none" there is no trash. FloatBallView.release
 * removes the ball's view from its parent in a hosted and in a window-type view, also right after
 * a touch slide.
 */
package com.obmevio.android.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.R;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.widget.view.FloatBallView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// the screen is 320 x 470 px; the ball's side is the longer side / size
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void ballSitsWhereTheGameSaysDocksToTheNearestEdgeAndHalfHides() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("ShowWidget", "{\"size\":8,\"position\":\"right_center\",\"dock\":\"bottom\"}");
        View ball = app.find("imageview_ball");
        View frame = (View) ball.getParent();
        // Size 8 on the 470 px side: 470 / 8 = 58.75, kept as 58.
        assertEquals(58, ball.getWidth());
        // right_center: x = 320 - 58 = 262 and y = (470 - 58) / 2 = 206.
        assertEquals(262f, frame.getX(), 0);
        assertEquals(206f, frame.getY(), 0);
        app.exec("ShowWidget", "{\"size\":8,\"position\":\"center_top\"}");
        // center_top: x = (320 - 58) / 2 = 131 and y = 0.
        assertEquals(131f, frame.getX(), 0);
        assertEquals(0f, frame.getY(), 0);
        app.idleFor(2500);
        // Without SetHalfEnable the ball gets no animation even after 2500 ms idle.
        assertNull("half-hide is off", ball.getAnimation());

        app.exec("SetHalfEnable", "{\"enable\":true}");
        // From x 131 the drag leaves it at x 101, 101 px from the left edge and 161 px from the
        // right, so it docks at x 0; y becomes 0 + 150.
        app.drag(ball, -30, 150);
        assertEquals(0f, frame.getX(), 0);
        assertEquals(150f, frame.getY(), 0);
        // Half-hiding waits for an idle spell: nothing right after the drop, a TranslateAnimation
        // after 2000 ms.
        assertNull(ball.getAnimation());
        app.idleFor(2000);
        assertTrue("half hidden at the left edge", ball.getAnimation() instanceof TranslateAnimation);

        // The ball is hidden while the home menu is open and returns when it closes.
        app.tap("imageview_ball");
        assertTrue(app.screen(), app.screen().startsWith("MainActivity / HomeListFragment"));
        assertFalse(ball.isShown());
        app.tap("button_close");
        assertTrue(ball.isShown());
        app.exec("HideWidget", "");
        assertFalse(ball.isShown());
    }

    @Test
    public void ballDroppedOnTheTrashStaysAwayUntilShownAgain() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("ShowWidget", "{}");
        View ball = app.find("imageview_ball");
        View trash = app.top().findViewById(R.id.imageview_trash);
        assertFalse(trash.isShown());
        int[] at = new int[2];
        int[] to = new int[2];
        ball.getLocationOnScreen(at);
        trash.getLocationOnScreen(to);
        // The drag covers the on-screen offset between the ball and the trash icon, dropping it on
        // the trash.
        app.drag(ball, to[0] - at[0], to[1] - at[1]);
        assertFalse(ball.isShown());
        assertFalse(trash.isShown());

        // With docking off no trash appears, so the same drop leaves the ball shown.
        app.exec("ShowWidget", "{\"dock\":\"none\"}");
        assertTrue(ball.isShown());
        ball.getLocationOnScreen(at);
        app.drag(ball, to[0] - at[0], to[1] - at[1]);
        assertTrue("no trash when docking is off", ball.isShown());
        assertEquals(431f, ((View) ball.getParent()).getY(), 0);
    }

    @Test
    public void releasedBallLeavesItsScreenAlsoWhileSliding() throws Exception {
        AppDriver app = LoggedIn.started();
        app.exec("ShowWidget", "{}");
        View hosted = app.top().getLayoutInflater().inflate(R.layout.layout_float_button, null);
        // The constructor taking an activity hosts the view there; release must detach it.
        new FloatBallView(hosted, 2, app.top()).release();
        assertNull(hosted.getParent());

        View floating = app.top().getLayoutInflater().inflate(R.layout.layout_float_button, null);
        // A view shown as an application window rather than inside a layout.
        FloatBallView ball = new FloatBallView(floating, WindowManager.LayoutParams.TYPE_APPLICATION);
        View image = floating.findViewById(R.id.imageview_ball);
        long now = SystemClock.uptimeMillis();
        // A 50 px horizontal drag, then release at once, before settle, so the ball is still
        // sliding when released.
        ball.onTouch(image, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ball.onTouch(image, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
        ball.onTouch(image, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 100, 0));
        ball.release();
        app.settle();
        assertNull(floating.getParent());
    }
}
