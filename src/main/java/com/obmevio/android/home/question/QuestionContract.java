/*
 * Contract between the first question screen and its presenter: the view receives the presenter
 * through onResult, then group, open-question and last-reply results.
 */
package com.obmevio.android.home.question;

import com.obmevio.android.ResultCallback;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.response.UnEndCount;

public interface QuestionContract {

    interface View extends ResultCallback<Presenter> {

        void showLastReply(int count, String url);

        void showGroups(ResponseData data);

        void showUnEndCount(UnEndCount unEndCount);
    }

    interface Presenter {

        void start();
    }
}
