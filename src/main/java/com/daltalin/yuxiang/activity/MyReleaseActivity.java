/*
 * Lists the logged-in user's posts of one kind as a paged pull-to-refresh list. The "type" intent
 * extra picks the kind and the title: 1 for one kind, anything else for the other. Pulling down
 * resets page to 0 and reloads; pulling up fetches the next page. The Normal view shows the
 * loading and error states, and tapping it retries from page 0. Tapping a row opens that post's
 * detail screen.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.HostAdapter;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyReleaseActivity extends Activity implements
		OnItemClickListener {
	private PullToRefreshListView lv;
	private ArrayList<Microblog> microblogs = new ArrayList<Microblog>();
	private HostAdapter adapter;
	/**
	 * This value is replaced in initView by the "type" extra, which defaults to 1 when the extra
	 * is missing.
	 */
	private int type = 0;
	/**
	 * The index of the next page to request; it only advances after a successful load.
	 */
	private int page = 0;
	private Normal normal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_myrelease);
		requestWindow();
		initView();
		// initView must run first, since it reads type, which the title and the query both depend
		// on.
		initData();

	}

	private void initData() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		if (type == 1) {
			title.setText("赠送");
		} else {
			title.setText("想要");
		}
		getDatas();
	}

	private void initView() {
		type = getIntent().getIntExtra("type", 1);
		lv = (PullToRefreshListView) findViewById(R.id.myrelease_lv);
		normal = (Normal) findViewById(R.id.normal);
		normal.setOnClickNormalListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				normal.Loading();
				page = 0;
				getDatas();
			}
		});
		adapter = new HostAdapter(this, microblogs);
		lv.setMode(Mode.BOTH);
		// Mode.BOTH enables both gestures: pull down to refresh and pull up to load more.
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDatas();
			}

		});

	}

	/**
	 * 获取动态
	 */
	protected void getDatas() {
		String path;
		// Type 1 queries kind 1; any other type queries kind 2, with the current page appended.
		if (type == 1) {
			path = String.format(UrlHeader.urlQuerycollrect, BaseApplication
					.getSelf().getLoginUser().getUser_id(), 1, page);
		} else {
			path = String.format(UrlHeader.urlQuerycollrect, BaseApplication
					.getSelf().getLoginUser().getUser_id(), 2, page);
		}
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				// The refresh indicator is stopped before the result is handled, so it ends on
				// both success and failure.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// On page 0 the list is cleared so that a refresh replaces the items instead
					// of appending duplicates.
					if (page == 0) {
						microblogs.clear();
						normal.OK();
					}
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					microblogs.addAll(JSONArray.parseArray(
							obj.getString("microblogs"), Microblog.class));
					adapter.notifyDataSetChanged();
					// For example, the first load requests page 0 and sets page to 1, so the next
					// pull up requests page 1.
					page++;
					break;
				case 1:
					// A failure with items already shown is treated as "no more data". A failure
					// with an empty list switches Normal to its error state, which offers a retry.
					if (microblogs.size() > 0) {
						Toast.makeText(MyReleaseActivity.this, "没有新的动态",
								Toast.LENGTH_SHORT).show();
					} else {
						normal.Error();
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(MyReleaseActivity.this, DetailsActivity.class);
		// position counts the list's refresh header row, so subtracting one gives the index into
		// microblogs.
		i.putExtra("microblog", microblogs.get(position - 1));
		startActivityForResult(i, 5);
	}

}
