/*
 * Rounds a bitmap's corners. It draws a round rectangle the size of the source onto a new
 * ARGB_8888 bitmap, painting with a clamped BitmapShader of the source, so the pixels outside the
 * rounded corners stay transparent.
 */
package com.obmevio.android.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class CornerTransform {

    public enum CornerType {
        ALL
    }

    private final int radius;

    /**
     * The corner type is ignored; drawRoundRect rounds all four corners with the same radius.
     */
    public CornerTransform(int radius, CornerType cornerType) {
        this.radius = radius;
    }

    public Bitmap roundCorners(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
