/*
 * Shows the reminder list, merging reminders cached on disk for the logged-in user with pages
 * fetched from the server. onCreate binds the adapter to histroyBell. getHistory then reads the
 * cached JSON on a worker thread and, back on the main thread, appends it and starts the first
 * server request. Each server reply fills microblogs, and checkHistory folds it into histroyBell,
 * the list the adapter shows and save writes back. Pull-down restarts at page 0; pull-up asks for
 * the next page.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.BellAdapter;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.FileUtils;
import com.daltalin.yuxiang.utils.SelfTools;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BellActivity extends Activity implements AdapterView.OnItemClickListener{

	private PullToRefreshListView lv;
	private BellAdapter adapter;
	private ArrayList<Microblog> microblogs = new ArrayList<Microblog>();
	/**
	 * The list the adapter displays, built from the disk cache and server pages, with new or
	 * updated reminders put at the front.
	 */
	private ArrayList<Microblog> histroyBell = new ArrayList<Microblog>();
	private int page = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_bell);
		requestWindow();
		init();
		getHistory();
	}
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.view_titlebar);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提醒");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getHistory() {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				// msg.obj stays null when the cached file gave no data, and then only server data
				// will appear.
				if (msg.obj != null) {
					histroyBell.addAll((List<Microblog>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				getData();
				checkHistory();
			};
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Requires a logged-in user; the cache is read from bellDir/<user_id>/bell.txt.
				String name = "/"+BaseApplication.getSelf().getLoginUser().getUser_id()+"/bell.txt";
				File f = new File(BaseApplication.getSelf().bellDir.getAbsoluteFile(), name);
				String data = FileUtils.getBellData(f);
				Message msg = new Message();
				if (!StringUtils.isEmpty(data)) {
					msg.obj = JSONObject.parseArray(data,Microblog.class);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	private void checkHistory() {
		// There is nothing to merge when the server list equals the history or holds nothing.
		if (histroyBell.equals(microblogs)||microblogs.size()==0) {
			adapter.notifyDataSetChanged();
			return;
		}
		// Unknown ids are inserted at index 0 in server order, so server [B, C] over history [A]
		// gives [C, B, A]; known ids are handled inside isHistory.
		if (histroyBell.size()!=0) {
			for (int i = 0; i < microblogs.size(); i++) {
				Microblog bell = microblogs.get(i);
				if (!isHistory(bell)) {
					histroyBell.add(0,bell);
				}
			}
			adapter.notifyDataSetChanged();
			save();
		}else{
			// With no history yet, the server list is copied in as is, without saving.
			histroyBell.addAll(microblogs);
			adapter.notifyDataSetChanged();
		}
	}
	private void save() {
		String path = "/"+BaseApplication.getSelf().getLoginUser().getUser_id();
		File f = new File(BaseApplication.getSelf().bellDir.getAbsoluteFile(), path);
		FileUtils.saveBellData(f,JSON.toJSONString(histroyBell));
	}
	/**
	 * Matches by microblog id. If the incoming copy has a larger awayDate (stored 5, incoming 7),
	 * the stored entry is removed and the incoming one put at the front. Any match returns true at
	 * once, so the caller does not add it again and the loop is never continued after the list
	 * changes.
	 */
	private boolean isHistory(Microblog mic){
		for (int i = 0; i < histroyBell.size(); i++) {
			Microblog microblog = histroyBell.get(i);
			if (microblog.getMicroblog_id().equals(mic.getMicroblog_id())) {
				if (microblog.getAwayDate()<mic.getAwayDate()) {
					histroyBell.remove(microblog);
					histroyBell.add(0, mic);
				}
				return true;
			}
		}
		return false;
	}
	private void init() {
		lv = (PullToRefreshListView) findViewById(R.id.bell_lv);
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new BellAdapter(histroyBell,this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
	}
	protected void getData() {
		String path = String.format(UrlHeader.urlcxBell, BaseApplication.getSelf().getLoginUser().getUser_id(),page);
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// Page 0 is a fresh load, so earlier server items are dropped before the new
					// reply is merged.
					if (page == 0) {
						microblogs.clear();
					}
					String data = JSONObject.parseObject(msg.obj.toString()).getString("microblog");
					microblogs.addAll(JSONObject.parseArray(data,Microblog.class));
					checkHistory();
					// Advanced only after a parsed reply, so a pull-up after the first load asks
					// for page 1.
					page++;
					break;
				case 1:
					// The toast shows only when neither the cache nor any server page gave a
					// reminder.
					if (microblogs.size()==0&&histroyBell.size() == 0) {
						SelfTools.showToast(BellActivity.this, "没有提醒数据");
					}
					break;
				default:
					break;
				}
			}
		}.ThreadRun(path,false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the pull-to-refresh header, so row n maps to histroyBell index n-1.
		if (position > 0 && position <= histroyBell.size()) {
			// The item is marked and saved before the details open, so the read mark survives a
			// restart.
			histroyBell.get(position-1).setFlag(true);
			save();
			adapter.notifyDataSetChanged();
			Intent intent = new Intent(BellActivity.this, BellDetailsActivity.class);
			intent.putExtra("microblog", histroyBell.get(position - 1));
			startActivity(intent);
		}
	}
}
