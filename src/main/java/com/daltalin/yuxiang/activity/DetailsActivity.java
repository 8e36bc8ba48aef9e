/*
 * Shows one microblog post with its comments, collector avatars and a want or give button.
 * onCreate binds views to the intent's copy of the post, starts the comment load and the detail
 * load, then sets a custom title bar. When the detail request returns, the server copy replaces
 * the field and init redraws every view, then starts the collector request. Clicks go through the
 * shared onClick; the want path runs isOk, isMyGroup, getGroupDetail, JoinGrop and insertGroup in
 * turn before opening IWantActivity. Most requests go through TaskUtils subclasses whose Doing
 * callback treats msg.what 0 as success.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.daltalin.yuxiang.adapter.DetailsAdapter;
import com.daltalin.yuxiang.adapter.DetailsImgAdapter;
import com.daltalin.yuxiang.data.Collection;
import com.daltalin.yuxiang.data.Comment;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.HostModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.other.FilletTransformation;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.CustomDialog;
import com.daltalin.yuxiang.view.Normal;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Detail page for one microblog post of type "1" (gift) or "2" (want). It loads the post, its
 * comments and the avatars of its collectors, and routes the want or give action. Each screen's
 * microblog is set from the intent in initView and then replaced by the server copy in getDetail.
 */
public class DetailsActivity extends Activity implements OnClickListener {
	/**
	 * Menu popup built by micMore; closePop, the cancel handler and onKeyDown all read this field,
	 * so it stays null until the menu has been opened once.
	 */
	private PopupWindow iconPop;
	/**
	 * Read from the intent. checkPop clears it after opening the comment popup once, so a later
	 * onResume does not open it again.
	 */
	private boolean showPop;
	// 图片
	private ImageView complete_img;
	ImageView icon, gender;
	// 名字，标题，内容，时间，地址，团体，评论数
	TextView type, name, introduce, time, address, groups, messageNum;
	private TextView details_title, details_message;
	private TextView lyNum;
	TextView collect, distance, rp;
	/**
	 * Same one-shot rule as showPop, but for the share action.
	 */
	private boolean showShare;
	// 动态微博
	private Microblog microblog;
	private ListView lv;
	// 用来回复的适配器
	private DetailsAdapter adapter;
	/**
	 * Filled by getData. Each call appends, and initImage reads at most the first nine entries.
	 */
	private ArrayList<Collection> collections = new ArrayList<Collection>();
	GridView gv;
	private Button iWant;
	private Toast toast;
	private Normal normal;
	private View details_pl_view, details_num_view;
	/**
	 * Written on the worker thread in getComments and read by that method's Handler once the
	 * status message arrives.
	 */
	private BaseModel model;
	private Button share;
	LinearLayout layoutgroup;
	/**
	 * Kept as a field so that insertGroup can dismiss the join-group dialog that JoinGrop opened.
	 */
	private CustomDialog dialog;
	/**
	 * Shared with DetailsAdapter. getComments appends the loaded page, and sendComent inserts new
	 * comments at index 0.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>(); // 全部评论
	private ImageView member1, member2, member3, member4, member5, member6,
			member7, member8, member9; // 收藏者的头像
	private RelativeLayout wantLayot;
	View complete; // 完成的布局
	TextView complete_type, complete_name, complete_about;
	ImageView complete_icon;
	/**
	 * Person who received or gave the item, parsed from the detail response. When it is null, init
	 * leaves the completed layout hidden even if the post is finished.
	 */
	private Comment gainUser;
	LinearLayout ll;
	LinearLayout layoutcollect;
	private LinearLayout layoutmessage, layoutshare;

	ImageView collectHeart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView. requestWindow then
		// fills it in after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_details);
		initView();
		// Both requests use the intent's microblog id, because getDetail's replacement copy
		// arrives later on its callback.
		getComments();
		getDetail();
		requestWindow();
	}

	// 获取微博详情
	private void getDetail() {
		// The post id is formatted into the query template, so the intent must carry a Microblog
		// or this line fails.
		String path = String.format(UrlHeader.urlQueryDetail, microblog.getMicroblog_id());
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					// Calls OK on the Normal view on success and Fail on any other status.
					normal.OK();
					Log.e("getDetail-data", msg.obj.toString());
					JSONObject parseObject = JSONObject
							.parseObject(msg.obj.toString());
					// The "microblogs" key holds a single object, which replaces the field before
					// init renders anything.
					microblog = JSONObject.parseObject(
							parseObject.getString("microblogs"),
							Microblog.class);
					gainUser = JSONObject.parseObject(
							parseObject.getString("gainUser"), Comment.class);
					// The redraw runs only on success, so a failed request leaves the views
					// unfilled.
					init();
					break;
				default:
					normal.Fail();
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	/**
	 * Binds views, takes the microblog and the showPop and showShare flags from the intent, and
	 * registers this activity as the click handler. The adapter wraps the comments list, so later
	 * changes to that list only need notifyDataSetChanged.
	 */
	private void initView() {
		microblog = (Microblog) getIntent()
				.getSerializableExtra("microblog");
		showPop = getIntent().getBooleanExtra("showPop", false);
		showShare = getIntent().getBooleanExtra("showShare", false);
		complete_img = (ImageView) findViewById(R.id.complete);
		details_title = (TextView) findViewById(R.id.details_title);
		icon = (ImageView) findViewById(R.id.details_icon);
		time = (TextView) findViewById(R.id.details_longtime);
		type = (TextView) findViewById(R.id.details_type);
		name = (TextView) findViewById(R.id.details_username);
		distance = (TextView) findViewById(R.id.details_distance);
		rp = (TextView) findViewById(R.id.details_rp);
		address = (TextView) findViewById(R.id.details_address);
		groups = (TextView) findViewById(R.id.details_groups);
		layoutgroup = (LinearLayout) findViewById(R.id.details_groupll);
		introduce = (TextView) findViewById(R.id.details_introduce);
		details_message = (TextView) findViewById(R.id.details_message);
		lyNum = (TextView) findViewById(R.id.details_pl);
		normal = (Normal) findViewById(R.id.normal);
		wantLayot = (RelativeLayout) findViewById(R.id.details_wantLayout);
		iWant = (Button) findViewById(R.id.details_iwant);
		lv = (ListView) findViewById(R.id.details_lv);
		layoutshare = (LinearLayout) findViewById(R.id.details_layoutshare);
		layoutmessage = (LinearLayout) findViewById(R.id.details_layoutmessage2);
		gv = (GridView) findViewById(R.id.details_gv);
		messageNum = (TextView) findViewById(R.id.details_num);
		gender = (ImageView) findViewById(R.id.details_gender);
		details_pl_view = findViewById(R.id.details_pl_view);
		details_num_view = findViewById(R.id.details_num_view);
		share = (Button) findViewById(R.id.details_share);
		member1 = (ImageView) findViewById(R.id.group_details_wel_img1);
		member2 = (ImageView) findViewById(R.id.group_details_wel_img2);
		member3 = (ImageView) findViewById(R.id.group_details_wel_img3);
		member4 = (ImageView) findViewById(R.id.group_details_wel_img4);
		member5 = (ImageView) findViewById(R.id.group_details_wel_img5);
		member6 = (ImageView) findViewById(R.id.group_details_wel_img6);
		member7 = (ImageView) findViewById(R.id.group_details_wel_img7);
		member8 = (ImageView) findViewById(R.id.group_details_wel_img8);
		member9 = (ImageView) findViewById(R.id.group_details_wel_img9);
		complete = findViewById(R.id.details_complete);
		complete_type = (TextView) findViewById(R.id.details_complete_type);
		complete_icon = (ImageView) findViewById(R.id.details_complete_icon);
		complete_name = (TextView) findViewById(R.id.details_complete_name);
		complete_about = (TextView) findViewById(R.id.details_complete_about);
		adapter = new DetailsAdapter(getApplicationContext(), comments);
		// 头像的监听事件
		icon.setOnClickListener(this);
		// 想要
		iWant.setOnClickListener(this);
		// 发表评论
		layoutmessage.setOnClickListener(this);
		layoutshare.setOnClickListener(this);
		// 分享
		share.setOnClickListener(this);
		// 想要的人列表
		wantLayot.setOnClickListener(this);
		messageNum.setOnClickListener(this);
		// 点击来源
		groups.setOnClickListener(this);
	}

	/**
	 * Renders the current microblog into every view. It also calls getData, so every successful
	 * detail load fetches collectors again and appends them.
	 */
	private void init() {
		getData();
		lv.setAdapter(adapter);
		details_title.setText(microblog.getMictity());
		// Type "1" (gift) shows "我想要" to visitors, while the owner sees "赠送". Type "2" does the
		// same with "我要送" and "想要". Other types leave the button text as it is.
		if ("1".equals(microblog.getMicroblog_type())) {
			type.setBackgroundResource(R.color.xiangsong);
			type.setText("赠送");
			iWant.setText("我想要");
			// The null check comes first because getUser_id would fail when nobody is logged in.
			if (BaseApplication.getSelf().getLoginUser() != null
					&& BaseApplication.getSelf().getLoginUser().getUser_id()
							.equals(microblog.getUser_id())) {
				iWant.setText("赠送");
				iWant.setBackgroundResource(R.color.xiangsong);
			} else {
				iWant.setBackgroundResource(R.color.xiangyao);
			}
		} else if ("2".equals(microblog.getMicroblog_type())) {
			type.setBackgroundResource(R.color.xiangyao);
			type.setText("想要");
			iWant.setText("我要送");
			if (BaseApplication.getSelf().getLoginUser() != null
					&& BaseApplication.getSelf().getLoginUser().getUser_id()
							.equals(microblog.getUser_id())) {
				iWant.setText("想要");
				iWant.setBackgroundResource(R.color.xiangyao);
			} else {
				iWant.setBackgroundResource(R.color.xiangsong);
			}
		}
		// State 2 shows the completed image and greys out the button. isOk uses the same value to
		// show the end popup instead of acting.
		if (microblog.getMicZT() == 2) {
			complete_img.setVisibility(View.VISIBLE);
			iWant.setBackgroundColor(Color.parseColor("#B5B5B5"));
			if (gainUser != null) {
				complete.setVisibility(View.VISIBLE);
				Picasso.with(this)
						.load(gainUser.getUser_headUrl())
						.transform(new CropSquareTransformation())
						.into(complete_icon);
				complete_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						User user2 = new User();
						user2.setUser_id(gainUser.getUser_id());
						Intent intent = new Intent(DetailsActivity.this,
								DynamicActivity.class);
						intent.putExtra("user", user2);
						startActivity(intent);
					}
				});
				complete_name.setText(gainUser.getUser_nickname());
				complete_about.setText(gainUser.getComment_content());
				// The label depends on the post type: for a gift the person shown received the
				// item, for a want they gave it.
				if ("1".equals(microblog.getMicroblog_type())) {
					complete_type.setText("收到物品的人");
				} else {
					complete_type.setText("送出物品的人");
				}
			}
		} else {
			complete.setVisibility(View.GONE);
			complete_img.setVisibility(View.GONE);
		}
		// 昵称
		if (!StringUtils.isEmpty(microblog.getUser_nickname()))
			name.setText(microblog.getUser_nickname().trim());
		// //图片
		String url = microblog.getUser_headUrl();
		// An empty head URL is replaced by a fixed remote image. placeholder and error still cover
		// a failed load.
		if (StringUtils.isEmpty(url))
			url = "http://pic.nipic.com/2007-11-09/2007119121849495_2.jpg";
		Picasso.with(this).load(url).transform(new CropSquareTransformation())
				.placeholder(R.drawable.noicon).error(R.drawable.noicon).fit()
				.tag(this).into(icon);
		// //时间
		if (StringUtils.isEmpty(microblog.getMicroblog_date())) {
			time.setText("错误");
		} else {
			// The stored date must parse as a long, so an empty value shows "错误" and never reaches
			// parseLong.
			time.setText(StringUtils.getLongTime(Long.parseLong(microblog
					.getMicroblog_date())));
		}
		// rp
		if (!StringUtils.isEmpty(microblog.getUser_RP_Id()))
			rp.setText(microblog.getUser_RP_Id());
		// //介绍
		if (!StringUtils.isEmpty(microblog.getMicdescirbe())) {
			introduce.setText(microblog.getMicdescirbe().trim());
		}
		// //评论数
		lyNum.setText("共" + microblog.getPLsun() + "条评论");
		address.setText(microblog.getMic_dz());
		// Only the first group is shown, and startGroup and getGroupDetail also use index 0.
		if (microblog.getGroupmic() == null
				|| microblog.getGroupmic().size() == 0) {
			layoutgroup.setVisibility(View.GONE);
		} else {
			layoutgroup.setVisibility(View.VISIBLE);
			groups.setText(microblog.getGroupmic().get(0).getGroup_name());
		}
		// Any value other than 1 gets the girl icon, including 0 or an unset value.
		if (microblog.getUser_sex() == 1) {
			gender.setImageResource(R.drawable.boy);
		} else {
			gender.setImageResource(R.drawable.girl);
		}
		details_message.setText(new StringBuilder().append(
				microblog.getPLsun()).toString());
		// Uses the location kept in a static field of MainActivity. If no fix exists yet the text
		// reads "定位中...".
		BDLocation location = MainActivity.location;
		if (location != null) {
			LatLng l1 = new LatLng(microblog.getLatitude(),
					microblog.getLongitude());
			LatLng l2 = new LatLng(location.getLatitude(),
					location.getLongitude());
			double dis = DistanceUtil.getDistance(l1, l2);
			distance.setText(getDis(dis));
			// Coordinates of exactly 0,0 overwrite the distance just computed with "天涯海角". A post
			// with no coordinates therefore never shows a number.
			if (microblog.getLatitude() == 0 && microblog.getLongitude() == 0) {
				distance.setText("天涯海角");
			}
		} else {
			distance.setText("定位中...");
		}
		setNum();
		isViewVisibility();
		gv.setAdapter(new DetailsImgAdapter(this, microblog));
	}

	/**
	 * Converts metres to kilometres with at most two decimals. For example, 1234.5 becomes 1.2345,
	 * which prints as "1.23km", and 500 becomes "0.5km".
	 */
	private String getDis(double distance) {
		DecimalFormat df = new DecimalFormat("0.##");
		distance = distance / 1000;
		return new StringBuilder().append(df.format(distance)).append("km")
				.toString();
	}

	// 设置底下的人想要或者要送
	private void setNum() {
		// Type "2" counts people offering to give; every other type counts people who want the
		// item.
		if ("2".equals(microblog.getMicroblog_type()))
			messageNum.setText(microblog.getDesirenumber() + "人要送");
		else
			messageNum.setText(microblog.getDesirenumber() + "人想要");
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the one-shot flags are checked each time the screen
		// returns.
		checkPop();
		super.onResume();
	}

	private void checkPop() {
		// Only a callback with msg.what 2 acts. Each flag is cleared after it fires so that a
		// later resume does not repeat the action.
		if (showPop || showShare) {
			new YXUtils() {
				@Override
				public void IsDoing(Message msg) {
					if (msg.what == 2) {
						if (showPop) {
							popWindow();
							showPop = false;
						}
						if (showShare) {
							share();
							showShare = false;
						}
					}
				}
			}.TimeShow(1);
		}
	}

	// 获得所有的评论
	@SuppressLint("HandlerLeak")
	void getComments() {
		// Created on the UI thread, so the list change and notifyDataSetChanged run there even
		// though the request ran on a worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject parseObject = JSONObject
							.parseObject(model.data);
					// Appends rather than replaces the list, so calling this twice would show
					// duplicate comments.
					comments.addAll(JSONObject.parseArray(
							parseObject.getString("comments"), Comment.class));
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				model = new BaseModel();
				// Each request gets a client with a 10000 timeout, and the page argument is fixed
				// at "1".
				model.client = CustomerHttpClient
						.getHttpClient(10000);
				model.url = String.format(UrlHeader.urlQuerycommnet,
						microblog.getMicroblog_id(), "1");
				model.getRequest();
				Message msg = new Message();
				// Only the status travels in the message; the handler reads the body from the
				// shared model field.
				msg.what = model.status;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 改标题
	private void requestWindow() {
		// Fills the title area that onCreate requested, then wires the back arrow to finish and
		// the more button to onClick.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("详情");
		View back = this.findViewById(R.id.back);
		ImageView button = (ImageView) this.findViewById(R.id.btn_more);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailsActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the author's profile with a partial User holding only the id, head URL and
		// nickname.
		case R.id.details_icon:
			Intent intent = new Intent(DetailsActivity.this,
					DynamicActivity.class);
			User user = new User();
			user.setUser_id(microblog.getUser_id());
			user.setUser_headUrl(microblog.getUser_headUrl());
			user.setUser_nickname(microblog.getUser_nickname());
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.details_groups:
			startGroup();
			break;
		case R.id.details_wantLayout:
			give();
			break;
		case R.id.details_layoutmessage2:
			// The comment popup needs a logged-in user because sendComent reads the user id
			// without checking it. Logged-out users only get a toast.
			if (BaseApplication.getSelf().getLoginUser() != null) {
				popWindow();
			} else {
				Toast.makeText(getApplicationContext(), "请先登录",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.details_share:
			share();
			break;
		case R.id.details_iwant:
			isOk();
			break;
		// The menu needs a user, because micMore reads getLoginUser() without a null check.
		case R.id.btn_more:
			if (isLogin())
				micMore();
			break;
		// The menu's cancel row and its full-screen parent both use this id path or onClick, so
		// tapping the backdrop also closes the menu.
		case R.id.pop_personal_cancel:
			closePop();
			break;
		}
	}

	/**
	 * Does nothing when logged out. It assumes the group row is only visible when getGroupmic has
	 * an entry, as init makes it.
	 */
	private void startGroup() {
		if (BaseApplication.getSelf().getLoginUser() != null) {
			Intent i = new Intent(this, GroupDetailActivity.class);
			i.putExtra("group", microblog.getGroupmic().get(0));
			startActivity(i);
		}
	}

	private void closePop() {
		if (iconPop != null && iconPop.isShowing()) {
			iconPop.dismiss();
		}
	}

	/**
	 * Builds a full-screen bottom menu. The owner gets edit and delete; anyone else sees a single
	 * report entry and the delete row is hidden.
	 */
	private void micMore() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_personal,
				null);
		iconPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView updata = (TextView) view.findViewById(R.id.pop_personal_camera);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.pop_personal_parent);
		TextView del = (TextView) view.findViewById(R.id.pop_personal_phone);
		TextView cancel = (TextView) view.findViewById(R.id.pop_personal_cancel);
		updata.setText("编辑");
		del.setText("删除");
		if (!BaseApplication.getSelf().getLoginUser().getUser_id()
				.equals(microblog.getUser_id())) {
			updata.setText("举报");
			del.setVisibility(View.GONE);
		}
		updata.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The owner test is repeated when the row is clicked, so the action matches the
				// label set above.
				if (!BaseApplication.getSelf().getLoginUser().getUser_id()
						.equals(microblog.getUser_id()))
					checkReport();
				else
					updata();
				closePop();
			}
		});
		del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isLogin())
					delete();
			}
		});
		cancel.setOnClickListener(this);
		layout.setOnClickListener(this);
		iconPop.setTouchable(true);
		iconPop.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it, together
		// with setOutsideTouchable.
		iconPop.setBackgroundDrawable(new BitmapDrawable());
		iconPop.showAtLocation(this.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	protected void updata() {
		Intent intent = new Intent(this, ReleaseActivity.class);
		intent.putExtra("microblog", microblog);
		startActivity(intent);
	}

	protected void delete() {
		// Rejects non-owners again, even though their menu hides the delete row.
		if (!BaseApplication.getSelf().getLoginUser().getUser_id()
				.equals(microblog.getUser_id())) {
			closePop();
			Toast.makeText(getApplicationContext(), "你不能删除物品",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String path = String.format(UrlHeader.urlDeleteMicroblog,
				microblog.getMicroblog_id(), BaseApplication.getSelf()
						.getLoginUser().getUser_id());
		TaskUtils task = new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				closePop();
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(), "删除成功",
							Toast.LENGTH_SHORT).show();
					// Walks backwards so that removing an entry does not shift the indices still
					// to be checked, and all cached copies of the post are removed.
					for (int i = HostModel.microblogs.size() - 1; i >= 0; i--)
						if (HostModel.microblogs.get(i).getMicroblog_id().equals(microblog.getMicroblog_id()))
							HostModel.microblogs.remove(i);
					Intent intent = new Intent();
					intent.putExtra("delete", true);
					// Result code 5 with the "delete" extra tells the caller the post is gone
					// before this screen finishes.
					setResult(5, intent);
					finish();
					break;
				}
			}
		};
		task.ThreadRun(path);
		// The message is set after ThreadRun, on the progressDialog that TaskUtils exposes.
		task.progressDialog.setMessage("正在删除");
	}

	private void checkReport() {
		if (isLogin())
			report();
	}

	protected void report() {
		String path = String.format(UrlHeader.urlReport, BaseApplication.getSelf()
				.getLoginUser().getUser_id(), microblog.getMicroblog_id());
		TaskUtils report = new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				// Status 0 means reported and 1 means reported before; any other status shows
				// nothing.
				switch (msg.what) {
				case 0:
					Toast.makeText(DetailsActivity.this, "举报成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(DetailsActivity.this, "已经举报过了",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		report.ThreadRun(path);
	}

	// 赠送
	private void give() {
		// isLogin sends visitors to the login screen. Logged-in non-owners fall through silently.
		if (isLogin()
				&& BaseApplication.getSelf().getLoginUser().getUser_id()
						.equals(microblog.getUser_id())) {
			Intent intent = new Intent(DetailsActivity.this,
					WantListActivity.class);
			intent.putExtra("microblog", microblog);
			startActivity(intent);
		}
	}

	// 请求收藏微博的人
	private void getData() {
		// The last argument 0 is formatted into the template along with the author id, post id and
		// type.
		String path = String.format(UrlHeader.urlQueryAway, microblog.getUser_id(),
				microblog.getMicroblog_id(), microblog.getMicroblog_type(),
				0);
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject parseObject = JSONObject.parseObject(msg.obj
							.toString());
					collections.addAll(JSONObject.parseArray(
							parseObject.getString("collection"),
							Collection.class));
					initImage();
					break;
				}
			}
		}.ThreadRun(path, false);
	}

	// 加载大家收藏的头像
	protected void initImage() {
		// Caps the count at nine avatar slots. For 20 collectors the switch starts at case 9; for
		// 3 it starts at case 3.
		int size = collections.size() < 9 ? collections.size() : 9;
		switch (size) {
		// The cases deliberately have no break until case 1, so entering at n fills slots n down
		// to 1. With zero collectors no case matches and nothing loads.
		case 9:
			Picasso.with(this)
					.load(collections.get(8).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member9);
		case 8:
			Picasso.with(this)
					.load(collections.get(7).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member8);
		case 7:
			Picasso.with(this)
					.load(collections.get(6).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member7);
		case 6:
			Picasso.with(this)
					.load(collections.get(5).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member6);
		case 5:
			Picasso.with(this)
					.load(collections.get(4).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member5);
		case 4:
			Picasso.with(this)
					.load(collections.get(3).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member4);
		case 3:
			Picasso.with(this)
					.load(collections.get(2).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member3);
		case 2:
			Picasso.with(this)
					.load(collections.get(1).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member2);
		case 1:
			Picasso.with(this)
					.load(collections.get(0).getUser_headUrl())
					.transform(new CropSquareTransformation())
					.into(member1);
			break;
		}
	}

	// 分享
	private void share() {
		// Logged-out users are sent to login instead of sharing.
		if (BaseApplication.getSelf().getLoginUser() != null)
			YXUtils.shareDetails(this, microblog);
		else
			startActivity(new Intent(this, LoginActivity.class));
	}

	// 点击想要的时候
	private void isOk() {
		// Decision order: finished posts show the end popup, the owner goes to the want list, and
		// posts without a group open IWantActivity directly. Group gift posts first confirm the
		// cost, while group want posts go straight to the membership check.
		if (isLogin()) {
			if (microblog.getMicZT() == 2) {
				showEnd();
			} else if (microblog.getUser_id().equals(
					BaseApplication.getSelf().getLoginUser().getUser_id())) {
				give();
			} else {
				if (microblog.getGroupmic() == null
						|| microblog.getGroupmic().size() == 0) {
					Intent intent = new Intent(this, IWantActivity.class);
					intent.putExtra("microblog", microblog);
					startActivity(intent);
				} else {
					if ("1".equals(microblog.getMicroblog_type())) {
						dialog();
					} else {
						isMyGroup();
					}
				}
			}
		}
	}

	// 弹出dialog提示用户想要物品会扣除松籽
	private void dialog() {
		// A local dialog that hides the field of the same name. The listeners below close this
		// one, not the join-group dialog.
		CustomDialog dialog = new CustomDialog(this);
		TextView txt = new TextView(this);
		txt.setText("想要物品将扣除2枚松籽");
		txt.setHeight(100);
		txt.setTextColor(getResources().getColor(android.R.color.black));
		txt.setGravity(Gravity.CENTER);
		dialog.addView(txt);
		dialog.setNegativeTextColor(getResources().getColor(R.color.blue));
		dialog.setPositiveTextColor(getResources().getColor(R.color.blue));
		dialog.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming only starts the membership check; the actual want request happens
				// later in IWantActivity.
				isMyGroup();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 活动结束
	private void showEnd() {
		View view = View.inflate(this, R.layout.dialog_activity_end, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Animation loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_enlarge);
		view.startAnimation(loadAnimation);
		window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// Created on the UI thread, so the delayed message dismisses the popup there about one
		// second later.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				window.dismiss();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}).start();
	}

	// 点赞
	@SuppressLint("HandlerLeak")
	private void Collect(final Microblog microblog, final Button collect) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		final BaseModel model = new BaseModel();
		progressDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (toast != null)
					toast.cancel();
				switch (model.status) {
				case 0:
					if ("取消收藏成功".equals(msg.obj.toString())) {
						toast = Toast.makeText(DetailsActivity.this,
								msg.obj.toString(), Toast.LENGTH_SHORT);
						microblog.setZan((Integer.parseInt(microblog.getZan()) - 1)
								+ "");
						collect.setText(microblog.getZan());
					} else {
						toast = Toast.makeText(DetailsActivity.this, "收藏成功",
								Toast.LENGTH_SHORT);
						microblog.setZan(model.data);
						collect.setText(microblog.getZan());
					}
					toast.show();

					progressDialog.dismiss();
					break;
				case 1:
					if (!StringUtils.isEmpty(model.message)) {
						toast = Toast.makeText(DetailsActivity.this,
								model.message, Toast.LENGTH_SHORT);
						toast.show();
					}
					progressDialog.dismiss();
				default:
					progressDialog.dismiss();
					break;
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				model.client = CustomerHttpClient
						.getHttpClient(10000);
				model.url = String.format(UrlHeader.urlZan, microblog.getMicroblog_id());
				model.getRequest();
				Message msg = new Message();
				msg.obj = model.message;
				handler.sendMessage(msg);
			}
		}).start();
	}

	// 发表评论的弹窗
	private void popWindow() {
		// The third PopupWindow argument makes it focusable, so the EditText can receive the
		// keyboard. ADJUST_RESIZE keeps the popup above the keyboard.
		View view = LayoutInflater.from(this).inflate(R.layout.pop_message,
				null);
		Button send = (Button) view.findViewById(R.id.pop_message_send);
		final EditText content = (EditText) view
				.findViewById(R.id.pop_message_content);
		PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.showAtLocation(this.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed before sending, and an empty string is still sent.
				String text = content.getText().toString().trim();
				pop.dismiss();
				sendComent(text);
			}
		});
	}

	/**
	 * Hides the comment and want sections when their counts are zero. sendComent calls it again
	 * after the comment count goes up.
	 */
	private void isViewVisibility() {
		if (microblog.getPLsun() > 0)
			details_pl_view.setVisibility(View.VISIBLE);
		else
			details_pl_view.setVisibility(View.GONE);
		if (microblog.getDesirenumber() > 0)
			details_num_view.setVisibility(View.VISIBLE);
		else
			details_num_view.setVisibility(View.GONE);
	}

	// 发评论
	private void sendComent(String text) {
		// The text is URL-encoded first because it is formatted directly into the request URL,
		// along with the user, post and author ids.
		String content = StringUtils.toURLEncoded(text);
		String path = String.format(UrlHeader.urlComment, content, BaseApplication
				.getSelf().getLoginUser().getUser_id(), microblog
				.getMicroblog_id(), microblog.getUser_id(), "1");

		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(DetailsActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
					JSONObject parseObject = JSONObject
							.parseObject(msg.obj.toString());
					Comment comment = JSONObject.parseObject(
							parseObject.getString("comments"), Comment.class);
					// Placed at the front so the new comment appears at the top. The count is
					// raised locally, not reloaded from the server.
					comments.add(0, comment);
					microblog.setPLsun(microblog.getPLsun() + 1);
					lyNum.setText("共" + microblog.getPLsun() + "条评论");
					isViewVisibility();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}.ThreadRun(path);
	}

	// 判断是否属于小组，不属于时弹出加入小组
	private void isMyGroup() {
		String path = String.format(UrlHeader.urlUserGroups, BaseApplication.getSelf()
				.getLoginUser().getUser_id());
		// Collects the user's groups so they can be matched against the post's groups by id.
		final ArrayList<Group> gs = new ArrayList<Group>();
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject obj = JSONObject.parseObject(msg.obj.toString());
					gs.addAll(JSONArray.parseArray(obj.getString("groups"),
							Group.class));
					// Stops at the first group id the user shares with the post and opens
					// IWantActivity. If there is no match the loop ends and falls into default.
					for (int i = 0; i < gs.size(); i++) {
						ArrayList<Group> groupmic = microblog
								.getGroupmic();
						for (int j = 0; j < groupmic.size(); j++) {
							if (groupmic.get(j).getGroup_id()
									.equals(gs.get(i).getGroup_id())) {
								Intent intent = new Intent(DetailsActivity.this,
										IWantActivity.class);
								intent.putExtra("microblog", microblog);
								startActivity(intent);
								return;
							}
						}
					}
				// Reached both when no group matched and on any failed request. Either way it
				// starts the join-group flow for the post's first group.
				default:
					getGroupDetail();
					break;
				}
			}
		}.ThreadRun(path);
	}

	private boolean isLogin() {
		if (BaseApplication.getSelf().getLoginUser() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu without calling super, so the activity stays open. With no menu
		// showing, back behaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && iconPop != null
				&& iconPop.isShowing()) {
			iconPop.dismiss();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Always uses the first group of the post, the same one init displays.
	 */
	private void getGroupDetail() {
		ArrayList<Group> gs = microblog.getGroupmic();
		Group group = gs.get(0);
		Log.e("groupde", group.toString() + "---id" + group.getUser_id());
		String path = String.format(UrlHeader.urlGroupDetails, group.getGroup_id(),
				BaseApplication.getSelf().getLoginUser().getUser_id());
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject parseObject = JSONObject
							.parseObject(msg.obj.toString());
					// The "groups" key here holds a single group object, which becomes the subject
					// of the join dialog.
					Group g = JSONObject.parseObject(parseObject
							.getString("groups"), Group.class);
					JoinGrop(g);
					break;
				}
			}
		}.ThreadRun(path);
	}

	// 加入群组
	private void JoinGrop(final Group g) {
		// Stored in the field so insertGroup can close it after a successful join.
		dialog = new CustomDialog(this);
		dialog.setContentView(R.layout.dialog_jion_group);
		ImageView icon = (ImageView) dialog.findViewById(R.id.join_group_icon);
		TextView about = (TextView) dialog.findViewById(R.id.join_group_about);
		TextView name = (TextView) dialog.findViewById(R.id.join_group_name);
		Button ok = (Button) dialog.findViewById(R.id.join_group_ok);
		about.setText("只能在同一小组内勾搭");
		name.setText(g.getGroup_name());
		Picasso.with(this).load(g.getGroup_image())
				.error(R.drawable.phone_zhaoxiang)
				.transform(new FilletTransformation()).into(icon);
		dialog.show();
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap sends a new join request; the dialog stays open until the request
				// succeeds.
				insertGroup(g);
			}
		});
	}

	// 确定加入群组
	protected void insertGroup(Group g) {
		String path = String.format(UrlHeader.urlJrGroup, g.getGroup_id(), BaseApplication.getSelf().getLoginUser().getUser_id());
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(), "加入成功", Toast.LENGTH_SHORT).show();
					// On success the dialog closes and the want screen opens directly, without
					// checking membership again.
					dialog.dismiss();
					Intent intent = new Intent(DetailsActivity.this, IWantActivity.class);
					intent.putExtra("microblog", microblog);
					startActivity(intent);
					break;
				default:
					Toast.makeText(getApplicationContext(), "加入失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		}.ThreadRun(path);
	}
}
