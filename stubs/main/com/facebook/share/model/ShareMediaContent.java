// Stand-in for the Facebook SDK's ShareMediaContent (photos and videos).
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent {
    private final List<ShareMedia> media = new ArrayList<>();

    @Override
    public ArrayList<Uri> getUris() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ShareMedia medium : media) {
            uris.add(medium.getUri());
        }
        return uris;
    }

    public static class Builder {
        private final ShareMediaContent content = new ShareMediaContent();

        public Builder addMedium(ShareMedia medium) {
            content.media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return content;
        }
    }
}
