/*
 * Application subclass that stores itself in the static instance field when created, then calls
 * WGPlugin.Init with itself.
 */
package com.norsatia.yjzx;

import android.app.Application;

public class MyApplication extends Application {
    static public Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WGPlugin.Init(this);
    }
}
