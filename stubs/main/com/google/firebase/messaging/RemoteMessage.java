// Stand-in for Firebase's RemoteMessage: built from the extras the push service delivers; the keys
// KEY_TITLE/KEY_BODY/KEY_TICKER/KEY_IMAGE_URL make its Notification, every other String extra is data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String KEY_TITLE = "notification.title";
    public static final String KEY_BODY = "notification.body";
    public static final String KEY_TICKER = "notification.ticker";
    public static final String KEY_IMAGE_URL = "notification.imageUrl";

    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            // Only "notification." keys are left out; Firebase's getData also drops its reserved
            // "google." and "gcm." keys.
            if (!key.startsWith("notification.") && extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        if (extras.containsKey(KEY_TITLE) || extras.containsKey(KEY_BODY)) {
            String imageUrl = extras.getString(KEY_IMAGE_URL);
            notification = new Notification(extras.getString(KEY_TITLE), extras.getString(KEY_BODY),
                    extras.getString(KEY_TICKER), imageUrl == null ? null : Uri.parse(imageUrl));
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String ticker;
        private final Uri imageUrl;

        Notification(String title, String body, String ticker, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.ticker = ticker;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTicker() {
            return ticker;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
