/*
 * Lists the logged-in user's groups in a pull-to-refresh list, page by page, and opens a group's
 * detail screen on tap. Each load builds a URL from UrlHeader.urlRmGroup with the user id and the
 * current page and hands it to a TaskUtils, whose Doing callback receives the reply. On success
 * the callback parses the groups array out of the response object, clearing groups first when page
 * is 0, and advances page. A failure on an empty first page shows the default view's failure
 * state.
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

public class HotGroupFragment extends Fragment {
    // adapter
    private GroupAdapter adapter;
    // 下拉刷新组件
    private PullToRefreshListView lv;
    // 数据源
    private ArrayList<Group> groups = new ArrayList<Group>();
    // 页数
    private int page = 0;
    // 默认界面
    private Normal normal;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mygroup, null);
        initView(v);
        // The first load starts right after the views exist, since getDatas uses lv and normal.
        getDatas();
        return v;
    }

    /**
     * 初始化界面
     */
    private void initView(View v){
        // 默认界面
        normal = (Normal) v.findViewById(R.id.normal);
        normal.setOnClickNormalListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                normal.Loading();
                // Retry resets page to 0, so a successful reply replaces the list rather than
                // adding to it.
                page = 0;
                getDatas();
            }
        });
        // ListView
        lv = (PullToRefreshListView) v.findViewById(R.id.mygroup_lv);
        // Mode BOTH enables pull-down refresh and pull-up loading, both handled by the listener
        // below.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new GroupAdapter(getActivity(), groups);
        lv.setAdapter(adapter);
        // 跳转制群组的详情界面
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
                // 数据
                intent.putExtra("group", groups.get(position - 1));
                startActivity(intent);
            }
        });
        // 设置刷新
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 刷新的时候
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0; pull-up below keeps page, which the last success
                // advanced, so it fetches the next one.
                page = 0;
                getDatas();
            }

            /**
             * 加载
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                lv.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
                lv.getLoadingLayoutProxy(false, true).setPullLabel("");
                lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
                lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
                getDatas();
            }
        });
    }

    /**
     * 加载数据
     */
    private void getDatas(){
        // Nothing is requested without a logged-in user; the pull and the retry still end.
        if(BaseApplication.getSelf().getLoginUser() != null){
            // 地址
            String path = String.format(UrlHeader.urlRmGroup, BaseApplication.getSelf().getLoginUser().getUser_id(),page);
            new TaskUtils(getActivity()){
                @Override
                public void Doing(Message msg) {
                    // Every reply ends the pull, whether it succeeds or fails.
                    lv.onRefreshComplete();
                    switch (msg.what) {
                        // 成功
                        case 0:
                            if(page == 0){
                                // 清空
                                groups.clear();
                                normal.OK();
                            }
                            // 转信息
                            JSONObject data = JSONObject.parseObject(msg.obj.toString().trim());
                            groups.addAll(JSONObject.parseArray(data.getString("groups"),Group.class));
                            adapter.notifyDataSetChanged();
                            page++;
                            break;
                        // 失败
                        case 1:
                            // Fail is shown only when nothing is listed; a failed pull with items
                            // already shown keeps them and the page.
                            if(groups.size() == 0 && page == 0){
                                normal.Fail();
                            }
                            break;
                    }
                }
            }.ThreadRun(path, false);
        } else {
            // normal.Fail is shown here even when groups already holds items.
            lv.onRefreshComplete();
            normal.Fail();
        }
    }
}
