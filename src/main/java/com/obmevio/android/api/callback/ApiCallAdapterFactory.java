/*
 * Plugs into Retrofit so that service methods declared to return ApiCall are wrapped in
 * RetrofitApiCall. enqueue sorts each outcome into onSuccess or onFailed with an EventError. Every
 * callback is posted to Retrofit's callback executor, while removing a cached request happens on
 * the network callback thread. execute runs the call synchronously with none of this sorting.
 */
package com.obmevio.android.api.callback;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.cache.RetryItem;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Adapts the service methods to {@link ApiCall}: callbacks run on Retrofit's callback executor,
 * a failed {@link ApiResponse} goes to onFailed, and an answered cached request leaves the request cache.
 */
public class ApiCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // null tells Retrofit this factory does not handle the type, so it asks the next factory.
        if (getRawType(returnType) != ApiCall.class) {
            return null;
        }
        // The T in ApiCall<T> is what the converter decodes the body into.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Taken once per service method and shared by every call it adapts.
        final Executor callbackExecutor = retrofit.callbackExecutor();
        return new CallAdapter<Object, ApiCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiCall<Object> adapt(Call<Object> call) {
                // Each Retrofit Call becomes its own RetrofitApiCall; nothing is shared between
                // calls.
                return new RetrofitApiCall<>(call, callbackExecutor);
            }
        };
    }

    /**
     * Wraps one Retrofit call and turns its outcome into ApiCallback results.
     */
    private static class RetrofitApiCall<T> implements ApiCall<T> {
        private final Call<T> call;
        private final Executor callbackExecutor;

        RetrofitApiCall(Call<T> call, Executor callbackExecutor) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public void enqueue(final ApiCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, final Response<T> response) {
                    // A RetryItem tag marks a request from the cache. Any HTTP response, even an
                    // error, removes it, but a transport failure (onFailure) leaves it cached.
                    Object tag = response.raw().request().tag();
                    if (tag instanceof RetryItem) {
                        WGSDK.get().deleteCache(tag);
                    }
                    // The sorting below runs on the callback executor, so callback methods never
                    // run on Retrofit's network thread.
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            T body = response.body();
                            // Checks run in order. First a non-2xx status or an empty body, e.g. a
                            // 500 "Internal Server Error" gives the message "HTTP 500 Internal
                            // Server Error". Then an ApiResponse whose isSuccess is false.
                            if (!response.isSuccessful() || body == null) {
                                callback.onFailed(new EventError("HTTP " + response.code() + " " + response.message()));
                            } else if (body instanceof ApiResponse && !((ApiResponse) body).isSuccess()) {
                                callback.onFailed(new EventError((ApiResponse) body));
                            } else {
                                callback.onSuccess(body);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, final Throwable t) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(new EventError(t));
                        }
                    });
                }
            });
        }

        @Override
        public T execute() throws IOException {
            // Blocks the caller, skips the success checks, and returns body(), which Retrofit
            // leaves null for a non-2xx response.
            return call.execute().body();
        }
    }
}
