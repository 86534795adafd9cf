/*
 * Runs account binding as a small state machine: step picks which request to send, each successful
 * response advances step and sends the next one, and step 3 applies the result locally and
 * notifies the SDK. A new account starts at registration (0), an existing one at the bind call
 * (1). After binding, the guest-freeze call (2) runs only when the SDK has no guest login click
 * listener. The bind response is kept in a field because the final step can run after a later
 * call.
 */
package com.obmevio.android.home.bind;

import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.auth.storage.AccountStore;
import com.obmevio.android.auth.storage.LoginType;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

public class AccountBindPresenter implements BindContract.BindPresenter {

    private BindContract.BindView view;
    private AccountStore accountManager;

    private String accountId, account, password, email;
    /**
     * 0 register, 1 bind guest to member, 2 freeze guest, 3 done; only advanceStep moves it
     * forward.
     */
    private int step;
    /**
     * Holds the step 1 bind response; step 3 reads tokens and platform uid from it, even when a
     * freeze call came in between.
     */
    private ApiResponse response;

    AccountBindPresenter(BindContract.BindView view, AccountStore accountManager) {
        this.view = view;
        this.accountManager = accountManager;
        // Hands itself to the view, so the view's presenter field is set before the constructor
        // returns.
        view.onResult(this);
    }

    @Override
    public void bindAccount(String oldAccountId, String newAccount, String newPassword, String newEmail, boolean isNewAccount) {
        accountId = oldAccountId;
        account = newAccount;
        // Only the MD5 hash is kept; the same hash goes to register, bind and the final login.
        password = StringUtils.md5(newPassword);
        email = newEmail;
        step = isNewAccount ? 0 : 1;
        view.showProgress();
        requestBind();
    }

    @Override
    public void cancel() {

    }

    private ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>() {
        @Override
        public void onSuccess(ApiResponse response) {
            handleResponse(response);
        }

        @Override
        public void onFailed(EventError e) {
            // step is left as it is and no further request is sent, so a failed call ends the
            // chain here.
            view.showMessage(e.getMessage());
        }

        public void handleResponse(ApiResponse response) {
            // Captured before advanceStep, because step changes on the next line.
            if (step == 1) {
                AccountBindPresenter.this.response = response;
            }
            advanceStep();
            switch (step) {
                case 3:
                    final ResponseData responseData = AccountBindPresenter.this.response.getData();
                    // 綁定成功，重新登入 ObmeVio account

                    Log.d(WGSDK.TAG, "notify account success with old id: " + accountId + " and new id: " + responseData.getPlatformUid());

                    // Reads the guest password before setTokens and login change the store.
                    String tmpPassword = accountManager.getPassword();
                    accountManager.setGamePlayed(tmpPassword);
                    accountManager.setTokens(responseData.getAccessToken(), responseData.getRefreshToken(), responseData.getAccessTokenExpired());
                    accountManager.login(LoginType.ObmeVio, account, password);

                    accountManager.putBind(responseData.getPlatformUid(), accountId);

                    // 通知綁定成功
                    WGSDK.get().onBindAccount(accountId, responseData.getPlatformUid(), responseData.getAccessToken(), view);
                    break;

                case 2:
                    // No break: after storing, execution falls into default and sends the freeze
                    // request.
                    AccountBindPresenter.this.response = response;

                default:
                    // 送出下一步請求
                    requestBind();
            }
        }
    };

    private void requestBind() {
        switch (step) {
            case 0: // 新會員註冊
                ApiManager.getInstance().getMemberService().register(account, password, email, "", "").enqueue(callback);
                break;

            case 1: // 綁定會員帳號
                ApiManager.getInstance().getGuestService().bind(accountId, account, password).enqueue(callback);
                break;

            case 2: // 登入新遊客帳號
                ApiManager.getInstance().getGuestService().freeze(accountId, StringUtils.md5(accountManager.getPassword())).enqueue(callback);
                break;
        }
    }

    private void advanceStep() {
        switch (step) {
            case 0: // 新會員註冊完成，請求 Bind
                step = 1;
                break;

            case 1: // 舊會員綁定完成，請求 WGSDK 登入新遊客帳號
                step = WGSDK.get().hasGuestLoginClickListener() ? 3 : 2;
                break;

            case 2: // 使用者登入新遊客帳號，完成綁定
                step = 3;
                break;
        }
    }
}
