/*
 * A five-star picker that inflates a row of five images and keeps the chosen count in selectNum,
 * from 0 to 5. initImage does all repainting: it resets every star to the empty drawable, then
 * fills stars 1 to num, using the select2/unselect2 drawables when flag is set. Taps toggle a star
 * and horizontal drags pick the star under the finger. Both are ignored while flag is true, which
 * makes the view display-only, and getRating reads the stored count.
 */
package com.daltalin.yuxiang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltalin.yuxiang.activity.R;

@SuppressLint("NewApi")
public class RatingView extends LinearLayout implements View.OnClickListener{
	private ImageView rating1;
	private ImageView rating2;
	private ImageView rating3;
	private ImageView rating4;
	private ImageView rating5;
	/**
	 * When true, the view switches to the second drawable pair and ignores taps and drags.
	 */
	private boolean flag = false;
	/**
	 * Count of filled stars; only initImage writes it.
	 */
	private int selectNum = 0;
	public RatingView(Context context) {
		super(context);
		initView(context);
	}
	public RatingView(Context context,AttributeSet attributeSet){
		super(context,attributeSet);
		initView(context);
	}
	private void initView(Context context){
		// The row is inflated without a parent and added as this view's single child after all
		// five listeners are set.
		View view = LinearLayout.inflate(context, R.layout.rating, null);
		rating1 = (ImageView)view.findViewById(R.id.rating1);
		rating2 = (ImageView)view.findViewById(R.id.rating2);
		rating3 = (ImageView)view.findViewById(R.id.rating3);
		rating4 = (ImageView)view.findViewById(R.id.rating4);
		rating5 = (ImageView)view.findViewById(R.id.rating5);
		rating1.setOnClickListener(this);
		rating2.setOnClickListener(this);
		rating3.setOnClickListener(this);
		rating4.setOnClickListener(this);
		rating5.setOnClickListener(this);
		addView(view);
	}
	/**
	 * Repaints with the current count so the new drawable set shows at once.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
		initImage(selectNum);
	}
	/**
	 * Clamps the value to 0..5 before repainting; for example, 7 becomes 5 and -1 becomes 0.
	 */
	public void setSelectPosition(int s){
		if(s > 5){
			s = 5;}
		if(s < 0)
			s = 0;
		initImage(s);
	}
	public int getRating(){
		return selectNum;
	}
	/**
	 * The switch relies on fall-through. For example, num 3 enters at case 3 and fills stars 3, 2
	 * and 1 before reaching the break, while 0 fills none.
	 */
	private void initImage(int num){
		if(flag){
			rating1.setImageResource(R.drawable.unselect2);
			rating2.setImageResource(R.drawable.unselect2);
			rating3.setImageResource(R.drawable.unselect2);
			rating4.setImageResource(R.drawable.unselect2);
			rating5.setImageResource(R.drawable.unselect2);
			selectNum = num;
			switch (num) {
			case 5:
				rating5.setImageResource(R.drawable.select2);
			case 4:
				rating4.setImageResource(R.drawable.select2);
			case 3:
				rating3.setImageResource(R.drawable.select2);
			case 2:
				rating2.setImageResource(R.drawable.select2);
			case 1:
				rating1.setImageResource(R.drawable.select2);
				break;
			case 0:
				break;
			default:
				break;
			}
		}else{
			rating1.setImageResource(R.drawable.unselect);
			rating2.setImageResource(R.drawable.unselect);
			rating3.setImageResource(R.drawable.unselect);
			rating4.setImageResource(R.drawable.unselect);
			rating5.setImageResource(R.drawable.unselect);
			selectNum = num;
			switch (num) {
			case 5:
				rating5.setImageResource(R.drawable.select);
			case 4:
				rating4.setImageResource(R.drawable.select);
			case 3:
				rating3.setImageResource(R.drawable.select);
			case 2:
				rating2.setImageResource(R.drawable.select);
			case 1:
				rating1.setImageResource(R.drawable.select);
				break;
			case 0:
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Tapping the star equal to the current count lowers the count by one: star 3 at a count
		// of 3 gives 2. Tapping any other star sets the count to that star's number.
		if(!flag){
			switch (v.getId()) {
			case R.id.rating1:
				if(selectNum == 1)
					initImage(0);
				else
					initImage(1);
				break;
			case R.id.rating2:
				if(selectNum == 2)
					initImage(1);
				else
					initImage(2);
				break;
			case R.id.rating3:
				if(selectNum == 3)
					initImage(2);
				else
					initImage(3);
				break;
			case R.id.rating4:
				if(selectNum == 4)
					initImage(3);
				else
					initImage(4);
				break;
			case R.id.rating5:
				if(selectNum == 5)
					initImage(4);
				else
					initImage(5);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
			return true;
		return super.onInterceptTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("touch", event.getAction()+"");
		float startX = 0;
		float endX = event.getX();
		float x1 = rating1.getX();
		float x2 = rating2.getX();
		float x3 = rating3.getX();
		float x4 = rating4.getX();
		float x5 = rating5.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:

			break;
		case MotionEvent.ACTION_MOVE:
			endX = event.getX();
			if(!flag){
				if(Math.abs(endX-startX) > 2){
					// A branch picks n stars when the finger lies strictly between the left edges
					// of stars n and n+1. Any position at or past star 5's left edge gives five,
					// and a position at or left of star 1's edge changes nothing.
					if(endX > x1 && endX < x2){
						initImage(1);
					}else if(endX > x2 && endX < x3){
						initImage(2);
					}else if(endX > x3 && endX < x4){
						initImage(3);
					}else if(endX > x4 && endX < x5){
						initImage(4);
					}else if(endX > x4){
						initImage(5);
					}
				}
			}
			break;
		}
		// Every event, handled above or not, still goes to LinearLayout's default handling for the
		// return value.
		return super.onTouchEvent(event);
	}
}
