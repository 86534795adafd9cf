/*
 * Delivers either a result through onResult or an error message through showError, on top of
 * ControlCallback.
 */
package com.obmevio.android;

import com.obmevio.android.widget.view.ControlCallback;

public interface ResultCallback<T> extends ControlCallback {

    void onResult(T presenter);

    void showError(String message);
}
