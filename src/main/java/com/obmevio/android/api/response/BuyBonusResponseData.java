/*
 * Gson-mapped answer with a points count and a product from which only the "sn" string is mapped;
 * absent keys leave 0 or null.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

public class BuyBonusResponseData {
    @SerializedName("points")
    private int points;

    @SerializedName("product")
    private Product product;

    public int getPoints() {
        return points;
    }

    public Product getProduct() {
        return product;
    }

    public static class Product {
        @SerializedName("sn")
        private String sn;

        public String getSn() {
            return sn;
        }
    }
}
