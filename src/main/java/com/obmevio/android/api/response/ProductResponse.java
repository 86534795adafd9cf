/*
 * Holds the product list and the game shop URL that Gson reads from the products and game_shop_url
 * keys; either stays null when its key is missing.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductResponse implements Serializable {
    @SerializedName("products")
    private List<ProductItem> products;

    @SerializedName("game_shop_url")
    private String url;

    public String getUrl() {
        return url;
    }

    public List<ProductItem> getProducts() {
        return products;
    }
}
