/*
 * Picasso transformation that rounds corners through ImageUtils with a radius of one tenth of the
 * shorter side, recycling the source when a new bitmap comes back.
 */
package com.daltalin.yuxiang.other;

import android.graphics.Bitmap;

import com.daltalin.yuxiang.utils.ImageUtils;
import com.squareup.picasso.Transformation;

/**
 * 圆角：半径为短边的十分之一
 */
public class FilletTransformation implements Transformation {

	@Override
	public Bitmap transform(Bitmap source) {
		// E.g. a 200x100 bitmap gives radius 10.
		float roundPx = Math.min(source.getWidth(), source.getHeight()) / 10f;
		Bitmap result = ImageUtils.getRoundedCornerBitmap(source, roundPx);
		if (result != source) {
			source.recycle();
		}
		return result;
	}

	@Override
	public String key() {
		return "fillet()";
	}
}
