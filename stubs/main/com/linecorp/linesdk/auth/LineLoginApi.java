// Stand-in for the LINE SDK's LineLoginApi: nobody is signed in here; its login Intent is for an action nothing
// handles, and a login ends CANCEL unless the result Intent carries EXTRA_USER_ID (with the other extras).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "line.channelId";
    public static final String EXTRA_USER_ID = "line.userId";
    public static final String EXTRA_DISPLAY_NAME = "line.displayName";
    public static final String EXTRA_PICTURE_URL = "line.pictureUrl";
    public static final String EXTRA_ACCESS_TOKEN = "line.accessToken";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_USER_ID)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("Login cancelled"));
        }
        String pictureUrl = data.getStringExtra(EXTRA_PICTURE_URL);
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_DISPLAY_NAME),
                        pictureUrl == null ? null : Uri.parse(pictureUrl)),
                new LineCredential(new LineAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))),
                null);
    }
}
