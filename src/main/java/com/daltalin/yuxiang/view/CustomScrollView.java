package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that passes its scroll changes on to a listener. Its child is measured at its full
 * height, so that a list inside shows all its rows and this view scrolls them.
 */
public class CustomScrollView extends ScrollView {
	private OnScrollChangedListener onScrollChangedListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int width = getChildMeasureSpec(parentWidthMeasureSpec,
				getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		child.measure(width, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}
}
