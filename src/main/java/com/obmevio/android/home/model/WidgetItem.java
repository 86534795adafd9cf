/*
 * Holds three ints (icon, title and feature id), set once by the constructor and only read back
 * through getters; none of them is checked.
 */
package com.obmevio.android.home.model;

public class WidgetItem {

    private int icon;
    private int title;
    private int featureId;

    public WidgetItem(int icon, int title, int featureId) {
        this.icon = icon;
        this.title = title;
        this.featureId = featureId;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getFeatureId() {
        return featureId;
    }
}
