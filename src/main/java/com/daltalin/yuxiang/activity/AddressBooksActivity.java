/*
 * Shows the logged-in user's friends as an expandable list grouped by letter, with a side letter
 * bar for jumping between groups. onCreate sets up the custom title bar and the list, then getData
 * requests the friend list through TaskUtils. When message 0 arrives, paserData appends the parsed
 * users to friends, a PinyinAdapter is built over them, and open expands every group. Tapping a
 * child opens ChatActivity with the user the adapter maps to that item. Touching the letter bar
 * scrolls to the matching group while a centred popup shows the letter.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.AssortView;
import com.daltalin.yuxiang.other.PinyinAdapter;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 通讯录
 */
public class AddressBooksActivity extends Activity {

	/**
	 * Filled only by paserData, which appends to it; the adapter is built over this same list
	 * after the load.
	 */
	private List<User> friends = new ArrayList<User>();

	private ExpandableListView eListView;

	private PinyinAdapter adapter;

	private AssortView assortView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_addressbooks);
		requestWindow();
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		
		eListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The child's toString is the key adapter.getHolder uses to find the User passed
				// to ChatActivity as targetUser.
				Object item = adapter.getChild(groupPosition, childPosition);
				Intent intent=new Intent(AddressBooksActivity.this,ChatActivity.class);
				intent.putExtra("targetUser",adapter.getHolder(item.toString()));
				startActivity(intent);
				return false;
			}
		});
		
		getData();
		
		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

			// Inflated once per listener, so every popup created below reuses this layout and its
			// text view.
			View				layoutView	= LayoutInflater.from(
													AddressBooksActivity.this)
													.inflate(
															R.layout.alert_dialog_menu_layout,
															null);
			TextView				text		= (TextView) layoutView
													.findViewById(R.id.content);

			PopupWindow popupWindow;

			@Override
			public void onTouchAssortListener(String str) {
				// indexOfKey returns -1 when no group carries the touched letter, and there is no
				// adapter until friends have loaded. In both cases the list is not scrolled.
				int index = adapter == null ? -1 : adapter.getAssort().getHashList()
						.indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				// The popup exists only between a touch and onTouchAssortUP. The first touch after
				// a release creates it at the window centre, 200 by 200 pixels; later touches only
				// change its text.
				if (popupWindow != null) {
					text.setText(str);
				} else {
					popupWindow = new PopupWindow(layoutView, 200, 200, false);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}

				text.setText(str);
			}

			@Override
			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Clearing the field makes the next touch on the letter bar build a fresh popup.
				popupWindow = null;
			}
		});
		
		
	}

	/**
	 * Expands each group so all friends are visible at once; it reads the adapter, so it is called
	 * only after the adapter is set.
	 */
	private void open() {
		int length = adapter.getGroupCount();
		for (int i = 0; i < length; i++)
			eListView.expandGroup(i);
	}
	
	private void getData(){
		// The UrlHeader.urlcxFind pattern is filled with the logged-in user's id.
		String url=String.format(UrlHeader.urlcxFind, BaseApplication.getSelf().getLoginUser().getUser_id());
		new TaskUtils(this){

			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				// Only code 0 is handled; any other code leaves the list without an adapter.
				case 0:
					paserData(msg.obj.toString());
					adapter=new PinyinAdapter(AddressBooksActivity.this, friends);
					eListView.setAdapter(adapter);
					open();
					break;

				default:
					break;
				}
			}
		}.ThreadRun(url, false);
	}

	/**
	 * Expects a JSON object whose friends field holds an array of User objects; an empty response
	 * adds nothing.
	 */
	protected void paserData(String string) {
		if(!StringUtils.isEmpty(string)){
			JSONObject obj=JSONObject.parseObject(string);
			String arr=obj.getString("friends");
			List<User> list=JSONObject.parseArray(arr,User.class);
			friends.addAll(list);
			Log.e("friends", friends.toString());
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * Runs after setContentView in onCreate, so the custom title layout is in place before its
	 * title and back views are looked up; back closes the activity.
	 */
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		View v = findViewById(R.id.back);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("好友列表");
	}
}
