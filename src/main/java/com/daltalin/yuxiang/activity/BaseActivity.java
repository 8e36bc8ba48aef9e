/*
 * Base for screens with a Normal view; subclasses call initNormal after setting a layout that
 * contains R.id.normal.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daltalin.yuxiang.view.Normal;

/**
 * @desc 包含异常显示界面的基类
 */
public class BaseActivity extends Activity {

	public Normal	normal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	public void initNormal() {
		normal = (Normal) findViewById(R.id.normal);
	}
}
