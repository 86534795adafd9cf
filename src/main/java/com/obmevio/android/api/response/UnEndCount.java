/*
 * Holds a count and an int named isOpen, readable only through getters. It parcels both as ints,
 * reading them back in the same order it writes them.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UnEndCount implements Parcelable {

    private int count;

    /**
     * An int rather than a boolean, so getIsOpen returns whatever value was stored, not just 0 or
     * 1.
     */
    private int isOpen;

    /**
     * Reads count then isOpen, matching writeToParcel; changing one order without the other would
     * swap the two values.
     */
    protected UnEndCount(Parcel in) {
        count = in.readInt();
        isOpen = in.readInt();
    }

    public static final Creator<UnEndCount> CREATOR = new Creator<UnEndCount>() {
        @Override
        public UnEndCount createFromParcel(Parcel in) {
            return new UnEndCount(in);
        }

        @Override
        public UnEndCount[] newArray(int size) {
            return new UnEndCount[size];
        }
    };

    public int getCount() {
        return count;
    }

    public int getIsOpen() {
        return isOpen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(count);
        parcel.writeInt(isOpen);
    }
}
