/*
 * Callback pair that tells a single tap from a double tap.
 */
package com.daltalin.yuxiang.activity.listener;

import android.view.View;

public interface OnDoubleClickListener {
	void OnSingleClick(View v);

	void OnDoubleClick(View v);
}
