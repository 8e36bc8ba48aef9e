/*
 * Shows the signed-in user's released microblogs in a list that loads more only when pulled from
 * the end. It starts with page 0 when the view is created, and each successful reply appends one
 * page and advances the counter.
 */
package com.daltalin.yuxiang.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.DynamicAdapter;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ReleaseFragment extends Fragment {

	private PullToRefreshListView lv;
	private ArrayList<Microblog> microblogs = new ArrayList<Microblog>();
	/**
	 * Next page to request. It starts at 0 and is only ever incremented, so this fragment never
	 * returns to the first page.
	 */
	private int page;
	private DynamicAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_release, null, false);
		lv = (PullToRefreshListView) view
				.findViewById(R.id.fragment_release_lv);
		// PULL_FROM_END makes load-more the only pull.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDatas();
			}
		});
		adapter = new DynamicAdapter(getActivity(), microblogs);
		lv.setAdapter(adapter);
		getDatas();
		return view;
	}

	private void getDatas() {
		String path = String.format(UrlHeader.urlMineRelease, BaseApplication.getSelf().getLoginUser()
				.getUser_id(), page);
		new TaskUtils(getActivity()) {

			@Override
			public void Doing(Message msg) {
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					// Only the page-0 reply replaces the list; later replies are appended. For
					// example, 10 items then 10 more gives 20 items and page 2.
					if (page == 0)
						microblogs.clear();
					microblogs.addAll(JSONArray.parseArray(
							obj.getString("microblogs"), Microblog.class));
					adapter.notifyDataSetChanged();

					page++;
					break;
				case 1:
					// The toast is skipped while the list is empty, so a first load with nothing
					// to show stays silent.
					if(microblogs.size()>0)
					Toast.makeText(ReleaseFragment.this.getActivity(), "没有更多数据了",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}.ThreadRun(path, false);
	}
}
