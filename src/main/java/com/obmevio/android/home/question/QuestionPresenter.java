/*
 * Loads the data for the first question screen and hands it to its view. The constructor registers
 * itself with the view through onResult. start then sends three independent asynchronous requests
 * to the member service: server groups, the open-question state and the last reply. Each success
 * goes to the matching show method, and each failure goes to showError with the error message. The
 * three answers can arrive in any order.
 */
package com.obmevio.android.home.question;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.UnEndCount;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;

public class QuestionPresenter implements QuestionContract.Presenter {

    private QuestionContract.View view;

    QuestionPresenter(QuestionContract.View view) {
        this.view = view;
        this.view.onResult(this);
    }

    @Override
    public void start() {
        // Requests the groups, the open question state and the last reply for the view.
        if (!WGSDK.get().getUserContext().isRegisteredAccount()) {
            // For an account that is not registered nothing is requested, so the view keeps its
            // empty spinners and the zero last-reply text.
            return;
        }

        ApiManager.getInstance().getMemberService()
                .getServerInfo("").enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                view.showGroups(response.getData());
            }

            @Override
            public void onFailed(EventError e) {
                view.showError(e.getMessage());
            }
        });

        ApiManager.getInstance().getMemberService()
                .getUnEndCount("").enqueue(new ApiCallback<BaseResponse<UnEndCount>>() {
            @Override
            public void onSuccess(BaseResponse<UnEndCount> response) {
                view.showUnEndCount(response.getData());
            }

            @Override
            public void onFailed(EventError e) {
                view.showError(e.getMessage());
            }
        });

        ApiManager.getInstance().getMemberService()
                .getLastReply("").enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The count and link both come from the same data object in the response.
                view.showLastReply(response.getData().getCount(),
                        response.getData().getLink());
            }

            @Override
            public void onFailed(EventError e) {
                view.showError(e.getMessage());
            }
        });
    }
}
