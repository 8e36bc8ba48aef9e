/*
 * Lists Collection records for one microblog in a pull-to-refresh list, loaded one page at a time.
 * init reads the microblog extra, gives the adapter the shared collections list and requests the
 * first page. Pulling down resets page to 0 and reloads; pulling up fetches the next page. getData
 * clears the list when page is 0, and each successful response appends its results and advances
 * page.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.GiveToAdapter;
import com.daltalin.yuxiang.data.Collection;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class GiveToActivity extends Activity {

	private PullToRefreshListView lv;
	private GiveToAdapter adapter;
	private Microblog microblog;

	/**
	 * Shared with the adapter; getData changes it and then notifies the adapter.
	 */
	private ArrayList<Collection> collections = new ArrayList<Collection>();
	/**
	 * Next page to request; 0 means the list is reloaded from scratch.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_groupwel);
		requestWindow();
		init();
	}

	private void init() {
		lv = (PullToRefreshListView) findViewById(R.id.wel_lv);
		// Mode.BOTH enables pulling down to reload and pulling up to load more.
		lv.setMode(Mode.BOTH);
		// microblog must be set before the first getData, which reads its id and type to build the
		// URL.
		microblog = (Microblog) getIntent().getSerializableExtra("microblog");
		adapter = new GiveToAdapter(GiveToActivity.this, collections, microblog);
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		lv.setAdapter(adapter);
		getData();
	}

	/*
	 * 获取数据
	 */
	private void getData() {
		// Clearing before the request means a reload shows an empty list until the first page
		// arrives.
		if (page == 0) {
			collections.clear();
			adapter.notifyDataSetChanged();
		}
		String url = String.format(UrlHeader.urlQueryAway,
				BaseApplication.getSelf().getLoginUser().getUser_id(),
				microblog.getMicroblog_id(), microblog.getMicroblog_type(), page);
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				// Ends the refresh indicator whatever the result.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					String records = obj.getString("collection");
					collections.addAll(JSONObject.parseArray(records,
							Collection.class));
					adapter.notifyDataSetChanged();
					// page advances only on success, so after a failure the next pull up requests
					// the same page again; after pages 0 and 1 load, page is 2.
					page++;
					break;
				}
			}
		}.ThreadRun(url, false);
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		((TextView) findViewById(R.id.tv_title)).setText("赠送");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
