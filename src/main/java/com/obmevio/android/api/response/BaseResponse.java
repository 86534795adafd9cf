/*
 * Generic Gson-mapped envelope with status, message and a payload of type T; a status equal to
 * RESPONSE.OK's ordinal, 1, means success.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    /**
     * isSuccess compares status with ordinals, so FAIL must stay first (0) and OK second (1).
     */
    public enum RESPONSE {
        FAIL, OK
    }

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private T data;

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return this.status == RESPONSE.OK.ordinal();
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
