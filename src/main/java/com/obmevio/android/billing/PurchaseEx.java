/*
 * Holds a purchase built either from a Play Billing Purchase or from a PurchaseData, with price
 * and currency added later. The two constructors map different source names onto one shape: the
 * Play SKU and the PurchaseData product id both become productId, and the purchase id becomes
 * purchaseToken. BillingManager creates these while handling purchases and calls applySkuDetails
 * before passing one to PurchaseCallback. The purchase fields are final, and only price and
 * currencyCode can change.
 */
package com.obmevio.android.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseData;
import com.obmevio.android.WGSDK;

public class PurchaseEx {

    private final String orderId;

    private final String packageName;

    private final String productId;

    private final long purchaseTime;

    private final String purchaseToken;

    private final String originalJson;

    private final String signature;

    private final String developerPayload;

    /**
     * Null until an apply method runs.
     */
    private String price;

    /**
     * Set only by applySkuDetails; applyProductDetail leaves it unchanged, so it stays null on
     * that path.
     */
    private String currencyCode;

    public PurchaseEx(Purchase purchase) {
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.productId = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.purchaseToken = purchase.getPurchaseToken();
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
        // Play purchases carry no developer payload here, so it is set to an empty string rather
        // than null.
        this.developerPayload = "";
    }

    public PurchaseEx(PurchaseData purchase) {
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.productId = purchase.getProductId();
        this.purchaseTime = purchase.getPurchaseTime();
        // The purchase id is stored as the token, so getPurchaseToken and getPurchaseId return the
        // same value for both sources.
        this.purchaseToken = purchase.getPurchaseId();
        this.originalJson = purchase.getPurchaseData();
        this.signature = purchase.getSignature();
        this.developerPayload = purchase.getDeveloperPayload();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * @deprecated 改用getProductId()
     */
    @Deprecated
    public String getSku() {
        return this.productId;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Returns the same value as getPurchaseToken.
     */
    public String getPurchaseId() {
        return this.purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Package-private; BillingManager calls it only after a SKU details query returns OK with at
     * least one entry, using the first entry.
     */
    void applySkuDetails(SkuDetails skuDetails) {
        price = skuDetails.getPrice();
        currencyCode = skuDetails.getPriceCurrencyCode();
        Log.d(WGSDK.TAG, "price=" + price + ", currencyCode=" + currencyCode);
    }

    /**
     * Fills only the price; currencyCode keeps its earlier value.
     */
    void applyProductDetail(ProductDetail productDetail) {
        price = productDetail.getPrice();
        Log.d(WGSDK.TAG, "price=" + price);
    }

    @Override
    public String toString() {
        return "PurchaseEx{" +
                "orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", signature='" + signature + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", price='" + price + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                '}';
    }
}
