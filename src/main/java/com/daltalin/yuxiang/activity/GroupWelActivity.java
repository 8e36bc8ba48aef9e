/*
 * Lists a group's members below a header row for the group owner, and lets the owner tick members
 * and remove them. The member list starts as the same object as GroupDetailActivity.users, so the
 * clears and appends in loadGroupMembers also change that shared list. Pull-down and pull-up both
 * call loadGroupMembers, and page decides whether a response replaces the list or extends it; the
 * owner is stripped out again after each load. The title button toggles an edit mode in the
 * adapter, and its second tap passes the ticked members to deleteuser, which reloads from page 0
 * when the delete succeeds.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.GroupWelAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupWelActivity extends Activity implements OnClickListener {

	private Group group;
	private ArrayList<User> users;
	private PullToRefreshListView lv;
	private GroupWelAdapter adapter;
	/**
	 * Filled by the adapter with the members ticked in edit mode, read by getDeleteUserId, and
	 * cleared after a successful delete.
	 */
	private ArrayList<User> checks = new ArrayList<User>();
	private Button more;
	/**
	 * Page number for the next member request; 0 means the next response replaces the list instead
	 * of being appended.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_groupwel);
		requestWindow();
		init();
		initData();
	}

	private void initData() {
		users = GroupDetailActivity.users;
		// The owner is taken out of the member rows because the header built in init shows the
		// owner separately.
		removeGroupMain();
		if (users != null) {
			adapter = new GroupWelAdapter(this, users, checks);
		}
		lv.setAdapter(adapter);
		// Only the group owner keeps the edit button; init has already made it visible in that
		// case.
		if (!(BaseApplication.getSelf().getLoginUser().getUser_id()).equals(group
				.getUser_id())) {
			more.setVisibility(View.GONE);
		}
	}

	private void loadGroupMembers() {
		String path = String.format(UrlHeader.urlGroupmember,
				group.getGroup_id(), page);
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				// Stops the refresh indicator first, so it ends whether or not the request
				// succeeded.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					// page 0 is set by pull-down and after a removal, which replace the list, while
					// pull-up appends.
					if (page == 0) {
						users.clear();
					}
					JSONObject data = JSONObject.parseObject(msg.obj.toString());
					users.addAll(JSONArray.parseArray(
							data.getString("groupuser"), User.class));
					removeGroupMain();
					adapter.notifyDataSetChanged();
					// Example: after a pull-down the request uses page 0 and page becomes 1, so
					// the next pull-up asks for page 1 and leaves page at 2.
					page++;
					break;

				default:
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	private void init() {
		group = (Group) getIntent().getSerializableExtra("group");
		lv = (PullToRefreshListView) findViewById(R.id.wel_lv);
		lv.setMode(Mode.BOTH);
		View head = View.inflate(this, R.layout.group_member_main, null);
		TextView name = (TextView) head.findViewById(R.id.item_wel_name);
		ImageView icon = (ImageView) head.findViewById(R.id.item_wel_icon);
		// Loads the owner's avatar into the header, square-cropped; tapping it opens
		// DynamicActivity with a User that carries only the owner's id.
		Picasso.with(this).load(group.getUser_headUrl())
				.transform(new CropSquareTransformation()).into(icon);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				User user = new User();
				user.setUser_id(group.getUser_id());
				Intent intent = new Intent(GroupWelActivity.this, 
						DynamicActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		name.setText(group.getUser_nickname().trim());
		// The header is added here, before initData sets the adapter, which older ListView
		// versions require.
		lv.getRefreshableView().addHeaderView(head);
		if (group.getUser_id().equals(
				BaseApplication.getSelf().getLoginUser().getUser_id())) {
			more.setVisibility(View.VISIBLE);
		}
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				loadGroupMembers();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadGroupMembers();
			}
		});
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar2);
		((TextView) findViewById(R.id.titlebar2_title)).setText("组员");
		View back = findViewById(R.id.back2);
		more = (Button) findViewById(R.id.titlebar2_more);
		more.setText("编辑");
		more.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar2_more:
			// The button's own text serves as the mode flag: "编辑" means edit mode is off.
			if ("编辑".equals(more.getText())) {
				adapter.Edit(true);
				more.setText("删除");
			} else {
				adapter.Edit(false);
				more.setText("编辑");
				// Leaving edit mode with nothing ticked just exits the mode without any request.
				if (checks.size() > 0) {
					deleteuser();
				}
			}
			break;
		}
	}

	/**
	 * Joins the ticked user ids with commas and no trailing comma, so ids 3, 7 and 9 give "3,7,9".
	 */
	private String getDeleteUserId() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < checks.size(); i++) {
			sb.append(checks.get(i).getUser_id());
			if (i != checks.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	private void removeGroupMain() {
		// 移除群主
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getUser_id().equals(group.getUser_id())) {
				users.remove(i);
			}
		}
	}

	protected void deleteuser() {
		String id = getDeleteUserId();
		String path = String.format(UrlHeader.urlGroupDeleteUser,
				group.getGroup_id(), id);
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// Clears the ticks and sets page to 0 so the reload replaces the list with the
					// server's current members.
					checks.clear();
					page = 0;
					loadGroupMembers();
					break;

				default:
					break;
				}
			}
		}.ThreadRun(path);
	}
}
