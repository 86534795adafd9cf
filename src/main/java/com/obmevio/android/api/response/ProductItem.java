/*
 * Gson-mapped product entry with a string id, title, image, points, min_level and max, all read
 * through getters; Serializable so it can be carried through Java serialization.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductItem implements Serializable {
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    @SerializedName("points")
    private int points;

    @SerializedName("min_level")
    private int minLevel;

    @SerializedName("max")
    private int max;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Returns the "min_level" value; the getter keeps the JSON key's underscore while the field is
     * camelCase.
     */
    public int getMin_level() {
        return minLevel;
    }

    public int getMax() {
        return max;
    }
}
