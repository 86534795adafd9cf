/*
 * Gson-mapped response envelope that counts as success when status equals RESPONSE.OK's ordinal,
 * 1; the static factories build the same shape locally.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    /**
     * The JSON key "code" is stored as errorCode.
     */
    @SerializedName("code")
    private int errorCode;

    @SerializedName("data")
    private ResponseData data;

    /**
     * Sets status to 1 and attaches data; message and errorCode stay null and 0.
     */
    public static ApiResponse success(ResponseData data) {
        ApiResponse response = new ApiResponse();
        response.status = BaseResponse.RESPONSE.OK.ordinal();
        response.data = data;
        return response;
    }

    /**
     * Leaves status 0, so isSuccess is false and data null.
     */
    public static ApiResponse fail(String message, int errorCode) {
        ApiResponse response = new ApiResponse();
        response.message = message;
        response.errorCode = errorCode;
        return response;
    }

    public boolean isSuccess() {
        return this.status == BaseResponse.RESPONSE.OK.ordinal();
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ResponseData getData() {
        return data;
    }
}
