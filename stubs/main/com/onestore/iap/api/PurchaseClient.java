// Stand-in for the OneStore IAP SDK's PurchaseClient (API v5). The store answers unpaid: nothing is owned,
// no product details are known, and its purchase/login flows start Intents nothing here handles. A purchase
// flow ends RESULT_USER_CANCELED unless the Intent handed back carries EXTRA_PURCHASE_DATA + EXTRA_SIGNATURE;
// a login flow ends RESULT_USER_CANCELED unless an Intent is handed back.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    public static final String ACTION_PURCHASE = "com.onestore.iap.PURCHASE";
    public static final String ACTION_LOGIN = "com.onestore.iap.LOGIN";
    public static final String ACTION_UPDATE_OR_INSTALL = "com.onestore.iap.UPDATE_OR_INSTALL";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRODUCT_TYPE = "productType";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";
    public static final String EXTRA_SIGNATURE = "purchaseSignature";

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface ErrorListener {
        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult result);
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PurchaseFlowListener purchaseFlowListener;
    private LoginFlowListener loginFlowListener;

    /**
     * Context and public key are ignored in this stub; the SDK uses the key to verify purchase
     * signatures.
     */
    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /**
     * Always reports connected with no service bound, where the SDK binds to the store service and
     * can report that it needs an update.
     */
    public void connect(final ServiceConnectionListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    /**
     * Only drops pending callbacks and listeners; there is no store service to unbind.
     */
    public void terminate() {
        handler.removeCallbacksAndMessages(null);
        purchaseFlowListener = null;
        loginFlowListener = null;
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new ArrayList<PurchaseData>(), productType);
            }
        });
    }

    /**
     * Reports the purchase consumed without contacting any store.
     */
    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(purchaseData);
            }
        });
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIds, String productType,
                                   final QueryProductsListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new ArrayList<ProductDetail>());
            }
        });
    }

    /**
     * Product name, game user ID, promotion flag and API version are ignored here.
     */
    public boolean launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                           String productName, String productType, String devPayload,
                                           String gameUserId, boolean promotionApplicable,
                                           PurchaseFlowListener listener) {
        purchaseFlowListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PRODUCT_TYPE, productType)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, devPayload), requestCode);
        return true;
    }

    public boolean launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        loginFlowListener = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), requestCode);
        return true;
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        activity.startActivity(new Intent(ACTION_UPDATE_OR_INSTALL));
    }

    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = purchaseFlowListener;
        if (listener == null) {
            return false;
        }
        purchaseFlowListener = null;
        if (data == null || !data.hasExtra(EXTRA_PURCHASE_DATA)) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
            return true;
        }
        try {
            listener.onSuccess(new PurchaseData(data.getStringExtra(EXTRA_PURCHASE_DATA), data.getStringExtra(EXTRA_SIGNATURE)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return true;
    }

    /**
     * Any non-null Intent counts as a successful login in this stub, whatever it holds.
     */
    public boolean handleLoginData(Intent data) {
        LoginFlowListener listener = loginFlowListener;
        if (listener == null) {
            return false;
        }
        loginFlowListener = null;
        if (data == null) {
            listener.onError(IapResult.RESULT_USER_CANCELED);
        } else {
            listener.onSuccess();
        }
        return true;
    }
}
