/*
 * Groups the bind contracts: the presenter takes account fields and can be cancelled; the view
 * receives the presenter and bind results.
 */
package com.obmevio.android.home.bind;

import com.obmevio.android.Cancellable;
import com.obmevio.android.ResultCallback;

public interface BindContract {

    interface BindPresenter extends Cancellable {

        void bindAccount(String oldAccount, String account, String password, String email, boolean isNewAccount);
    }

    interface BindView extends ResultCallback<BindPresenter>, BindResultCallback {
    }
}
