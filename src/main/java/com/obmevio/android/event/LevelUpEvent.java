/*
 * Reports a role's level-up as a task. execute stores the callback, converts the server code with
 * WGSDK.toServerCode, and on success sends a LEVEL_UP task report carrying the level through the
 * task service. This object receives the report's result and forwards null or the error to the
 * stored callback; a failed conversion takes the same failure path.
 */
package com.obmevio.android.event;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;

public class LevelUpEvent implements ApiCallback<ApiResponse>, AppEvent {
    private String serverCode;
    private String level;
    private String roleId;
    private EventCallback callback;

    @Deprecated
    public LevelUpEvent(String serverCode, String level) {
        // Form without a role id; an empty role id is passed on to toServerCode.
        this(serverCode, level, "");
    }

    public LevelUpEvent(String serverCode, String level, String roleId) {
        this.serverCode = serverCode;
        this.level = level;
        this.roleId = roleId;
    }

    public void execute(EventCallback callback) {
        this.callback = callback;
        WGSDK.get().toServerCode(this.serverCode, roleId, new ApiCallback<String>() {
            @Override
            public void onSuccess(String newServerCode) {
                ApiManager.getInstance().getTaskService()
                        .reportTask("", newServerCode, TaskType.LEVEL_UP, LevelUpEvent.this.level)
                        .enqueue(LevelUpEvent.this);
            }

            @Override
            public void onFailed(EventError error) {
                LevelUpEvent.this.onFailed(error);
            }
        });
    }

    public void onSuccess(ApiResponse data) {
        this.callback.onEventResponse(null);
    }

    public void onFailed(EventError error) {
        this.callback.onEventResponse(error);
    }
}
