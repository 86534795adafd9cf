package com.obmevio.android.utility.imageselector;

import android.app.Fragment;
import android.content.Intent;

import com.obmevio.android.utility.imageselector.config.ImageSelectorConfig;
import com.obmevio.android.utility.imageselector.loader.ImageLoader;

/**
 * Opens the image picker for a fragment; the fragment gets RESULT_OK with the picked files' paths
 * under "result" (at most the config's maxCount).
 */
public class ImageSelector {

    private static final ImageSelector instance = new ImageSelector();

    public static ImageSelector getInstance() {
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
    }

    public void open(Fragment fragment, ImageSelectorConfig config, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageSelectorActivity.class)
                .putExtra("EXTRA_CONFIG", config), requestCode);
    }
}
