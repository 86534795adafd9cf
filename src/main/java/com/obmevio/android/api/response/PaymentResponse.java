/*
 * Wraps a payment API reply: Gson binds status, message, code, response time and a list of
 * PaymentInfo records, and isSuccess turns the numeric status into a yes-or-no result.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentResponse implements Serializable {
    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private long errorCode;

    @SerializedName("responseTime")
    private long responseTime;

    @SerializedName("data")
    private List<PaymentInfo> data;

    public int getStatus() {
        return status;
    }

    /**
     * Only a status of exactly 1 counts as success; 0, 2 or a missing key (which leaves 0) all
     * give false.
     */
    public boolean isSuccess() {
        return this.status == 1;
    }

    public String getMessage() {
        return message;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public List<PaymentInfo> getData() {
        return data;
    }
}
