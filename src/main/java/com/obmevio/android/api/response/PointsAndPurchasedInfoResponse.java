/*
 * Carries a user's points, level and purchased items between Android components as a Parcelable.
 * The list is written as an array and read back into a list of PurchasedItem. Reading and writing
 * must keep the same order: level, then points, then the items.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PointsAndPurchasedInfoResponse implements Parcelable {
    private int points;
    private int level;
    private List<PurchasedItem> purchased_items;

    public int getPoints() {
        return points;
    }

    public int getLevel() {
        return level;
    }

    public List<PurchasedItem> getPurchased_items() {
        return purchased_items;
    }

    /**
     * Reads level before points to mirror writeToParcel; changing either order alone would
     * silently swap the two ints.
     */
    protected PointsAndPurchasedInfoResponse(Parcel in) {
        this.level = in.readInt();
        this.points = in.readInt();
        // The class loader lets the parcel find PurchasedItem's CREATOR for each element that
        // writeToParcel wrote.
        this.purchased_items = in.readArrayList(PurchasedItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<PointsAndPurchasedInfoResponse> CREATOR = new Parcelable.Creator<PointsAndPurchasedInfoResponse>() {
        @Override
        public PointsAndPurchasedInfoResponse createFromParcel(Parcel parcel) {
            return new PointsAndPurchasedInfoResponse(parcel);
        }

        @Override
        public PointsAndPurchasedInfoResponse[] newArray(int i) {
            return new PointsAndPurchasedInfoResponse[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(level);
        parcel.writeInt(this.points);
        // Requires purchased_items to be non-null, since toArray is called on it; an empty list
        // writes a zero-length array.
        parcel.writeArray(this.purchased_items.toArray());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
