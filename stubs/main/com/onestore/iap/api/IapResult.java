// Stand-in for the OneStore IAP SDK's IapResult.
package com.onestore.iap.api;

/**
 * Only two of the SDK's result values exist here.
 */
public enum IapResult {
    RESULT_USER_CANCELED(1, "The user cancelled."),
    RESULT_NEED_LOGIN(10, "The user must log in to the store.");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
