/*
 * Pairs two drawables, one for the checked state and one for the unchecked state, and both stay
 * null until set. toString prints each drawable's own string form.
 */
package com.daltalin.yuxiang.data;

import android.graphics.drawable.Drawable;

/**
 * 选择框对应的背景列表
 *
 */
public class CheckDrawable {
	// 被选中的
	private Drawable checked;
	// 没有被选中的
	private Drawable unchecked;

	public Drawable getChecked() {
		return checked;
	}

	public void setChecked(Drawable checked) {
		this.checked = checked;
	}

	public Drawable getUnchecked() {
		return unchecked;
	}

	public void setUnchecked(Drawable unchecked) {
		this.unchecked = unchecked;
	}

	@Override
	public String toString() {
		return "CheckDrawable [checked=" + checked + ", unchecked=" + unchecked
				+ "]";
	}

}
