// Stand-in for the Facebook SDK's SharePhoto (a bitmap, or the Uri of an image).
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class SharePhoto extends ShareMedia {
    private final Bitmap bitmap;
    private final Uri imageUrl;

    private SharePhoto(Bitmap bitmap, Uri imageUrl) {
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    @Override
    Uri getUri() {
        return imageUrl;
    }

    public static class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, imageUrl);
        }
    }
}
