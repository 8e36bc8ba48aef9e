/*
 * Shows the signed-in user's friends in a pull-down list; a tapped row opens DynamicActivity with
 * that User under the "user" extra. getData requests the friend list, and paserData replaces the
 * shared friends list from the response. The FriendAdapter is created on the first successful load
 * and only notified after that. Loading happens on resume while the list is empty, on pull-down
 * and from the retry view. Clear empties the list.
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
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.FriendAdapter;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class FriendFragment extends Fragment {

    private PullToRefreshListView lv;
    private FriendAdapter adapter;
    /**
     * Shared with the adapter and emptied or refilled in place. An empty list makes the next
     * onResume load again.
     */
    private ArrayList<User> friends = new ArrayList<User>();
    private Normal normal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_friend, null);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty list triggers a load, so returning to the screen keeps loaded friends
        // until Clear empties them.
        if (friends.size() == 0) {
            getData();
        }
    }

    /**
     * Empties the list and redraws it if an adapter exists; the next onResume then requests the
     * friends again. Before the first successful load there is no adapter, so only the list is
     * cleared.
     */
    public void Clear() {
        friends.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView(View v) {
        normal = (Normal) v.findViewById(R.id.normal);
        normal.setOnClickNormalListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                normal.Loading();
                getData();
            }
        });
        lv = (PullToRefreshListView) v.findViewById(R.id.friend_lv);
        // PULL_FROM_START enables the pull-down gesture only, so the empty pull-up callback is not
        // reached by pulling.
        lv.setMode(Mode.PULL_FROM_START);
        lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // The range check skips the header at position 0 and any position past the last
                // friend. With 3 friends, positions 1 to 3 map to indices 0 to 2.
                if (position>0&&position<=friends.size()) {
                    Intent i = new Intent(getActivity(),DynamicActivity.class);
                    i.putExtra("user", friends.get(position-1));
                    startActivity(i);
				}
            }
        });
    }

    private void getData() {
        // Nothing is requested without a signed-in user: the list stays as it was, the pull ends
        // and the retry view shows.
        if (BaseApplication.getSelf().getLoginUser() != null) {
            String path = String.format(UrlHeader.urlcxFind, BaseApplication.getSelf().getLoginUser().getUser_id());
            new TaskUtils(getActivity()) {
                public void Doing(Message msg) {
                    lv.onRefreshComplete();
                    switch (msg.what) {
                    case 0:
                        // OK() runs before parsing, so the status view leaves its error state even
                        // when the response body is empty.
                        normal.OK();
                        paserData(msg.obj.toString());
                        // The adapter is attached only when the first data arrives; until then the
                        // list has no adapter.
                        if (adapter == null) {
                            adapter = new FriendAdapter(getActivity(), friends);
                            lv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        // A failed reload keeps the friends already shown and shows the error view
                        // only when there are none.
                        if (friends.size() == 0) {
                            normal.Error();
                        }
                        break;
                    }
                }
            }.ThreadRun(path, false);
        } else {
            lv.onRefreshComplete();
            normal.Error();
        }
    }

    /**
     * A response that StringUtils.isEmpty reports as empty leaves the current friends untouched.
     * Otherwise the list is cleared and refilled from the "friends" array, so a reload replaces
     * rather than appends.
     */
    protected void paserData(String string) {
        if (!StringUtils.isEmpty(string)) {
            friends.clear();
            String f = JSONObject.parseObject(string).getString("friends");
            friends.addAll(JSONObject.parseArray(f, User.class));
        }
    }

}
