/*
 * Holds one payment record as Gson fills it from JSON: each field is bound to the snake_case key
 * named in its annotation, and only getters are exposed, so values come from deserialization or
 * Java serialization.
 */
package com.obmevio.android.api.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("order_pay_id")
    private String orderPayId;
    /**
     * Primitive fields fall back to 0 when their key is absent from the JSON, so a missing status
     * reads the same as a status of 0.
     */
    @SerializedName("exchange_status")
    private int exchangeStatus;
    @SerializedName("exchange_finished_date")
    private long exchangeFinishedDate;
    @SerializedName("twd_money")
    private double twdMoney;
    @SerializedName("server_code")
    private String serverCode;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderPayId() {
        return orderPayId;
    }

    public long getExchangeFinishedDate() {
        return exchangeFinishedDate;
    }

    public double getTwdMoney() {
        return twdMoney;
    }

    public int getExchangeStatus() {
        return exchangeStatus;
    }

    public String getServerCode() {
        return serverCode;
    }
}
