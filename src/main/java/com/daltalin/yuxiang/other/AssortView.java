/*
 * Draws a vertical strip of "#" followed by A to Z, each label centred in an equal slice of the
 * view's height, and maps touches back to a slice. ACTION_DOWN and ACTION_MOVE report a label to
 * the listener only when its slice differs from the last one reported. ACTION_UP or ACTION_CANCEL
 * clears that selection and reports the end, so touching the same letter again in a new gesture is
 * reported afresh.
 */
package com.daltalin.yuxiang.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of "#" and A-Z. Touching or sliding over a letter reports it (once per
 * letter change); lifting the finger reports the end.
 */
public class AssortView extends View {
	private static final String[] ASSORT = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is selected, so the first touch of every gesture always reports.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / ASSORT.length;
		// Text is 80% of the smaller of slice height and view width, so labels fit both ways; e.g.
		// a 540 px tall, wide strip gives 20 px slices and 16 px text.
		paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative, so (slice - ascent - descent) / 2 puts the middle of the glyph box
		// at the middle of the slice.
		float baseline = (itemHeight - metrics.ascent - metrics.descent) / 2;
		for (int i = 0; i < ASSORT.length; i++) {
			canvas.drawText(ASSORT[i], getWidth() / 2f, itemHeight * i + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch's fraction of the height is multiplied by 27 and truncated; e.g. y = 300 of
		// 540 gives 15, which is "O". Drags well beyond either edge give an index outside 0..26,
		// which the range check drops.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index >= 0 && index < ASSORT.length && index != selectIndex) {
				selectIndex = index;
				if (onTouch != null) {
					onTouch.onTouchAssortListener(ASSORT[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			break;
		}
		// The event is consumed in every case, so the view keeps getting the MOVE and UP events of
		// the gesture.
		return true;
	}

	public interface OnTouchAssortListener {
		public void onTouchAssortListener(String str);

		public void onTouchAssortUP();
	}
}
