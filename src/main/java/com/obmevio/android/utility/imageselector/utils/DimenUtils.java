/*
 * dp to pixels with rounding: 10 dp at density 2.75 gives 28.
 */
package com.obmevio.android.utility.imageselector.utils;

import android.content.Context;

public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
