/*
 * Picasso transformation that crops a centred square out of each bitmap and recycles the source
 * once a different bitmap is returned.
 */
package com.daltalin.yuxiang.other;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class SquareTransformation implements Transformation {

	private int size = 0;

	public SquareTransformation() {
		super();
	}

	public SquareTransformation(int size) {
		super();
		this.size = size;
	}

	// 截图方法
	@Override
	public Bitmap transform(Bitmap source) {
		int x = 0, y = 0;
		// size is clamped to the shorter side, and the clamped value stays in the field for later
		// calls; e.g. a 400x300 source with size 0 gives size 300, x = 50, y = 0.
		if (size == 0 || size > Math.min(source.getWidth(), source.getHeight())) {
			size = Math.min(source.getWidth(), source.getHeight());
		}
		x = (source.getWidth() - size) / 2;
		y = (source.getHeight() - size) / 2;
		Bitmap result = null;
		int width = source.getWidth();
		int height = source.getHeight();
		if (width < size || height < size) {

			if (height < width) {
				x = (width - height) / 2;
				y = 0;
			} else {
				y = (height - width) / 2;
				x = 0;
			}
			result = Bitmap.createBitmap(source, x, y, height, height);
		} else {
			if (source != null)
				result = Bitmap.createBitmap(source, x, y, size, size);
		}

		if (result != source) {
			// Picasso expects a transformation to recycle its input whenever it returns a
			// different bitmap.
			source.recycle();
		}
		return result;
	}

	// 图片Key值
	@Override
	public String key() {
		return "square()";
	}
}
