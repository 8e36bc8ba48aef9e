/*
 * Two-state switch drawn from three drawables. The track chosen by checked fills the view. A
 * square knob, as wide as the view is tall, sits at the left end when off and the right end when
 * on. A click flips checked, redraws and tells the listener before the normal click handling runs,
 * while setChecked only redraws. The size it asks for is the off track's intrinsic size.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.daltalin.yuxiang.activity.R;

/**
 * On/off switch: a track (slide_button_no when on, slide_button_off when off) with the
 * slide_button knob at its right or left end. A tap flips it and tells the listener;
 * setChecked changes the state without telling it.
 */
public class SlideButton extends View {
	private Drawable onBackground;
	private Drawable offBackground;
	private Drawable knob;
	private boolean checked;
	private OnChangedListener onChangedListener;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onBackground = getResources().getDrawable(R.drawable.slide_button_no);
		offBackground = getResources().getDrawable(R.drawable.slide_button_off);
		knob = getResources().getDrawable(R.drawable.slide_button);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (onChangedListener != null) {
			onChangedListener.OnChanged(this, checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the intrinsic size unless the parent's spec is exact or caps it lower.
		setMeasuredDimension(resolveSize(offBackground.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(offBackground.getIntrinsicHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable background = checked ? onBackground : offBackground;
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		// The knob's side is getHeight(). In a 120x50 view that is on, the knob spans x 70 to 120.
		int knobLeft = checked ? getWidth() - getHeight() : 0;
		knob.setBounds(knobLeft, 0, knobLeft + getHeight(), getHeight());
		knob.draw(canvas);
	}

	public interface OnChangedListener {
		public void OnChanged(SlideButton slideButton, boolean checkState);
	}
}
