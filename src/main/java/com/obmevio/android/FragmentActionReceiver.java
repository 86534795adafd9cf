/*
 * Turns local broadcasts into calls on a FragmentControlCallback, so other code can drive the
 * overlay's fragments and progress dialog without holding a reference to it. The constructor
 * builds a filter for five actions, register and unregister attach it to the activity's
 * LocalBroadcastManager, and onReceive maps each action to one callback method. For the two
 * fragment actions the intent carries a fragment class under EXTRA_FRAGMENT and an optional
 * arguments bundle under EXTRA_ARGS, and a fresh instance of that class is built for each
 * broadcast.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmevio.android.widget.view.FragmentControlCallback;

class FragmentActionReceiver extends BroadcastReceiver {

    private FragmentControlCallback overlay;
    private IntentFilter filter;
    /**
     * Makes register add the receiver only once, even when it runs at construction and again on
     * every resume; unregister clears it so the next register adds it again.
     */
    private boolean registered;

    FragmentActionReceiver(FragmentControlCallback overlay) {
        this.overlay = overlay;
        filter = new IntentFilter();
        filter.addAction("com.obmevio.android.action.ADD_FRAGMENT");
        filter.addAction("com.obmevio.android.action.REPLACE_FRAGMENT");
        filter.addAction("com.obmevio.android.action.POP_BACK_STACK");
        filter.addAction("com.obmevio.android.action.SHOW_PROGRESS");
        filter.addAction("com.obmevio.android.action.HIDE_PROGRESS");
    }


    void register(Activity activity) {
        if (!registered) {
            registered = true;
            LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
        }
    }

    void unregister(Activity activity) {
        registered = false;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.obmevio.android.action.ADD_FRAGMENT": // attach
                try {
                    // The class is instantiated through its no-argument constructor. Any failure
                    // is caught and only printed, and the broadcast is then dropped. Such failures
                    // include a missing extra, a class that is not a Fragment, or one without that
                    // constructor.
                    Class clx = (Class) intent.getSerializableExtra("EXTRA_FRAGMENT");
                    Fragment fragment = (Fragment) clx.newInstance();
                    Bundle bundle = intent.getParcelableExtra("EXTRA_ARGS");
                    fragment.setArguments(bundle);
                    overlay.attachFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "com.obmevio.android.action.REPLACE_FRAGMENT":
                try {
                    Class clx = (Class) intent.getSerializableExtra("EXTRA_FRAGMENT");
                    Fragment fragment = (Fragment) clx.newInstance();
                    Bundle bundle = intent.getParcelableExtra("EXTRA_ARGS");
                    fragment.setArguments(bundle);
                    // This action goes through detachFragment, which in SdkOverlayController
                    // replaces the container's content and adds a back-stack entry; ADD only
                    // stacks a fragment with no entry.
                    overlay.detachFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "com.obmevio.android.action.POP_BACK_STACK":
                overlay.dismiss();
                break;

            case "com.obmevio.android.action.SHOW_PROGRESS":
                overlay.showProgress();
                break;

            case "com.obmevio.android.action.HIDE_PROGRESS":
                overlay.hide();
                break;

        }
    }

}
