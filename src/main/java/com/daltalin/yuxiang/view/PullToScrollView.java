/*
 * Vertical pull-to-refresh whose refreshable view is a CustomScrollView. The base class creates it
 * through createRefreshableView and this class keeps it in scrollView. A pull can start only when
 * that scroll view is at its top or its bottom.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a CustomScrollView, which is kept in the public field scrollView so
 * that callers can listen to its scrolling.
 */
public class PullToScrollView extends PullToRefreshBase<ScrollView> {
	public CustomScrollView scrollView;

	public PullToScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		scrollView = new CustomScrollView(context, attrs);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull down is allowed only from the very top.
		return scrollView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = scrollView.getChildAt(0);
		if (child != null) {
			// Bottom is reached once the scroll offset covers the child's overflow: a 1500 px
			// child in a 600 px view is ready from scrollY 900. With no child, it is never ready.
			return scrollView.getScrollY() >= (child.getHeight() - getHeight());
		}
		return false;
	}
}
