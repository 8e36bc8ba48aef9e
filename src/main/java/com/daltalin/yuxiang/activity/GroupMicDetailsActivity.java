/*
 * Shows one post inside a group and lets the viewer act on it. onCreate fills the fields from the
 * intent, starts the comment and detail requests, and installs the custom title bar. When the
 * detail response arrives, init() fills every view from the server copy, loads collector avatars
 * through getData(), and works out the distance from MainActivity.location. The comments,
 * collections and microblog fields are changed from response callbacks and feed the adapters. The
 * more popup lets the group owner pin or delete the post through GroupDetailActivity's static
 * list; other users who are not the author can report it.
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
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.Normal;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acts as the click listener for most views bound in initView() and requestWindow(), and for the
 * popup's cancel item and background; onClick dispatches on the view id.
 */
public class GroupMicDetailsActivity extends Activity implements OnClickListener {
	TextView type, name, time, distance, rp, address,groups, introduce;
	/**
	 * 评论
	 */
	private TextView details_message;
	private TextView micType;
	private TextView details_title;
	ImageView icon;
	private ListView lv;
	ImageView complete_img;
	private Button message;

	private TextView lyNum;
	TextView messageNum;
	private RelativeLayout wantLayot;
	private LinearLayout layoutshare;
	private Button share;
	private LinearLayout layoutmessage;
	private Button iWant;
	private DetailsAdapter adapter;
	TextView collect;
	ImageView collectHeart;
	LinearLayout layoutcollect;
	LinearLayout ll;
	GridView gv;
	private TextView showAbout;
	/**
	 * One-shot flags read from the intent. checkPop() opens the comment popup or the share action
	 * once, after a delay, and then clears the flag so a later resume does not open it again.
	 */
	private boolean showPop;
	private boolean showShare;
	private View details_num_view;
	private View details_pl_view;
	private ImageView member1;
	private ImageView member2;
	private ImageView member3;
	private ImageView member4;
	private ImageView member5;
	private ImageView member6;
	private ImageView member7;
	private ImageView member8;
	private ImageView member9;
	LinearLayout layoutgroup;
	/**
	 * The more-actions popup built by micMore(). It stays null until that method first runs, which
	 * is why closePop() and onKeyDown() check it before use.
	 */
	private PopupWindow iconPop;
	private Normal normal;
	View complete;
	TextView complete_type;
	ImageView complete_icon;
	TextView complete_name;
	TextView complete_about;
	/**
	 * Request state for getComments(). It is assigned on the worker thread, and the handler reads
	 * it when the status message arrives.
	 */
	private BaseModel model;
	/**
	 * Counterpart user parsed from the detail response. When the post's status is 2 and this is
	 * non-null, init() shows this user's avatar, nickname and comment in the completion panel.
	 */
	private Comment gainUser;
	/**
	 * Last toast shown by Collect(). It is cancelled before a new one is made, so repeated taps
	 * replace the message instead of queueing several.
	 */
	private Toast toast;
	private ImageView more;// 更多详情按钮
	private Group group;// 群组
	/**
	 * This screen's post. initView() sets it from the intent and getDetail() replaces it with the
	 * server copy.
	 */
	public Microblog microblog;//本界面的微博
	/**
	 * Collectors returned by getData(). The list is only appended to, and initImage() shows the
	 * avatars of the first nine entries.
	 */
	private ArrayList<Collection> collections=new ArrayList<Collection>();

	/**
	 *
	 * 评论ArrayList
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * requestWindowFeature must come before setContentView. initView() must run before
	 * getComments() and getDetail(), because both read microblog from the intent. requestWindow()
	 * binds more, and init() uses more later, when the detail response arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_details);
		initView();
		getComments();
		getDetail();
		requestWindow();
	}

	/**
	 * Fetches the server copy of the post by its id. On what 0 it marks the Normal view OK,
	 * replaces microblog and gainUser from the response's microblogs and gainUser keys, and calls
	 * init(). Any other code calls normal.Fail() and skips init(), so the views keep their layout
	 * defaults.
	 */
	private void getDetail() {
		final String path=String.format(UrlHeader.urlQueryDetail, microblog.getMicroblog_id());
		new TaskUtils(GroupMicDetailsActivity.this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					normal.OK();
					Log.e("getDetail-data", msg.obj.toString());
					JSONObject pBlog = JSONObject.parseObject(msg.obj.toString());
					microblog=JSONObject.parseObject(pBlog.getString("microblogs"), Microblog.class);
					gainUser=JSONObject.parseObject(JSONObject.parseObject(msg.obj.toString()).getString("gainUser"),Comment.class);
					init();
					break;
					default:
						normal.Fail();	
					break;
				}
				
			};
		}.ThreadRun(path, false);
	}

	/**
	 * Reads the microblog and group extras and binds the views. The adapter wraps the comments
	 * list itself, so later addAll/add calls only need notifyDataSetChanged() to show up.
	 */
	private void initView() {
		microblog=(Microblog) getIntent().getSerializableExtra("microblog");
		group = (Group) getIntent().getSerializableExtra("group");//群组
		complete_img = (ImageView) findViewById(R.id.complete);
		details_title = (TextView) findViewById(R.id.details_title);
		icon = (ImageView) findViewById(R.id.details_icon);
		time = (TextView) findViewById(R.id.details_longtime);
		type = (TextView) findViewById(R.id.details_type);
		name = (TextView) findViewById(R.id.details_username);
		distance = (TextView) findViewById(R.id.details_distance);
		rp = (TextView) findViewById(R.id.details_rp);
		address=(TextView) findViewById(R.id.details_address);
		groups=(TextView) findViewById(R.id.details_groups);
		layoutgroup=(LinearLayout) findViewById(R.id.details_groupll);
		introduce = (TextView) findViewById(R.id.details_introduce);
		details_message = (TextView) findViewById(R.id.details_message);
		lyNum = (TextView) findViewById(R.id.details_pl);
		message = (Button) findViewById(R.id.details_message2);
		normal = (Normal) findViewById(R.id.normal);
		micType = (TextView) findViewById(R.id.details_give);
		wantLayot = (RelativeLayout) findViewById(R.id.details_wantLayout);
		iWant = (Button) findViewById(R.id.details_iwant);
		lv = (ListView) findViewById(R.id.details_lv);
		layoutshare = (LinearLayout) findViewById(R.id.details_layoutshare);
		layoutmessage = (LinearLayout) findViewById(R.id.details_layoutmessage2);
		gv = (GridView) findViewById(R.id.details_gv);
		messageNum = (TextView) findViewById(R.id.details_num);
		details_pl_view=findViewById(R.id.details_pl_view);
		details_num_view=findViewById(R.id.details_num_view);
		share=(Button) findViewById(R.id.details_share);
		member1=(ImageView) findViewById(R.id.group_details_wel_img1);
		member2=(ImageView) findViewById(R.id.group_details_wel_img2);
		member3=(ImageView) findViewById(R.id.group_details_wel_img3);
		member4=(ImageView) findViewById(R.id.group_details_wel_img4);
		member5=(ImageView) findViewById(R.id.group_details_wel_img5);
		member6=(ImageView) findViewById(R.id.group_details_wel_img6);
		member7=(ImageView) findViewById(R.id.group_details_wel_img7);
		member8=(ImageView) findViewById(R.id.group_details_wel_img8);
		member9=(ImageView) findViewById(R.id.group_details_wel_img9);
		complete=findViewById(R.id.details_complete);
		complete_type=(TextView) findViewById(R.id.details_complete_type);
		complete_icon=(ImageView) findViewById(R.id.details_complete_icon);
		complete_name=(TextView) findViewById(R.id.details_complete_name);
		complete_about=(TextView) findViewById(R.id.details_complete_about);
		adapter = new DetailsAdapter(getApplicationContext(), comments);
		icon.setOnClickListener(this);
		iWant.setOnClickListener(this);
		layoutmessage.setOnClickListener(this);
		layoutshare.setOnClickListener(this);
		share.setOnClickListener(this);
		wantLayot.setOnClickListener(this);
		messageNum.setOnClickListener(this);
	}
	/**
	 * 数据
	 */
	private void init() {
		// Runs on each successful detail response. The order is checkPop(), then getData() for the
		// avatars, then attaching the adapter, then filling text, labels, status, avatar, distance
		// and visibility from microblog.
		Intent intent = getIntent();
		// The showPop and showShare flags are read only here, after the first resume has checked
		// them, so they are checked again now.
		showPop = intent.getBooleanExtra("showPop", false);
		showShare = intent.getBooleanExtra("showShare", false);
		checkPop();
		getData();
		lv.setAdapter(adapter);
		details_title.setText(microblog.getMictity());
		
		// Types "1" and "2" choose the type label and the button's text and colour. When the
		// logged-in user is the author, the button shows the type's own wording and colour
		// instead. Any other type leaves both views as laid out.
		if ("1".equals(microblog.getMicroblog_type())) {
			type.setBackgroundResource(R.color.xiangsong);
			type.setText("赠送");
			iWant.setText("我想要");
			if(BaseApplication.getSelf().getLoginUser()!=null&&BaseApplication.getSelf().getLoginUser().getUser_id().equals(microblog.getUser_id())){
				iWant.setText("赠送");
				iWant.setBackgroundResource(R.color.xiangsong);
			}else{
				iWant.setBackgroundResource(R.color.xiangyao);
			}
				
		} else if ("2".equals(microblog.getMicroblog_type())) {
			type.setBackgroundResource(R.color.xiangyao);
			type.setText("想要");
			iWant.setText("我要送");
			if(BaseApplication.getSelf().getLoginUser()!=null&&BaseApplication.getSelf().getLoginUser().getUser_id().equals(microblog.getUser_id())){
				iWant.setText("想要");
				iWant.setBackgroundResource(R.color.xiangyao);
			}else{
				iWant.setBackgroundResource(R.color.xiangsong);
			}
		}
		// Status 2 marks the post as finished: the stamp shows and the button turns grey. The
		// counterpart panel appears only if gainUser was in the response, and its heading depends
		// on whether the type is "1" or anything else.
		if(microblog.getMicZT()==2){
			complete_img.setVisibility(View.VISIBLE);
			//微博已完成
			iWant.setBackgroundColor(Color.parseColor("#B5B5B5"));
			if(gainUser!=null){
				complete.setVisibility(View.VISIBLE);
				//加载头像
				Picasso.with(this).load(gainUser.getUser_headUrl()).
				transform(new CropSquareTransformation()).	into(complete_icon);
				//点击头像查看动态
				complete_icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only the user id goes to DynamicActivity here. The header avatar click
						// also passes the head URL and the nickname.
						User u=new User();
						u.setUser_id(gainUser.getUser_id());
						Intent intent = new Intent(GroupMicDetailsActivity.this, DynamicActivity.class);
						intent.putExtra("user", u);
						startActivity(intent);
					}
				});
				//加载名字
				complete_name.setText(gainUser.getUser_nickname());
				//备注
				complete_about.setText(gainUser.getComment_content());	

				if("1".equals(microblog.getMicroblog_type())){
					//赠送
					complete_type.setText("收到物品的人");
				}else{
					//需要
					complete_type.setText("送出物品的人");
				}
			}			
		}else{
			complete.setVisibility(View.GONE);
			complete_img.setVisibility(View.GONE);
		}
		// An empty head URL is replaced by a fixed fallback image. Picasso also shows noicon while
		// the image loads and if loading fails.
		String url = microblog.getUser_headUrl();
		if (StringUtils.isEmpty(url)) {
			url = "http://pic.nipic.com/2007-11-09/2007119121849495_2.jpg";
		}
		Picasso.with(this).load(url)
				.transform(new CropSquareTransformation())
				.placeholder(R.drawable.noicon).error(R.drawable.noicon).fit().tag(this).into(icon);
		// microblog_date is parsed as a long and turned into relative-time text by
		// StringUtils.getLongTime. A non-numeric value throws NumberFormatException from
		// Long.parseLong.
		if(StringUtils.isEmpty(microblog.getMicroblog_date())){
			time.setText("错误");
		}else{
			time.setText(StringUtils.getLongTime(Long.parseLong(microblog.getMicroblog_date())));	
		}
		if (!StringUtils.isEmpty(microblog.getUser_RP_Id()))
			rp.setText(microblog.getUser_RP_Id());
		if (!StringUtils.isEmpty(microblog.getMicdescirbe()))
			introduce.setText(microblog.getMicdescirbe().trim());
		lyNum.setText("共" + microblog.getPLsun() + "条评论");
		address.setText(microblog.getMic_dz());
		// Only the first group in getGroupmic() is named. A null or empty list hides the whole
		// row.
		if(microblog.getGroupmic()==null||microblog.getGroupmic().size()==0){
			layoutgroup.setVisibility(View.GONE);			
		}else{
			layoutgroup.setVisibility(View.VISIBLE);
			groups.setText(microblog.getGroupmic().get(0).getGroup_name());
			
		}
		// MainActivity.location is a shared static fix. Without it the distance shows a
		// placeholder text. With it, the value from DistanceUtil goes through getDis(), which
		// divides by 1000 and appends km.
		BDLocation location = MainActivity.location;
		if (location != null) {
			LatLng p1 = new LatLng(microblog.getLatitude(), microblog
					.getLongitude());
			LatLng p2 = new LatLng(location.getLatitude(), location
					.getLongitude());
			double dis = DistanceUtil.getDistance(p1, p2);

			distance.setText(getDis(dis));
			
			// A post at exactly latitude 0 and longitude 0 counts as having no location, so the
			// computed distance text is overwritten.
			if(microblog.getLatitude()==0.0&&microblog.getLongitude()==0.0){
				distance.setText("天涯海角");
			}
		} else {
			distance.setText("定位中...");
		}
		
		//判断群状态，决定是否隐藏更多详情按钮
		if(BaseApplication.getSelf().getLoginUser()!=null&&group.getUser_id().equals(BaseApplication.getSelf().getLoginUser().getUser_id())){
			// Shown only when the logged-in user owns the group. more is bound in requestWindow(),
			// which has run by the time this response handler executes.
			more.setVisibility(View.VISIBLE);//群主
		}else{
			more.setVisibility(View.GONE);
		}
		// Counts and section visibility are set last. The image grid then gets a new adapter built
		// over the current microblog.
		setNum();
		isViewVisibility();
		gv.setAdapter(new DetailsImgAdapter(this, microblog));

	}
	/*
	 * 格式化距离
	 */
	private String getDis(double x) {
		// Formats a distance as kilometres with at most two decimals. For example, 1534.0 becomes
		// "1.53km", and 2000.0 becomes "2km" because # drops trailing zeros.
		DecimalFormat df = new java.text.DecimalFormat("#.##");
		return df.format(x / 1000) + "km";

	}
	/*
	 * 收藏状态
	 */
	private void CollectState(boolean isCollect, Button collect) {
		// Puts the red heart on the button's left side when isCollect is true and the plain heart
		// otherwise; the other three sides are cleared.
		if (isCollect) {
			collect.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.heart_red),
					null, null, null);
		} else
			collect.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.heart),
					null, null, null);
	}

	/*
	 * 已结束提示，一秒后关闭
	 */
	private void showEnd() {
		// Shows the finished notice centred over the window with the enlarge animation. The worker
		// thread only posts a message delayed by 1000 ms; the handler, created on the calling
		// thread, dismisses the popup when that message arrives.
		View view = View.inflate(this, R.layout.dialog_activity_end, null);
		final PopupWindow wupWindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Animation showAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_enlarge);
		view.startAnimation(showAnimation);
		wupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				wupWindow.dismiss();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}).start();
	}

	/*
	 * 需要人数
	 */
	private void setNum() {
		// Type "2" uses the giver wording; any other type uses the wanter wording. Both put
		// getDesirenumber() in front, for example "3人想要".
		if ("2".equals(microblog.getMicroblog_type())) {
			messageNum.setText(microblog.getDesirenumber() + "人要送");
		} else {
			messageNum.setText(microblog.getDesirenumber() + "人想要");
		}
		}

	@Override
	protected void onResume() {
		// Checks the one-shot flags again. Until the first detail response they are still false,
		// because only init() reads them from the intent.
		checkPop();
		super.onResume();
	}

	private void checkPop() {
		// YXUtils.TimeShow(1) later calls IsDoing, and only a message with what 2 acts. It opens
		// the comment popup and/or the share action and clears each flag, so each one fires at
		// most once.
		if(showPop||showShare){
			new YXUtils(){
				@Override
				public void IsDoing(Message msg) {
					if (msg.what==2) {
						if(showPop){
							popWindow();
							showPop=false;						
						}
						if(showShare){
							share();
							showShare=false;
						}				
					}				
				}			
			}.TimeShow(1);			
		}		
	}

	/*
	 * 获取评论
	 */
	@SuppressLint("HandlerLeak")
	void getComments() {
		// Requests page "1" of comments on a new thread, and the request status becomes msg.what.
		// Only status 0 parses model.data and appends the comments array; statuses 1 and 2 do
		// nothing, so a failed load leaves the list empty with no message.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject data = JSONObject.parseObject(model.data);
					comments.addAll(JSONObject.parseArray(
							data.getString("comments"), Comment.class));
					adapter.notifyDataSetChanged();
					break;
				case 1:

					break;
				case 2:

					break;
				default:
					break;
				}
			};
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// model is assigned before the message is sent, so the handler reads the instance
				// this request filled.
				model = new BaseModel();
				model.client = CustomerHttpClient.getHttpClient(10000);
				model.url = String.format(UrlHeader.urlQuerycommnet,
						microblog.getMicroblog_id(), "1");
				model.getRequest();
				Message msg = new Message();
				msg.what = model.status;
				// 根據狀態 發送不同的信息
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Relies on onCreate having called requestWindowFeature(FEATURE_CUSTOM_TITLE) before
	 * setContentView. It installs the title bar layout, wires back to finish(), and makes more
	 * visible; init() may hide more again.
	 */
	private void requestWindow() {

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setText("详情");

		// 返回按钮
		View btnBack = findViewById(R.id.back);

		more = (ImageView) findViewById(R.id.btn_more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupMicDetailsActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// pop_personal_cancel belongs to the micMore() popup. That popup's background view also
		// uses this listener but has no case here, so tapping it falls to default and does
		// nothing.
		switch (view.getId()) {
		case R.id.details_icon:
			// Passes the author's id, head URL and nickname, so DynamicActivity gets the header
			// data along with the id.
			Intent intent = new Intent(this, DynamicActivity.class);
			User user = new User();
			user.setUser_id(microblog.getUser_id());
			user.setUser_headUrl(microblog.getUser_headUrl());
			user.setUser_nickname(microblog.getUser_nickname());
			intent.putExtra("user", user);
			startActivity(intent);
			break;
		case R.id.details_wantLayout:

			give();

			break;
		
		case R.id.details_layoutmessage2:
			// Login is checked right here because sendComent() dereferences getLoginUser() without
			// checking it.
			if(BaseApplication.getSelf().getLoginUser()!=null)
				popWindow();
			else
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
		
			break;
		case R.id.details_share:
			share();
			break;
		case R.id.details_iwant:
			isOk();
			break;
		case R.id.btn_more:						
			// The popup opens only for logged-in users. micMore() relies on this because it
			// dereferences getLoginUser() directly.
			if(isLogin()){
				micMore();
			}			
			break;
		case R.id.pop_personal_cancel:
			closePop();
			break;
			default:break;
		}
	}
	/**
	 * 关闭底部弹窗
	 */
	private void closePop() {
		// Does nothing if micMore() has never created the popup or the popup is already hidden.
		if(iconPop!=null&&iconPop.isShowing())
		iconPop.dismiss();
	}
	/**
	 * 更新信息
	 */
	protected void updata() {
		// Hands the current post to ReleaseActivity as the "microblog" extra.
		Intent intent=new Intent(this, ReleaseActivity.class);
		intent.putExtra("microblog", microblog);
		startActivity(intent);
	}
	/**
	 * 举报
	 */
	private void checkReport(){
		// isLogin() opens the login screen and returns false when nobody is logged in, so report()
		// always has a user to read.
		if(isLogin()){
			report();
		}
	}
	/**
	 * 
	 * 赠送
	 */
	private void give() {
		// Opens BellDetailsActivity only when a user is logged in and getDesirenumber() is
		// positive. With a count of zero the tap does nothing except the possible login redirect.
		if (isLogin() && (microblog.getDesirenumber()>0)) {
			Intent intent = new Intent(this, BellDetailsActivity.class);
			intent.putExtra("microblog", microblog);
			startActivity(intent);
		}
	}
	private void getData() {
		// Builds the collector query from the author id, post id and type, with 0 as the last
		// argument. Each success appends to collections, which is never cleared here, and then
		// redraws the avatars.
		String url = String.format(UrlHeader.urlQueryAway, microblog.getUser_id(),microblog.getMicroblog_id(),microblog.getMicroblog_type(),0);
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					JSONObject jo=JSONObject.parseObject(msg.obj.toString());
					collections.addAll(JSONObject.parseArray(jo.getString("collection"), Collection.class));
					initImage();
									
					break;

				default:
					break;
				}			
			}
		}.ThreadRun(url,false);
		
	}
	
	protected void initImage() {
		// Caps the count at nine and relies on case fall-through: case n loads slots n down to 1.
		// For example, 4 collectors fill member4, member3, member2 and member1, leaving member5 to
		// member9 untouched. With zero entries no case matches and nothing loads.
		int size=9;
		if(collections.size()<9){
			size=collections.size();
		}
		switch (size) {
		case 9:
			Picasso.with(this).load(collections.get(8).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member9);;
		case 8:
			Picasso.with(this).load(collections.get(7).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member8);;
		case 7:
			Picasso.with(this).load(collections.get(6).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member7);;
		case 6:
			Picasso.with(this).load(collections.get(5).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member6);;
		case 5:
			Picasso.with(this).load(collections.get(4).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member5);;
		case 4:
			Picasso.with(this).load(collections.get(3).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member4);;
		case 3:
			Picasso.with(this).load(collections.get(2).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member3);;
		case 2:
			Picasso.with(this).load(collections.get(1).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member2);;
		case 1:
			Picasso.with(this).load(collections.get(0).getUser_headUrl())
			.transform(new CropSquareTransformation()).into(member1);;
			break;

		}
	}

	/**
	 * 分享
	 */
	private void share() {
		// A logged-out user is sent to LoginActivity instead of sharing. Otherwise
		// YXUtils.shareDetails gets this activity and the post.
		if(BaseApplication.getSelf().getLoginUser()!=null)
			YXUtils.shareDetails(this, microblog);
		else
			startActivity(new Intent(this,LoginActivity.class));
	}

	/**
	 * 我想，赠送
	 */
	private void isOk() {
		if (isLogin()) {
			// The finished check comes first, so a finished post shows the end notice even to its
			// poster. getLoginUser() is non-null here because isLogin() has passed.
			if(microblog.getMicZT()==2){
				//表示状态已经被结束，提示“该状态已结束”
				showEnd();
			}			
			else if (microblog.getUser_id().equals(BaseApplication.getSelf().getLoginUser().getUser_id())) {
				// 判断是否是用户本人，如果是本人提示用户“这是你自己发布的信息”				
				Toast.makeText(this, "这是你自己发布的信息", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, IWantActivity.class);
				intent.putExtra("microblog", microblog);
				startActivity(intent);
			}
		}
	}

	/**
	 * 收藏
	 * 
	 * @param microblog
	 * @param collect
	 */
	@SuppressLint("HandlerLeak")
	private void Collect(final Microblog microblog,
			final Button collect) {
		// Sends the collect toggle for the post on a new thread, then updates the button from the
		// handler. The handler switches on model.status, not msg.what, because the thread only
		// fills msg.obj. The progress dialog is dismissed on every branch.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		final BaseModel model = new BaseModel();

		progressDialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (toast != null) {
					toast.cancel();
				}
				switch (model.status) {
				case 0:
					if ("取消收藏成功".equals(msg.obj.toString())) {
						toast=Toast.makeText(GroupMicDetailsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
						// The count is held as a string, so it is parsed, decremented and stored
						// back as text; for example "5" becomes "4". A non-numeric count throws
						// NumberFormatException. On a successful collect, the count is taken from
						// model.data instead.
						microblog.setZan(""
								+ (Integer.parseInt(microblog.getZan()) - 1));
						collect.setText(microblog.getZan());
					} else {
						toast=Toast.makeText(GroupMicDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT);
						microblog.setZan(model.data);
						collect.setText(microblog.getZan());
					}
					toast.show();
					progressDialog.dismiss();
					break;
				case 1:
					if (!StringUtils.isEmpty(model.message)) {
						toast=Toast.makeText(GroupMicDetailsActivity.this, model.message, Toast.LENGTH_SHORT);
						toast.show();
					}

					progressDialog.dismiss();
				default:
					progressDialog.dismiss();
					break;
				}
			};
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				model.client = CustomerHttpClient.getHttpClient(10000);
				model.url = String.format(UrlHeader.urlZan,
						microblog.getMicroblog_id());
				model.getRequest();
				Message msg = new Message();
				msg.obj = model.message;
				// 根據狀態 發送不同的信息
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Opens a focusable popup at the bottom with a text box. It has a background drawable, which
	 * PopupWindow needs for outside touches to close it, and ADJUST_RESIZE keeps it above the soft
	 * keyboard. Send closes the popup and passes the trimmed text, even if empty, to sendComent().
	 */
	private void popWindow() {
		View v=LayoutInflater.from(this).inflate(R.layout.pop_message, null);
		Button send=(Button) v.findViewById(R.id.pop_message_send);
		final EditText content=(EditText) v.findViewById(R.id.pop_message_content);
		final PopupWindow pop=new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String message=content.getText().toString().trim();
				pop.dismiss();
				sendComent(message);
			}
		});
		
	}
	/**
	 * Hides the comment row when PLsun is zero or less, and hides the count row when the desire
	 * count is zero or less. sendComent() calls this again after raising PLsun, so the comment row
	 * appears with the first comment.
	 */
	private void isViewVisibility() {
		if(microblog.getPLsun()>0){
			details_pl_view.setVisibility(View.VISIBLE);
		}else{
			details_pl_view.setVisibility(View.GONE);
		}
		if(microblog.getDesirenumber()>0){
			details_num_view.setVisibility(View.VISIBLE);
		}else{
			details_num_view.setVisibility(View.GONE);
		}
	}
	/**
	 * 发送评论
	 * @param message 内容
	 */
	private void sendComent(String message) {
		// The text is URL-encoded because it is formatted straight into the request URL. The
		// caller must be logged in, since getLoginUser() is dereferenced.
		final String content = StringUtils.toURLEncoded(message);
		final String path=String.format(UrlHeader.urlComment, content,BaseApplication.getSelf().getLoginUser().getUser_id(),
				microblog.getMicroblog_id(),microblog.getUser_id(),"1");
		// On what 0 the new comment goes to the top of the list and the count text is rebuilt; for
		// example 3 becomes "共4条评论". Any other result shows nothing.
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(GroupMicDetailsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					JSONObject data = JSONObject.parseObject(msg.obj.toString());
					Comment comment=JSONObject.parseObject(data.getString("comments"),Comment.class);
					comments.add(0,comment);
					microblog.setPLsun(microblog.getPLsun()+1);
					lyNum.setText("共" + microblog.getPLsun() + "条评论");
					isViewVisibility();
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		}.ThreadRun(path);				
	}

	/**
	 * When it returns false it has already started LoginActivity, so callers simply skip their
	 * action.
	 */
	private boolean isLogin(){
		if(BaseApplication.getSelf().getLoginUser()==null){
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the more popup showing, back closes the popup and returns false without calling
		// super, so the activity stays open. Every other case goes to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&iconPop!=null&&iconPop.isShowing()){
			iconPop.dismiss();
		}else
			return super.onKeyDown(keyCode, event);
		return false;
	}
	
	/**
	 * 更多功能
	 */
	private void micMore() {
		// Reuses the pop_personal layout and relabels its camera and phone items. The author sees
		// pin and delete, and other users see report with no delete. The group-owner check runs
		// last and restores pin and delete, so it wins even when the owner is not the author.
		View view=LayoutInflater.from(this).inflate(R.layout.pop_personal, null);
		iconPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView updata=(TextView) view.findViewById(R.id.pop_personal_camera);
		RelativeLayout r=(RelativeLayout) view.findViewById(R.id.pop_personal_parent);
		TextView del=(TextView) view.findViewById(R.id.pop_personal_phone);
		TextView cancel=(TextView) view.findViewById(R.id.pop_personal_cancel);
		updata.setText("置顶");
		del.setText("删除");
		updata.setTextColor(Color.parseColor("#333333"));
		del.setTextColor(Color.parseColor("#ff3b30"));
		cancel.setTextColor(Color.parseColor("#333333"));
		if(!BaseApplication.getSelf().getLoginUser().getUser_id().equals(microblog.getUser_id())){
			updata.setText("举报");
			del.setVisibility(View.GONE);
		}
		if(group.getUser_id().equals(BaseApplication.getSelf().getLoginUser().getUser_id())){
			updata.setText("置顶");
			del.setVisibility(View.VISIBLE);
		}
		updata.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// stickie() runs only for the group owner, and anyone else but the author reports.
				// Every tap closes the popup.
				if(group.getUser_id().equals(BaseApplication.getSelf().getLoginUser().getUser_id())){
					stickie();
				}else if(!BaseApplication.getSelf().getLoginUser().getUser_id().equals(microblog.getUser_id())){
					checkReport();
				}
				closePop();
			}
		});
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks login again before delete(). This item does not close the popup itself;
				// on success delete() finishes the whole screen.
				if(isLogin()){
					delete();
				}
			}
		});
		cancel.setOnClickListener(this);
		r.setOnClickListener(this);
		iconPop.setTouchable(true);
		iconPop.setOutsideTouchable(true);
		iconPop.setBackgroundDrawable(new BitmapDrawable());
		iconPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 置顶功能
	 */
	private void stickie() {
		// On success it removes every entry with this post id from GroupDetailActivity.microblogs,
		// then inserts this post at index 0. The loop runs backwards so a removal does not shift
		// entries it has not visited yet. The popup closes on any result.
		String path = String.format(UrlHeader.urlGroupStickie, group.getGroup_id(),microblog.getMicroblog_id());
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "置顶成功", Toast.LENGTH_SHORT).show();
					//将置顶微博放到列表最前端
					for (int i = GroupDetailActivity.microblogs.size() - 1; i >= 0; i--)
						if (GroupDetailActivity.microblogs.get(i).getMicroblog_id().equals(microblog.getMicroblog_id()))
							GroupDetailActivity.microblogs.remove(i);
					GroupDetailActivity.microblogs.add(0, microblog);
					break;
					
				default:
					break;
				}
				closePop();
			}
		}.ThreadRun(path);
	}
	/**
	 * 删除微博
	 */
	protected void delete() {
		String path=String.format(UrlHeader.urlGroupDelete, group.getGroup_id(),microblog.getMicroblog_id());
		new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					// On success the post is dropped from the group's shared list and this screen
					// closes with "delete", which makes the group page reload. On failure nothing is
					// shown and the screen stays open.
					GroupDetailActivity.microblogs.remove(microblog);
					Intent intent = new Intent();
					intent.putExtra("delete", true);
					setResult(5, intent);
					GroupMicDetailsActivity.this.finish();
					break;
					
				default:
					break;
				}
			}
		}.ThreadRun(path);
	}
	/**
	 * 微博举报
	 */
	protected void report() {
		// A result of what 0 means a new report was made, and 1 means this user had already
		// reported the post. The popup closes on any result.
		String path=String.format(UrlHeader.urlReport, BaseApplication.getSelf().getLoginUser().getUser_id(),microblog.getMicroblog_id());
		TaskUtils task=new TaskUtils(this){
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(GroupMicDetailsActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(GroupMicDetailsActivity.this, "已经举报过了", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				closePop();				
			}
		};
		task.ThreadRun(path);				
	}
}
