/*
 * Loads the question categories for the second question screen. The constructor registers with the
 * view through onResult. start sends one asynchronous request: success goes to showCategories, and
 * failure sends its message to showError.
 */
package com.obmevio.android.home.questionstep2;

import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;

public class Step2Presenter implements Step2Contract.Presenter {

    private Step2Contract.View view;

    Step2Presenter(Step2Contract.View view) {
        this.view = view;
        this.view.onResult(this);
    }

    @Override
    public void start() {
        // Requests the question categories and types for the view.
        ApiManager.getInstance().getMemberService()
                .getQuestionCategories("").enqueue(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The response data carries both the categories and the type maps, which the view
                // joins together.
                view.showCategories(response.getData());
            }

            @Override
            public void onFailed(EventError e) {
                view.showError(e.getMessage());
            }
        });
    }
}
