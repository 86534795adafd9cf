/*
 * Loads the image at a file path into the given view.
 */
package com.obmevio.android.utility.imageselector.loader;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
