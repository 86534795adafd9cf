/*
 * Drives the login screen: it starts sign-in with Google, Google Play Games (the guest path),
 * Line, Facebook or an account and password, sends the resulting identity to the member or guest
 * service, and stores the outcome in the AccountStore. Each provider listener fills the shared
 * fields loginType, loginMode, userId, password, profileName and profilePicture before enqueuing a
 * request, and loginCallback reads those same fields when the reply arrives, so one login has to
 * finish before another starts. The isLoading flag, set by showLoading and cleared by hideLoading,
 * makes the click handlers ignore taps while a request is pending. completeLogin is the common end
 * point; it reports to WGSDK and finishes the view with the last server response.
 */
package com.obmevio.android;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.linecorp.linesdk.LineApiError;
import com.obmevio.android.api.cache.GuestCache;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.auth.storage.AccountStore;
import com.obmevio.android.auth.storage.FacebookAuthHelper;
import com.obmevio.android.auth.storage.GoogleAuthHelper;
import com.obmevio.android.auth.storage.GoogleGamesAuthHelper;
import com.obmevio.android.auth.storage.LineAuthHelper;
import com.obmevio.android.auth.storage.LoginType;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginContract.LoginView view;
    private GoogleAuthHelper googleHandler;
    private LineAuthHelper lineHandler;
    private GoogleGamesAuthHelper guestHandler;
    /**
     * Sent as the device field of every member login and registration request.
     */
    private final String deviceModel = Build.MODEL;
    // 0: registration or third-party login, 1: password login
    private int loginMode;
    /**
     * These describe the login in progress; loginCallback writes them to the store when the reply
     * arrives, so they must not be overwritten by another login in the meantime.
     */
    private String userId;
    private String password;
    private String profileName;
    private String profilePicture;
    private LoginType loginType;
    private AccountStore loginStore;
    /**
     * Last server response; completeLogin hands it to the view, so every path must set it before
     * calling completeLogin.
     */
    private ApiResponse response;
    private boolean isLoading;

    LoginPresenter(LoginContract.LoginView view, AccountStore loginStore) {
        this.view = view;
        this.loginStore = loginStore;

        this.guestHandler = loginStore.getGoogleGamesAuth();
        this.googleHandler = loginStore.getGoogleAuth();
        this.lineHandler = loginStore.getLineAuth();

        view.setPresenter(this);
    }

    @Override
    public void loginObmeVio(String account, String secret) {
        loginStore.login(LoginType.ObmeVio, account, secret);
    }

    @Override
    public boolean needsLogin() {
        return loginStore.isLoggedIn();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void handleGoogleResult(Intent data) {
        googleHandler.handleSignInResult(data, googleCallback);
    }

    @Override
    public void handleGuestResult(Intent data) {
        guestHandler.handleSignInResult(data, guestCallback);
    }

    @Override
    public void handleLineResult(Intent data) {
        lineHandler.handleLoginResult(data, lineCallback);
    }

    @Override
    public void startGuestSignIn() {
        // The sign-in result comes back through onActivityResult under request code 1003 and is
        // processed by handleGuestResult.
        view.startActivityForResult(guestHandler.getSignInIntent(), 1003);
    }

    @Override
    public void onGuestClick() {
        // Taps are ignored while a login request is pending.
        if (isLoading)
            return;
        // If the host registered a guest-login listener, the click is handed to it and this screen
        // closes; otherwise the login screen is shown.
        if (WGSDK.get().hasGuestLoginClickListener()) {
            WGSDK.get().clickGuestLogin();
            view.finish();
        } else {
            view.showLogin();
        }
    }

    @Override
    public void onLoginClick() {
        if (isLoading)
            return;
        // Loading is shown before the branch; each branch then either hides it, finishes the view
        // or leads to a callback that does.
        showLoading();
        // Logs in again with the type saved by the last successful login.
        switch (loginStore.getLoginType()) {
            case Guest:
                if (WGSDK.get().hasGuestLoginClickListener()) {
                    WGSDK.get().clickGuestLogin();
                    view.finish();
                } else {
                    hideLoading();
                    view.showLogin();
                }
                break;

            case ObmeVio:
                loginMode = 1;
                loginType = LoginType.ObmeVio;
                userId = loginStore.getAccount();
                // The stored password is the field value that loginCallback saved, already hashed
                // by loginWithPassword, so it is sent without hashing again.
                password = loginStore.getPassword();
                profileName = "";
                profilePicture = "";
                ApiManager.getInstance().getMemberService().login(userId, password, deviceModel, "", "").enqueue(loginCallback);
                break;

            case Google:
                loginWithProvider(LoginType.Google);
                break;

            case Facebook:
                loginWithProvider(LoginType.Facebook);
                break;

            case Line:
                loginWithProvider(LoginType.Line);
                break;
        }
    }

    /**
     * On success, sends the Google account id and email to the third-party login with loginMode 0;
     * loginCallback then only tags the response with the type before completing.
     */
    private GoogleAuthHelper.GoogleAuthListener googleCallback = new GoogleAuthHelper.GoogleAuthListener() {
        @Override
        public void onSuccess(final String accountId, final String email, final String displayName, final String profileImg) {
            showLoading();
            loginMode = 0;
            loginType = LoginType.Google;
            userId = accountId;
            password = "";
            profileName = displayName;
            profilePicture = profileImg;
            ApiManager.getInstance().getMemberService().thirdPartyLogin("google", email, accountId, deviceModel, email, "").enqueue(loginCallback);
        }

        @Override
        public void onFailed(ApiException exception) {
            hideLoading();
            // A sign-in the user cancelled just hides loading; every other status code is shown as
            // its readable status string.
            if (exception.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                view.showError(CommonStatusCodes.getStatusCodeString(exception.getStatusCode()));
            }
        }
    };

    /**
     * Google Play Games sign-in is the guest path: the player id serves as both the stored
     * password and the access token given back. A per-player GuestCache can skip the server call.
     */
    private GoogleGamesAuthHelper.GoogleGamesAuthListener guestCallback = new GoogleGamesAuthHelper.GoogleGamesAuthListener() {
        @Override
        public void onSuccess(final String playerId, final String token, final String displayName) {
            loginType = LoginType.Guest;
            password = playerId;
            profileName = displayName;
            profilePicture = "";
            // With a cached entry, the login info is stored at once under the cached guest id,
            // before the freeze and expiry checks.
            GuestCache cache = loginStore.getGamePlay(playerId);
            if (cache != null) {
                Log.d("WgCache", cache.toString());
                loginStore.setLoginInfo(LoginType.Guest, cache.getGuestId(),
                        password, profileName, profilePicture);
                // A frozen cache stops here with the guest-required screen; showLoading has not
                // run yet on this path.
                if (cache.isFreeze()) {
                    view.showGuestRequired();
                    return;
                }
                // A timestamp later than now counts as still valid. A success response is then
                // built locally from the cached guest id with played-game set, and the login
                // completes without a network request.
                if (cache.getTimestamp() > System.currentTimeMillis()) {
                    Log.d("WgCache", "Guest cache in 8 hours.");
                    response = ApiResponse.success(new ResponseData.Builder()
                            .setType(loginType.toString())
                            .setGuestId(cache.getGuestId())
                            .setPlatformUid(cache.getGuestId())
                            .setPassword(password)
                            .setAccessToken(password)
                            .setPlayedGame(true)
                            .build());

                    completeLogin();
                    return;
                }
            }
            // No usable cache: the player id and auth code are sent as a JSON map to the guest
            // register service.
            showLoading();
            Map<String, String> param = new HashMap<>();
            param.put("playerId", playerId);
            param.put("authCode", token);
            ApiManager.getInstance().getGuestService()
                    .register("google", JsonHelper.GSON.toJson(param)).enqueue(new ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    handleResponse((ApiResponse) obj);
                }

                public void handleResponse(ApiResponse response) {
                    // Kept so completeLogin can pass it to the view. The response is then
                    // adjusted: played-game is the inverse of first-login, and the guest id
                    // becomes the platform uid.
                    LoginPresenter.this.response = response;
                    loginStore.setLoginInfo(LoginType.Guest, response.getData().getGuestId(),
                            password, profileName, profilePicture);
                    response.getData().setPlayedGame(!response.getData().isFirstLogin());
                    response.getData().setPlatformUid(response.getData().getGuestId());
                    response.getData().setAccessToken(password);
                    response.getData().setType(loginType.toString());
                    loginStore.setGamePlay(playerId, response.getData().getGuestId());

                    completeLogin();
                }

                @Override
                public void onFailed(EventError error) {
                    hideLoading();
                    // Error code 1159 marks the player with setGamePlayed and shows the
                    // guest-required screen instead of the message.
                    if (error.getErrorCode() == 1159) {
                        loginStore.setGamePlayed(playerId);
                        view.showGuestRequired();
                    } else {
                        view.showError(error.getMessage());
                    }
                }
            });
        }

        @Override
        public void onFailed(ApiException exception) {
            hideLoading();
            if (exception.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                view.showError(CommonStatusCodes.getStatusCodeString(exception.getStatusCode()));
            }
        }
    };

    /**
     * The Line user id fills both the token and id positions of the third-party login, and no
     * email is sent.
     */
    private LineAuthHelper.LineAuthListener lineCallback = new LineAuthHelper.LineAuthListener() {
        @Override
        public void onSuccess(final String userId, final String accessToken, final String displayName, final String pictureUrl) {
            showLoading();
            loginMode = 0;
            loginType = LoginType.Line;
            LoginPresenter.this.userId = userId;
            password = "";
            profileName = displayName;
            profilePicture = pictureUrl;
            ApiManager.getInstance().getMemberService().thirdPartyLogin("line", userId, userId, deviceModel, "", "").enqueue(loginCallback);
        }

        @Override
        public void onFailed(LineApiError error) {
            hideLoading();
            view.showError(error.getMessage());
        }

        @Override
        public void onCancelled() {
            hideLoading();
        }
    };

    /**
     * Facebook passes its access token, user id and email to the third-party login; loginMode 0
     * marks it as a provider login.
     */
    private FacebookAuthHelper.FacebookAuthListener facebookCallback = new FacebookAuthHelper.FacebookAuthListener() {
        @Override
        public void onLoggedIn(final String userId, final String accessToken, final String displayName, final String photoUrl, final String email) {
            showLoading();
            loginMode = 0;
            loginType = LoginType.Facebook;
            LoginPresenter.this.userId = userId;
            password = "";
            profileName = displayName;
            profilePicture = photoUrl;
            ApiManager.getInstance().getMemberService().thirdPartyLogin("facebook", accessToken, userId, deviceModel, email, "").enqueue(loginCallback);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading();
            view.showError(e.getMessage());
        }

        @Override
        public void onCancelled() {
            hideLoading();
        }
    };

    @Override
    public void loginWithProvider(LoginType type) {
        // Loading is shown before the provider UI opens; each provider listener hides it again on
        // failure or cancellation.
        showLoading();
        switch (type) {
            case Google:
                // The Google result arrives under request code 1002 and the Line result under
                // 1007, for handleGoogleResult and handleLineResult.
                view.startActivityForResult(googleHandler.getSignInIntent(), 1002);
                break;

            case Facebook:
                loginStore.getFacebookAuth().login(view.getActivity(), facebookCallback);
                break;

            case Line:
                view.startActivityForResult(lineHandler.getLoginIntent(view.getActivity()), 1007);
                break;
        }
    }

    @Override
    public void loginWithPassword(String account, String password) {
        showLoading();
        loginMode = 1;
        loginType = LoginType.ObmeVio;
        this.userId = account;
        // Only the MD5 digest is kept in the field, so that is what gets sent and later stored by
        // loginCallback.
        this.password = StringUtils.md5(password);
        profileName = "";
        profilePicture = "";

        ApiManager.getInstance().getMemberService().login(this.userId, this.password, deviceModel, "", "").enqueue(loginCallback);
    }

    @Override
    public void registerWithPassword(String account, String password, String email) {
        showLoading();
        // loginMode 0 makes the login that follows registration report a first login in
        // loginCallback.
        loginMode = 0;
        loginType = LoginType.ObmeVio;
        this.userId = account;
        this.password = StringUtils.md5(password);
        profileName = "";
        profilePicture = "";

        ApiManager.getInstance().getMemberService().register(userId, this.password, email, "", "").enqueue(registerCallback);
    }

    /**
     * A successful registration immediately logs in with the hashed credentials still held in the
     * fields; the register response itself is not used.
     */
    private ApiCallback<ApiResponse> registerCallback = new ApiCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object data) {
            handleResponse((ApiResponse) data);
        }

        public void handleResponse(ApiResponse response) {
            ApiManager.getInstance().getMemberService().login(userId, password, deviceModel, "", "").enqueue(loginCallback);
        }

        @Override
        public void onFailed(EventError error) {
            hideLoading();
            view.showError(error.getMessage());
        }
    };

    /**
     * Shared by password and provider logins. It saves tokens and login info, tags the response
     * with the type, then adjusts it by type and mode before completing. For example,
     * registerWithPassword sets ObmeVio with mode 0, so its follow-up login lands in the
     * first-login branch.
     */
    private ApiCallback<ApiResponse> loginCallback = new ApiCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object data) {
            handleResponse((ApiResponse) data);
        }

        public void handleResponse(ApiResponse response) {
            LoginPresenter.this.response = response;
            loginStore.setTokens(response.getData().getAccessToken(), response.getData().getRefreshToken(), response.getData().getAccessTokenExpired());
            loginStore.setLoginInfo(loginType, userId, password, profileName, profilePicture);
            response.getData().setType(loginType.toString());
            if (loginType == LoginType.Guest) {
                response.getData().setPlayedGame(true);
                // The account and password read here are the values setLoginInfo stored just
                // above.
                response.getData().setPlatformUid(loginStore.getAccount());
                response.getData().setAccessToken(loginStore.getPassword());

            } else if (loginType == LoginType.ObmeVio && loginMode == 0) {
                response.getData().setPlayedGame(false);
                response.getData().setFirstLogin(true);

            } else if (loginType == LoginType.ObmeVio && loginMode == 1) {
                // For a password login, a cached bind account for this platform uid diverts the
                // flow to WGSDK.onBindAccount instead of completeLogin. Only the flag is cleared
                // here; the view's loading indicator is not hidden.
                String cachePlatformUid = loginStore.getBindAccount(response.getData().getPlatformUid());
                if (cachePlatformUid != null) {
                    isLoading = false;
                    WGSDK.get().onBindAccount(cachePlatformUid, response.getData().getPlatformUid(), response.getData().getAccessToken(), view);
                    return;
                }
            }
            completeLogin();
        }

        @Override
        public void onFailed(EventError error) {
            hideLoading();
            view.showError(error.getMessage());
        }

    };

    /**
     * Keeps the isLoading flag and the view's indicator in step; the click handlers rely on the
     * flag.
     */
    private void showLoading() {
        isLoading = true;
        view.showLoading();
    }

    private void hideLoading() {
        isLoading = false;
        view.hideLoading();
    }

    @Override
    public boolean needsPolicyAgreement() {
        // True when the SDK's policy version is newer than the one the user agreed to; for
        // example, version 3 against an agreed 2 gives true.
        return WGSDK.get().getPolicyVersion() > loginStore.getAgreedPolicyVersion();
    }

    @Override
    public boolean needsBulletin() {
        // A bulletin is needed only if bulletins are enabled and either its version is newer than
        // the last one seen or the store marks the last one as outdated.
        return WGSDK.get().isBulletin() &&
                (WGSDK.get().getBulletinVersion() > loginStore.getLastBulletinVersion() || loginStore.isBulletinOutdated());
    }

    @Override
    public void onPolicyCanceled() {
        // Closes the screen with a failed response carrying code POLICY_CANCEL and -1.
        view.finishWithResult(ApiResponse.fail("POLICY_CANCEL", -1));
    }

    @Override
    public void completeLogin() {
        // A password login clears the cached bind in WGSDK; the bind check in loginCallback
        // happens before this point.
        if (loginType == LoginType.ObmeVio
                && loginMode == 1) {
            WGSDK.get().removeCacheBind();
        }
        WGSDK.get().reportDeviceIds(loginType);
        WGSDK.get().startLoginContinueTimer();

        // The result is delivered first and finishLogin runs after it, using the type name and
        // display name that the store now holds.
        view.finishWithResult(response);
        view.finishLogin(loginStore.getLoginTypeName(), loginStore.getDisplayName());
    }

    @Override
    public String getLoginId() {
        return loginStore.getDisplayName();
    }
}
