/*
 * Holds upload results as two comma-separated strings, one of paths and one of URLs, and turns
 * either into an array on request. It parcels both strings in a fixed order, paths first.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadResponseData implements Parcelable {
    private String paths;
    private String urls;

    public String getPaths() {
        return paths;
    }

    public String getUrls() {
        return urls;
    }

    /**
     * Splits on commas at each call and builds a new array: "a,b" gives two entries, an empty
     * string gives one empty entry, and String.split drops trailing empty entries. paths must be
     * non-null.
     */
    public String[] getPathArray() {
        return paths.split(",");
    }
    /**
     * Follows the same splitting rules as getPathArray; nothing checks that the two arrays have
     * the same length.
     */
    public String[] getUrlArray() {
        return urls.split(",");
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(paths);
        parcel.writeString(urls);
    }

    public static final Parcelable.Creator<UploadResponseData> CREATOR
            = new Parcelable.Creator<UploadResponseData>() {
        public UploadResponseData createFromParcel(Parcel in) {
            return new UploadResponseData(in);
        }

        public UploadResponseData[] newArray(int size) {
            return new UploadResponseData[size];
        }
    };

    private UploadResponseData(Parcel in) {
        paths = in.readString();
        urls = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
