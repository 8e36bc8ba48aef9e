/*
 * Runs the app's main screen: a bottom bar of four tabs swaps fragments inside one container, and
 * every tab except the first needs a logged-in user, otherwise LoginActivity opens instead. A
 * Baidu location client keeps the last fix in a static field and asks the home fragment to
 * refresh. A broadcast delivers the server's reminder list, which is compared by classtype and
 * time against a per-user saved list read from a file, to drive the new-message dot and the
 * message fragment's flags. setRemind marks a classtype as seen by copying the server time into
 * the saved list and writing it back. An update check also runs at startup.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.daltalin.yuxiang.data.Remind;
import com.daltalin.yuxiang.fragment.CircleFragment;
import com.daltalin.yuxiang.fragment.HostFragment;
import com.daltalin.yuxiang.fragment.MessageFragment;
import com.daltalin.yuxiang.fragment.MineFragment;
import com.daltalin.yuxiang.service.LocationService;
import com.daltalin.yuxiang.utils.FileUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public ImageView release;
	/**
	 * Must match LocationReceiver.ACTION, because onReceive ignores any intent whose action
	 * differs from that constant.
	 */
	private String action = "com.daltalin.yuxiang.receiver";
	private ImageView zhuyeImg;
	private TextView zhuyeText;
	private ImageView qunzuImg;
	private TextView qunzuText;
	private ImageView xiaoxiImg;
	private TextView xiaoxiText;
	private ImageView wodeImg;
	private TextView wodeText;
	/**
	 * Each tab fragment stays null until its tab is first shown, or until initView finds it by tag
	 * after the activity is recreated.
	 */
	private HostFragment hostFragment = null;
	private MineFragment mineFragment = null;
	private CircleFragment circleFragment = null;
	private MessageFragment messageFragment = null;

	private RelativeLayout zhuye, qunzu, xiaoxi, wode;

	/**
	 * Latest reminder list from the broadcast, replaced as a whole on each non-empty delivery.
	 */
	public ArrayList<Remind> reminds = new ArrayList<Remind>();

	/**
	 * Saved copy of the reminders this user has already seen, loaded from remind.txt by getHistory
	 * and written back by save.
	 */
	public ArrayList<Remind> mReminds = new ArrayList<Remind>();

	/**
	 * Static so that showBottom and hideBottom work without an instance; it holds the bar of the
	 * most recently created activity and is null until initView has run.
	 */
	private static LinearLayout rgCheck;

	private LocationReceiver receiver;

	public LocationClient locationClient;

	/**
	 * Last fix from the location client, shared statically; null until the first callback arrives.
	 */
	public static BDLocation location;

	private ImageView messagenew;

	public static int SHARE_VALUE_CODE = 9;

	/**
	 * When set, the next onResume shows showShareValue in a popup; showShareValue clears it again.
	 */
	public static boolean isShowShare = false;

	public static String showShareValue = "+2";

	/**
	 * When set, the next onResume drops the cached friend, group, message and user data from the
	 * fragments and then resets the flag.
	 */
	public static boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		BMapManager.init();
		// The receiver registered here is unregistered in onDestroy.
		receiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter(action);
		registerReceiver(receiver, filter);
		startService();
		initView();
		// init has to run before initLocation, which configures and starts the locationClient that
		// init creates.
		init();
		initLocation();
		update();
	}

	private void init() {
		locationClient = new LocationClient(getApplicationContext());
		// Called on each fix: stores it in the static field, then lets a created home fragment
		// refresh its adapter.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation receiveLocation) {
				Log.e("location", receiveLocation.getLocType() + "");
				location = receiveLocation;
				if (hostFragment != null)
					hostFragment.notifyAdatper();
			}
		});
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(0);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setLocationNotify(true);// 设置定位成功后,是否回调位置通知
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(true);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private void startService() {
		Intent intent = new Intent(this, LocationService.class);
		// BIND_AUTO_CREATE creates LocationService if it isn't running; the connection callbacks
		// do nothing.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}
	};

	@Override
	protected void onResume() {
		Log.e("onResume", "MainActivity");
		super.onResume();
		// If the user is no longer logged in while the mine tab is visible, fragmentHandler
		// switches back to the home tab 500 ms later.
		if (mineFragment != null) {
			if (mineFragment.isVisible()
					&& BaseApplication.getSelf().getLoginUser() == null) {
				fragmentHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
		// Reloads the saved reminders on each resume, so the new-message dot matches the current
		// user's file.
		if (BaseApplication.getSelf().getLoginUser() != null) {
			getHistory();
		}
		if (isExit) {
			if (circleFragment != null) {
				if (circleFragment.friendFragment != null) {
					circleFragment.friendFragment.Clear();
				}
				if (circleFragment.groupFragment != null) {
					if (circleFragment.groupFragment.myGroup != null) {
						circleFragment.groupFragment.myGroup.Clear();
					}
				}
			}
			if (messageFragment != null) {
				messageFragment.Clear();
			}
			if (mineFragment != null) {
				mineFragment.user = null;
			}
			isExit = false;
		}
		if (MainActivity.isShowShare) {
			showShareValue(showShareValue);
		}
	}

	private void initView() {

		rgCheck = (LinearLayout) findViewById(R.id.rg_check_btn);

		zhuye = (RelativeLayout) findViewById(R.id.zhuye);
		zhuyeImg = (ImageView) findViewById(R.id.zhuye_img);
		zhuyeText = (TextView) findViewById(R.id.zhuye_text);

		qunzu = (RelativeLayout) findViewById(R.id.qunzu);
		qunzuImg = (ImageView) findViewById(R.id.qunzu_img);
		qunzuText = (TextView) findViewById(R.id.qunzu_text);

		xiaoxi = (RelativeLayout) findViewById(R.id.xiaoxi);
		xiaoxiImg = (ImageView) findViewById(R.id.xiaoxi_img);
		xiaoxiText = (TextView) findViewById(R.id.xiaoxi_text);

		wode = (RelativeLayout) findViewById(R.id.wode);
		wodeImg = (ImageView) findViewById(R.id.wode_img);
		wodeText = (TextView) findViewById(R.id.wode_text);

		messagenew = (ImageView) findViewById(R.id.main_message_location);

		zhuye.setOnClickListener(this);
		qunzu.setOnClickListener(this);
		xiaoxi.setOnClickListener(this);
		wode.setOnClickListener(this);

		release = (ImageView) findViewById(R.id.release);
		release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (BaseApplication.getSelf().getLoginUser() != null) {
					Intent intent = new Intent(MainActivity.this,
							CheckReleaseTypeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start,
							R.anim.activity_stay);
				} else {
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				}
			}
		});

		// After the activity is recreated the manager holds the tabs again; they are taken back
		// rather than added a second time.
		FragmentManager manager = getSupportFragmentManager();
		hostFragment = (HostFragment) manager.findFragmentByTag("host");
		circleFragment = (CircleFragment) manager.findFragmentByTag("circle");
		messageFragment = (MessageFragment) manager.findFragmentByTag("message");
		mineFragment = (MineFragment) manager.findFragmentByTag("mine");
		// show(0) hides any fragments found above and then shows or adds the home tab.
		show(0);
	}

	/**
	 * 显示指定的Fragment页
	 */
	private void showFragment(final FragmentTransaction transaction, int index) {
		// All existing fragments are hidden first, so at most one tab stays visible; e.g. the
		// first show(2) creates MessageFragment, adds it with tag "message", and hides the others.
		hideFragment(transaction);
		switch (index) {
		case 0:
			if (hostFragment == null) {
				// 第一次使用本Fragment，则创建实例，并添加到界面上
				hostFragment = new HostFragment();
				transaction.add(R.id.fl_main_layout, hostFragment, "host");
			} else {
				// 否则直接按显示
				transaction.show(hostFragment);
			}
			break;
		case 1:
			if (circleFragment == null) {
				circleFragment = new CircleFragment();
				transaction.add(R.id.fl_main_layout, circleFragment, "circle");
			} else
				transaction.show(circleFragment);
			break;
		case 2:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				transaction.add(R.id.fl_main_layout, messageFragment, "message");
			} else
				transaction.show(messageFragment);
			break;
		case 3:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.fl_main_layout, mineFragment, "mine");
			} else
				transaction.show(mineFragment);
			break;
		}
	}

	private void setMenuDraw(int index) {
		// Every tab is reset to grey text and its plain icon first, and then only the chosen one
		// is highlighted; an index outside 0–3 leaves all four unhighlighted.
		zhuyeText.setTextColor(Color.parseColor("#666666"));
		qunzuText.setTextColor(Color.parseColor("#666666"));
		xiaoxiText.setTextColor(Color.parseColor("#666666"));
		wodeText.setTextColor(Color.parseColor("#666666"));
		zhuyeImg.setImageResource(R.drawable.zhuye);
		qunzuImg.setImageResource(R.drawable.qunzu);
		xiaoxiImg.setImageResource(R.drawable.xiaoxi);
		wodeImg.setImageResource(R.drawable.wode);
		switch (index) {
		case 0:
			zhuyeImg.setImageResource(R.drawable.zy_xz);
			zhuyeText.setTextColor(getResources().getColor(R.color.app_style));
			break;
		case 1:
			qunzuImg.setImageResource(R.drawable.qz_xz);
			qunzuText.setTextColor(getResources().getColor(R.color.app_style));
			break;
		case 2:
			xiaoxiImg.setImageResource(R.drawable.xx_xz);
			xiaoxiText.setTextColor(getResources().getColor(R.color.app_style));
			break;
		case 3:
			wodeImg.setImageResource(R.drawable.wd_xz);
			wodeText.setTextColor(getResources().getColor(R.color.app_style));
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	public void hideFragment(FragmentTransaction transaction) {
		if (hostFragment != null) {
			transaction.hide(hostFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
		if (circleFragment != null) {
			transaction.hide(circleFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
	}

	/**
	 * Starts at 0, so the first back press always gets the toast, because now minus 0 is far above
	 * 2000.
	 */
	private long onLastDownbackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long nowdowntime = System.currentTimeMillis();
		// Back never reaches super here, so the default back handling doesn't run; the method
		// either dismisses the home popup or applies the two-press exit rule.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hostFragment != null) {
				if (hostFragment.isVisible()) {
					// An open popup in the visible home fragment takes priority: the press only
					// dismisses it.
					if (hostFragment.popupWindow != null) {
						if (hostFragment.popupWindow.isShowing()) {
							hostFragment.popupWindow.dismiss();
							return false;
						}
					}
				}
			}
			// Two presses within 2000 ms exit; e.g. a press at 10000 shows the toast and stores
			// 10000, a press at 11500 (gap 1500) exits, but one at 12500 (gap 2500) shows the
			// toast again and stores the new time.
			if (nowdowntime - onLastDownbackTime > 2000) {
				Toast.makeText(getApplicationContext(), "再次点击退出程序", Toast.LENGTH_SHORT).show();
				onLastDownbackTime = nowdowntime;
			} else {
				System.exit(0);
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requires initView to have run in some MainActivity, since rgCheck is assigned only there.
	 */
	public static void showBottom() {
		rgCheck.setVisibility(View.VISIBLE);
	}

	public static void hideBottom() {
		rgCheck.setVisibility(View.GONE);
	}

	@SuppressLint("CommitTransaction")
	private void show(int index) {
		FragmentManager fragmanager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmanager.beginTransaction();
		// Tab 0 never needs a login; for the other tabs without a user, the bar and the fragments
		// are left as they are.
		if (index != 0 && BaseApplication.getSelf().getLoginUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			setMenuDraw(index);
			showFragment(transaction, index);
		}
		// Committed on both branches; in the login branch the transaction is empty.
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuye:
			show(0);
			break;
		case R.id.qunzu:
			show(1);
			break;
		case R.id.xiaoxi:
			show(2);
			break;
		case R.id.wode:
			show(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Expects a JSON array of Remind under the "comments" extra.
	 */
	public class LocationReceiver extends BroadcastReceiver {
		public static final String ACTION = "com.daltalin.yuxiang.receiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION.equals(intent.getAction())) {
				String comments = intent.getStringExtra("comments");
				// An empty or missing extra is ignored, so the previous reminds list stays as it
				// was.
				if (!StringUtils.isEmpty(comments)) {
					reminds.clear();
					reminds.addAll(JSONObject.parseArray(comments, Remind.class));
					checkHistory();
				}
			}
		}
	}

	public void showShareValue(String value) {
		// Cleared first, so the popup isn't shown again on the next onResume.
		isShowShare = false;
		final View contentView = View.inflate(MainActivity.this,
				R.layout.dialog_share_value, null);
		final PopupWindow window = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) contentView
				.findViewById(R.id.dialog_share_value);
		text.setText(value);
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				window.dismiss();
			};
		};
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// The handler dismisses the popup 2000 ms after it appears.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Message 0 switches to the home tab; onResume sends it when a logged-out user is on the mine
	 * tab.
	 */
	private Handler fragmentHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				show(0);
			}
		};
	};

	@SuppressLint("HandlerLeak")
	private void getHistory() {
		// Created here, on the thread that calls getHistory (from onResume), so checkHistory runs
		// there after the background read.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkHistory();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Same per-user location bellDir/<user_id>/remind.txt that save writes to.
				String path1 = "/"
						+ BaseApplication.getSelf().getLoginUser().getUser_id()
						+ "/remind.txt";
				File f = new File(BaseApplication.getSelf().bellDir
						.getAbsoluteFile(), path1);
				String userdata = FileUtils.getBellData(f);
				// The list is emptied even when the file is empty, so an unread file counts as no
				// reminders seen.
				mReminds.clear();
				if (!StringUtils.isEmpty(userdata)) {
					mReminds.addAll(JSONObject.parseArray(userdata,
							Remind.class));
					Log.e("getHistory", JSON.toJSONString(mReminds)+"11");
				}
				handler.sendMessage(new Message());
			}
		}).start();
	}

	/**
	 * The first loop handles a classtype that both lists hold: the saved time is set to the server
	 * time, saved, and rechecked; e.g. server {3, 500} against saved {3, 200} becomes saved 500,
	 * and checkHistory then finds 500 > 500 false and clears the message flag.
	 */
	public void setRemind(int classtype) {
		if (isLogin()) {
			for (int i = 0; i < reminds.size(); i++) {
				for (int j = 0; j < mReminds.size(); j++) {
					if (reminds.get(i).getClasstype() == classtype
							&& mReminds.get(j).getClasstype() == classtype) {
						mReminds.get(j).setTime(reminds.get(i).getTime());
						save();
						checkHistory();
						return;
					}
				}
			}
			// Reached only if no saved entry has this classtype: the server's Remind object itself
			// is appended to the saved list. A classtype missing from reminds changes nothing.
			for (int i = 0; i < reminds.size(); i++) {
				if (reminds.get(i).getClasstype() == classtype) {
					mReminds.add(reminds.get(i));
					save();
					checkHistory();
					return;
				}
			}
		}
	}

	public void checkHistory() {
		// Does nothing without a login or with an empty reminds list, so the dot keeps its last
		// state.
		if (reminds != null && reminds.size() != 0 && isLogin()) {
			for (int i = 0; i < reminds.size(); i++) {
				Remind remind = reminds.get(i);
				// A server entry whose index is past the end of the saved list counts as unseen
				// whatever its classtype; e.g. 3 server entries against 1 saved marks indexes 1
				// and 2 as new. Classtype 1 sets mic, 3 message, 2 evaluate; any other type only
				// shows the dot.
				if (mReminds.size() <= i) {
					messagenew.setVisibility(View.VISIBLE);
					if (messageFragment != null) {
						if (remind.getClasstype() == 1) {
							messageFragment.setMic(true);
						} else if (remind.getClasstype() == 3) {
							messageFragment.setMessage(true);
						} else if (remind.getClasstype() == 2) {
							messageFragment.setEvaluate(true);
						}
					}

				}
				// For each saved entry of the same classtype, a newer server time raises the flag
				// and the dot. Otherwise the flag is cleared, and the dot is hidden only when the
				// other two indicators are GONE.
				for (int j = 0; j < mReminds.size(); j++) {
					Remind mRemind = mReminds.get(j);
					if (remind.getClasstype() == 1
							&& mRemind.getClasstype() == 1) {
						if (remind.getTime() > mRemind.getTime()) {
							messagenew.setVisibility(View.VISIBLE);
							if (messageFragment != null) {
								messageFragment.setMic(true);
							}
						} else {
							if (messageFragment != null) {
								messageFragment.setMic(false);
								if (messageFragment.message_new.getVisibility() == View.GONE
										&& messageFragment.evaluate_new
												.getVisibility() == View.GONE)
									messagenew.setVisibility(View.GONE);
							}
						}
					} else if (remind.getClasstype() == 3
							&& mRemind.getClasstype() == 3) {
						if (remind.getTime() > mRemind.getTime()) {
							messagenew.setVisibility(View.VISIBLE);
							if (messageFragment != null) {
								messageFragment.setMessage(true);
							}
						} else {
							if (messageFragment != null) {
								messageFragment.setMessage(false);
								if (messageFragment.mic_new.getVisibility() == View.GONE
										&& messageFragment.evaluate_new
												.getVisibility() == View.GONE)
									messagenew.setVisibility(View.GONE);
							}
						}
					} else if (remind.getClasstype() == 2
							&& mRemind.getClasstype() == 2) {
						if (remind.getTime() > mRemind.getTime()) {
							messagenew.setVisibility(View.VISIBLE);
							if (messageFragment != null) {
								messageFragment.setEvaluate(true);
							}
						} else {
							if (messageFragment != null) {
								messageFragment.setEvaluate(false);
								if (messageFragment.mic_new.getVisibility() == View.GONE
										&& messageFragment.message_new
												.getVisibility() == View.GONE)
									messagenew.setVisibility(View.GONE);
							}
						}
					} else if (remind.getClasstype() == 4
							&& mRemind.getClasstype() == 4) {
						// Classtype 4 has no flag of its own: a newer time makes the message
						// fragment reload its data, and the dot is hidden only if all three
						// indicators are GONE.
						if (remind.getTime() > mRemind.getTime()) {
							messagenew.setVisibility(View.VISIBLE);
							if (messageFragment != null) {
								messageFragment.getData();
							}
						} else {
							if (messageFragment != null) {
								if (messageFragment.mic_new.getVisibility() == View.GONE
										&& messageFragment.message_new
												.getVisibility() == View.GONE
										&& messageFragment.evaluate_new
												.getVisibility() == View.GONE)
									messagenew.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public boolean isLogin() {
		return BaseApplication.getSelf().getLoginUser() != null;
	}

	private void update() {
		// Auto popup is turned off below, so the listener shows the dialog itself on status 0;
		// status 3 shows a timeout toast, and other statuses are ignored. The check also runs on
		// mobile data.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;
				case 3: // time out
					Toast.makeText(MainActivity.this, "网络连接超时",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	private void save() {
		if (isLogin()) {
			String path = "/"
					+ BaseApplication.getSelf().getLoginUser().getUser_id();
			File f = new File(BaseApplication.getSelf().bellDir
					.getAbsoluteFile(), path);
			// An empty list isn't written, so the file keeps its previous contents.
			if (mReminds != null && mReminds.size() != 0) {
				FileUtils.saveBellData(f, JSON.toJSONString(mReminds),
						"remind.txt");
			}
		}
	}
}
