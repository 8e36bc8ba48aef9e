/*
 * Shows comments fetched for the logged-in user's id in a pull-to-refresh list, one page per
 * request, with the page number sent in the URL. Pulling down resets page to 0 and reloads the
 * list, and pulling up fetches the next page into the same list. The Normal view shows the
 * loading, error and content states and also works as a retry button that restarts from page 0.
 * Tapping a comment opens DetailsActivity with a Microblog that carries only that comment's
 * microblog id.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.CommentAdapter;
import com.daltalin.yuxiang.data.MessageComment;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class CommentActivity extends Activity {
	private ArrayList<MessageComment> comments=new ArrayList<MessageComment>();
	private PullToRefreshListView lv;
	private CommentAdapter adapter;
	/**
	 * The next page to request; when it is 0, the next successful reply replaces the list instead
	 * of adding to it.
	 */
	private int page=0;
	private Normal normal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_comment);
		requestWindow();
		initView();
		getData();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		((TextView)findViewById(R.id.tv_title)).setText("\u8bc4\u8bba");
		// 设置返回键点击事件
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * @Title: getData
	 * @Description: 获取数据
	 * @return void    
	 */
	private void getData() {
		// The page number goes into the URL; for example, after two successful loads page is 2, so
		// the next pull-up asks for page 2.
		String path = String.format(UrlHeader.urlNewscommnet, BaseApplication.getSelf().getLoginUser().getUser_id(),page);
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				// The refresh indicator is stopped for every result code, failures included.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// Old comments are cleared only when the new reply arrives, so they stay
					// visible while a reload is running.
					if(page==0)
						{normal.OK();
					    comments.clear();
						}
					String s = JSONObject.parseObject(msg.obj.toString()).getString("comments");
					comments.addAll(JSONArray.parseArray(s, MessageComment.class)) ;
					adapter.notifyDataSetChanged();
					page++;
					break;
				case 1:
					// The error view appears only when nothing is shown; a failed later page
					// leaves the list and page as they were, so the next pull-up retries the same
					// page.
					if(comments.size()==0)
						normal.Error();
					break;
				}
			}
		}.ThreadRun(path,false);
	}
	/**
	 * @Title: initView
	 * @Description: 获取主要控件，设置监听
	 * @return void    
	 */
	private void initView() {
		normal = (Normal) findViewById(R.id.normal);
		normal.setOnClickNormalListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry switches to the loading state and restarts from the first page.
				normal.Loading();
				page=0;
				getData();
			}
		});
		
		lv = (PullToRefreshListView) findViewById(R.id.comment_lv);
		adapter = new CommentAdapter(comments,this);
		lv.setAdapter(adapter);
		// BOTH turns on pull-down refresh and pull-up loading together.
		lv.setMode(Mode.BOTH);
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page=0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CommentActivity.this,DetailsActivity.class);
				// Only the microblog id is set on this Microblog, converted to a String with + "".
				Microblog m=new Microblog();
				// 列表带有下拉刷新头部，位置需减一
				m.setMicroblog_id(comments.get(position-1).getMicroblog_id()+"");
				intent.putExtra("microblog", m);
				startActivity(intent);
			}
		});
	}

}
