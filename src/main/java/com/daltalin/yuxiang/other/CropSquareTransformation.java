/*
 * Picasso transformation that cuts the centred square of side min(width, height) out of each
 * bitmap and recycles the source when a new bitmap was made.
 */
package com.daltalin.yuxiang.other;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the shorter side, worked out anew for every bitmap.
 */
public class CropSquareTransformation implements Transformation {

	public CropSquareTransformation() {
		super();
	}

	public CropSquareTransformation(Context context) {
		this();
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// E.g. a 400x300 source gives size 300, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap may hand back the source itself; recycling it then would destroy the
		// result.
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "cropSquare()";
	}
}
