// Stand-in for the Play Billing Library 1.x BillingClient. The store answers unpaid: a purchase flow ends
// USER_CANCELED, nothing is owned, no product details are known. Only a test's own call
// deliverPurchase(originalJson, signature) hands a purchase to the listener (and ends an open flow with it).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static BillingClient current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private Runnable pendingFlow;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Setup here always succeeds with OK on the main looper; the real client binds to the Play
     * Store and can report errors such as BILLING_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        current = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        if (current == this) {
            current = null;
        }
    }

    /**
     * Every feature reports OK here, while the real client asks the Play Store and may answer
     * FEATURE_NOT_SUPPORTED.
     */
    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow sku=" + params.sku + " type=" + params.type);
        pendingFlow = new Runnable() {
            @Override
            public void run() {
                pendingFlow = null;
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        };
        handler.post(pendingFlow);
        return BillingResponse.OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * Consumption always succeeds here, for any token and without a store call; the real client
     * can fail.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }

    public static void deliverPurchase(String originalJson, String signature) throws JSONException {
        final BillingClient client = current;
        final Purchase purchase = new Purchase(originalJson, signature);
        if (client.pendingFlow != null) {
            client.handler.removeCallbacks(client.pendingFlow);
            client.pendingFlow = null;
        }
        client.handler.post(new Runnable() {
            @Override
            public void run() {
                client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
    }
}
