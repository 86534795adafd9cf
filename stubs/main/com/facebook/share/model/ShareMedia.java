// Stand-in for the Facebook SDK's ShareMedia (a photo or video of a media share).
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareMedia {
    abstract Uri getUri();
}
