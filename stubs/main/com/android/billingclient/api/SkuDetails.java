// Stand-in for the Play Billing Library 1.x SkuDetails (the store's JSON of one product).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
