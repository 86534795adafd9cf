/*
 * Verifies a store purchase, identified by its payload and purchase id, with the payment service.
 * execute stores the callback, calls preparePayment on the user context, then enqueues the
 * verification together with the game info. No server code is involved, so no toServerCode step
 * runs first; the response reaches the caller as null or the error.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class OneStorePayEvent implements ApiCallback<ApiResponse>, AppEvent {
  private String payload;
  private String purchaseId;
  private EventCallback eventCallback;
  private String gameInfo;

  public OneStorePayEvent(String payload, String purchaseId, String gameInfo) {
    this.gameInfo = gameInfo;
    this.payload = payload;
    this.purchaseId = purchaseId;
  }

  public OneStorePayEvent(String payload, String purchaseId) {
    this(payload, purchaseId, "");
  }

  public void execute(EventCallback eventCallback) {
    this.eventCallback = eventCallback;
    WGSDK.get().getUserContext().preparePayment();
    ApiManager.getInstance().getPaymentService()
        .verifyOneStorePurchase("", this.payload, this.purchaseId, "", this.gameInfo).enqueue(this);
  }

  public void onSuccess(ApiResponse data) {
    eventCallback.onEventResponse(null);
  }

  public void onFailed(EventError error) {
    eventCallback.onEventResponse(error);
  }
}
