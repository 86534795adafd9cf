/*
 * Reports that the user entered a game server with a given role name. execute keeps the callback
 * and enqueues the enter-game request through the guest or member service, with this object as the
 * request callback, so the result reaches the caller as null or the error.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.utility.StringUtils;

public class EnterGameEvent implements ApiCallback<BaseResponse>, AppEvent {
  private String serverCode;
  private String roleName;
  private String roleId;
  private EventCallback eventCallback;

  @Deprecated
  public EnterGameEvent(String serverCode) {
    this(serverCode, "", "");
  }

  public EnterGameEvent(String serverCode, String roleName, String roleId) {
    this.serverCode = serverCode;
    this.roleName = roleName;
    this.roleId = roleId;
  }

  public void execute(EventCallback eventCallback) {
    this.eventCallback = eventCallback;
    if (WGSDK.get().getUserContext().isGuest()) {
      // Guests are identified by the MD5 of their account string rather than by the raw account.
      String guestUid = StringUtils.md5(WGSDK.get().getUserContext().getAccount());
      ApiManager.getInstance().getGuestService().enterGame("", guestUid, "", "", serverCode, "", roleName)
          .enqueue(this);
    } else if (WGSDK.get().getUserContext().isRegisteredAccount()) {
      ApiManager.getInstance().getMemberService()
          .enterGame("", "", "", "", roleName, serverCode).enqueue(this);
    }
  }

  public void onSuccess(BaseResponse data) {
    eventCallback.onEventResponse(null);
  }

  public void onFailed(EventError error) {
    eventCallback.onEventResponse(error);
  }
}
