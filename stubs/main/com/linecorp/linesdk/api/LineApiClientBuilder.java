// Stand-in for the LINE SDK's LineApiClientBuilder: nobody is signed in here, so logout has no session to end.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public void logout() {
            }
        };
    }
}
