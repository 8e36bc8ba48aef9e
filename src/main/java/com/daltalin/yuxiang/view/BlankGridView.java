/*
 * Grid view that treats an ACTION_UP at a point where pointToPosition finds no item as a tap on
 * blank space, but only while a listener is set. The grid still handles the event first, then the
 * listener gets it and the event counts as consumed.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that reports a touch released on space where there is no item.
 */
public class BlankGridView extends GridView {
	private OnTouchBlankPositionListener onTouchBlankPositionListener;

	public BlankGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		this.onTouchBlankPositionListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onTouchBlankPositionListener != null && event.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
			// The grid's own handling runs first, so it still sees the UP that ends its gesture
			// before the listener acts.
			super.onTouchEvent(event);
			onTouchBlankPositionListener.onTouchBlank(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnTouchBlankPositionListener {
		public void onTouchBlank(MotionEvent event);
	}
}
