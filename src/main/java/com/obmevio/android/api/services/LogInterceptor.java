/*
 * Logs each request's URL and body, and each response's code, URL, round-trip time and body,
 * through WGSDK and logcat while logging is enabled. Before the SDK is initialised, requests pass
 * through untouched.
 */
package com.obmevio.android.api.services;

import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!WGSDK.isInit()) {
            return chain.proceed(request);
        }
        if (WGSDK.get().isEnableLog()) {
            String log = String.format("Request %s%n%s", request.url(), StringUtils.bodyToString(request));
            WGSDK.get().logRequest(log);
            Log.d(WGSDK.TAG, log);
        }

        Response response = chain.proceed(request);

        // The body is read into a string even when logging is off, which consumes the stream and
        // holds the whole body in memory. The response is therefore rebuilt below with a new body
        // of the same content type, so callers can still read it.
        String body = response.body().string();
        if (WGSDK.get().isEnableLog()) {
            // networkResponse is null for responses served from cache, so the outer response's
            // code is logged in that case.
            Response networkResponse = response.networkResponse();
            String log = String.format(
                    Locale.ENGLISH,
                    "Response %s %s responseTime=%dms%n%s",
                    networkResponse != null ? networkResponse.code() : response.code(),
                    response.request().url(),
                    response.receivedResponseAtMillis() - response.sentRequestAtMillis(),
                    body);
            WGSDK.get().logResponse(log);
            Log.d(WGSDK.TAG, log);
        }

        return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
    }
}
