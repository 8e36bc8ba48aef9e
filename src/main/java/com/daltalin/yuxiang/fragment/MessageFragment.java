/*
 * Shows the signed-in user's conversation list in a pull-to-refresh list, under a header with
 * three notice rows, and lets a long press delete a conversation. The rows live in the static
 * NewsModel.news list. getData refills it from a background thread through handler, and Clear,
 * delete and item clicks change it before calling notifyDataSetChanged on the adapter. List
 * positions run two ahead of the list indexes, one for each header row above the conversations.
 * Header clicks and item clicks clear the matching badge and pass a remind code to the host, which
 * must be a MainActivity.
 */
package com.daltalin.yuxiang.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.AddressBooksActivity;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.ChatActivity;
import com.daltalin.yuxiang.activity.CommentActivity;
import com.daltalin.yuxiang.activity.EvaluateActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.MicMessageActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.MessageAdapter;
import com.daltalin.yuxiang.data.New;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.NewsModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MessageFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView lv;
	private View evaluate, contacts, mic, message;
	private MessageAdapter adapter;
	private NewsModel model;
	private Button friends;
	private boolean isCreat = true;
	/**
	 * Each badge pairs with the arrow on the next line; setMic, setMessage and setEvaluate keep
	 * exactly one of each pair visible.
	 */
	public ImageView mic_new, message_new, evaluate_new;
	public ImageView mic_arrow, message_arrow, evaluate_arrow;
	/**
	 * pop is replaced by every showPop call, while popview is inflated once in init and reused as
	 * the content of each window.
	 */
	private PopupWindow pop;
	private View popview;
	private RelativeLayout pop_ll;

	@Override
	public void onResume() {
		// Fetches only when the shared list is empty and a user is signed in, so coming back to
		// the tab does not refetch. Pull-to-refresh refetches whenever a user is signed in.
		if (NewsModel.news.size() == 0
				&& BaseApplication.getSelf().getLoginUser() != null) {
			getData();
		}
		super.onResume();
	}

	/**
	 * Empties the shared rows; the adapter is only notified once onCreateView has built it, so
	 * calling this before the view exists just clears the data.
	 */
	public void Clear() {
		NewsModel.news.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container,
				false);
		init(view);
		return view;
	}

	/**
	 * 删除会话的点击选择框集合
	 * 
	 * @param position
	 */
	private void showPop(int position) {
		// position has already been shifted past the two headers, so index 0 is the first
		// conversation; the entry is captured final for the delete listener.
		final New n = NewsModel.news.get(position);
		// A new full-screen window wraps the shared popview on every long press and replaces pop,
		// which DismissIconPop later closes.
		pop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout layout = (RelativeLayout) popview
				.findViewById(R.id.pop_delchat_parent);
		TextView name = (TextView) popview.findViewById(R.id.pop_delchat_name);
		TextView del = (TextView) popview.findViewById(R.id.pop_delchat_del);
		name.setText(n.getUser_nickname().trim());
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				delete(n);
			}
		});
		// layout is the same view as pop_ll, so a tap on the backdrop reaches onClick through the
		// pop_delchat_parent case and closes the window.
		layout.setOnClickListener(this);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// The background drawable is set because PopupWindow only reacts to outside touches and
		// the back key when it has one.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 删除会话
	 * 
	 * @param n
	 */
	protected void delete(final New n) {
		// The delete URL is filled with the signed-in user's id first and the conversation
		// partner's id second.
		String user_id = BaseApplication.getSelf().getLoginUser().getUser_id();
		String path = String.format(UrlHeader.urlDelChat, user_id,
				n.getAddresser_id());
		TaskUtils task = new TaskUtils(getActivity()) {

			@Override
			public void Doing(Message msg) {
				// The window is closed and the list redrawn on every result; only status 0 removes
				// the entry, matched by remove(Object) against the captured New.
				DismissIconPop();
				switch (msg.what) {
				case 0:
					NewsModel.news.remove(n);
					break;

				default:
					break;
				}
				adapter.notifyDataSetChanged();
			}
		};
		task.progressDialog.setMessage("正在删除");
		task.ThreadRun(path, true);
	}

	private void DismissIconPop() {
		// Guarded so it can be called when no window was ever shown or when it is already closed.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void init(View view) {
		// 添加头。头部的消息中心按钮。更多按钮
		View header = View.inflate(getActivity(), R.layout.hearder_message,
				null);
		// contacts gets no click listener; handleMessage hides it while the list is empty.
		contacts = header.findViewById(R.id.contacts);
		mic = header.findViewById(R.id.mic_rl);
		message = header.findViewById(R.id.message_rl);
		evaluate = header.findViewById(R.id.evaluate_rl);
		mic.setOnClickListener(this);
		message.setOnClickListener(this);
		evaluate.setOnClickListener(this);
		mic_arrow = (ImageView) header.findViewById(R.id.mic_arrow);
		message_arrow = (ImageView) header.findViewById(R.id.message_arrow);
		evaluate_arrow = (ImageView) header.findViewById(R.id.evaluate_arrow);
		mic_new = (ImageView) header.findViewById(R.id.mic_new);
		message_new = (ImageView) header.findViewById(R.id.message_new);
		evaluate_new = (ImageView) header.findViewById(R.id.evaluate_new);
		lv = (PullToRefreshListView) view
				.findViewById(R.id.fragment_message_lv);
		// Only pull-down refresh is enabled, and it triggers the refresh listener set below.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		friends = (Button) view.findViewById(R.id.message_more);
		friends.setOnClickListener(this);
		adapter = new MessageAdapter(getActivity());

		popview = View.inflate(getActivity(), R.layout.pop_delchat, null);
		pop_ll = (RelativeLayout) popview
				.findViewById(R.id.pop_delchat_parent);
		pop_ll.setOnClickListener(this);

		// The header is added before setAdapter so it stays ahead of every conversation row;
		// together with the other header it makes the two-row offset used in both click handlers.
		lv.getRefreshableView().addHeaderView(header);
		lv.setOnItemClickListener(new MessageItemClickListenter());
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// As in onResume, nothing is fetched without a signed-in user; the pull still ends.
				if (BaseApplication.getSelf().getLoginUser() != null)
					getData();
				else
					lv.onRefreshComplete();
			}
		});
		lv.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> adapter,
							View parent, int position, long id) {
						// 列表前有两个头部，会话从位置2开始
						if (position > 1 && position < NewsModel.news.size() + 2) {
							showPop(position - 2);
						}
						// Returns true in every case, so the long press is consumed and no item
						// click follows, even on header rows.
						return true;
					}
				});
	}

	/**
	 * 设置麦消息提示显示
	 * 
	 * @param show
	 */
	public void setMic(boolean show) {
		// Passing true shows the new-notice badge and hides the arrow, and false does the reverse;
		// onClick passes false before opening the mic notices.
		if (!show) {
			mic_new.setVisibility(View.GONE);
			mic_arrow.setVisibility(View.VISIBLE);
		} else {
			mic_arrow.setVisibility(View.GONE);
			mic_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置信息消息显示
	 * 
	 * @param show
	 */
	public void setMessage(boolean show) {
		// Same toggle as setMic, for the message row.
		if (!show) {
			message_new.setVisibility(View.GONE);
			message_arrow.setVisibility(View.VISIBLE);
		} else {
			message_arrow.setVisibility(View.GONE);
			message_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置评价消息提示显示
	 * 
	 * @param show
	 */
	public void setEvaluate(boolean show) {
		// Same toggle as setMic, for the evaluate row.
		if (!show) {
			evaluate_new.setVisibility(View.GONE);
			evaluate_arrow.setVisibility(View.VISIBLE);
		} else {
			evaluate_arrow.setVisibility(View.GONE);
			evaluate_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a chat with the sender of the tapped conversation; taps on either header row or past
	 * the last entry are ignored. Example: position 3 opens NewsModel.news.get(1).
	 */
	class MessageItemClickListenter implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adatperView, View view,
				int position, long id) {
			User u = new User();
			Log.e("position", "" + position);
			if (position < 2 || position >= NewsModel.news.size() + 2) {
				return;
			}
			New n = NewsModel.news.get(position - 2);
			// This is the same object as n, so the messtype change is in the shared list before
			// the adapter refresh below redraws the row.
			NewsModel.news.get(position - 2).setMesstype("2");
			// A User is built from the entry's sender fields and passed as the chat target,
			// alongside the entry itself.
			u.setUser_id(n.getAddresser_id());
			u.setUser_headUrl(n.getUser_headUrl());
			u.setUser_nickname(n.getUser_nickname());
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("targetUser", u);
			intent.putExtra("type", ChatActivity.CHAT);
			intent.putExtra("new", n);
			adapter.notifyDataSetChanged();
			((MainActivity)getActivity()).setRemind(4);
			startActivity(intent);
		}

	}

	/**
	 * 发起网络请求
	 */
	public void getData() {
		// The request runs off the UI thread. The status and the fetched rows are posted, and the
		// handler fills the shared list and touches the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh NewsModel replaces the field on each call, and its status and fetched
				// list are read as soon as newsRequest returns.
				model = new NewsModel(getActivity());
				model.newsRequest(BaseApplication.getSelf().getLoginUser()
						.getUser_id());
				Message msg = new Message();
				// msg.what carries the model status and msg.obj the fetched rows, which may be
				// null.
				msg.what = model.status;
				msg.obj = model.fetched;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null result leaves the previous rows in place; a non-null one, even an empty one,
			// replaces all of them.
			if (msg.obj != null) {
				NewsModel.news.clear();
				NewsModel.news.addAll((ArrayList<New>) msg.obj);
			}
			// The refresh indicator is stopped whether or not rows arrived, so a failed pull does
			// not stay spinning.
			lv.onRefreshComplete();
			adapter.notifyDataSetChanged();
			if (NewsModel.news.size() == 0) {
				contacts.setVisibility(View.GONE);
			} else {
				contacts.setVisibility(View.VISIBLE);
			}
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_more:
			startActivity(new Intent(getActivity(), AddressBooksActivity.class));
			break;
		// Each notice row clears its badge, passes its remind code to MainActivity (mic 1,
		// evaluate 2, message 3), then opens its screen.
		case R.id.mic_rl:
			setMic(false);
			((MainActivity)getActivity()).setRemind(1);
			startActivity(new Intent(getActivity(), MicMessageActivity.class));
			break;
		case R.id.message_rl:
			setMessage(false);
			((MainActivity)getActivity()).setRemind(3);
			startActivity(new Intent(getActivity(), CommentActivity.class));
			break;
		case R.id.evaluate_rl:
			setEvaluate(false);
			((MainActivity)getActivity()).setRemind(2);
			startActivity(new Intent(getActivity(), EvaluateActivity.class));
			break;
		case R.id.pop_delchat_parent:
			DismissIconPop();
			break;
		}
	}
}
