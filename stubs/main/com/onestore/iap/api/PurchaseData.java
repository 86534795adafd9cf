// Stand-in for the OneStore IAP SDK's PurchaseData: the store's signed purchase JSON and its signature.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String purchaseData;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        this.purchaseData = purchaseData;
        this.signature = signature;
        this.json = new JSONObject(purchaseData);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData: " + purchaseData;
    }
}
