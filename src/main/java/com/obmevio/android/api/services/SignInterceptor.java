/*
 * Rewrites every outgoing request into the platform's signed form before it reaches the network.
 * After an optional debug path rewrite, skip-marked requests go straight through. All others get
 * the game code at path segment 1, every form field and query parameter normalized and renamed
 * with a "wg_" prefix, and a signature over the sorted parameters plus the game secret. Expired
 * access tokens are refreshed synchronously, and cache-marked requests are stored through WGSDK
 * before sending.
 */
package com.obmevio.android.api.services;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.cache.RetryItem;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.auth.storage.AccountStore;
import com.obmevio.android.utility.StringUtils;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SignInterceptor implements Interceptor {

    /**
     * Read once per interceptor and sent for every "device" parameter.
     */
    private final String deviceModel = Build.MODEL;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Before init there is no game code, secret or account to sign with, so the request is
        // sent as is.
        if (!WGSDK.isInit()) {
            return chain.proceed(request);
        }

        if (request.header("test") != null && ApiManager.getInstance().isDebugMode()) {
            // Only the first path segment changes: "game-tasks/abc.json" becomes
            // "game-tasks-test/abc.json". A segment already ending in "-test" is left alone, so
            // the suffix is never doubled.
            String tag = request.url().pathSegments().get(0);
            if (!tag.endsWith("-test")) {
                HttpUrl newUrl = request.url().newBuilder().setPathSegment(0, tag + "-test").build();
                request = request.newBuilder().url(newUrl).build();
            }
        }

        // Skip to check access_token value and re-calculate sig value.
        if (request.header("skip") != null) {
            // These requests keep their original URL, body and headers, and get a 10-second
            // connect timeout instead of the client's 60.
            return chain.withConnectTimeout(10, TimeUnit.SECONDS).proceed(request);
        }

        AccountStore accountStore = WGSDK.get().getUserContext();

        // Common parameters
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        // In the bases ApiManager builds, segment 0 is "v2" and segment 1 is the "gameCode"
        // placeholder, so the path must have at least two segments. time is whole seconds since
        // the epoch.
        HttpUrl.Builder urlBuilder = request.url().newBuilder()
                .setPathSegment(1, WGSDK.get().getGameCode());

        // The TreeMap keeps keys sorted, so the signed string does not depend on parameter order.
        // A repeated key overwrites its earlier value, including a query key overwriting a form
        // key, so only the last value is signed while every occurrence is still sent.
        Map<String, String> sigParams = new TreeMap<>();
        sigParams.put("game_code", WGSDK.get().getGameCode());
        sigParams.put("time", time);

        // Form fields are re-encoded with a "wg_" prefix
        FormRequestBody.Builder bodyBuilder = new FormRequestBody.Builder();
        // Only FormBody fields are read; multipart and other bodies add nothing to the signature.
        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                String key = body.name(i);
                String value = body.value(i);
                // Keys are signed without the prefix and sent with it, so a caller's "wg_guest_id"
                // and "guest_id" end up identical.
                key = stripWgPrefix(key);

                switch (key) {
                    case "guest_id":
                        // A non-empty guest_id from the caller is kept; an empty one is filled
                        // only for guest accounts.
                        if (TextUtils.isEmpty(value) && accountStore.isGuest()) {
                            value = accountStore.getAccount();
                        }
                        break;
                    case "platform":
                        value = "Android";
                        break;
                    case "device_platform":
                        value = "1";
                        break;
                    case "device":
                        value = deviceModel;
                        break;
                }

                sigParams.put(key, value);
                bodyBuilder.add("wg_" + key, value);
            }
        }

        // Append parameter
        for (int i = 0; i < request.url().querySize(); i++) {
            String key = request.url().queryParameterName(i);
            String value = request.url().queryParameterValue(i);
            // Removes the parameter under its original name before the "wg_" version is added, so
            // it is not sent in both forms.
            urlBuilder.removeAllQueryParameters(key);

            key = this.stripWgPrefix(key);
            switch (key) {
                // With no stored token, the caller's value is sent unchanged.
                case "access_token":
                    if (accountStore.hasAccessToken()) {
                        if (accountStore.isAccessTokenExpired()) {
                            // The refresh runs on this network thread before the request proceeds.
                            // Any failure ends this call with IOException "access token invalid".
                            try {
                                refreshAccessToken();
                            } catch (Exception e) {
                                throw new IOException("access token invalid");
                            }
                        }
                        value = accountStore.getAccessToken();
                    }
                    break;
                case "guest_id":
                    if (accountStore.isGuest()) {
                        value = accountStore.getAccount();
                    }
                    break;
                case "game_code":
                case "time":
                case "sig":
                    // Caller-supplied game_code, time and sig are dropped from both the URL and
                    // the signature; fresh values are appended below.
                    continue;
                case "platform":
                    value = "Android";
                    break;
                case "device_platform":
                    value = "1";
                    break;
                case "device":
                    value = deviceModel;
                    break;
            }

            sigParams.put(key, value);
            urlBuilder.addQueryParameter("wg_" + key, value);
        }

        // The SDK version string is both signed and sent as wg_ver.
        String version = "2.4.3.3";
        sigParams.put("ver", version);
        urlBuilder.addQueryParameter("wg_ver", version);

        // Signature: md5 of the sorted parameters followed by the game secret
        String signValue = StringUtils.queryString(sigParams);
        // These are appended after signValue is computed. wg_sig therefore covers game_code and
        // time, which are already in the map, but not itself. The secret is only appended to the
        // hashed string and is never sent.
        urlBuilder.addQueryParameter("wg_game_code", WGSDK.get().getGameCode());
        urlBuilder.addQueryParameter("wg_time", time);
        urlBuilder.addQueryParameter("wg_sig", StringUtils.md5(signValue + WGSDK.get().getGameSecret()));

        // A fresh builder means headers from the original request are not copied. Any method other
        // than POST becomes a GET with no body.
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        if (request.method().equals("POST")) {
            if (request.body() instanceof FormBody) {
                requestBuilder.post(bodyBuilder.build());
                // Each rebuilt form POST gets a new RetryItem with a random UUID as its tag,
                // replacing any tag the caller set.
                requestBuilder.tag(new RetryItem(UUID.randomUUID().toString()));
            } else {
                requestBuilder.post(request.body());
                requestBuilder.tag(request.tag());
            }
        }

        Request signedRequest = requestBuilder.build();

        // Reads the original request's headers, since the signed one carries none; storeCache
        // receives the fully signed request.
        if (request.header("cache") != null) {
            WGSDK.get().storeCache(signedRequest);
        }
        return chain.proceed(signedRequest);
    }

    /**
     * Cuts everything up to and including the first "wg_", wherever it occurs: "wg_role_id"
     * becomes "role_id", and "xwg_a" becomes "a".
     */
    private String stripWgPrefix(String key) {
        final int index = key.indexOf("wg_");
        if (index != -1) {
            key = key.substring(index + 3);
        }
        return key;
    }

    /**
     * Runs MemberService.refreshToken synchronously through execute. That request has no
     * access_token parameter, so passing through this interceptor does not start another refresh.
     * The new tokens and expiry are stored before the caller reads getAccessToken.
     */
    public static void refreshAccessToken() throws IOException {
        String refreshToken = WGSDK.get().getUserContext().getRefreshToken();

        Log.w(WGSDK.TAG, "Get new accessToken...");
        ApiResponse latestResponse = ApiManager.getInstance().getMemberService().refreshToken(refreshToken).execute();
        ResponseData data = latestResponse.getData();
        WGSDK.get().getUserContext().setTokens(data.getAccessToken(), data.getRefreshToken(), data.getAccessTokenExpired());
        Log.w(WGSDK.TAG, "Get new accessToken success!");
    }
}
