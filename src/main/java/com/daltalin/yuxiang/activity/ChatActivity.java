/*
 * Shows a private message thread with the user passed in the intent under "targetUser" and posts
 * new messages to it. onCreate installs the custom title bar and initView reads the intent extras,
 * the logged-in user and the widgets, in that order. initData then loads the thread once through
 * TaskUtils into the news list that ChatAdapter displays. Sending, either from the send button or
 * as one automatic greeting after the first load when "type" is SAY_HELLO, URL-encodes the text
 * into an insert request and appends the server's reply to the same list. The list is scrolled to
 * its last row after each change.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.ChatAdapter;
import com.daltalin.yuxiang.data.New;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 聊天界面
 */
public class ChatActivity extends Activity implements OnClickListener {
	/**
	 * Static, so it is shared by every ChatActivity instance; initView overwrites it on each
	 * create and getData sets it back to CHAT once the greeting is sent.
	 */
	private static int type = 3;// 界面的初次显示样式
	static int dd = 1;
	public static final int I_WANT = 1;// 求分享
	public static final int SAY_HELLO = 2;// 打招呼
	public static final int CHAT = 3;// 聊天
	private User targetUser;// 目标用户
	private User user;// 本用户
	private New n;// 为使用这条信息获取跳转过来
	private TextView name;// 昵称
	private PullToRefreshListView lv;// 聊天内容展示
	/**
	 * Shared with ChatAdapter and only changed in place through clear, addAll and add, so the
	 * adapter keeps seeing the same list object.
	 */
	private ArrayList<New> news = new ArrayList<New>();
	/**
	 * Counts successful loads; the only read of it is the page == 0 check that clears news before
	 * the first load.
	 */
	private int page;
	private ImageView icon;// 头像
	private EditText content;// 内容
	private Button send;// 发送
	private ChatAdapter adapter;
	private ImageView targetIcon;// 用户xueqing
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView and setFeatureInt after it, or
		// the custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_chat);
		requestWindow();
		// initView must run first, because it sets targetUser and the name view that initData
		// writes into.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 获取数据
		targetUser = (User) getIntent().getSerializableExtra("targetUser");
		n = (New) getIntent().getSerializableExtra("new");
		// A missing "type" extra falls back to CHAT, so only callers that pass SAY_HELLO get the
		// automatic greeting.
		type = getIntent().getIntExtra("type", CHAT);
		user = BaseApplication.getSelf().getLoginUser();
		// 初始化控件
		lv = (PullToRefreshListView) findViewById(R.id.chat_lv);
		name = (TextView) findViewById(R.id.chat_name);
		icon = (ImageView) findViewById(R.id.chat_icon);
		content = (EditText) findViewById(R.id.chat_content);
		send = (Button) findViewById(R.id.chat_send);
		send.setOnClickListener(this);
		// 刷新事件
		lv.setMode(Mode.PULL_FROM_START);
		adapter = new ChatAdapter(this, news, targetUser);
		lv.setAdapter(adapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		name.setText(targetUser.getUser_nickname());
		getData();
	}

	/**
	 * @Title: getData
	 * @Description: 根据从消息跳转而来的信息向服务器请求数据
	 * @return void
	 */
	private void getData() {
		if (page == 0)
			news.clear();
		// The query template is filled with the target's id first and the logged-in user's id
		// second.
		String path = String
				.format(UrlHeader.urlQueryMessageAndMine,
						targetUser.getUser_id(), user.getUser_id());
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				// Only result code 0 is handled; any other code leaves the list unchanged.
				switch (msg.what) {
				case 0:
					// The reply is a JSON object whose "messages" field holds the array of New
					// records appended to news.
					JSONObject data = JSONObject.parseObject(msg.obj.toString());
					news.addAll(JSONObject.parseArray(
							data.getString("messages"), New.class));
					Log.e("news", news.toString());
					adapter.notifyDataSetChanged();
					setListViewSelectBottom();
					page++;
					// The greeting is sent only after the thread has loaded, so the greeting's
					// reply is appended after the existing messages.
					if(type==SAY_HELLO){
						sayHello();
						type=CHAT;
					}
					break;
				}
			}

		}.ThreadRun(path);
	}

	/**
	 * @Title: sayhello
	 * @Description: 发送打招呼信息
	 * @return void
	 */
	private void sayHello() {
		sendTask("\u6b22\u8fce\u52a0\u5165");
	}

	/**
	 * @Title: setListViewSelectBottom
	 * @Description: 设置lv的选项停留在最后一栏
	 * @return void
	 */
	private void setListViewSelectBottom() {
		// Index news.size() is used because the pull-to-refresh header sits at position 0; with 5
		// messages the last one is at position 5.
		lv.getRefreshableView().setSelection(news.size());
	}

	/**
	 * @Title: requestWindow
	 * @Description: 请求界面
	 * @return void
	 */
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		((TextView) findViewById(R.id.tv_title)).setText("\u79c1\u4fe1");
		// 设置返回键点击事件
		View back = findViewById(R.id.back);
		// The title bar's right-hand button is reused as the target-user button; onClick opens
		// DynamicActivity for that user.
		targetIcon = (ImageView) findViewById(R.id.btn_more);
		targetIcon.setImageResource(R.drawable.chat_targer);
		targetIcon.setOnClickListener(this);
		targetIcon.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the send button and the title-bar icon, and the view id picks
		// the action.
		switch (v.getId()) {
		case R.id.chat_send:
			send();
			break;
		case R.id.btn_more:
			Intent intent = new Intent(this, DynamicActivity.class);
			intent.putExtra("user", targetUser);
			startActivity(intent);
			break;
		}

	}

	/**
	 * @Title: send
	 * @Description:向服务器请求发送信息
	 * @return void
	 */
	private void send() {
		String text = content.getText().toString();
		// Empty input sends nothing, but whitespace-only text is still sent.
		if (text == null || "".equals(text))
			return;
		sendTask(text);

	}
	private void sendTask(String text) {
		// The text is URL-encoded because it travels as a parameter in the request URL.
		String path = String.format(UrlHeader.urlInsertMessage,
				user.getUser_id(), targetUser.getUser_id(),
				StringUtils.toURLEncoded(text));
		// The input is cleared as soon as the request starts, not when the request succeeds.
		content.setText("");
		TaskUtils task = new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					String newStr = JSONObject.parseObject(msg.obj.toString())
							.getString("message");
					New n = JSONObject.parseObject(newStr, New.class);
					// The avatar URL on the parsed message is taken from the logged-in user before
					// the message is added.
					n.setUser_headUrl(user.getUser_headUrl());
					news.add(n);
					break;
				}
				// The refresh and scroll run for every result code, not only for success.
				adapter.notifyDataSetChanged();
				setListViewSelectBottom();
			}

		};
		task.ThreadRun(path, false);
	}
}
