/*
 * Receives old and new platform uids, access token and result callback.
 */
package com.obmevio.android.home.bind;

public interface BindAccountListener {

    void onBindAccount(String oldPlatformUid, String newPlatformUid, String accessToken, BindResultCallback callback);
}
