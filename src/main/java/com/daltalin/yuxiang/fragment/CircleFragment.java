/*
 * Hosts two tabs chosen by a RadioGroup: the first shows a GroupFragment and the second a
 * FriendFragment, both in the group_fm container. show() hides whichever tabs exist, creates and
 * adds the chosen one under its tag on first use, and shows it, all in one transaction. The title
 * buttons are visible only on the first tab. group_back opens ApplyGroupActivity for a signed-in
 * user, or the login screen otherwise; group_more opens SearchGroupActivity.
 */
package com.daltalin.yuxiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.daltalin.yuxiang.activity.ApplyGroupActivity;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.SearchGroupActivity;

public class CircleFragment extends Fragment implements OnClickListener {
    private Button btnSearch, btnAdd;
    /**
     * Each tab is null until first chosen, then created by show or recovered by tag in initView,
     * and kept for the life of this fragment.
     */
    public GroupFragment groupFragment;
    public FriendFragment friendFragment;
    /**
     * The activity's fragment manager, so the "group" and "friend" tags are stored and found
     * there.
     */
    private FragmentManager manager;
    private RadioGroup rg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_circle, container, false);
        initView(view);
        return view;
    }

    /**
     * true hides both title buttons and false shows them; the friend tab passes true and the group
     * tab false.
     */
    private void hideTitle(boolean flag) {
        if (flag) {
            btnAdd.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
        } else {
            btnAdd.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        // btnAdd is bound to group_back and btnSearch to group_more; onClick dispatches on these
        // two ids.
        btnAdd = (Button) view.findViewById(R.id.group_back);
        btnSearch = (Button) view.findViewById(R.id.group_more);
        btnAdd.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        manager = getActivity().getSupportFragmentManager();
        // After the activity is recreated the manager holds the tabs again; they are taken back
        // rather than added a second time.
        groupFragment = (GroupFragment) manager.findFragmentByTag("group");
        friendFragment = (FriendFragment) manager.findFragmentByTag("friend");
        rg = (RadioGroup) view.findViewById(R.id.group_index_rg);
        // Checking the first button right after this fires the listener, which calls show, so the
        // group tab opens as soon as the view is built.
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
        // Hiding every existing tab first leaves only the chosen one visible after commit.
        if (friendFragment != null) {
            transaction.hide(friendFragment);
        }
        if (groupFragment != null) {
            transaction.hide(groupFragment);
        }
        // Ids are matched against the first two children of the RadioGroup, so the layout must
        // keep the tab buttons in that order. Any other id only hides both tabs.
        if (id == rg.getChildAt(0).getId()) {
            if (groupFragment == null) {
                groupFragment = new GroupFragment();
                transaction.add(R.id.group_fm, groupFragment, "group");
            }
            hideTitle(false);
            transaction.show(groupFragment);
        } else if (id == rg.getChildAt(1).getId()) {
            if (friendFragment == null) {
                friendFragment = new FriendFragment();
                transaction.add(R.id.group_fm, friendFragment, "friend");
            }
            hideTitle(true);
            transaction.show(friendFragment);
        }
        // commit schedules the transaction; the fragment manager applies it later on the main
        // thread, not inside this call.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.group_back:
            applyGroup();
            break;
        case R.id.group_more:
            startActivity(new Intent(getActivity(), SearchGroupActivity.class));
            break;
        }
    }

    private void applyGroup() {
        if (isLogined()) {
            startActivity(new Intent(getActivity(), ApplyGroupActivity.class));
        }
    }

    /**
     * Returns false and opens LoginActivity when no user is logged in, so callers act only on
     * true.
     */
    private boolean isLogined() {
        boolean flag = true;
        if (BaseApplication.getSelf().getLoginUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            flag = false;
        }
        return flag;
    }
}
