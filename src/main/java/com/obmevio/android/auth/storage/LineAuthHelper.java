/*
 * Wraps LINE login for one channel id. The caller launches the Intent from getLoginIntent for a
 * result and hands the returned Intent to handleLoginResult, which turns the response code into
 * exactly one call on a LineAuthListener. logout goes through a LineApiClient built for the same
 * channel.
 */
package com.obmevio.android.auth.storage;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineAuthHelper {

    private String channelId;
    private LineApiClient lineApiClient;

    LineAuthHelper(Context context, String channel) {
        channelId = channel;

        lineApiClient = new LineApiClientBuilder(context, channelId).build();
    }

    public Intent getLoginIntent(Context context) {
        return LineLoginApi.getLoginIntent(context, channelId);
    }

    public void handleLoginResult(Intent data, LineAuthListener listener) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // SUCCESS yields profile id, access token, name and picture; CANCEL and
        // AUTHENTICATION_AGENT_ERROR both count as cancellation; every other code goes to onFailed
        // with the result's error data.
        switch (result.getResponseCode()) {
            // The picture URL falls back to an empty string when the profile has none.
            case SUCCESS:

                // Login successful
                listener.onSuccess(result.getLineProfile().getUserId(),
                        result.getLineCredential().getAccessToken().getAccessToken(),
                        result.getLineProfile().getDisplayName(),
                        result.getLineProfile().getPictureUrl() == null ? "" : result.getLineProfile().getPictureUrl().toString());

                break;

            case CANCEL:

                // Login canceled by user
                listener.onCancelled();

                break;

            case AUTHENTICATION_AGENT_ERROR:
                // Treated as cancelled

                listener.onCancelled();
                break;

            case SERVER_ERROR:
                // Server error

                listener.onFailed(result.getErrorData());
                break;

            case NETWORK_ERROR:
                // Network error

                listener.onFailed(result.getErrorData());
                break;

            case INTERNAL_ERROR:
                // Internal error

                listener.onFailed(result.getErrorData());

                break;
            default:
                listener.onFailed(result.getErrorData());
        }
    }

    public void logout() {
        // The client's logout runs on a new thread so the call does not run on the caller's
        // thread; its outcome is not reported back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lineApiClient.logout();
            }
        }).start();

    }

    public interface LineAuthListener {
        void onCancelled();

        void onFailed(LineApiError error);

        void onSuccess(String providerAccessId, String providerToken, String userName, String pictureUrl);
    }
}
