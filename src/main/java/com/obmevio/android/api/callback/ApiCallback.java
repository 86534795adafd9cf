/*
 * Receives one API call's result: data on success or an EventError on failure.
 */
package com.obmevio.android.api.callback;

import com.obmevio.android.event.EventError;

public interface ApiCallback<T> {

    void onSuccess(T data);

    void onFailed(EventError error);
}
