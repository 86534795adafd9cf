/*
 * Holds the user agreement and privacy policy texts that Gson reads from the user_agreement and
 * privacy_policy keys; each stays null when its key is absent.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

public class PolicyResponse {
    @SerializedName("user_agreement")
    private String agreement;

    @SerializedName("privacy_policy")
    private String policy;

    public String getAgreement() {
        return agreement;
    }

    public String getPolicy() {
        return policy;
    }
}
