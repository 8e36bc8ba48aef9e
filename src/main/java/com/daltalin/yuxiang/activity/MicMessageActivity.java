/*
 * Shows the logged-in user's notifications in a pull-to-refresh list under a custom title bar.
 * getData builds the request URL from the user id and the page, fetches it through TaskUtils, and
 * in Doing appends the JSON "record" array on what 0; on what 1 it shows the error view only while
 * the list is empty. Pulling down clears the list and reloads it, the error view's retry resets
 * page to 0 before reloading, and tapping a row opens its details.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.MicMessageAdapter;
import com.daltalin.yuxiang.data.MicMessage;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MicMessageActivity extends Activity {
	private PullToRefreshListView lv;
	private MicMessageAdapter adapter;
	private Normal normal;
	private int page;
	private ArrayList<MicMessage> messages = new ArrayList<MicMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView; requestWindow then
		// fills it in.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_micmessage);
		requestWindow();
		initView();
		getData();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		((TextView) findViewById(R.id.tv_title)).setText("通知");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData() {
		String path = String.format(UrlHeader.urlQuerywp, BaseApplication
				.getSelf().getLoginUser().getUser_id(), page);
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				// Called on every result, so the refresh spinner stops on both success and
				// failure.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					normal.OK();
					// Results are appended, so callers that want a fresh list clear messages
					// first, as the pull-down handler does.
					String record = JSONObject.parseObject(msg.obj.toString())
							.getString("record");
					messages.addAll(JSONArray.parseArray(record,
							MicMessage.class));
					adapter.notifyDataSetChanged();
					break;
				case 1:
					if (messages.size() == 0) {
						normal.Error();
					}
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	private void initView() {
		normal = (Normal) findViewById(R.id.normal);
		normal.setOnClickNormalListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				normal.Loading();
				page = 0;
				getData();
			}
		});
		lv = (PullToRefreshListView) findViewById(R.id.micmessage_lv);
		adapter = new MicMessageAdapter(messages, this);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				messages.clear();
				adapter.notifyDataSetChanged();
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent,
					int position, long id) {
				// The list's row 0 is its header, so row 1 maps to messages[0]; rows past the data
				// are ignored.
				if (position > 0 && position <= messages.size()) {
					Intent i = new Intent(MicMessageActivity.this,
							MicMessageDetailsActivity.class);
					i.putExtra("mic", messages.get(position - 1));
					startActivity(i);
				}
			}
		});
	}
}
