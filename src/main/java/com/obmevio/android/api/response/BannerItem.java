/*
 * Gson-mapped banner entry holding an image and a url, read only through getters.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

public class BannerItem {
    @SerializedName("image")
    private String image;

    @SerializedName("url")
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
