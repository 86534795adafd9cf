// Stand-in for the Facebook SDK's ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;

public class ShareLinkContent extends ShareContent {
    private Uri contentUrl;

    @Override
    public ArrayList<Uri> getUris() {
        return new ArrayList<>(Collections.singletonList(contentUrl));
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
