/*
 * A row for a personal-center screen with a title, a number text, a left icon and a right image.
 * The constructor inflates the layout into this view and reads two XML attributes: a title, and a
 * flag that removes the left icon. The setters then change the title, the left icon (from a
 * resource id or a Bitmap), the right image's visibility and the number text.
 */
package com.daltalin.yuxiang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.utils.StringUtils;

public class CustomMyCenterItemView extends LinearLayout {
	private TextView tvtitle;
	private TextView tvnum;
	private ImageView imgLeft;
	private ImageView imgRight;
	public CustomMyCenterItemView(Context context){
		super(context);
	}
	/**
	 * Index 0 of the styleable gives the title and index 1 gives a boolean that defaults to false.
	 * Both are read before recycle, because a TypedArray must not be used after it is recycled.
	 */
	public CustomMyCenterItemView(Context context,AttributeSet att){
		super(context, att);
		TypedArray ta = context.obtainStyledAttributes(att, R.styleable.CustomMyCenterItemView);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		String title = ta.getString(0);
		boolean flag = ta.getBoolean(1, false);
		ta.recycle();
		mInflater.inflate(R.layout.view_mycenter, this);
		initView();
		tvtitle.setText(title);
		// When the boolean attribute is true the left image is hidden and takes no space.
		if(flag){
			imgLeft.setVisibility(View.GONE);
		}
	}
	private void initView(){
		tvtitle = (TextView)findViewById(R.id.view_mycenter_tvtitle);
		tvnum  = (TextView)findViewById(R.id.view_mycenter_tvnum);
		imgLeft  = (ImageView)findViewById(R.id.view_mycenter_imgleft);
		imgRight  = (ImageView)findViewById(R.id.view_mycenter_img);
	}
	/**
	 * 设置title
	 */
	public void setTextTitle(String str){
		tvtitle.setText(str);
	}
	/**
	 * Takes a drawable resource id; the Bitmap overload below sets the same image from an
	 * in-memory bitmap.
	 */
	public void setImageLeft(int id){
		imgLeft.setImageResource(id);
	}
	/**
	 * Expects a View visibility constant such as View.GONE.
	 */
	public void setImageRightVisibility(int v){
		imgRight.setVisibility(v);
	}

	public void setImageLeft(Bitmap b){
		imgLeft.setImageBitmap(b);
	}
	/**
	 * Input that StringUtils.isEmpty accepts clears the number text. Any other value is shown
	 * trimmed, so "  12 " appears as "12".
	 */
	public void setContent(String str){
		if(StringUtils.isEmpty(str)){
			tvnum.setText("");
		}else{
			tvnum.setText(str.trim());
		}
	}
}
