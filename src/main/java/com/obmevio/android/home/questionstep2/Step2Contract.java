/*
 * Contract between the second question screen and its presenter: the presenter arrives through
 * onResult, then the categories.
 */
package com.obmevio.android.home.questionstep2;

import com.obmevio.android.ResultCallback;
import com.obmevio.android.api.response.ResponseData;

public interface Step2Contract {

    interface View extends ResultCallback<Presenter> {

        void showCategories(ResponseData data);
    }

    interface Presenter {

        void start();
    }
}
