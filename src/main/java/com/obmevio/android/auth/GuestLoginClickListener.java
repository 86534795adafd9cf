/*
 * Click hook for guest login that receives a callback able to take a guest id.
 */
package com.obmevio.android.auth;

public interface GuestLoginClickListener {
    void onClick(GuestIdCallback callback);
}
