/*
 * Offers two choices, and each one opens ReleaseActivity with a string "type" extra, "1" for the
 * give view and "2" for the want view, then closes this screen. The cancel icon closes the screen
 * with custom exit animations.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class CheckReleaseTypeActivity extends Activity implements OnClickListener {
	private View give;
	private View want;
	private ImageView cancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_release_type);
		initView();
	}
	private void initView() {
		give=findViewById(R.id.check_rel_type_give);
		want=findViewById(R.id.check_rel_type_want);
		cancle=(ImageView) findViewById(R.id.check_rel_type_cancle);
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish, so the stay and exit animations apply to this close.
				overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
			}
		});
		give.setOnClickListener(this);
		want.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent in=new Intent(this,ReleaseActivity.class);
		// Only the give and want views use this listener, so one of the two cases always sets the
		// extra.
		switch (v.getId()) {
		case R.id.check_rel_type_give:
			in.putExtra("type", "1");
			break;
		case R.id.check_rel_type_want:
			in.putExtra("type", "2");
			break;
		}
		startActivity(in);
		// Finishing here means going back from ReleaseActivity skips this chooser.
		finish();
	}

}
