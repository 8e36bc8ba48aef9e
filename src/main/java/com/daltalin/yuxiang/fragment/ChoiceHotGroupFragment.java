/*
 * Lists recommended groups page by page and lets the user pick one. The pick is handed back to the
 * host activity as result code 3, with the group under the "group" extra, and the activity is then
 * finished. getDatas fills the groups list that the GroupAdapter renders, and the page counter
 * decides whether a response replaces that list or is appended to it. A tapped row first runs
 * isMyGroup, which looks up the signed-in user's own groups. A group the user already belongs to
 * is returned at once; otherwise JoinGrop shows a dialog whose OK button calls insertGroup to join
 * before returning. Every request reads the logged-in user's id, so a user must be signed in.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.GroupAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.FilletTransformation;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.CustomDialog;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChoiceHotGroupFragment extends Fragment {

    private PullToRefreshListView lv;
    private GroupAdapter adapter;
    /**
     * Backing list shared with the adapter. It is only cleared and added to in place, followed by
     * notifyDataSetChanged, and never replaced by a new list.
     */
    private ArrayList<Group> groups = new ArrayList<Group>();
    /**
     * Index of the next page to request. A page-0 response replaces the list, and each successful
     * load increments it: after pages 0 and 1 have loaded it holds 2.
     */
    private int page = 0;
    private Normal normal;
    /**
     * Kept so insertGroup can dismiss the join dialog after a successful join; each JoinGrop call
     * replaces it with a new dialog.
     */
    private CustomDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mygroup, null);
        initView(v);
        // The first load runs with page at 0, so its result fills the still empty list and
        // switches the status view out of its initial state.
        getDatas();
        return v;
    }

    private void initView(View v) {
        normal = (Normal) v.findViewById(R.id.normal);
        normal.setOnClickNormalListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                normal.Loading();
                // Resetting to page 0 before reloading makes the retry response clear the list
                // instead of appending to whatever is left in it.
                page = 0;
                getDatas();
            }
        });
        lv = (PullToRefreshListView) v.findViewById(R.id.mygroup_lv);
        // Mode.BOTH enables two gestures: pull-down reloads from the first page and pull-up
        // fetches the next one.
        lv.setMode(Mode.BOTH);
        adapter = new GroupAdapter(getActivity(), groups);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // position 0 is the pull-to-refresh header
                isMyGroup(groups.get(position - 1));
            }
        });
        lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0, so the response clears and refills the list.
                page = 0;
                getDatas();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current page counter, so the request asks for the page after
                // the last one loaded. The footer's loading labels are set on each pull before the
                // request is sent.
                lv.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                        "上拉加载");
                lv.getLoadingLayoutProxy(false, true).setPullLabel("");
                lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                        "正在加载");
                lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
                getDatas();
            }
        });
    }

    /**
     * Fetches the signed-in user's groups and compares their ids with the tapped group. On a match
     * the tapped group is returned with result code 3 and the activity finishes, skipping the join
     * step.
     */
    private void isMyGroup(final Group g) {
        String path = String.format(UrlHeader.urlUserGroups, BaseApplication
                .getSelf().getLoginUser().getUser_id());
        final ArrayList<Group> gs = new ArrayList<Group>();
        new TaskUtils(getActivity()) {
            public void Doing(Message msg) {
                switch (msg.what) {
                case 0:
                    JSONObject obj = JSONObject.parseObject(msg.obj.toString());
                    // The response's "groups" field is itself a JSON array string, parsed a second
                    // time into Group objects.
                    gs.addAll(JSONArray.parseArray(obj.getString("groups"),
                            Group.class));
                    for (int i = 0; i < gs.size(); i++) {
                        // Membership is decided by group id alone, not by object identity or any
                        // other field.
                        if (gs.get(i).getGroup_id().equals(g.getGroup_id())) {
                            Intent intent = new Intent();
                            intent.putExtra("group", g);
                            getActivity().setResult(3, intent);
                            getActivity().finish();
                            // return leaves Doing before the JoinGrop call below is reached.
                            return;
                        }
                    }
                    break;

                default:
                    break;
                }
                // Reached when no id matched, and also for any message other than 0, so a failed
                // lookup still offers to join.
                JoinGrop(g);
            }
        }.ThreadRun(path);
    }

    /**
     * Builds a new CustomDialog showing the group's name and image. Picasso loads the image,
     * passes it through FilletTransformation and falls back to phone_zhaoxiang on error. Joining
     * happens only when the OK button is tapped.
     */
    private void JoinGrop(final Group g) {
        dialog = new CustomDialog(getActivity());
        dialog.setContentView(R.layout.dialog_jion_group);
        ImageView icon = (ImageView) dialog
                .findViewById(R.id.join_group_icon);
        TextView about = (TextView) dialog
                .findViewById(R.id.join_group_about);
        TextView name = (TextView) dialog
                .findViewById(R.id.join_group_name);
        Button ok = (Button) dialog.findViewById(R.id.join_group_ok);
        about.setText("只能在同一小组内勾搭");
        name.setText(g.getGroup_name());
        Picasso.with(getActivity())
                .load(g.getGroup_image())
                .error(R.drawable.phone_zhaoxiang)
                .transform(new FilletTransformation()).into(icon);
        dialog.show();
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                insertGroup(g);
            }
        });
    }

    /**
     * Sends the join request built from the group id and the user id. On success (what 0) it shows
     * a toast, closes the join dialog and returns the group with result code 3, as the
     * already-joined path does. On any other message it shows a failure toast and leaves the
     * dialog open, so OK can be tapped again.
     */
    protected void insertGroup(final Group g) {
        String path = String.format(UrlHeader.urlJrGroup, g.getGroup_id(),
                BaseApplication.getSelf().getLoginUser().getUser_id());
        new TaskUtils(getActivity()) {
            public void Doing(Message msg) {
                switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "加入成功", Toast.LENGTH_SHORT).show();
                    ChoiceHotGroupFragment.this.dialog.dismiss();
                    Intent data = new Intent();
                    data.putExtra("group", g);
                    getActivity().setResult(3, data);
                    getActivity().finish();
                    break;

                default:
                    Toast.makeText(getActivity(), "加入失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }.ThreadRun(path);
    }

    /**
     * Requests the page of recommended groups named by page. On success a page-0 response first
     * clears the list and calls normal.OK(), then the parsed groups are appended and page
     * advances. On what 1, Fail() is shown only if the list is empty, so a failed pull-up keeps
     * the rows already shown.
     */
    private void getDatas() {
        String path = String.format(UrlHeader.urlRmGroup,
                BaseApplication.getSelf().getLoginUser().getUser_id(), page);
        new TaskUtils(getActivity()) {
            public void Doing(Message msg) {
                // The refresh indicator is stopped for every outcome, including codes other than 0
                // and 1, which otherwise do nothing.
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
                    // Example: a pull-down load leaves page at 1; two pull-ups then request pages
                    // 1 and 2 and leave it at 3.
                    page++;
                    break;
                case 1:
                    if (groups.size() == 0) {
                        normal.Fail();
                    }
                    break;
                }
            }
        }.ThreadRun(path);
    }
}
