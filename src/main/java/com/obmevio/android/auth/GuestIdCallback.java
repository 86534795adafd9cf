package com.obmevio.android.auth;

/**
 * 使用 Interface 作為Callback
 */

public interface GuestIdCallback {
    /**
     * Receives the guest id produced for a guest login.
     */
    void setGuestId(String guestId);
}
