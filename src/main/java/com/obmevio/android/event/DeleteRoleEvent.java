/*
 * Deletes a game role on the server: execute stores the callback, resolves the server code through
 * WGSDK.toServerCode, then chooses the guest or member service from the user context and enqueues
 * the delete request with this object as its callback. Both outcomes end in
 * callback.onEventResponse, so execute must run before any response arrives.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class DeleteRoleEvent implements ApiCallback<ApiResponse>, AppEvent {
  private String serverCode;
  private String roleId;
  private EventCallback callback;

  public DeleteRoleEvent(String serverCode, String roleId) {
    this.serverCode = serverCode;
    this.roleId = roleId;
  }

  public void execute(EventCallback callback) {
    this.callback = callback;
    WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
      @Override
      public void onSuccess(String serverCode) {
        if (WGSDK.get().getUserContext().isGuest()) {
          ApiManager.getInstance().getGuestService().deleteRole("", serverCode).enqueue(DeleteRoleEvent.this);
        } else {
          ApiManager.getInstance().getMemberService().deleteRole("", serverCode).enqueue(DeleteRoleEvent.this);
        }
      }

      @Override
      public void onFailed(EventError error) {
        DeleteRoleEvent.this.onFailed(error);
      }
    });
  }

  @Override
  public void onSuccess(ApiResponse data) {
    // A null error tells the caller the delete succeeded; the response body is ignored.
    callback.onEventResponse(null);
  }

  @Override
  public void onFailed(EventError error) {
    callback.onEventResponse(error);
  }
}
