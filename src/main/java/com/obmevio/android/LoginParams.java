/*
 * Holds the background, request code, account and password of one login unchanged, in the order
 * SDK_ObmeVio passes them to WGSDK.login; package-private, with getters only.
 */
package com.obmevio.android;

class LoginParams {
    private String background;
    private int requestCode;
    private String account;
    private String password;

    LoginParams(String background, int requestCode, String account, String password) {
        this.background = background;
        this.requestCode = requestCode;
        this.account = account;
        this.password = password;
    }

    String getBackground() {
        return background;
    }

    int getRequestCode() {
        return requestCode;
    }

    String getAccount() {
        return account;
    }

    String getPassword() {
        return password;
    }
}
