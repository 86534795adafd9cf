/*
 * Requests a payment payload for a product from the payment service. Unlike the AppEvent classes,
 * execute takes an ApiCallback directly: after WGSDK.toServerCode converts the server code, the
 * payload request is enqueued on that callback, so it receives the raw ApiResponse, and a
 * conversion failure goes to its onFailed. Nothing is stored between calls.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class OneStorePayloadEvent {

  private String serverCode;
  private String roleName;
  private String roleId;
  private String productId;

  public OneStorePayloadEvent(String serverCode, String roleName, String roleId, String productId) {
    this.serverCode = serverCode;
    this.roleName = roleName;
    this.roleId = roleId;
    this.productId = productId;
  }

  public void execute(final ApiCallback<ApiResponse> callback) {
    WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
      @Override
      public void onSuccess(String newServerCode) {
        ApiManager.getInstance().getPaymentService().requestOneStorePayload("", newServerCode, roleName, "", productId)
            .enqueue(callback);
      }

      @Override
      public void onFailed(EventError error) {
        callback.onFailed(error);
      }
    });

  }
}
