/*
 * Shows a group's microblogs in a pull-to-refresh list under a custom title bar whose back button
 * closes the screen. The list is the same ArrayList object held in GroupDetailActivity.microblogs,
 * not a copy, so it shows whatever that screen loaded. The group comes from the "group" intent
 * extra and is passed to the adapter with the list.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.daltalin.yuxiang.adapter.GroupManagementAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.Microblog;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class GroupManagementActivity extends Activity {
	private ArrayList<Microblog> microblogs;
	private Group group;
	private PullToRefreshListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView. requestWindow runs
		// after it so that the title bar's views exist when they are looked up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_management);
		requestWindow();
		initView();
	}
	private void initView(){
		microblogs = GroupDetailActivity.microblogs;
		group = (Group) getIntent().getSerializableExtra("group");
		lv = (PullToRefreshListView) findViewById(R.id.group_management_lv);
		lv.setAdapter(new GroupManagementAdapter(this, microblogs, group));
		lv.setMode(Mode.PULL_FROM_START);
	}
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		((TextView) findViewById(R.id.tv_title)).setText("群组管理");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
