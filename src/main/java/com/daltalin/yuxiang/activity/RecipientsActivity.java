/*
 * Loads, page by page, the records the logged-in user received and lets the user evaluate the
 * giver of each. getData builds the URL from the user id and page. Its callback resets the list on
 * page 0, appends on every success and advances the page. Pulling down starts again from page 0,
 * and pulling up fetches the next page. The tapped row's index is kept in evaluatePosition so
 * onActivityResult can update that record.
 */
package com.daltalin.yuxiang.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.GiftAdapter;
import com.daltalin.yuxiang.data.Record;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Paged list of the records the user received. A tap opens EvaluateDetailsActivity with type 0 to
 * evaluate the giver.
 */
public class RecipientsActivity extends BaseActivity {

	private static final int	EVALUATE_CODE	= 1;
	private PullToRefreshListView	lv;
	private GiftAdapter			adapter;
	private ArrayList<Record>	records			= new ArrayList<Record>();
	/**
	 * Next page to request. It starts at 0 and goes up by one after each successful load, e.g.
	 * after the first load it is 1, so the next pull-up asks for page 1.
	 */
	private int					page			= 0;
	/**
	 * Index into records of the row last tapped. onActivityResult uses it to know which record was
	 * evaluated.
	 */
	private int					evaluatePosition;
	private User				user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_received);
		requestWindow();
		init();
	}

	private void init() {
		lv = (PullToRefreshListView) findViewById(R.id.myrelease_lv);
		initNormal();
		normal.setOnClickNormalListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				normal.Loading();
				getData();
			}
		});
		// BOTH turns on pull-down (refresh) and pull-up (next page).
		lv.setMode(Mode.BOTH);
		adapter = new GiftAdapter(this, records);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list position counts one row before the first record, so subtracting 1 gives
				// the index in records; tapping position 1 opens records[0].
				evaluatePosition = position - 1;
				Intent intent = new Intent(RecipientsActivity.this, EvaluateDetailsActivity.class);
				intent.putExtra("record", records.get(evaluatePosition));
				intent.putExtra("type", 0);
				startActivityForResult(intent, EVALUATE_CODE);
			}
		});
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		// getData reads the user id from this, so it is fetched before the first load.
		user = BaseApplication.getSelf().getLoginUser();
		getData();
	}

	private void getData() {
		String path = String.format(UrlHeader.urlShoudao, user.getUser_id(), page);
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				// The refresh indicator is stopped before the result is checked, so it ends on
				// both success and failure.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// Records are cleared only once page 0 has arrived, so the old list stays on
					// screen until fresh data replaces it.
					if (page == 0) {
						records.clear();
						normal.OK();
					}
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					// The response is a JSON object whose "records" field holds the array appended
					// to the list.
					records.addAll(JSONObject.parseArray(obj.getString("records"), Record.class));
					adapter.notifyDataSetChanged();
					page++;
					break;
				case 1:
					// A failed load shows the error view only when nothing is listed; otherwise
					// the loaded rows stay and the failure is silent.
					if (records.size() == 0) {
						normal.Error();
					}
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	/**
	 * Result code 2 means the giver was evaluated, so that row shows as evaluated.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EVALUATE_CODE && resultCode == 2) {
			records.get(evaluatePosition).setAcceptedtype("1");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化头部
	 */
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("已收到");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
