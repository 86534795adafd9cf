package com.obmevio.android.utility.imageselector.config;

import java.io.Serializable;

/**
 * What the image picker is asked for. The system picker it opens draws its own camera entry, colours,
 * crop and labels, so only the selection mode, the limit and the title are kept.
 */
public class ImageSelectorConfig implements Serializable {

    public boolean multiSelect;
    public int maxCount;
    public String title;

    public static class ImageSelectorConfigBuilder {

        private ImageSelectorConfig config = new ImageSelectorConfig();

        public ImageSelectorConfigBuilder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public ImageSelectorConfigBuilder showCamera(boolean showCamera) {
            return this;
        }

        public ImageSelectorConfigBuilder themeColor(int color) {
            return this;
        }

        public ImageSelectorConfigBuilder needCrop(boolean needCrop) {
            return this;
        }

        public ImageSelectorConfigBuilder maxCount(int maxCount) {
            config.maxCount = maxCount;
            return this;
        }

        public ImageSelectorConfigBuilder confirmText(String text) {
            return this;
        }

        public ImageSelectorConfigBuilder title(String title) {
            config.title = title;
            return this;
        }

        public ImageSelectorConfigBuilder allImagesText(String text) {
            return this;
        }

        public ImageSelectorConfig build() {
            return config;
        }
    }
}
