/*
 * Reports the bind outcome: true on success, false on failure.
 */
package com.obmevio.android.home.bind;

public interface BindResultCallback {

    void setBindResult(boolean success);
}
