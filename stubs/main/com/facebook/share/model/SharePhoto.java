// Stand-in for the Facebook SDK's SharePhoto: only the Uri of an image is shared here (a bitmap photo has none).
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto extends ShareMedia {
    private Uri imageUrl;

    @Override
    Uri getUri() {
        return imageUrl;
    }

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
