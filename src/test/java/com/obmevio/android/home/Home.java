package com.obmevio.android.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;

import org.robolectric.shadows.ShadowDialog;

/** The game side and the finger for the home-menu tests: ball, menu, drags, taps on texts. */
final class Home {

    private Home() {
    }

    /** A new ObmeVio account registered through the login screen, logged in, with the float ball shown. */
    static AppDriver member(String account) throws Exception {
        AppDriver app = LoggedIn.member(account);
        app.exec("ShowWidget", "{}");
        return app;
    }

    /** Taps the ball, swipes the menu carousel to this entry (all ten are on) and enters it. */
    static void open(AppDriver app, int entry) {
        app.tap("imageview_ball");
        ((ViewPager) app.find("viewpager")).setCurrentItem(entry);
        app.settle();
        app.tap("button_submit");
    }

    /** The game's role s1/r1 "Hero", set and entered. */
    static void role(AppDriver app) {
        app.exec("UploadUserData", "{\"type\":\"setRole\",\"serverCode\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"gameUid\":\"u1\"}");
        app.exec("UploadUserData", "{\"type\":\"enterGame\",\"serverCode\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
    }

    static void levelUp(AppDriver app, int level) {
        app.exec("UploadUserData", "{\"type\":\"levelUp\",\"serverCode\":\"s1\",\"roleId\":\"r1\",\"level\":\"" + level + "\"}");
    }

    /** The newest screen started outside the app (browser, system, share). */
    static Intent outside(AppDriver app) {
        return app.external.get(app.external.size() - 1).intent;
    }

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
    }

    /** Taps the shown text (rows without an id). */
    static void tapText(AppDriver app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            view = withText(dialog.getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = withText(app.top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("no text " + text + " on " + app.screen());
        }
        view.performClick();
        app.settle();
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

    /** Lets the display draw frames for about a second (scrolls and flings advance as frames are drawn). */
    static void frames(AppDriver app) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            app.idleFor(16);
            app.top().getWindow().getDecorView().draw(canvas);
        }
    }

    /** Puts a finger on the view's centre, moves it by (dx, dy) in steps and lifts it, as the window delivers it. */
    static void drag(AppDriver app, View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        app.settle();
    }
}
