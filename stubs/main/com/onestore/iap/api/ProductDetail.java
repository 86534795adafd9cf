// Stand-in for the OneStore IAP SDK's ProductDetail (the store's JSON of one product).
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    private final JSONObject json;

    public ProductDetail(String jsonProductDetail) throws JSONException {
        json = new JSONObject(jsonProductDetail);
    }

    public String getPrice() {
        return json.optString("price");
    }
}
