package com.daltalin.yuxiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.R;

/**
 * Status view shown in place of a list: loading, no data (Error) or load failed (Fail). OK hides
 * it. It starts in the loading state; in the Error and Fail states a tap runs the listener set
 * with setOnClickNormalListener.
 */
public class Normal extends LinearLayout {
	private ImageView img;
	private TextView text;
	private boolean loading;

	public Normal(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.normal, this);
		img = (ImageView) findViewById(R.id.normal_img);
		text = (TextView) findViewById(R.id.normal_text);
		Loading();
	}

	public void setOnClickNormalListener(View.OnClickListener listener) {
		setOnClickListener(listener);
		setClickable(!loading);
	}

	public void Loading() {
		loading = true;
		setVisibility(View.VISIBLE);
		setClickable(false);
		img.setVisibility(View.GONE);
		text.setText(R.string.loading);
	}

	public void OK() {
		loading = false;
		setVisibility(View.GONE);
	}

	public void Error() {
		show(R.string.error);
	}

	public void Fail() {
		show(R.string.fail);
	}

	private void show(int textId) {
		loading = false;
		setVisibility(View.VISIBLE);
		setClickable(true);
		img.setVisibility(View.VISIBLE);
		text.setText(textId);
	}
}
