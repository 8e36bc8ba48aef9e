/*
 * Loads the logged-in user's groups from the server and shows them through CheckedGroupsAdapter,
 * where tapping a row toggles that row's checkbox. The list and adapter are wired up before
 * getData starts, so the asynchronous callback can fill the shared groups list in place and notify
 * the adapter. The activity keeps no selection of its own, and the title bar's right button reads
 * the choice from the adapter when it is tapped.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.CheckedGroupsAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick a group. "OK" returns result code 3 with the ticked group under "group", as
 * ChoiceGroupActivity does, and "cancel" just closes.
 */
public class CheckGroupActivity extends Activity implements OnItemClickListener {
	/**
	 * The same list object the adapter displays; each successful load appends to it and nothing
	 * clears it.
	 */
	private List<Group> groups=new ArrayList<Group>();
	private CheckedGroupsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.popwindow_checked_group);
		requestWindow();
		ListView conterView = (ListView) findViewById(R.id.pop_lv);
		// The adapter is given the application context rather than the activity.
		adapter = new CheckedGroupsAdapter(getApplicationContext(), groups);
		conterView.setAdapter(adapter);
		conterView.setOnItemClickListener(this);
		// Called after the adapter is attached, so the callback's notifyDataSetChanged reaches a
		// list that is already showing.
		getData();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar3);
		TextView title = (TextView) findViewById(R.id.titlebar3_title);
		Button back = (Button) findViewById(R.id.titlebar3_back);
		back.setText("\u53d6\u6d88");
		Button ok = (Button) findViewById(R.id.titlebar3_more);
		ok.setText("\u5b8c\u6210");
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The selection is read from the adapter at the moment of the tap, so it reflects
				// the ticks made so far.
				intent.putExtra("group", adapter.getSelect());
				// The caller has to check for result code 3 in onActivityResult to receive the
				// group.
				setResult(3, intent);
				finish();
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("\u9009\u62e9\u7fa4\u7ec4");
	}

	/**
	 * @Title: getData
	 * @Description: 获取用户群组信息
	 * @return void
	 */
	private void getData() {
		String path = String.format(UrlHeader.urlUserGroups, BaseApplication
				.getSelf().getLoginUser().getUser_id());
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {

				switch (msg.what) {
				case 0:
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					groups.addAll(JSONArray.parseArray(obj.getString("groups"),
							Group.class));
					adapter.notifyDataSetChanged();
					break;
				// Result code 1 shows a toast and leaves the list as it was.
				case 1:
					Toast.makeText(CheckGroupActivity.this.getApplicationContext(), "\u4f60\u6ca1\u6709\u52a0\u5165\u7fa4\u7ec4", Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}.ThreadRun(path);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 设置复选框事件
		CheckBox box = (CheckBox) view.findViewById(
				R.id.item_checked_group_type);
		// This toggles the row's own checkbox view; any selection state lives in the adapter,
		// which is what getSelect reports.
		box.setChecked(!box.isChecked());
	}
}
