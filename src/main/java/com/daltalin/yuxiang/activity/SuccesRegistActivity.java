/*
 * Shown after registration, with two ways on: completing the profile in PersonalActivity or going
 * to MainActivity. Either choice starts the target screen, then calls the application's
 * finishActivity, then finishes this screen. SetPassActivity appends itself to the application's
 * activity list just before it opens this screen.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * @ClassName: SuccesRegistActivity.java
 * @Description: 注册成功页面
 * 
 */
public class SuccesRegistActivity extends Activity implements OnClickListener {

	private Button	btnPerfactData;
	private Button	btnIntoIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_succes_regist);
		requestWindow();
		initView();
	}

	// 代码创建标题栏
	private void requestWindow() {
		// Installed after setContentView in onCreate, so tv_title and back can be found here.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("注册");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 初始化视图
	private void initView() {
		btnPerfactData = (Button) this.findViewById(R.id.btn_perfct_data);
		btnIntoIndex = (Button) this.findViewById(R.id.btn_into_index);
		btnIntoIndex.setOnClickListener(this);
		btnPerfactData.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_perfct_data:
			Intent intentData = new Intent(SuccesRegistActivity.this, PersonalActivity.class);
			startActivity(intentData);
			// finishActivity is called only after the next screen has started, followed by this
			// screen's own finish().
			BaseApplication.getSelf().finishActivity();
			finish();
			break;
		case R.id.btn_into_index:
			Intent intentIndex = new Intent(SuccesRegistActivity.this, MainActivity.class);
			startActivity(intentIndex);
			BaseApplication.getSelf().finishActivity();
			finish();
			break;
		default:
			break;
		}

	}
}
