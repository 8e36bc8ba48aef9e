/*
 * Lists MessageComment entries fetched for the logged-in user's id, and opens a tapped one in
 * EvaluateActivity's detail screen. getData requests a page, appends the parsed entries to
 * comments, which EvaluateAdapter shows, and hides the Normal status view. The status view's retry
 * resets page to 0 and calls getData again. A user must be logged in, because getData reads that
 * user's id.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.EvaluateAdapter;
import com.daltalin.yuxiang.data.MessageComment;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends Activity {
	private PullToRefreshListView lv;
	private EvaluateAdapter adapter;
	private Normal normal;
	/**
	 * Shared with EvaluateAdapter, so entries are added in place.
	 */
	private ArrayList<MessageComment> comments = new ArrayList<>();
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		// setFeatureInt in requestWindow then runs after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_evaluate);
		requestWindow();
		initView();
		getData();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		((TextView) findViewById(R.id.tv_title)).setText("评价");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void getData() {
		String path = String.format(UrlHeader.urlQuerypj, BaseApplication.getSelf().getLoginUser().getUser_id(), page);
		TaskUtils task = new TaskUtils(EvaluateActivity.this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					String s = json.getString("comments");
					List<MessageComment> list = JSONArray.parseArray(s, MessageComment.class);
					// New entries are appended, never replacing earlier ones, before the adapter
					// is notified and the status view is hidden.
					comments.addAll(list);
					adapter.notifyDataSetChanged();
					normal.OK();
					normal.setVisibility(View.GONE);
					break;
				case 1:
					// A failure shows the error and retry state only when nothing has loaded yet.
					if (comments.size() == 0) {
						normal.Error();
					}
					break;
				}
			}
		};
		task.ThreadRun(path, false);
	}

	private void initView() {
		lv = (PullToRefreshListView) findViewById(R.id.evaluate_lv);
		normal = (Normal) findViewById(R.id.normal);
		normal.setOnClickNormalListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				normal.Loading();
				page = 0;
				getData();
			}
		});
		adapter = new EvaluateAdapter(this, comments);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(EvaluateActivity.this, EvaluateDetailsActivity.class);
				// Positions are offset by one, so position 1 opens comments.get(0).
				intent.putExtra("comment", comments.get(position - 1));
				intent.putExtra("type", 1);
				startActivity(intent);
			}

		});

	}
}
