/*
 * Pairs a product id with a purchased count and makes the pair Parcelable, so it can travel inside
 * the item list of PointsAndPurchasedInfoResponse.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchasedItem implements Parcelable {
    private int product_id;
    private int count;

    public int getProduct_id() {
        return product_id;
    }

    public int getCount() {
        return count;
    }

    /**
     * Reads count before product_id, the same order writeToParcel uses; changing one order without
     * the other would swap the two ints.
     */
    protected PurchasedItem(Parcel in) {
        this.count = in.readInt();
        this.product_id = in.readInt();
    }

    public static final Parcelable.Creator<PurchasedItem> CREATOR = new Parcelable.Creator<PurchasedItem>() {
        @Override
        public PurchasedItem createFromParcel(Parcel parcel) {
            return new PurchasedItem(parcel);
        }

        @Override
        public PurchasedItem[] newArray(int i) {
            return new PurchasedItem[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count);
        parcel.writeInt(this.product_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
