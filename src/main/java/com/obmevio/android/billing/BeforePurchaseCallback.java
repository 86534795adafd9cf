/*
 * Receives raw billing results: each updated purchase list and each consume result.
 */
package com.obmevio.android.billing;

import java.util.List;

public interface BeforePurchaseCallback {
    void onPurchasesUpdated(int responseCode, List<PurchaseEx> purchases);

    void onConsumeFinished(int responseCode, PurchaseEx purchase);
}
