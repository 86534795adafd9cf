/*
 * Glide passes each decoded bitmap to setResource. That method shows it through a circular
 * RoundedBitmapDrawable rather than as a plain bitmap.
 */
package com.obmevio.android.widget.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded bitmap as a circle.
 */
public class RoundedImageTarget extends BitmapImageViewTarget {

	public RoundedImageTarget(ImageView view){
		super(view);
	}

	@Override
	protected void setResource(Bitmap resource){
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
		// Circular sets the corner radius to half the smaller side, so a non-square bitmap is
		// cropped to a circle.
		drawable.setCircular(true);
		view.setImageDrawable(drawable);
	}
}
