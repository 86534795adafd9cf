/*
 * Connects to the Play Billing library through BillingClient and drives the purchase flow.
 * launchPurchase records the buyer as a Consumer and starts the billing UI. The library reports
 * results to onPurchasesUpdated, which verifies each signature, consumes known in-app items and
 * collects the rest. Consuming a purchase also reports it to the server with a PayEvent; the
 * event's callback looks up the item's price and passes it to PurchaseCallback, while the consume
 * result goes to BeforePurchaseCallback. Every library call goes through runWhenConnected, which
 * reconnects first when needed. consumer and lastPurchase are shared across these asynchronous
 * steps.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.PayEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener, BillingApi {

    /**
     * Verified, non-consumed purchases from the latest onPurchasesUpdated call. It is cleared at
     * the start of each call, and this same list instance is handed to beforePurchaseCallback, so
     * a receiver that keeps it sees it change on the next update.
     */
    private List<PurchaseEx> purchases = new ArrayList<>();

    /**
     * Tokens already sent for consumption. Entries are never removed, so a given token is consumed
     * at most once while this manager lives.
     */
    private Set<String> pendingConsumeTokens = new HashSet<>();

    private Activity activity;

    private BillingClient billingClient;

    private String publicKey;

    private BeforePurchaseCallback beforePurchaseCallback;

    private PurchaseCallback purchaseCallback;

    /**
     * Set by launchPurchase. When it is still null at consume time, consumePurchase restores it
     * from the user context's last saved consumer.
     */
    private Consumer consumer;

    /**
     * Most recent purchase passed to consumePurchase. Both the consume listener and the event
     * callback read this field rather than the purchase they were started for, so when consumes
     * overlap, each report names the latest purchase.
     */
    private PurchaseEx lastPurchase;

    /**
     * SKUs treated as consumable. launchPurchase adds them for INAPP products and queryPurchases
     * adds them for owned in-app items; handlePurchase consumes purchases of these SKUs and
     * collects all others.
     */
    private Set<String> inAppSkus = new HashSet<>();

    /**
     * Stays -1 until the first setup finishes, then holds the latest setup result. queryPurchases
     * does nothing unless it equals OK.
     */
    private int setupResponseCode = -1;

    /**
     * True after a successful setup and false after a disconnect; runWhenConnected decides from it
     * whether to reconnect.
     */
    private boolean connected;

    /**
     * Listener for the result of consuming an item
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            if (responseCode == BillingClient.BillingResponse.OK) {
                Log.d(WGSDK.TAG, "consumeAsync response:" + purchaseToken);
            }
            // Runs whether or not consumption succeeded, passing the result code along with
            // lastPurchase.
            if (beforePurchaseCallback != null) {
                beforePurchaseCallback.onConsumeFinished(responseCode, lastPurchase);
            }
        }
    };

    private EventCallback eventCallback = new EventCallback() {
        @Override
        public void onEventResponse(final EventError error) {
            // Runs after the server reply to PayEvent, even when error is set, and looks up the
            // price of lastPurchase as an in-app product.
            querySkuDetails(BillingClient.SkuType.INAPP,
                    Collections.singletonList(lastPurchase.getProductId()),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(
                                int responseCode,
                                List<SkuDetails> skuDetailsList) {
                            // Price and currency are applied only for an OK response with at least
                            // one entry; otherwise the purchase is reported with null price
                            // fields.
                            if (responseCode == BillingClient.BillingResponse.OK
                                    && skuDetailsList.size() > 0) {
                                lastPurchase.applySkuDetails(skuDetailsList.get(0));
                            }
                            if (purchaseCallback != null) {
                                Log.d(WGSDK.TAG, "purchaseCallback");
                                purchaseCallback.onLogPurchase(error, lastPurchase);
                            }

                        }
                    });

        }
    };

    /**
     * Creates and initializes BillingManager
     */
    public BillingManager(Activity activity, String googlePublicRsaKey) {
        Log.d(WGSDK.TAG, "Creating Google Billing Client.");
        this.activity = activity;
        publicKey = googlePublicRsaKey;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();

        Log.d(WGSDK.TAG, "Starting setup");

        // The first successful connection runs queryPurchases, so purchases left over from earlier
        // sessions are handled at startup.
        startConnection(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        });
    }

    private void startConnection(final Runnable onConnectedRunnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(WGSDK.TAG, "Setup finished. Response code: " + billingResponseCode);
                // Recorded even on failure, so queryPurchases can refuse to run after a failed
                // setup.
                setupResponseCode = billingResponseCode;
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    connected = true;
                    if (onConnectedRunnable != null) {
                        // The queued action runs only on a successful setup; after a failure it is
                        // dropped.
                        onConnectedRunnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next runWhenConnected call starts a new connection.
                connected = false;
            }
        });
    }

    @Override
    public void setBeforePurchaseCallback(BeforePurchaseCallback beforePurchaseCallback) {
        this.beforePurchaseCallback = beforePurchaseCallback;
    }

    @Override
    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the callback.
     *
     * @param result Value of the response code returned by the Play Store.
     */
    @Override
    public void onPurchasesUpdated(int result, List<Purchase> Purchases) {
        // Cleared first, so the reported list holds only purchases from this batch.
        purchases.clear();

        if (Purchases != null) {
            for (Purchase purchase : Purchases) {
                handlePurchase(purchase);
            }
        }

        if (beforePurchaseCallback != null) {
            // Also called when Purchases is null, in which case the receiver gets an empty list.
            beforePurchaseCallback.onPurchasesUpdated(result, purchases);
        }
    }

    /**
     * Handles the purchase
     * <p>
     * Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.
     * See {@link Security#verifyPurchase(String, String, String, String)}
     * </p>
     *
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        // The signature over the original JSON is checked against the public key with SHA1withRSA.
        // A purchase that fails is only logged and is neither consumed nor reported.
        if (!Security.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature(), "SHA1withRSA")) {
            Log.i(WGSDK.TAG, "Got a purchase: " + purchase + "; but signature is bad.");
            return;
        }

        Log.d(WGSDK.TAG, "Got a verified purchase: " + purchase);
        Log.d(WGSDK.TAG, "Signature:" + purchase.getSignature());
        // Example: after launchPurchase(..., "gem_100", INAPP), a purchase of gem_100 is consumed
        // here, while a subscription purchase is added to purchases.
        if (inAppSkus.contains(purchase.getSku())) {
            consumePurchase(purchase);
        } else {
            purchases.add(new PurchaseEx(purchase));
        }
    }

    /**
     * Queries owned purchases, consumes leftover in-app items and reports subscriptions
     */
    @Override
    public void queryPurchases() {
        // Returns before the first successful setup; after a failed setup it keeps returning,
        // because setupResponseCode changes only when a new connection attempt finishes.
        if (setupResponseCode != BillingClient.BillingResponse.OK) {
            return;
        }

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    Log.d(WGSDK.TAG, "BillingClient is not initialized");
                    return;
                }
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                List<Purchase> Purchases = purchasesResult.getPurchasesList();
                if (Purchases != null) {
                    // 處理前次遺留未釋出的inapp產品
                    for (Purchase purchase : Purchases) {
                        // Registering the SKU also makes later purchase updates for it get
                        // consumed.
                        inAppSkus.add(purchase.getSku());
                        consumePurchase(purchase);
                    }
                }

                // Subscription purchases go through onPurchasesUpdated, which verifies them and
                // reports them to beforePurchaseCallback.
                if (isSubscriptionSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                        onPurchasesUpdated(BillingClient.BillingResponse.OK,
                                subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(WGSDK.TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                    Log.i(WGSDK.TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(WGSDK.TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Checks if the subscriptions are supported for current client
     */
    private boolean isSubscriptionSupported() {
        int responseCode = billingClient.isFeatureSupported(
                BillingClient.FeatureType.SUBSCRIPTIONS);
        return responseCode == BillingClient.BillingResponse.OK;
    }

    @Override
    public void launchPurchase(String serverCode, String roleId, String roleName,
                               final String productId, final String productType) {
        // Delegates with an empty gameInfo.
        launchPurchase(serverCode, roleId, roleName, productId, productType, "");
    }

    @Override
    public void launchPurchase(String serverCode, String roleId, String roleName,
                               final String productId, final String productType, String gameInfo) {
        // Delegates with no old SKUs to replace.
        launchPurchase(serverCode, roleId, roleName, productId, productType, null, gameInfo);
    }

    public void launchPurchase(final String serverCode, final String roleId, String roleName,
                               final String productId, final String productType,
                               final ArrayList<String> oldSkuList, String gameInfo) {
        // Replaced on every launch and saved in the user context, so consumePurchase can still
        // find the buyer when this field is null.
        consumer = new Consumer(serverCode, roleName, roleId, gameInfo);
        WGSDK.get().getUserContext().setLastConsumer(consumer);

        // Only INAPP products are marked consumable, and the SKU stays in the set for the rest of
        // this manager's life.
        if (productType.equals(BillingClient.SkuType.INAPP)) {
            inAppSkus.add(productId);
        }

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSku(productId)
                        .setType(productType) // SkuType.SUBS for subscription
                        .setOldSkus(oldSkuList)
                        .build();
                // The outcome comes back asynchronously through onPurchasesUpdated, the listener
                // registered in the constructor.
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    @Override
    public void destroy() {
        // The connection is ended and the client released only when it is ready; otherwise the
        // client is kept. queryPurchases checks for a null client before using it.
        if (billingClient != null && billingClient.isReady()) {
            Log.d(WGSDK.TAG, "Destroying the manager.");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void querySkuDetails(final String itemType, final List<String> skuList,
                                 final SkuDetailsResponseListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(itemType).build();
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * Calls the billing library for consuming the item
     *
     * @param purchase Purchase to be handled
     */
    private void consumePurchase(final Purchase purchase) {
        final String token = purchase.getPurchaseToken();

        // Falls back to the stored consumer when no launch happened in this manager, for example
        // for leftovers consumed at startup.
        if (consumer == null) {
            consumer = WGSDK.get().getUserContext().getLastConsumer();
        }

        lastPurchase = new PurchaseEx(purchase);
        // The server report is sent before the duplicate-token check, so every call reports the
        // purchase, while consumption happens once per token.
        if (consumer != null) {
            new PayEvent(consumer.getServerCode(),
                    consumer.getRoleName(),
                    purchase.getOriginalJson(),
                    purchase.getSignature(),
                    consumer.getRoleId(),
                    consumer.getGameInfo()
            ).execute(eventCallback);
        }

        // A token already scheduled is not consumed again, so the consume listener fires once per
        // token.
        if (pendingConsumeTokens.contains(token)) {
            Log.i(WGSDK.TAG, "Token was already scheduled to be consumed.");
            return;
        }
        pendingConsumeTokens.add(token);
        Log.d(WGSDK.TAG, "consumeAsync");
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(token, consumeResponseListener);
            }
        });
    }

    /**
     * Runs immediately when connected. Otherwise it starts a connection and runs the action only
     * if setup succeeds; each call made while disconnected starts its own connection attempt.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false; purchase results reach this class through onPurchasesUpdated
        // instead.
        return false;
    }
}
