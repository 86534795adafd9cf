/*
 * Hosts a store flow in a short-lived activity: onCreate picks purchase or login from the intent
 * extras and launches it with this activity, and the flow's result returns to onActivityResult.
 */
package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts OneStore's purchase (1010) or login (1009) flow and hands its result back through WGSDK.
 */
public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Only requestCode 1010 selects the purchase flow; any other value, including a missing
        // extra read as 0, starts the login flow.
        if (intent.getIntExtra("requestCode", 0) == 1010) {
            WGSDK.get().getOneStoreIapManager().launchPurchaseFlow(this, intent.getStringExtra("productId"),
                    intent.getStringExtra("productType"), intent.getStringExtra("payload"));
        } else {
            WGSDK.get().getOneStoreIapManager().launchLoginFlow(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to WGSDK before finish, so the proxy never
        // stays on screen after the flow.
        WGSDK.get().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
