/*
 * Shows every image in the external media store, newest first, in a grid whose first cell opens
 * the camera, and returns the checked paths. Paths checked earlier arrive in the "data" extra and
 * are copied into checks. The adapter receives that same list, and a captured photo is added to it
 * and to allPaths. Pressing phone_sure returns checks under the same "data" key with RESULT_OK.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.daltalin.yuxiang.adapter.PhoneAdapter;
import com.daltalin.yuxiang.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片
 *
 */
public class PhoneActivity extends Activity implements OnClickListener {

	private static final int	REQUEST_CODE_PICK_CAPTURE	= 1;
	/**
	 * This field is static so the static setImageNum can reach it. onDestroy clears it, after
	 * which setImageNum does nothing.
	 */
	private static TextView		imgNum;
	private GridView			gv;
	private PhoneAdapter		adapter;
	private ArrayList<String>	allPaths	= new ArrayList<String>();
	/**
	 * The same list object is passed to PhoneAdapter, so any selection the adapter makes is in the
	 * result returned by onClick.
	 */
	private ArrayList<String>	checks		= new ArrayList<String>();
	private File				cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_phone);
		requestWindow();
		initView();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("选择图片");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		ArrayList<String> data = getIntent().getStringArrayListExtra("data");
		if (data != null) {
			checks.addAll(data);
		}
		gv = (GridView) findViewById(R.id.phone_gv);
		imgNum = (TextView) findViewById(R.id.phone_imgnum);
		findViewById(R.id.phone_sure).setOnClickListener(this);
		getImages();
		adapter = new PhoneAdapter(this, allPaths, checks, gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only position 0, the camera cell, is handled here. With 9 paths already checked
				// it shows a toast instead of opening the camera.
				if (position == 0) {
					if (checks.size() >= 9) {
						UIHelper.toast(PhoneActivity.this, "最多选取9张图片");
					} else {
						Camera();
					}
				}
			}
		});
		// Shows the count of paths carried over from the caller, e.g. "3/9".
		setImageNum(checks.size());
	}

	/** 读取本地图片，最新的在前 */
	private void getImages() {
		// The projection has only the DATA column, so column 0 is the file path. A null cursor
		// leaves the grid with just what the adapter adds.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				allPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	/** 调用摄像头 */
	private void Camera() {
		// The file name comes from the current time in milliseconds, so successive captures get
		// distinct names in imageDir.
		cameraFile = new File(BaseApplication.getSelf().imageDir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CODE_PICK_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on whether the file exists rather than on resultCode, so a capture that
		// wrote no file adds nothing.
		if (requestCode == REQUEST_CODE_PICK_CAPTURE && cameraFile != null && cameraFile.exists()) {
			String path = cameraFile.getAbsolutePath();
			// Inserting at 0 keeps the newest photo first, matching the query's DATE_MODIFIED desc
			// order, and the new photo is checked at once.
			allPaths.add(0, path);
			checks.add(path);
			adapter.notifyDataSetChanged();
			setImageNum(checks.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_sure:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("data", checks);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 显示已选图片数量
	 */
	public static void setImageNum(int count) {
		if (imgNum != null) {
			imgNum.setText(count + "/9");
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference stops it from keeping this destroyed activity's view.
		imgNum = null;
		super.onDestroy();
	}
}
