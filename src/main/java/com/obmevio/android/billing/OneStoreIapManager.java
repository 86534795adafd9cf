/*
 * Runs in-app billing through the store's PurchaseClient and reports each finished purchase to the
 * game server and to the registered callbacks. Construction connects the client; once billing is
 * confirmed, owned in-app items are verified and consumed, and subscription purchases are handed
 * to beforePurchaseCallback. A new purchase first fetches a payload from the server, then opens
 * ProxyActivity, and the result comes back through onActivityResult to purchaseFlowListener. A
 * verified purchase is consumed, its product details are fetched, and a pay event carrying
 * gamePayload is sent before purchaseCallback.onLogPurchase. The listeners share orderId,
 * gamePayload, pendingProductIds and the purchase field, so each step reads what an earlier step
 * left there.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.obmevio.android.ProxyActivity;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.OneStorePayEvent;
import com.obmevio.android.event.OneStorePayloadEvent;
import com.obmevio.android.widget.view.ControlCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each store request takes a listener field declared below; success handlers hide loadingView, and
 * failures show a message on it or start the update flow.
 */
public class OneStoreIapManager implements BillingApi {

    /**
     * The application key given to the constructor; it also serves as the key for every
     * SignatureVerifier check.
     */
    private String publicKey;
    private Activity activity;
    private PurchaseClient purchaseClient;

    /**
     * Product ids whose successful purchases are consumed; filled by in-app launchPurchase calls
     * and by owned in-app items found at startup, and never cleared here.
     */
    private Set<String> pendingProductIds = new HashSet<>();
    /**
     * Sent with the pay event for the purchase; launchPurchase replaces it on every call, and the
     * five-argument overload sets it to "".
     */
    private String gamePayload = "";
    /**
     * Set by launchPurchase and read later by launchPurchaseFlow, so the two must be called in
     * that order for the right order id to reach the store.
     */
    private String orderId;

    private ControlCallback loadingView;

    private BeforePurchaseCallback beforePurchaseCallback;
    private PurchaseCallback purchaseCallback;

    /**
     * The most recently consumed purchase, set only by consumeListener.onSuccess and then read by
     * queryProductsListener and by consumeListener.onError.
     */
    private PurchaseEx purchase;

    public OneStoreIapManager(Activity activity, String applicationKey, ControlCallback loadingView) {
        Log.d(WGSDK.TAG, "Creating OneStore Billing Client.");
        this.activity = activity;
        this.publicKey = applicationKey;
        this.loadingView = loadingView;

        // The client must exist before connect, and every later request goes through it.
        this.purchaseClient = new PurchaseClient(this.activity, this.publicKey);

        // Connecting starts the startup chain: onConnected checks billing support, and success
        // there loads owned purchases.
        this.purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                Log.d(WGSDK.TAG, "Service connected");
                checkBillingSupported();
            }

            @Override
            public void onDisconnected() {
                Log.d(WGSDK.TAG, "Service disconnected");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(WGSDK.TAG, "Service connect error");
                // A client that needs updating cannot connect, so the update or install flow is
                // launched instead.
                launchUpdateFlow();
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

    @Override
    public void destroy() {
        // Terminating disconnects the client; the guard keeps this a no-op when no client exists.
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.terminate();
    }

    private void checkBillingSupported() {
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        loadingView.showProgress();
        // The answer arrives in billingSupportedListener, which loads in-app and subscription
        // purchases on success.
        purchaseClient.isBillingSupportedAsync(5, billingSupportedListener);
    }

    @Override
    public void queryPurchases() {
    }

    @Override
    public void launchPurchase(String userId, String serverId, String orderId, String productId, String productType) {
        // Delegates with an empty game payload, so a purchase made this way sends "" in its pay
        // event.
        this.launchPurchase(userId, serverId, orderId, productId, productType, "");
    }

    @Override
    public void launchPurchase(String userId, String serverId, String orderId, String productId, String productType, String gamePayload) {
        // Both values are stored before the null check, so a call that returns early still
        // overwrites them.
        this.orderId = orderId;
        this.gamePayload = gamePayload;
        Log.d(WGSDK.TAG, "buyProduct() - productId: " + productId + " productType: " + productType);

        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        // Only in-app products are marked for consumption; a subscription purchase is verified in
        // purchaseFlowListener but not consumed.
        if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
            pendingProductIds.add(productId);
        }
        loadingView.showProgress();

        // The server request must succeed first, because the payload it returns is what goes into
        // the purchase intent.
        new OneStorePayloadEvent(userId, orderId, serverId, productId).execute(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                loadingView.hide();
                // ProxyActivity starts the purchase flow for request code 1010
                Intent intent = new Intent(activity, ProxyActivity.class);
                intent.putExtra("requestCode", 1010);
                intent.putExtra("productId", productId);
                intent.putExtra("productType", productType);
                intent.putExtra("payload", response.getData().getPayload());
                activity.startActivity(intent);
            }

            @Override
            public void onFailed(EventError error) {
                // On failure no purchase screen opens; the progress view switches to the error
                // message.
                loadingView.showMessage(error.getMessage());
            }
        });
    }

    /**
     * Called once per product type after billing is confirmed; queryPurchaseListener then routes
     * the result by type.
     */
    private void loadPurchases(IapEnum.ProductType productType) {
        Log.i(WGSDK.TAG, "loadPurchase() :: productType - " + productType.getType());

        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        loadingView.showProgress();
        purchaseClient.queryPurchasesAsync(5, productType.getType(), queryPurchaseListener);
    }

    /**
     * Owned in-app items found at startup are marked pending and consumed only when their RSA
     * signature against publicKey checks out; items that fail are skipped without a message.
     */
    private void handleInAppPurchases(List<PurchaseData> purchases) {
        Log.i(WGSDK.TAG, "onLoadPurchaseInApp, " + purchases.toString());

        for (PurchaseData purchase : purchases) {
            pendingProductIds.add(purchase.getProductId());

            boolean result;
            result = SignatureVerifier.verifyPurchase(publicKey, purchase.getPurchaseData(), purchase.getSignature(), "SHA512withRSA");
            if (result) {
                consumeItem(purchase);
            }
        }
    }

    /**
     * Subscription purchases are never consumed here; they are wrapped as PurchaseEx and handed to
     * the caller with code 0. With no beforePurchaseCallback set they are dropped.
     */
    private void handleAutoPurchases(List<PurchaseData> purchases) {
        Log.i(WGSDK.TAG, "onLoadPurchaseAuto, " + purchases.toString());
        if (beforePurchaseCallback != null) {
            List<PurchaseEx> purchaseExes = new ArrayList<>();
            for (PurchaseData purchase : purchases) {
                purchaseExes.add(new PurchaseEx(purchase));
            }
            beforePurchaseCallback.onPurchasesUpdated(0, purchaseExes);
        }
    }

    /**
     * Consumption is asynchronous; consumeListener continues the chain by storing the purchase and
     * fetching its product details.
     */
    private void consumeItem(PurchaseData purchase) {
        Log.d(WGSDK.TAG, "consumeItem :: getProductId - " + purchase.getProductId() + " getPurchaseId - " + purchase.getPurchaseId());

        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.consumeAsync(5, purchase, consumeListener);
    }

    private void launchUpdateFlow() {
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }

    /**
     * Only reached from consumeListener.onSuccess, with a single-element list holding the consumed
     * product id.
     */
    private void queryProducts(IapEnum.ProductType productType, ArrayList<String> productIds) {
        loadingView.showProgress();
        purchaseClient.queryProductsAsync(5,
                productIds, productType.getType(), queryProductsListener);
    }

    /**
     * Uses the orderId stored by the latest launchPurchase; the 1010 request code must match the
     * one onActivityResult checks.
     */
    public void launchPurchaseFlow(Activity activity, String productId, String productType, String payload) {
        purchaseClient.launchPurchaseFlowAsync(5,
                activity,
                1010,
                productId,
                "",
                productType,
                payload,
                orderId,
                false,
                purchaseFlowListener);
    }

    /**
     * The 1009 request code must match the login branch in onActivityResult.
     */
    public void launchLoginFlow(Activity activity) {
        purchaseClient.launchLoginFlowAsync(5,
                activity,
                1009,
                loginFlowListener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1010: purchase flow, 1009: login flow
        if (requestCode == 1010) {
            // The returned intent goes back to the client, whose registered listeners then run
            // with the result.
            return purchaseClient.handlePurchaseData(data);
        } else if (requestCode == 1009) {
            return purchaseClient.handleLoginData(data);
        }

        // Unknown request codes return false so other handlers can process the result.
        return false;
    }

    private PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        @Override
        public void onSuccess() {
            Log.d(WGSDK.TAG, "isBillingSupportedAsync onSuccess");
            loadingView.hide();

            Log.d(WGSDK.TAG, "Load purchases");
            // Both queries run in parallel; queryPurchaseListener tells them apart by the product
            // type it receives.
            loadPurchases(IapEnum.ProductType.IN_APP);
            loadPurchases(IapEnum.ProductType.AUTO);
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onErrorRemoteException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onErrorSecurityException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onErrorNeedUpdateException");
            loadingView.hide();
            launchUpdateFlow();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onError " + result.getCode());

            // A login-required result opens ProxyActivity with request code 1009 instead of
            // showing the error.
            if (IapResult.RESULT_NEED_LOGIN.equals(result)) {
                loadingView.hide();
                Intent intent = new Intent(activity, ProxyActivity.class);
                intent.putExtra("requestCode", 1009);
                activity.startActivity(intent);
            } else {
                loadingView.showMessage(result.getDescription());
            }
        }
    };

    private PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {

        @Override
        public void onSuccess(List<PurchaseData> resultList, String productType) {
            Log.d(WGSDK.TAG, "queryPurchasesAsync onSuccess, " + resultList.toString());
            loadingView.hide();

            // Type strings are compared ignoring case; a type matching neither is ignored.
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                handleInAppPurchases(resultList);
            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                handleAutoPurchases(resultList);
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onErrorRemoteException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onErrorSecurityException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onErrorNeedUpdateException");
            loadingView.hide();
            launchUpdateFlow();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onError " + result.getCode());
            loadingView.showMessage(result.getDescription());
        }
    };

    private PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(PurchaseData purchaseData) {
            Log.d(WGSDK.TAG, "consumeAsync onSuccess, " + purchaseData.toString());
            loadingView.hide();

            // Stored in the field because queryProductsListener needs the same purchase once the
            // product details arrive.
            purchase = new PurchaseEx(purchaseData);

            ArrayList<String> productIds = new ArrayList<String>();
            productIds.add(purchaseData.getProductId());
            // Product details are fetched before the purchase is reported, so the PurchaseEx can
            // carry them into the pay event.
            queryProducts(IapEnum.ProductType.IN_APP, productIds);


            // Runs right after queryProducts is started, so this callback fires before the product
            // details and pay event are handled.
            if (beforePurchaseCallback != null) {
                beforePurchaseCallback.onConsumeFinished(0, purchase);
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "consumeAsync onErrorRemoteException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "consumeAsync onErrorSecurityException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "consumeAsync onErrorNeedUpdateException");
            loadingView.hide();
            launchUpdateFlow();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "consumeAsync onError " + result.getCode());
            loadingView.showMessage(result.getDescription());
            if (beforePurchaseCallback != null) {
                // The failure code is passed on together with whatever the purchase field holds at
                // that moment.
                beforePurchaseCallback.onConsumeFinished(result.getCode(), purchase);
            }
        }
    };

    private PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {

        @Override
        public void onSuccess(PurchaseData purchase) {
            Log.d(WGSDK.TAG, "launchPurchaseFlowAsync onSuccess, " + purchase.toString());
            loadingView.hide();

            // A purchase whose signature fails verification is neither consumed nor reported; the
            // user sees a message.
            boolean result = SignatureVerifier.verifyPurchase(publicKey, purchase.getPurchaseData(), purchase.getSignature(),
                    "SHA512withRSA");
            if (!result) {
                Log.i(WGSDK.TAG, "Got a purchase: " + purchase + "; but signature is bad.");
                loadingView.showMessage("Signature information is invalid.");
                return;
            }

            // Only ids marked pending are consumed; a verified purchase of any other product ends
            // here with nothing further done.
            if (pendingProductIds.contains(purchase.getProductId())) {
                consumeItem(purchase);
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onErrorRemoteException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onErrorSecurityException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onErrorNeedUpdateException");
            loadingView.hide();
            launchUpdateFlow();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onError " + result.getCode());
            loadingView.showMessage(result.getDescription());
        }
    };

    /**
     * A successful login only hides the progress view; nothing is retried automatically
     * afterwards.
     */
    private PurchaseClient.LoginFlowListener loginFlowListener = new PurchaseClient.LoginFlowListener() {

        @Override
        public void onSuccess() {
            Log.d(WGSDK.TAG, "launchLoginFlowAsync onSuccess");
            loadingView.hide();
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onErrorRemoteException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onErrorSecurityException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onErrorNeedUpdateException");
            loadingView.hide();
            launchUpdateFlow();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onError " + result.getCode());
            loadingView.showMessage(result.getDescription());
        }
    };

    private PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {
        @Override
        public void onSuccess(List<ProductDetail> productDetails) {
            Log.d(WGSDK.TAG, "queryProductsAsync onSuccess, " + productDetails.toString());
            loadingView.hide();

            // Only the first detail is applied; with an empty list the purchase is reported
            // without product details.
            if (productDetails.size() > 0) {
                ProductDetail productDetail = productDetails.get(0);

                purchase.applyProductDetail(productDetail);
            }

            // Reports the developer payload, purchase id and stored gamePayload to the server; the
            // callback runs on both success and failure, with error telling them apart.
            new OneStorePayEvent(purchase.getDeveloperPayload(), purchase.getPurchaseId(), gamePayload).execute(new EventCallback() {
                @Override
                public void onEventResponse(EventError error) {
                    // purchaseCallback is told about the purchase whether the server event
                    // succeeded or not, so it must check error itself.
                    if (purchaseCallback != null) {
                        Log.d(WGSDK.TAG, "purchaseCallback");
                        purchaseCallback.onLogPurchase(error, purchase);
                    }
                }
            });
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "queryProductsAsync onErrorRemoteException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "queryProductsAsync onErrorSecurityException");
            loadingView.showMessage(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "queryProductsAsync onErrorNeedUpdateException");
            loadingView.hide();
            launchUpdateFlow();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "queryProductsAsync onError " + result.getCode());
            loadingView.showMessage(result.getDescription());
        }
    };
}
