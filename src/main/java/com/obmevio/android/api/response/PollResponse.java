/*
 * Holds polls that Gson reads from the data object as a map from its string keys to PollData
 * entries.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PollResponse {
    @SerializedName("data")
    private Map<String, PollData> data;

    public Map<String, PollData> getData() {
        return data;
    }
}
