/*
 * Holds what a gift send needs (server, role, code) and receives the result message.
 */
package com.obmevio.android.home.gift;

public interface GiftResultCallback {

    void setResult(String message);

    String getServerCode();

    String getRoleId();

    String getRoleName();

    String getGiftCode();
}
