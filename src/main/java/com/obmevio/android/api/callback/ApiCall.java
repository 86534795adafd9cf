package com.obmevio.android.api.callback;

import java.io.IOException;

/**
 * Return type of the Retrofit services, made by {@link ApiCallAdapterFactory}.
 */
public interface ApiCall<T> {

    void enqueue(ApiCallback<T> callback);

    T execute() throws IOException;
}
