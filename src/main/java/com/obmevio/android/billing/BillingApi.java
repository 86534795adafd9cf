/*
 * Billing operations offered to callers: setting callbacks, querying and launching purchases,
 * forwarding activity results and teardown. The two launchPurchase overloads differ by the extra
 * gameInfo argument.
 */
package com.obmevio.android.billing;

import android.content.Intent;

public interface BillingApi {
    void setBeforePurchaseCallback(BeforePurchaseCallback beforePurchaseCallback);
    void setPurchaseCallback(PurchaseCallback purchaseCallback);

    /**
     * Queries owned purchases, consumes leftover in-app items and reports subscriptions
     */
    void queryPurchases();

    void launchPurchase(String serverCode, String roleId, String roleName, final String productId, final String productType);
    void launchPurchase(String serverCode, String roleId, String roleName, final String productId, final String productType, String gameInfo);
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
    void destroy();
}
