/*
 * Searches groups by the text typed into a header row of a pull-to-refresh list, and pages through
 * the results. A new search, from the title button or a pull-down, clears the list, redraws it at
 * once and restarts at page 0. getData builds a URL from the encoded text and the page and passes
 * it to TaskUtils, whose Doing callback appends the parsed groups and decides whether to advance
 * the page. A pull-up calls getData directly for the next page. Touches outside a focused EditText
 * hide the keyboard, and tapping a result opens GroupDetailActivity with that Group.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.GroupAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Title: SearchGroupActivity
 * Description:搜索群组Activity
 */

public class SearchGroupActivity extends Activity implements OnItemClickListener {

	private PullToRefreshListView lv;


	private ArrayList<Group> groups = new ArrayList<Group>();

	private GroupAdapter adapter;


	/**
	 * Static, so the value is shared by every instance of this activity and outlives it; Search
	 * resets it to 0 for each new query.
	 */
	private static int page = 0;

	private ImageView img;

	private TextView hint;

	private EditText content;

	/**
	 * Size of the list before a request; Doing compares it with now, the size after appending, to
	 * decide whether page moves on.
	 */
	private int last;

	private int now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, with requestWindow setting its
		// layout afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search);
		requestWindow();
		initHeadView();

	}

	private void initHeadView() {

		lv = (PullToRefreshListView) findViewById(R.id.search_lv);
		lv.setMode(Mode.BOTH);
		ListView chlv = lv.getRefreshableView();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Inflated against lv without attaching, so it gets list layout parameters and is then
		// added as a header.
		View head = this.getLayoutInflater().inflate(
				R.layout.view_header_seach, lv, false);
		head.setLayoutParams(params);
		chlv.addHeaderView(head);
		content = (EditText) head.findViewById(R.id.search_text);
		content.addTextChangedListener(new SearchWatcher());
		hint = (TextView) head.findViewById(R.id.search_hint);
		img = (ImageView) head.findViewById(R.id.search_img);

		adapter = new GroupAdapter(SearchGroupActivity.this, groups);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				Search();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				getData();
			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden when the tap is outside the focused EditText; the
		// event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText touched strictly outside its window bounds. Example: field
	 * at left 0, top 100, size 300x50; a touch at y 160 is below bottom 150, so true. A null or
	 * non-EditText view gives false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void requestWindow() {

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar2);

		TextView title = (TextView) findViewById(R.id.titlebar2_title);
		View back = findViewById(R.id.back2);
		Button more = (Button) findViewById(R.id.titlebar2_more);
		more.setText("确定");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Search();

			}
		});

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title.setText("搜索");
	}

	/**
	 * The adapter is notified right after clearing, so old groups vanish before the new response
	 * arrives.
	 */
	private void Search() {
		page = 0;
		groups.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	private void getData() {
		last=groups.size();
		String encode = StringUtils.toURLEncoded(content.getText().toString()
				.trim());
		// urlSearchGroup takes the encoded text first and the page second, the reverse of the
		// microblog search URL.
		String path = String.format(UrlHeader.urlSearchGroup,
				encode, page);
		new TaskUtils(SearchGroupActivity.this) {

			@Override
			public void Doing(Message msg) {
				// Ends the refresh animation whatever the outcome.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					Log.e("data", msg.obj.toString());
					// A what of 0 carries a JSON object whose "groups" field holds an array of
					// Group.
					JSONObject data = JSONObject.parseObject(msg.obj.toString()
							.trim());
					groups.addAll(JSONObject.parseArray(
							data.getString("groups"), Group.class));
					adapter.notifyDataSetChanged();
					now=groups.size();
					// Example: last 10, now 20 moves page from 1 to 2. With no rows added the page
					// stays, unless it is 0, which always advances to 1.
					if(last<now){
						page++;
					}else if(page==0){
						page++;
					}
					break;
				// Code 1 means no data: an empty list means nothing matched, otherwise the end of
				// the results was reached.
				case 1:
					if (groups.size() == 0) {
						Toast.makeText(SearchGroupActivity.this, "没有搜索结果", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SearchGroupActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			}
		}.ThreadRun(path);

	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		// Positions 0 and 1 are not results, so position 2 maps to groups index 0.
		if (position > 1) {
			Intent intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("group", groups.get(position - 2));
			startActivity(intent);

		}
	}


	/**
	 * Shows the hint image and text only while the search field is empty.
	 */
	class SearchWatcher implements TextWatcher {
		
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			if (arg0 == null || "".equals(arg0) || arg0.length() == 0) {
				img.setVisibility(View.VISIBLE);
				hint.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		}

	}

}
