/*
 * Reports a consecutive-login task, but only when the user context reports the given date as
 * stale. execute checks that first, then resolves the server code and sends a LOGIN_CONTINUE task
 * report carrying the date. Results and failures return through onSuccess and onFailed, which skip
 * the callback when it is null.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class LoginContinueEvent implements ApiCallback<ApiResponse>, AppEvent {
    private String serverCode;
    private String date;
    private String roleId;
    private EventCallback callback;

    public LoginContinueEvent(String serverCode, String date) {
        this(serverCode, date, "");
    }

    public LoginContinueEvent(String serverCode, String date, String roleId) {
        this.serverCode = serverCode;
        this.date = date;
        this.roleId = roleId;
    }

    public void execute(EventCallback callback) {
        this.callback = callback;
        // When isContinueStale returns false for this date, the request is refused locally with an
        // error and nothing is sent to the server or converted.
        if (!WGSDK.get().getUserContext().isContinueStale(this.date)) {
            this.onFailed(new EventError("Login continue only request once a day."));
            return;
        }
        WGSDK.get().toServerCode(this.serverCode, this.roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String newServerCode) {
                ApiManager.getInstance().getTaskService()
                        .reportTask("", newServerCode, TaskType.LOGIN_CONTINUE, LoginContinueEvent.this.date)
                        .enqueue(LoginContinueEvent.this);
            }

            @Override
            public void onFailed(EventError error) {
                LoginContinueEvent.this.onFailed(error);
            }
        });
    }

    public void onSuccess(ApiResponse data) {
        // The null check lets execute run with a null callback without throwing when the result
        // arrives.
        if (this.callback != null) {
            this.callback.onEventResponse(null);
        }
    }

    public void onFailed(EventError error) {
        if (this.callback != null) {
            this.callback.onEventResponse(error);
        }
    }
}
