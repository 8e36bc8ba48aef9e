/*
 * ImageView that hands its measured width and height to a listener after every onMeasure pass,
 * which Android may run several times per layout.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its measured size to a listener after each measure pass.
 */
public class MeasureImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public MeasureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super must run first, because getMeasuredWidth and getMeasuredHeight only hold this
		// pass's values once it has set them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}
}
