package com.obmevio.android.home;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.api.LoggedIn;

/** The game side and the finger for the home-menu tests: ball, menu, role. */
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
        // The newest outside launch is the last one recorded.
        return app.external.get(app.external.size() - 1).intent;
    }

    static String unique(String prefix) {
        // nanoTime modulo 1e9 written in base 36 is at most 6 characters, since 36^6 > 1e9; it
        // keeps names apart between runs.
        return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
    }
}
