/*
 * Persists signed form requests in a private SharedPreferences file keyed by their RetryItem id,
 * and resends them one at a time. store saves URL, content type and body. scheduleNext rebuilds
 * one stored entry as a POST with a skip header and enqueues it on the ApiManager client. A
 * response of any status removes the entry and chains to the next; a failure only clears the
 * sending flag, leaving the entry for a later scheduleNext. All methods lock the instance, and
 * sending keeps at most one resend in flight.
 */
package com.obmevio.android.api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.services.ApiManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signed requests marked "cache: 1", kept in the app's storage until the server has answered them.
 */
public class RequestCache {

    private final SharedPreferences prefs;
    private boolean sending;

    public RequestCache(Context context) {
        prefs = context.getSharedPreferences("wg_request_cache", Context.MODE_PRIVATE);
    }

    public synchronized void store(Request request) {
        try {
            // The body is copied into a buffer and kept as UTF-8 text with its content type so the
            // POST can be rebuilt later.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            JSONObject json = new JSONObject()
                    .put("url", request.url().toString())
                    .put("type", String.valueOf(request.body().contentType()))
                    .put("body", buffer.readUtf8());
            // The tag must be a RetryItem, or the cast throws ClassCastException, which the catch
            // does not cover; a second store with the same id overwrites the first.
            prefs.edit().putString(((RetryItem) request.tag()).getId(), json.toString()).apply();
        } catch (IOException | JSONException e) {
            Log.e(WGSDK.TAG, "store request failed", e);
        }
    }

    public synchronized void remove(Object tag) {
        // Same RetryItem requirement as store; removing an id that is not stored changes nothing.
        prefs.edit().remove(((RetryItem) tag).getId()).apply();
    }

    public synchronized void scheduleNext() {
        // An empty store ends the chain, and the sending check keeps a second resend from
        // starting.
        if (sending || !hasPending()) {
            return;
        }
        // Takes whichever entry the preference map yields first; that order is not tied to the
        // order of store calls.
        Map.Entry<String, ?> entry = prefs.getAll().entrySet().iterator().next();
        Request request;
        try {
            JSONObject json = new JSONObject((String) entry.getValue());
            request = new Request.Builder()
                    .url(json.getString("url"))
                    .header("skip", "1") // signed when it was first sent
                    .post(RequestBody.create(MediaType.parse(json.getString("type")), json.getString("body")))
                    .tag(new RetryItem(entry.getKey()))
                    .build();
        } catch (JSONException e) {
            // An unparsable entry is deleted so it cannot block the queue; the remaining entries
            // wait for the next call.
            Log.e(WGSDK.TAG, "drop unreadable request", e);
            prefs.edit().remove(entry.getKey()).apply();
            return;
        }
        // Set before enqueueing so a concurrent scheduleNext returns at once.
        sending = true;
        Log.d(WGSDK.TAG, "resend " + request.url());
        ApiManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(WGSDK.TAG, "resend failed: " + e);
                // OkHttp calls back on its own thread, hence the explicit lock; the entry stays
                // stored and nothing is rescheduled, so it is retried only on a later
                // scheduleNext.
                synchronized (RequestCache.this) {
                    sending = false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the fact of an answer matters; closing releases the connection without
                // reading the body.
                response.close();
                synchronized (RequestCache.this) {
                    sending = false;
                    // Any HTTP status counts as answered and removes the entry.
                    remove(call.request().tag());
                }
                // Chains to the next stored entry until none remain or one fails.
                scheduleNext();
            }
        });
    }

    public synchronized void clearAll() {
        // Drops all pending entries; a resend already in flight still completes, and its removal
        // then finds nothing.
        prefs.edit().clear().apply();
    }

    public synchronized boolean hasPending() {
        // Counts every stored key, including unreadable ones.
        return !prefs.getAll().isEmpty();
    }
}
