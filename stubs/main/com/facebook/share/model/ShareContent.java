// Stand-in for the Facebook SDK's ShareContent: what a share dialog posts.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;

public abstract class ShareContent {
    public abstract ArrayList<Uri> getUris();
}
