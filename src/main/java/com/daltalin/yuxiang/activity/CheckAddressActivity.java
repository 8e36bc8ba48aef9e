/*
 * Lets the user pick a location for a post. The list starts with one "不显示位置" row and gains the
 * located city once the location client reports a fix. onCreate builds the title bar, then the
 * list, then starts locating; MyLocationListener appends the fix and re-marks the current choice.
 * The checked row is kept in the static CheckAddressAdapter.check_position, and a tap writes the
 * chosen entry out and finishes.
 */
package com.daltalin.yuxiang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.daltalin.yuxiang.adapter.CheckAddressAdapter;
import com.daltalin.yuxiang.data.CheckAddress;
import com.daltalin.yuxiang.data.Latlng;
import com.daltalin.yuxiang.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择所在位置: "不显示位置" or the located city; the header row opens SearchAddressActivity. The
 * choice is handed to ReleaseActivity through its static mAddress.
 */
public class CheckAddressActivity extends BaseActivity {

	private ListView				lv;
	/**
	 * Rows in display order. Index 0 is the hide entry added in initView, and each location fix
	 * with a city appends a row after it.
	 */
	private ArrayList<CheckAddress>	addresses	= new ArrayList<CheckAddress>();
	private CheckAddressAdapter		adapter;
	/**
	 * Name of the last located city. It stays null until a fix with a city arrives and is passed
	 * unchanged to the search screen.
	 */
	private String					city;
	public LocationClient			locationClient;
	public BDLocationListener		mListener	= new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before setContentView, so the custom title is
		// requested here and filled in later by requestWindow.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_checkaddress);
		requestWindow();
		initView();
		// initView runs first because the location listener writes to addresses and the adapter,
		// which initView creates.
		initLocation();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("所在位置");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.check_address_lv);
		initNormal();
		// The retry action restarts the location client, which onCreate creates in initLocation
		// right after initView.
		normal.setOnClickNormalListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				normal.Loading();
				locationClient.start();
			}
		});
		View searchView = View.inflate(this, R.layout.view_checkadd_search, null);
		searchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckAddressActivity.this, SearchAddressActivity.class);
				intent.putExtra("city", city);
				startActivity(intent);
				// Finishing here means SearchAddressActivity returns straight to the screen that
				// opened this one.
				finish();
			}
		});
		lv.addHeaderView(searchView);
		CheckAddress hide = new CheckAddress();
		hide.setName("不显示位置");
		addresses.add(hide);
		adapter = new CheckAddressAdapter(addresses, this);
		// The checked row is set before the adapter is attached, so the first draw already marks
		// the earlier choice.
		setCheckPosition();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The search header takes position 0, so tapping position 1 gives index 0, the
				// hide entry. The header itself gives -1 and is ignored here because it has its
				// own click handler.
				int index = position - lv.getHeaderViewsCount();
				if (index >= 0 && index < addresses.size()) {
					CheckAddressAdapter.check_position = index;
					adapter.notifyDataSetChanged();
					ReleaseActivity.mAddress = addresses.get(index);
					finish();
				}
			}
		});
	}

	/**
	 * Checks the row named like the current choice, or none.
	 */
	private void setCheckPosition() {
		// Resetting to -1 leaves no row checked when there is no earlier choice or no name
		// matches. The loop does not stop at a match, so the last matching row wins.
		CheckAddressAdapter.check_position = -1;
		if (ReleaseActivity.mAddress != null) {
			for (int i = 0; i < addresses.size(); i++) {
				if (addresses.get(i).getName().equals(ReleaseActivity.mAddress.getName())) {
					CheckAddressAdapter.check_position = i;
				}
			}
		}
	}

	private void initLocation() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(mListener);
		BMapManager.init();
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for a single fix rather than periodic updates.
		option.setScanSpan(0);
		// An address must be requested, or the fix carries no city and the listener reports
		// failure.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the client so no fix is delivered to a destroyed activity.
		locationClient.stop();
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without a city adds no row and shows the failure state, from which the retry
			// action starts locating again.
			if (StringUtils.isEmpty(location.getCity())) {
				normal.Fail();
				return;
			}
			city = location.getCity();
			CheckAddress current = new CheckAddress();
			current.setName(city);
			Latlng ll = new Latlng();
			ll.setLat(location.getLatitude());
			ll.setLng(location.getLongitude());
			current.setLocation(ll);
			// Each fix with a city appends a row, so a retry after a success adds a second city
			// row.
			addresses.add(current);
			setCheckPosition();
			adapter.notifyDataSetChanged();
			normal.OK();
		}
	}
}
