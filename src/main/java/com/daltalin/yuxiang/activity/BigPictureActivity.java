/*
 * Shows the image URL passed as the "path" extra; tapping the image or pressing any key closes it
 * with the stay/narrow exit animation.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BigPictureActivity extends Activity implements View.OnClickListener {
	ImageView big_picture_img;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_picture);
		big_picture_img = (ImageView) findViewById(R.id.big_picture_img);
		big_picture_img.setOnClickListener(this);
		path = getIntent().getStringExtra("path");
		getData();
	}

	private void getData() {
		Picasso.with(this).load(path).into(big_picture_img);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key closes the viewer on key down, and the event still goes on to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void Finish() {
		finish();
		// Called right after finish, so this transition replaces the default exit animation.
		overridePendingTransition(R.anim.activity_stay,
				R.anim.activity_narrow);
	}

	@Override
	public void onClick(View v) {
		Finish();
	}
}
