/*
 * Shows one user's profile header above a paged list of that user's posts, with follow, chat,
 * report and full-size avatar actions. The User from the intent first supplies only an id.
 * getUserInfo replaces it with the fetched profile, and init fills the header from it. getDatas
 * fetches pages of posts into microblogs, which HostAdapter displays. page holds the next page to
 * request: pull-down and the retry view reset it to 0 so the next result replaces the list, and
 * pull-up appends. Follow, chat and report each pass through isLogin first.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.HostAdapter;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.ImageUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.CustomScrollView;
import com.daltalin.yuxiang.view.Normal;
import com.daltalin.yuxiang.view.PullToScrollView;
import com.daltalin.yuxiang.view.SystemBarTintManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivity extends Activity implements View.OnClickListener {
	private ListView lv;
	private View head;
	private SystemBarTintManager manager;
	/**
	 * Shared with HostAdapter, so it is changed in place and never reassigned. List position i + 1
	 * shows element i because the header view takes position 0.
	 */
	private ArrayList<Microblog> microblogs = new ArrayList<Microblog>();
	private HostAdapter adapter;
	private TextView name, address, chat, rp, guanzhu;
	View title;
	private ImageView icon, sex;
	private User user;
	private PullToScrollView scrollView;
	private Normal normal;
	/**
	 * Index of the next page to request. paserDates advances it after each successful page, and
	 * callers set it to 0 before getDatas to start over.
	 */
	private int page = 0;
	PullToRefreshScrollView scv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		// initView must run first, because initData uses lv, icon, guanzhu and chat as looked up
		// there, and the scroll listener reads head.
		initView();
		requestWindow();
		initData();
	}

	private void initView() {
		scrollView = (PullToScrollView) findViewById(R.id.pull_scroll);
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// getUserInfo and getDatas both read this user's id, so the intent must carry a "user"
		// extra.
		user = (User) getIntent().getSerializableExtra("user");
		title = findViewById(R.id.dynamic_title);
		// The background alpha runs from 0 to 255; starting at 0 keeps the bar clear until the
		// header scrolls under it.
		title.getBackground().setAlpha(0);
		// Fade the title bar in as the header scrolls out of view
		scrollView.scrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
				int lHeight = head.getHeight();
				int tHeight = title.getHeight();
				// At offset lHeight - tHeight, the header's bottom edge meets the title bar's
				// bottom edge; above that offset the bar stays transparent.
				if (t < lHeight - tHeight) {
					title.getBackground().setAlpha(0);
				} else if (t > lHeight - tHeight && t < lHeight) {
					// Fades the title in over the last title-height of the header. Example: header
					// 600, title 100, t = 550 gives 50 / 100 * 255 = 127.
					int progress = (int) (new Float(t - (lHeight - tHeight)) / new Float(tHeight) * 255);
					title.getBackground().setAlpha(progress);
					Log.e("true--t=" + t, "progress=" + progress);
				} else {
					// All remaining offsets, including any at or past the header height, give a
					// fully opaque bar.
					Log.e("false--t=" + t, "progress=255");
					title.getBackground().setAlpha(0xFF);
				}
			}
		});
		lv = (ListView) findViewById(R.id.dynamic_lv);
		head = LayoutInflater.from(this).inflate(R.layout.view_dynamic_header, null);
		head.setBackgroundColor(Color.parseColor("#965424"));
		normal = (Normal) head.findViewById(R.id.normal);
		icon = (ImageView) head.findViewById(R.id.dynamic_icon);
		name = (TextView) head.findViewById(R.id.dynamic_name);
		address = (TextView) head.findViewById(R.id.dynamic_address);
		guanzhu = (TextView) head.findViewById(R.id.dynamic_follow);
		chat = (TextView) head.findViewById(R.id.dynamic_chat);
		rp = (TextView) head.findViewById(R.id.dynamic_rp);
		sex = (ImageView) head.findViewById(R.id.dynamic_sex);
		// Adding the header shifts adapter positions by one, which onItemClick and the position -
		// 1 lookup rely on.
		lv.addHeaderView(head);
		icon.setOnClickListener(this);
		normal.setOnClickNormalListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retry from the status view shows its loading state and reloads from the first
				// page, so a success replaces the list.
				normal.Loading();
				page = 0;
				getDatas();
			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down refreshes the profile as well. page is reset before getDatas so that
				// paserDates clears the old posts.
				getUserInfo();
				page = 0;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// page is left as is, so the following page is appended. For example, after one
				// load page is 1, so a pull-up asks for page 1.
				getDatas();
			}
		});
	}

	/**
	 * Fills the header from user, but only when the user id is non-empty. Runs after every profile
	 * fetch; the posts are requested by whoever asked for the profile.
	 */
	private void init() {
		if (!StringUtils.isEmpty(user.getUser_id())) {
			Picasso.with(this).load(user.getUser_headUrl()).transform(new CropSquareTransformation())
					.placeholder(R.drawable.noicon).error(R.drawable.noicon).fit().tag(this).into(icon);
			if (StringUtils.isEmpty(user.getCity())) {
				address.setText("未知");
			} else {
				address.setText(user.getCity().trim());
			}
			// Type 1 labels the button as already followed. guanZhu later reads this label back to
			// decide which way to toggle.
			if (user.getType() == 1) {
				guanzhu.setText("已关注");
			} else {
				guanzhu.setText("关注");
			}
			// Sex 1 shows the boy icon; any other value shows the girl icon.
			if (user.getUser_sex() == 1) {
				sex.setImageResource(R.drawable.boy);
			} else {
				sex.setImageResource(R.drawable.girl);
			}
			name.setText(user.getUser_nickname().trim());
			rp.setText(user.getUser_RP_Id() + "");
		}
		isMine();
		Log.e("head", head.getMeasuredHeight() + "");
	}

	private boolean isMine() {
		// The result is false if the viewed user, the user's id or the logged-in user is null.
		// Otherwise it is true only when the two ids are equal.
		if (user != null && user.getUser_id() != null && BaseApplication.getSelf().getLoginUser() != null) {
			if (user.getUser_id().equals(BaseApplication.getSelf().getLoginUser().getUser_id())) {
				return true;
			}
		}
		return false;
	}

	private void initData() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wp1);
		// The head image from this resource stays as a placeholder until init loads the fetched
		// head image through Picasso.
		icon.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 2));
		adapter = new HostAdapter(this, microblogs);
		lv.setAdapter(adapter);
		icon.setOnClickListener(this);
		guanzhu.setOnClickListener(this);
		chat.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent, int position, long arg3) {
				// Position 0 is the header and is ignored. For example, position 3 opens
				// microblogs.get(2).
				if (position > 0) {
					Intent intent = new Intent(DynamicActivity.this, DetailsActivity.class);
					intent.putExtra("microblog", microblogs.get(position - 1));
					startActivity(intent);
				}
			}
		});
		// Loads the profile, which init then shows, and the first page of posts.
		getUserInfo();
		getDatas();
	}

	private void getUserInfo() {
		String path = String.format(UrlHeader.urlPersonal, user.getUser_id());
		new TaskUtils(DynamicActivity.this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject json = JSONObject.parseObject(msg.obj.toString());
					String st = json.getString("user");
					Log.e("user", st);
					// The response's "user" field is parsed into a new User that replaces the
					// field. Later follow, chat, report and paging requests then use the fetched
					// profile.
					user = JSONObject.parseObject(st, User.class);
					init();
					break;
				default:
					// Any result other than 0 only shows a failure toast, and the previous user
					// object stays in place.
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamic_icon:
			Intent i = new Intent(DynamicActivity.this, BigPictureActivity.class);
			i.putExtra("path", user.getUser_headUrl());
			startActivity(i);
			overridePendingTransition(R.anim.activity_enlarge, R.anim.activity_stay);
			break;
		case R.id.dynamic_follow:
			// isLogin opens LoginActivity when no one is logged in, and the click then does
			// nothing more.
			if (isLogin()) {
				guanZhu();
			}
			break;
		case R.id.dynamic_chat:
			if (isLogin()) {
				Intent intent = new Intent(DynamicActivity.this, ChatActivity.class);
				// The whole User goes to ChatActivity as a Serializable extra, the same way this
				// activity received it.
				intent.putExtra("targetUser", user);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One request to urlAddfriend serves both directions. The toast and new label depend only on
	 * the button's current text: "关注" becomes "已关注", and any other text goes back to "关注".
	 */
	private void guanZhu() {
		if (isLogin()) {
			if (isMine()) {
				Toast.makeText(DynamicActivity.this, "不能关注自己", Toast.LENGTH_SHORT).show();
			} else {
				String path = String.format(UrlHeader.urlAddfriend, BaseApplication.getSelf().getLoginUser().getUser_id(),
						user.getUser_id());
				new TaskUtils(DynamicActivity.this) {
					@Override
					public void Doing(Message msg) {
						switch (msg.what) {
						case 0:
							if ("关注".equals(guanzhu.getText())) {
								Toast.makeText(DynamicActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
								guanzhu.setText("已关注");
							} else {
								Toast.makeText(DynamicActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
								guanzhu.setText("关注");
							}
							break;
						case 1:
							// For result 1, the server's message text is shown, but only when it
							// is non-empty.
							if (!StringUtils.isEmpty(msg.obj.toString()))
								Toast.makeText(DynamicActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}

				}.ThreadRun(path);
			}
		}
	}

	private void getDatas() {
		String path = String.format(UrlHeader.urlMineRelease, user.getUser_id(), page);
		new TaskUtils(DynamicActivity.this) {
			@Override
			public void Doing(Message msg) {
				// This runs before the switch, so the pull indicator stops on success and on
				// failure alike.
				scrollView.onRefreshComplete();
				switch (msg.what) {
				case 0:
					normal.OK();
					// The list must be updated before notifyDataSetChanged so the adapter redraws
					// the new contents.
					paserDates(msg);
					adapter.notifyDataSetChanged();
					break;
				case 1:
					// A failure after posts have loaded counts as the end of the list. With no
					// posts at all, the Normal view shows its error and retry state.
					if (microblogs.size() != 0) {
						Toast.makeText(getApplicationContext(), "没有更多发布", Toast.LENGTH_SHORT).show();
					} else {
						normal.Error();
					}
					break;
				default:
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	/**
	 * Reads the "microblogs" array from the JSON in msg.obj. A result for page 0 replaces the
	 * list; later pages append. page then advances by one.
	 */
	private void paserDates(Message msg) {
		JSONObject json = JSONObject.parseObject(msg.obj.toString());
		String s = json.getString("microblogs");
		List<Microblog> list = JSONArray.parseArray(s, Microblog.class);
		if (page == 0)
			microblogs.clear();
		microblogs.addAll(list);
		page++;
	}

	private void requestWindow() {
		((TextView) findViewById(R.id.tv_title)).setText("");
		View back = findViewById(R.id.back);
		Button more = (Button) findViewById(R.id.btn_more);
		// The top-right button is reused as the report action for the user shown.
		more.setText("举报");
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isLogin())
					report();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Returns true when someone is logged in. Otherwise it starts LoginActivity and returns false,
	 * so callers just skip their action.
	 */
	public boolean isLogin() {
		if (BaseApplication.getSelf().getLoginUser() != null) {
			return true;
		} else {
			startActivity(new Intent(DynamicActivity.this, LoginActivity.class));
			return false;
		}
	}

	protected void report() {
		// The report names the logged-in user as reporter and the shown user as target.
		String path = String.format(UrlHeader.urlReportUser, BaseApplication.getSelf().getLoginUser().getUser_id(),
				user.getUser_id());
		TaskUtils report = new TaskUtils(DynamicActivity.this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(DynamicActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Result 1 is treated as a repeat report of the same user.
					Toast.makeText(DynamicActivity.this, "已经举报过了", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
		report.ThreadRun(path);
	}

	public void setToolBar(Activity activity, int color) {
		// On API 19 and above, this makes the status bar translucent and paints the given color
		// resource behind it with SystemBarTintManager. Below 19, nothing changes.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(activity, true);
			manager = new SystemBarTintManager(activity);
			manager.setStatusBarTintEnabled(true);
			manager.setStatusBarTintResource(color);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Setting the flag bit turns the translucent status bar on; the else branch clears
			// only that bit and keeps the other flags.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
