/*
 * Lists the signed-in user's own groups and returns a tapped one to the host activity as result
 * code 3 under the "group" extra, then finishes it. getDatas fills the groups list shared with the
 * GroupAdapter. Pull-down, pull-up and the retry view all trigger it.
 */
package com.daltalin.yuxiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.GroupAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ChoiceMyGroupFragment extends Fragment {

    private PullToRefreshListView lv;
    private GroupAdapter adapter;
    /**
     * getDatas sets this to 0 at the start of each request, so every response takes the page-0
     * path and clears the list before refilling it.
     */
    private int page = 0;
    /**
     * Shared with the adapter and changed only in place, so the adapter always sees the current
     * contents.
     */
    private ArrayList<Group> groups = new ArrayList<Group>();
    private Normal normal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mygroup, null);
        initView(v);
        getDatas();
        return v;
    }

    private void initView(View v) {
        normal = (Normal) v.findViewById(R.id.normal);
        normal.setOnClickNormalListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Switches the status view to its loading state before the reload; the response
                // then calls OK() or Error().
                normal.Loading();
                page = 0;
                getDatas();
            }
        });
        lv = (PullToRefreshListView) v.findViewById(R.id.mygroup_lv);
        // Rows are returned directly, without the membership lookup or join dialog used on the
        // recommended list.
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                Intent intent = new Intent();
                // position - 1 because position 0 is the pull-to-refresh header.
                intent.putExtra("group", groups.get(position - 1));
                getActivity().setResult(3, intent);
                getActivity().finish();
            }
        });
        adapter = new GroupAdapter(getActivity(), groups);
        lv.setAdapter(adapter);
        // No mode is set here, so the list keeps the mode from its layout or the library default.
        // Both callbacks reload the same first page.
        lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDatas();
            }
        });
    }

    /**
     * Builds the request from the user id and page, which is 0 at that point. On success the list
     * is cleared, the status view switched with OK() and the parsed groups shown. On what 1,
     * Error() is shown only if the list is empty.
     */
    private void getDatas() {
        page = 0;
        String path = String.format(UrlHeader.urlMyGroup, BaseApplication
                .getSelf().getLoginUser().getUser_id(), page);
        new TaskUtils(getActivity()) {
            public void Doing(Message msg) {
                // The refresh indicator is stopped whatever the result, so a pull always ends.
                lv.onRefreshComplete();
                switch (msg.what) {
                case 0:
                    if (page == 0) {
                        groups.clear();
                        normal.OK();
                    }
                    JSONObject data = JSONObject.parseObject(msg.obj.toString()
                            .trim());
                    groups.addAll(JSONObject.parseArray(data.getString("groups"), Group.class));
                    adapter.notifyDataSetChanged();
                    page++;
                    break;
                case 1:
                    if (groups.size() == 0) {
                        normal.Error();
                    }
                    break;
                }
            }
        }.ThreadRun(path);
    }
}
