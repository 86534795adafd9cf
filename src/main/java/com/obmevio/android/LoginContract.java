/*
 * Declares the two sides of the login screen: a Presenter holding the login logic and a LoginView
 * it drives. The view receives its presenter through setPresenter. The presenter offers password,
 * provider and guest login, registration, handlers for each provider's activity result, and policy
 * and bulletin checks, and can be cancelled. The view can start activities for results, show the
 * form, errors and loading, and finish with an ApiResponse.
 */
package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.storage.LoginType;
import com.obmevio.android.home.bind.BindResultCallback;

public interface LoginContract {

    interface Presenter extends Cancellable {

        void loginObmeVio(String account, String secret);

        boolean needsLogin();

        void handleGoogleResult(Intent data);

        void handleGuestResult(Intent data);

        void handleLineResult(Intent data);

        void startGuestSignIn();

        void onGuestClick();

        void onLoginClick();

        void loginWithProvider(LoginType type);

        void loginWithPassword(String account, String password);

        void registerWithPassword(String account, String password, String email);

        boolean needsPolicyAgreement();

        boolean needsBulletin();

        void onPolicyCanceled();

        void completeLogin();

        String getLoginId();
    }

    /**
     * Extends BindResultCallback, so the login view can also receive a bind result.
     */
    interface LoginView extends BindResultCallback {

        void setPresenter(Presenter presenter);

        void startActivityForResult(Intent intent, int requestCode);

        Activity getActivity();

        void finish();

        void showLogin();

        void showGuestRequired();

        void showError(String message);

        void showLoading();

        void hideLoading();

        void finishWithResult(ApiResponse response);

        void finishLogin(String loginTypeName, String displayName);
    }
}
