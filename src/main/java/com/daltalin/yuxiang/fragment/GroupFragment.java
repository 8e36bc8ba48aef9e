/*
 * Hosts an own-groups tab and a hot-groups tab, chosen by a RadioGroup, in the same way
 * CircleFragment hosts its tabs. show() hides any existing tab, adds the chosen MyGroupFragment or
 * HotGroupFragment to the group container under its tag on first use, and shows it.
 */
package com.daltalin.yuxiang.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.adapter.GroupAdapter;
import com.daltalin.yuxiang.model.GroupModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class GroupFragment extends Fragment {

    private PullToRefreshListView lv;
    private GroupAdapter adapter;
    private int page = 0;
    private GroupModel model;
    /**
     * Each tab is null until first chosen, then created by show or recovered by tag in initView.
     */
    public MyGroupFragment myGroup;
    public HotGroupFragment hotGroup;
    private FragmentManager manager;
    private RadioGroup rg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        // The activity's fragment manager, so the "myGroup" and "hotGroup" tags are stored and
        // looked up there.
        manager = getActivity().getSupportFragmentManager();
        // After the activity is recreated the manager holds the tabs again; they are taken back
        // rather than added a second time.
        myGroup = (MyGroupFragment) manager.findFragmentByTag("myGroup");
        hotGroup = (HotGroupFragment) manager.findFragmentByTag("hotGroup");
        rg = (RadioGroup) v.findViewById(R.id.mygroup_rg);
        // Checking the first button right after this fires the listener, so the own-groups tab is
        // shown as soon as the view is built.
        rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                show(radioGroup.getCheckedRadioButtonId());
            }
        });
        ((RadioButton) rg.getChildAt(0)).setChecked(true);
    }

    protected void show(int id) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Both existing tabs are hidden first, leaving only the chosen one visible after commit.
        if (hotGroup != null) {
            transaction.hide(hotGroup);
        }
        if (myGroup != null) {
            transaction.hide(myGroup);
        }
        // Only the first two children of the RadioGroup are matched, in that order; any other id
        // leaves both tabs hidden.
        if (id == rg.getChildAt(0).getId()) {
            if (myGroup == null) {
                myGroup = new MyGroupFragment();
                transaction.add(R.id.group, myGroup, "myGroup");
            }
            transaction.show(myGroup);
        } else if (id == rg.getChildAt(1).getId()) {
            if (hotGroup == null) {
                hotGroup = new HotGroupFragment();
                transaction.add(R.id.group, hotGroup, "hotGroup");
            }
            transaction.show(hotGroup);
        }
        // commit schedules the hide, add and show steps as one transaction, which the fragment
        // manager applies later on the main thread.
        transaction.commit();
    }

    private void getDatas() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                lv.onRefreshComplete();
                switch (model.status) {
                case 0:
                    adapter.notifyDataSetChanged();
                    page++;
                    break;

                default:
                    if (page == 0) {
                        GroupModel.groups.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        };
        model = new GroupModel(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                model.groupRequest(page);
                Message msg = new Message();
                msg.what = model.status;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
