package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that passes its scroll changes on to a listener.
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
