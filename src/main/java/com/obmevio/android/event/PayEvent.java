/*
 * Verifies an in-app purchase for a role. execute stores the callback, converts the server code
 * through WGSDK.toServerCode, then calls preparePayment and enqueues verification of the purchase
 * JSON and signature with the role name and game info. This object is the request callback and
 * forwards null on success, or the error, including a failed conversion, to the stored
 * EventCallback.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class PayEvent implements ApiCallback<ApiResponse>, AppEvent {
  private EventCallback eventCallback;

  private String serverCode;

  private String roleName;

  private String purchaseJson;

  private String signature;

  private String roleId;

  private String gameInfo;

  public PayEvent(String serverCode, String roleName, String purchaseJson, String signature, String roleId) {
    // This form sends empty game info.
    this(serverCode, roleName, purchaseJson, signature, roleId, "");
  }

  @Deprecated
  public PayEvent(String serverCode, String roleName, String purchaseJson, String signature) {
    // This form sends both an empty role id and empty game info.
    this(serverCode, roleName, purchaseJson, signature, "", "");
  }

  public PayEvent(String serverCode, String roleName, String purchaseJson, String signature, String roleId, String gameInfo) {
    this.serverCode = serverCode;
    this.roleName = roleName;
    this.purchaseJson = purchaseJson;
    this.signature = signature;
    this.roleId = roleId;
    this.gameInfo = gameInfo;
  }

  public void execute(EventCallback eventCallback) {
    this.eventCallback = eventCallback;
    WGSDK.get().toServerCode(this.serverCode, roleId, new ApiCallback<String>() {
      @Override
      public void onSuccess(String newServerCode) {
        // preparePayment runs only after the server code resolves, so it is not called when the
        // conversion fails.
        WGSDK.get().getUserContext().preparePayment();
        ApiManager.getInstance().getPaymentService().verifyPurchase("", newServerCode, roleName, "",
                purchaseJson, signature, gameInfo)
                .enqueue(PayEvent.this);
      }

      @Override
      public void onFailed(EventError error) {
        PayEvent.this.onFailed(error);
      }
    });
  }

  public void onSuccess(ApiResponse data) {
    eventCallback.onEventResponse(null);
  }

  public void onFailed(EventError error) {
    eventCallback.onEventResponse(error);
  }
}
