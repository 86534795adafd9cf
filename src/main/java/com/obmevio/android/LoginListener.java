package com.obmevio.android;

import com.obmevio.android.api.response.ApiResponse;

/**
 * Told the login result by WGLoginActivity (set through WGSDK.login or WGSDK.setLoginListener).
 */
public interface LoginListener {
    void onLoginResult(ApiResponse response);
}
