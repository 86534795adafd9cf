/*
 * Registers the chosen role with the server. execute stores the callback, records the server code,
 * role id and role name locally with setRoleInfo, then converts the server code and sends setRole
 * through the guest or member service; the result reaches the callback as null or the error.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class SetRoleEvent implements ApiCallback<ApiResponse>, AppEvent {
  private EventCallback callback;
  private String serverCode;
  private String roleName;
  private String gameUid;
  private String roleId;

  @Deprecated
  public SetRoleEvent(String serverCode, String roleName, String gameUid) {
    this(serverCode, roleName, gameUid, "");
  }

  public SetRoleEvent(String serverCode, String roleName, String gameUid, String roleId) {
    this.serverCode = serverCode;
    this.roleName = roleName;
    this.gameUid = gameUid;
    this.roleId = roleId;
  }

  public void execute(EventCallback callback) {
    this.callback = callback;
    // Role info is stored before any request, so it stays set even if the conversion or the
    // request later fails.
    WGSDK.get().setRoleInfo(serverCode, roleId, roleName);
    WGSDK.get().toServerCode(serverCode, roleId, new ApiCallback<String>() {
      @Override
      public void onSuccess(String newServerCode) {
        if (WGSDK.get().getUserContext().isGuest()) {
          // Argument order differs between the services: the guest call passes role id before game
          // uid and role name, while the member call passes role name first.
          ApiManager.getInstance().getGuestService().setRole("", newServerCode, roleId, gameUid, roleName)
              .enqueue(SetRoleEvent.this);
        } else {
          ApiManager.getInstance().getMemberService()
              .setRole("", newServerCode, roleName, roleId, gameUid).enqueue(SetRoleEvent.this);
        }
      }

      @Override
      public void onFailed(EventError error) {
        SetRoleEvent.this.onFailed(error);
      }
    });
  }

  @Override
  public void onSuccess(ApiResponse data) {
    callback.onEventResponse(null);
  }

  @Override
  public void onFailed(EventError error) {
    callback.onEventResponse(error);
  }
}
