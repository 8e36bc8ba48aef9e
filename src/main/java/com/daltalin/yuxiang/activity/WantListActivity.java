/*
 * Lists the users who collected a microblog and fetches them page by page from the server.
 * onCreate reads the microblog, fills the custom title bar, sets up the list and then loads the
 * first page. Each successful response is parsed into collections, which backs the adapter. The
 * page counter ties this together: a pull-down or a tap on the Normal status view resets it to 0
 * so the next result replaces the rows, and a pull-up fetches the following page and appends it.
 * Tapping a row opens MicMessageDetailsActivity for that user.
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

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.WantListAdapter;
import com.daltalin.yuxiang.data.Collection;
import com.daltalin.yuxiang.data.MicMessage;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class WantListActivity extends Activity {
	private PullToRefreshListView lv;
	private ArrayList<Collection> collections = new ArrayList<Collection>();
	private WantListAdapter adapter;
	private Normal normal;
	private Microblog microblog;
	/**
	 * Index of the next page to request; it goes up only after a successful load and is reset to 0
	 * to refresh.
	 */
	protected int page = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; requestWindow then
		// sets its layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_friend);
		microblog=(Microblog) getIntent().getSerializableExtra("microblog");
		requestWindow();
		initView();
		getData();
	}
	
	private void requestWindow(){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title=(TextView) findViewById(R.id.tv_title);
		// Type "1" gives the "want" title and any other type the "give" title; for example,
		// desirenumber 5 with type "1" shows "5人想要".
		if ("1".equals(microblog.getMicroblog_type())) {
			title.setText(microblog.getDesirenumber() + "人想要");
		} else {
			title.setText(microblog.getDesirenumber() + "人想送");
		}
		View back=findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void getData() {
		if (microblog != null) {
			// The query fills urlQueryAway with the user id, the microblog id, the type and the
			// page, in that order.
			String path = String.format(UrlHeader.urlQueryAway,
					microblog.getUser_id(),
					microblog.getMicroblog_id(),
					microblog.getMicroblog_type(),page);
			new TaskUtils(this) {

				@Override
				public void Doing(Message msg) {
					// Stops the refresh indicator whatever the result, so a failed load does not
					// leave it spinning.
					lv.onRefreshComplete();
					switch (msg.what) {
						case 0:
							// Old rows are cleared only here, when page-0 data has arrived, so a
							// refresh keeps the previous rows on screen until they are replaced.
							if (page == 0)
								collections.clear();
							normal.OK();
							JSONObject data = JSONObject.parseObject(msg.obj.toString());
							collections.addAll(JSONObject.parseArray(
									data.getString("collection"),
									Collection.class));
							adapter.notifyDataSetChanged();
							// Advancing only on success means a failed pull-up asks for the same
							// page again.
							page++;
							break;
						case 1:
							// A later page with nothing more keeps the rows already shown.
							if (collections.size() == 0)
								normal.Error();
							break;
					}
				}
			}.ThreadRun(path, false);
		}
	}

	private void initView() {
		lv = (PullToRefreshListView) findViewById(R.id.friend_lv);
		normal = (Normal) findViewById(R.id.normal);
		normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 0;
				normal.Loading();
				getData();
			}
		});
		// BOTH enables pull-down to reload from page 0 and pull-up to load the next page.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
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
		adapter = new WantListAdapter(this, collections);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list positions are offset by one for the refresh header
				Collection cn=collections.get(position-1);
				MicMessage mic=new MicMessage();
				// Integer.valueOf throws NumberFormatException if the microblog id is not numeric.
				mic.setMic_id(Integer.valueOf(microblog.getMicroblog_id()));
				mic.setUser_id(cn.getUser_id());
				mic.setUser_nickname(cn.getUser_nickname());
				mic.setUser_headUrl(cn.getUser_headUrl());
				// Type "1" maps to message type 1, and every other type maps to 3.
				if(microblog.getMicroblog_type().equals("1")){
					mic.setType(1);
				}else{
					mic.setType(3);
				}
				Intent intent=new Intent(WantListActivity.this,MicMessageDetailsActivity.class);
				intent.putExtra("mic", mic);
				startActivity(intent);
			}
		});
	}
}
