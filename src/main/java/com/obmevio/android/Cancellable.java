/*
 * Lets a running operation be stopped; LoginContract.Presenter extends it.
 */
package com.obmevio.android;

public interface Cancellable {

    void cancel();
}
