/*
 * Lists the signed-in user's groups in a pull-to-refresh list loaded page by page. A Normal view
 * reports loading, success and failure, and retries from page 0 when clicked. The public static
 * isFlush flag makes the next onResume clear the list and load it again. Clear lets outside
 * callers empty the list and reset the page.
 */
package com.daltalin.yuxiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.GroupDetailActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.GroupAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyGroupFragment extends Fragment {
	/**
	 * Set outside this class to ask for a reload. onResume clears it only once a user is signed
	 * in, so the request waits through a signed-out resume.
	 */
	public static boolean isFlush = false;
	private PullToRefreshListView lv;
	private ArrayList<Group> groups = new ArrayList<Group>();
	private GroupAdapter adapter;
	private int page = 0;// 当前加载页数
	private Normal normal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mygroup, null);
		initView(v);
		return v;
	}

	public void Clear() {
		groups.clear();
		page = 0;
		// adapter is null until initView runs, so Clear can be called before the view exists.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the list is empty, and a flagged reload loads once; both wait for a
		// logged-in user.
		if (groups.size() == 0 && !isFlush) {
			if (BaseApplication.getSelf().getLoginUser() != null)
				getDatas();
		}
		if (isFlush && BaseApplication.getSelf().getLoginUser() != null) {
			isFlush = false;
			// The groups joined or left since are not shown, so the list is reloaded from empty.
			Clear();
			getDatas();
		}
	}

	private void initView(View v) {
		normal = (Normal) v.findViewById(R.id.normal);
		normal.setOnClickNormalListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				normal.Loading();
				page = 0;
				getDatas();
			}
		});
		lv = (PullToRefreshListView) v.findViewById(R.id.mygroup_lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(),
						GroupDetailActivity.class);
				// Position 0 is the pull-to-refresh header, so position 1 opens groups index 0.
				intent.putExtra("group", groups.get(position - 1));
				startActivity(intent);

			}
		});
		adapter = new GroupAdapter(getActivity(), groups);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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

	private void getDatas() {
		// Reads the login user without a null check; both onResume paths call this only with a
		// user signed in.
		String path = String.format(UrlHeader.urlMyGroup, BaseApplication.getSelf().getLoginUser()
				.getUser_id(),page);
		new TaskUtils(getActivity()) {
			@Override
			public void Doing(Message msg) {
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// A page-0 reply replaces the list and calls normal.OK(); later pages append.
					// For example, page 0 with 8 groups leaves 8 groups and page at 1.
					if (page == 0) {
						groups.clear();
						normal.OK();
					}
					JSONObject data = JSONObject.parseObject(msg.obj.toString().trim());
					groups.addAll(JSONObject.parseArray(
							data.getString("groups"), Group.class));
					adapter.notifyDataSetChanged();
					page++;
					break;
				case 1:
					// The error state is shown only when nothing has loaded yet, so a failed later
					// page keeps the list.
					if (groups.size() == 0 && page == 0) {
						normal.Error();
					}
					break;
				}
			}
		}.ThreadRun(path, false);
	}
	
}
