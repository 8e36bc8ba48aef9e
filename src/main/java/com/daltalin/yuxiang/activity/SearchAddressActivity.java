/*
 * Lets the user search places within the city passed in the launching intent and pick one for
 * ReleaseActivity. Pressing Enter with non-empty text resets page to 0 and calls getData; a
 * pull-up from the end loads the following page with the same text. Each response replaces the
 * list on page 0 or appends otherwise, and checkNormal then shows an empty-state view if nothing
 * is listed. Picking a row stores that CheckAddress in the static ReleaseActivity.mAddress and
 * closes the screen; both the title back arrow and the back key open CheckAddressActivity before
 * finishing.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.CheckAddressAdapter;
import com.daltalin.yuxiang.data.CheckAddress;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Title:SearchAddressActivity
 * Description:搜索地址Activity
 */

public class SearchAddressActivity extends Activity {

	private PullToRefreshListView lv;

	private ArrayList<CheckAddress> address = new ArrayList<CheckAddress>();

	private CheckAddressAdapter adapter;

	/**
	 * Read once from the "city" extra and sent with every request.
	 */
	private String city;

	private TextView normal;

	/**
	 * Index of the next page to request; Enter resets it to 0 and every successful response
	 * increments it.
	 */
	private int page;

	private EditText search_text;

	private View searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_address);
		requestWindow();
		initView();
	}

	private void initView() {
		city = getIntent().getStringExtra("city");
		lv = (PullToRefreshListView) findViewById(R.id.check_address_lv);
		search_text = (EditText) findViewById(R.id.search_text);
		normal = (TextView) findViewById(R.id.search_address_normal);
		adapter = new CheckAddressAdapter(address, this);
		// check_position is static on the adapter, so it is reset here to clear any row left
		// checked from an earlier visit.
		CheckAddressAdapter.check_position = -1;
		lv.setAdapter(adapter);
		lv.setMode(Mode.PULL_FROM_END);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position p maps to address index p - 1, so with 3 addresses only positions 1 to
				// 3 select; other taps are ignored.
				if (position > 0 && position < address.size() + 1) {
					CheckAddressAdapter.check_position = position - 1;
					adapter.notifyDataSetChanged();
					ReleaseActivity.mAddress = address.get(position - 1);
					finish();

				}
			}

		});

		search_text.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.e("keyCode", keyCode + "");
				// Only the key-down of Enter searches, so one press triggers one request;
				// returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(SearchAddressActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (!TextUtils.isEmpty(search_text.getText())) {
						page = 0;
						getData();
					} else {
						Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
				return false;
			}
		});

		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// getLoadingLayoutProxy(false, true) targets only the end loading layout, which
				// matches the PULL_FROM_END mode.
				lv.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
				lv.getLoadingLayoutProxy(false, true).setPullLabel("");
				lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
				lv.getLoadingLayoutProxy(false, true).setReleaseLabel(
						"放开开始加载");
				getData();
			}

		});
	}

	private void getData() {
		// Argument order follows urlMPIPlace: city, then the trimmed and encoded text, then page.
		String path = String.format(UrlHeader.urlMPIPlace, city, StringUtils.toURLEncoded(search_text
				.getText().toString().trim()), page);

		// The Doing callback receives the outcome of the request for path.
		new TaskUtils(SearchAddressActivity.this) {

			@Override
			public void Doing(Message msg) {
				lv.onRefreshComplete();
				switch (msg.what) {
				// A what of 0 carries a bare JSON array of CheckAddress; any other code only stops
				// the refresh animation and leaves the list as it was.
				case 0:
					// Page 0 marks a new search, so old results are dropped only then, just before
					// appending.
					if (page == 0) {
						address.clear();
					}
					address.addAll(JSONObject.parseArray(msg.obj.toString(),
							CheckAddress.class));
					adapter.notifyDataSetChanged();
					checkNormal();
					// Advances even when the response added nothing, so repeated pull-ups keep
					// asking for later pages.
					page++;
					break;

				default:
					break;
				}
			}
		}.ThreadRun(path);

	}

	/**
	 * Shows the empty-state view when no addresses are listed and hides it otherwise.
	 */
	protected void checkNormal() {
		if (address == null || address.size() == 0) {
			normal.setVisibility(View.VISIBLE);
		} else {
			normal.setVisibility(View.GONE);
		}
	}

	private void requestWindow() {

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("我的位置");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finshThis();

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finshThis starts CheckAddressActivity and finishes; the key is then also passed to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finshThis();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finshThis() {
		startActivity(new Intent(this, CheckAddressActivity.class));
		finish();

	}
}
