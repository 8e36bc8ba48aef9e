/*
 * Shows one group's detail screen: a header with the group's avatar, name, description, counts and
 * up to nine member avatars, above a paged list of the group's microblogs. The group passed in the
 * intent supplies the id for three background requests started in onCreate: group details, the
 * first microblog page and the member list. The "group" field is later replaced by the server
 * copy. The microblog and member data live in static lists shared with the adapter. A single click
 * listener and onActivityResult drive joining, leaving, posting, editing the notice and the
 * owner-only avatar change. The avatar change runs pick or capture, then crop, then upload.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.adapter.HostAdapter;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.fragment.MyGroupFragment;
import com.daltalin.yuxiang.model.GroupModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.other.FilletTransformation;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.Normal;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GroupDetailActivity extends Activity implements OnClickListener,
OnItemClickListener {
	private Group group;//群组信息
	private PullToRefreshListView lv;//微博列表
	private HostAdapter adapter;//微博列表适配器
	private Normal normal;//无消息时显示
	private ImageView groupIcon;//群组头像
	private TextView groupName;//群名称
	private View welView;//成员更多
	private Button release;//添加或发布
	private TextView spare,rq;//发布数量,成员数量
	private ImageView member1,member2,member3,member4,member5,member6,
	member7,member8,member9;//最新加入的成员头像
	/**
	 * Static, so every instance of this screen works on the same list; a page-0 load from any
	 * instance clears it for all.
	 */
	public static ArrayList<Microblog> microblogs = new ArrayList<Microblog>(); // 微博列表数据
	public static ArrayList<User> users = new ArrayList<User>(); // 前9个成员信息数据
	private TextView title;//标题
	private PopupWindow iconPop;//修改头像或群组更多菜单
	private static final int REQUEST_CODE_PICK_PHONE = 1; // 本地相册
	private static final int REQUEST_CODE_PICK_CAPTURE = 2; // 拍摄照片
	private static final int REQUEST_PHOTO_CUT = 3; // 切图
	private File cameraFile; // 相机拍照得到的照片文件
	private File cutFile; // 切图得到的照片文件
	private Map<String, String> parms; // 修改头像参数
	/**
	 * Next microblog page to request; it starts at 0 and goes up by one only after a successful
	 * load.
	 */
	private int page = 0;
	private static final int REQUST_CODE_NOTICE = 4; // 群公告
	private TextView about;//群简介
	private View aboutView;// 群描述布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// afterwards in requestWindow.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_groupdetails);
		requestWindow();
		// initView reads the group from the intent, so it must run before the three network calls
		// that format URLs from group.getGroup_id().
		initView();
		getGroupDetail();
		initData();
	}

	private void initData() {
		getData();
		getWelUser();
	}
	/**
	 * Redraws from the shared static microblogs list, which can have changed while this screen was
	 * in the background.
	 */
	@Override
	protected void onResume() {
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void getWelUser() {
		// Asks for member page 0; on success the shared users list is replaced, and avatars are
		// filled only when at least one member came back.
		String path = String.format(UrlHeader.urlGroupmember, group.getGroup_id(),
				0);
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				Log.e("welView", msg.obj.toString());
				switch (msg.what) {

				case 0:
					users.clear();
					JSONObject data = JSONObject.parseObject(msg.obj.toString());
					users.addAll(JSONArray.parseArray(data
							.getString("groupuser"), User.class));
					if (users.size() > 0) {
						initWel();
					}

					break;
				}
			}
		}.ThreadRun(path, false);
		
	}

	// 依次加载最多9个成员头像（case 穿透）
	protected void initWel() {
		
		int c = 9;
		if(users.size() < c){
			c = users.size();
		}
		switch(c){

		case 9:
			Picasso.with(this).load(users.get(8).getUser_headUrl()).transform(new CropSquareTransformation()).into(member9);
		case 8:
			Picasso.with(this).load(users.get(7).getUser_headUrl()).transform(new CropSquareTransformation()).into(member8);
		case 7:
			Picasso.with(this).load(users.get(6).getUser_headUrl()).transform(new CropSquareTransformation()).into(member7);
		case 6:
			Picasso.with(this).load(users.get(5).getUser_headUrl()).transform(new CropSquareTransformation()).into(member6);
		case 5:
			Picasso.with(this).load(users.get(4).getUser_headUrl()).transform(new CropSquareTransformation()).into(member5);
		case 4:
			Picasso.with(this).load(users.get(3).getUser_headUrl()).transform(new CropSquareTransformation()).into(member4);
		case 3:
			Picasso.with(this).load(users.get(2).getUser_headUrl()).transform(new CropSquareTransformation()).into(member3);
		case 2:
			Picasso.with(this).load(users.get(1).getUser_headUrl()).transform(new CropSquareTransformation()).into(member2);
		case 1:
			Picasso.with(this).load(users.get(0).getUser_headUrl()).transform(new CropSquareTransformation()).into(member1);
			break;

		}
	}

	private void getData() {
		// A reload from page 0 empties the list before the request goes out, so the list shows no
		// rows until the response arrives.
		if(page == 0){
			microblogs.clear();
		}
		String path = String.format(UrlHeader.urlGroupDynamic,group.getGroup_id(),page);
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				// The pull-to-refresh spinner is stopped for every result, success or failure,
				// before the result is handled.
				lv.onRefreshComplete();
				switch (msg.what) {
				case 0:
					if(page == 0){
						normal.OK();
					}
					JSONObject data = JSONObject.parseObject(msg.obj.toString());
					microblogs.addAll(JSONArray.parseArray(data.getString("microblogs"), Microblog.class));
					adapter.notifyDataSetChanged();
					// Moves the next pull-up to the following page: after the first two loads page
					// is 2, and a pull-down or error-view tap resets it to 0.
					page ++;
					break;
				case 1:
					// A failed load shows the error view only when there is nothing to show; on a
					// failed pull-up the loaded rows stay on screen.
					if(microblogs.size() == 0){
						normal.Error();
					}
					break;
				}
			}
		}.ThreadRun(path,false);
	}

	/**
	 * Fills the header and title from the server copy of the group. A putType other than 1 is
	 * treated as "not a member", so the button offers joining instead of posting.
	 */
	private void init() {
		Picasso.with(this).load(group.getGroup_image()).transform(new FilletTransformation()).into(groupIcon);
		title.setText(group.getGroup_name().trim());
		spare.setText("发布   " + group.getGroup_xianzhi());
		rq.setText("成员   " + group.getGroup_sum());
		groupName.setText(group.getGroup_name());
		about.setText(group.getGroup_describe());
		if(group.getPutType() != 1){
			release.setText("加入群组");
		}else {
			release.setText("发布");
		}
	}

	private void initView() {
		// The caller must pass a serialized Group under "group"; every later step reads its id.
		group = (Group) getIntent().getSerializableExtra("group");
		lv = (PullToRefreshListView) findViewById(R.id.group_details_lv);
		View view = View.inflate(this, R.layout.view_group_details_header, null);
		normal = (Normal) view.findViewById(R.id.normal);
		normal.setOnClickNormalListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the error or empty view restarts from the first page.
				page = 0;
				normal.Loading();
				getData();
			}
		});
		groupIcon = (ImageView) view.findViewById(R.id.group_details_icon);// 群头像
		groupName = (TextView) view.findViewById(R.id.group_details_gname);// 群名称
		welView = view.findViewById(R.id.group_details_wel);// 查看全部成员
		aboutView = view.findViewById(R.id.group_details_about);// 关于群描述
		about = (TextView) view.findViewById(R.id.group_details_about_about);// 关于群描述
		spare = (TextView) view.findViewById(R.id.group_details_spare);// 发布（剩余发布）数量
		rq = (TextView) view.findViewById(R.id.group_details_rq);// 群组人员数量
		// The release button comes from the activity layout, not from the inflated header view
		// like the fields above.
		release = (Button) findViewById(R.id.group_details_release);// 发布
		
		member1 = (ImageView) view.findViewById(R.id.group_details_wel_img1);
		member2 = (ImageView) view.findViewById(R.id.group_details_wel_img2);
		member3 = (ImageView) view.findViewById(R.id.group_details_wel_img3);
		member4 = (ImageView) view.findViewById(R.id.group_details_wel_img4);
		member5 = (ImageView) view.findViewById(R.id.group_details_wel_img5);
		member6 = (ImageView) view.findViewById(R.id.group_details_wel_img6);
		member7 = (ImageView) view.findViewById(R.id.group_details_wel_img7);
		member8 = (ImageView) view.findViewById(R.id.group_details_wel_img8);
		member9 = (ImageView) view.findViewById(R.id.group_details_wel_img9);

		release.setOnClickListener(this);
		groupIcon.setOnClickListener(this);
		welView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		lv.setOnItemClickListener(this);// 群微博listView列表的item点击事件
		// The header must be added before setAdapter, so it becomes a list row; this is why
		// onItemClick offsets positions.
		lv.getRefreshableView().addHeaderView(view);// 添加头部布局
		adapter = new HostAdapter(this, microblogs);
		lv.setAdapter(adapter);
		lv.setMode(Mode.BOTH);// 同时支持上拉和下拉刷新
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
	}
	
	// 获取群详情
	private void getGroupDetail() {
		Log.e("groupde", group.toString()+ "---id" + group.getUser_id());
		// With no one signed in the group is asked for without a user id.
		String path = String.format(UrlHeader.urlGroupDetails, group.getGroup_id(),
				BaseApplication.getSelf().getLoginUser() != null ? BaseApplication.getSelf().getLoginUser().getUser_id() : "");
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {

				switch (msg.what) {

				case 0:
					JSONObject data = JSONObject.parseObject(msg.obj.toString());
					// Replaces the intent's group with the server's version, so later ownership
					// and membership checks use server data.
					group = JSONObject.parseObject(data.getString("groups"),
							Group.class);
					Log.e("data----", msg.obj.toString());
					init();
					break;

				}
			}
		}.ThreadRun(path);
		
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		title = (TextView) findViewById(R.id.tv_title);
		ImageView button = (ImageView) findViewById(R.id.btn_more);
		title.setText("群详情");
		button.setVisibility(View.VISIBLE);
		// The "more" button shares the activity's click handler and is routed by its id
		// R.id.btn_more.
		button.setOnClickListener(this);
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup ids belong to pop_personal, which both iconPop and groupMore inflate;
		// groupMore gives camera and phone their own listeners, so only parent and cancel reach
		// here from that menu.
		case R.id.pop_personal_parent:
			iconPop.dismiss();
			break;
		case R.id.pop_personal_camera:
			checkCamera();
			break;
		case R.id.pop_personal_phone:
			checkPhone();
			break;
		case R.id.pop_personal_cancel:
			iconPop.dismiss();
			break;
		case R.id.group_details_icon:			
			// Only the group's owner gets the avatar menu. The null check must come first, because
			// getLoginUser() is null when logged out.
			if(BaseApplication.getSelf().getLoginUser() != null && BaseApplication.getSelf().getLoginUser().getUser_id().equals(group.getUser_id())){
				iconPop();
			}
			break;
		case R.id.btn_more:
			if(isLogined()){
				groupMore();
			}

			break;
		// The release button either posts or joins, depending on putType.
		case R.id.group_details_release:
			release();
			break;
		case R.id.group_details_about:
			notice();
			break;
		case R.id.group_details_wel:
			if(isLogined()){
				welView();
			}
			break;
		default:
			break;
		}
	}

	private void release() {
		if(isLogined()){
			// putType 1 counts as joined; insertGroup sets it to 1 after a successful join.
			if(group.getPutType() == 1){
				startActivity(new Intent(this,CheckReleaseTypeActivity.class));
			}else {
				insertGroup();
			}
		}
	}

	/**
	 * The popup is dismissed first in every case; the picker opens only for a logged-in user,
	 * because getFile needs the user id.
	 */
	private void checkCamera() {
		iconPop.dismiss();
		if(isLogined()){
			Camera();
		}
	}

	private void checkPhone() {
		iconPop.dismiss();
		if(isLogined()){
			Phone();
		}
	}

	private void notice() {
		Intent intent = new Intent(this,ModifyGroupNotice.class);
		intent.putExtra("group", group);
		startActivityForResult(intent, REQUST_CODE_NOTICE);
	}

	private void welView() {//查看所有成员
		// Does nothing until the member request has returned at least one user.
		if(users.size() > 0){
			Intent it = new Intent(this,GroupWelActivity.class);
			it.putExtra("group", group);
			startActivity(it);
		}
	}
	// 跳转到群组管理页面
	private void GroupManagement(){
		Intent intent = new Intent(this, GroupManagementActivity.class);
		intent.putExtra("group", group);
		// Also passes the shared microblogs list as an extra, so the management screen receives a
		// serialized snapshot.
		intent.putExtra("microblogs", microblogs);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHONE:
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case REQUEST_CODE_PICK_CAPTURE:
			// The camera returns no image in data; the photo is written to cameraFile, so its
			// existence shows whether a picture was taken.
			if (cameraFile != null && cameraFile.exists()) {
				startPhotoZoom(Uri.fromFile(cameraFile));
			}
			break;
		case REQUEST_PHOTO_CUT:
			if (data != null) {
				// The intent only signals that cropping finished; the upload reads the cropped
				// image from cutFile.
				sentPicToNext(data);
			}
			break;
		case REQUST_CODE_NOTICE://查看公告和管理公告后返回
			if(data != null){
				String notice = data.getStringExtra("notice");
				// Every cached group with this id gets the new notice, and so does the group shown
				// here.
				for(int i = 0; i < GroupModel.groups.size();i ++){//搜索所有群信息查找该群
					if(GroupModel.groups.get(i).getGroup_id().equals(group.getGroup_id())){
						GroupModel.groups.get(i).setGroup_describe(notice);
						group.setGroup_describe(notice);
					}
				}
				// Set again outside the loop, so the screen's group is updated even when the id is
				// not in GroupModel.groups.
				group.setGroup_describe(notice);
				about.setText(notice);
			}
		// The notice case has no break and falls into this check too; it refreshes only when the
		// returned intent carries delete=true.
		case REQUST_CODE_NOTICE+1:
			// Result of the microblog detail screen opened from onItemClick; reloading from page 0
			// drops the deleted post.
			if(data != null && data.getBooleanExtra("delete", false)){//删除微博后就刷新
				page = 0;
				getData();
			}
			break;
		}
	}

	// 裁剪图片
	private void startPhotoZoom(Uri uri) {
		// A new file is created for every crop, so a crop never overwrites the camera photo it
		// reads.
		cutFile = getFile();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks the crop activity for a square region, scaled to 300 by 300 and written to cutFile.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("output",
				Uri.fromFile(cutFile));
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_PHOTO_CUT);
	};

	// 设置裁剪后的图片，并上传服务器
	@SuppressLint("HandlerLeak")
	private void sentPicToNext(Intent data) {
		// Nothing is uploaded if the crop wrote no file.
		if(cutFile != null && cutFile.exists()){
			parms = new HashMap<String, String>();
			parms.put("group_id",group.getGroup_id());
			final ProgressDialog pro = new ProgressDialog(this);
			pro.show();
			// Built on the main thread here, since this runs from onActivityResult, so
			// handleMessage can touch views after the worker thread's upload.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					pro.dismiss();
					// An empty string from upFile counts as failure; anything else is parsed as
					// JSON whose "data" field is the new image URL.
					if (!"".equals(msg.obj)) {
						Toast.makeText(GroupDetailActivity.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						JSONObject json = JSONObject
								.parseObject(msg.obj.toString());
						String st = json.getString("data");
						Log.e("Message", st);
						group.setGroup_image(st);
						// Keeps the cached group list in step with the new avatar, in addition to
						// this screen's group.
						setGroup(st);
						Picasso.with(getApplicationContext()).load(st).resize(300, 300).into(groupIcon);
					} else {
						Log.e("Message", msg.obj.toString());
						Toast.makeText(GroupDetailActivity.this, "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				}

			};
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The upload runs off the main thread and hands its raw response string to the
					// handler.
					String flag = YXUtils.upFile(UrlHeader.urlUpdataGroupLogo, parms,
							cutFile);
					Message msg = new Message();
					msg.obj = flag;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	// 从相册得到图片
	private void Phone() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PHONE);
	}

	// 拍照得到图片
	private void Camera() {
		// Kept in a field because the camera result intent does not carry the file location back.
		cameraFile = getFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CODE_PICK_CAPTURE);
	}

	// 获取文件
	@SuppressLint("SimpleDateFormat")
	private File getFile() {
		Date date = new Date(System.currentTimeMillis()); // 日期
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss"); // 设置照片文件名
		// Produces a name of the form <userId>_IMG_yyyyMMdd_HHmmss.jpg in external storage; the
		// quotes make IMG literal. It needs a logged-in user, so callers check isLogined first.
		String filename = BaseApplication.getSelf().getLoginUser().getUser_id() + "_" + dateFormat.format(date)
				+ ".jpg";
		return new File(Environment.getExternalStorageDirectory(),
				filename);
	}

	// 修改群头像的弹出菜单
	private void iconPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_personal,
				null);
		// A full-screen popup: tapping the dimmed parent area or cancel dismisses it through
		// onClick.
		iconPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView camera = (TextView) view.findViewById(R.id.pop_personal_camera);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.pop_personal_parent);
		TextView phone = (TextView) view.findViewById(R.id.pop_personal_phone);
		TextView cancel = (TextView) view.findViewById(R.id.pop_personal_cancel);
		camera.setOnClickListener(this);
		cancel.setOnClickListener(this);
		phone.setOnClickListener(this);
		parent.setOnClickListener(this);
		iconPop.setTouchable(true);
		iconPop.setOutsideTouchable(true);
		// A background drawable is set so the outside touches enabled above close the popup.
		iconPop.setBackgroundDrawable(new BitmapDrawable());
		iconPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	// 群组更多操作的弹出菜单
	private void groupMore() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_personal,
				null);
		iconPop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView managment = (TextView) view.findViewById(R.id.pop_personal_camera);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.pop_personal_parent);
		TextView insert = (TextView) view.findViewById(R.id.pop_personal_phone);
		TextView cancel = (TextView) view.findViewById(R.id.pop_personal_cancel);
		Log.e("manage", group.toString()+"---"+BaseApplication.getSelf().getLoginUser().getUser_id());
		// Ids are trimmed before comparing, so stray whitespace from the server does not hide
		// owner-only actions.
		if(!BaseApplication.getSelf().getLoginUser().getUser_id().trim().equals(group.getUser_id().trim())){
			Log.e("manage", group.toString()+"---"+BaseApplication.getSelf().getLoginUser().getUser_id());
			managment.setVisibility(View.GONE);
		}else{
			managment.setVisibility(View.VISIBLE);
		}
		managment.setText("群管理");
		// The three branches decide the menu. A non-member sees only "join". The owner of a joined
		// group sees "edit", which opens ApplyGroupActivity, and no leave item. Any other member
		// sees only "leave".
		if(group.getPutType() != 1){
			managment.setVisibility(View.GONE);
			insert.setText("加入群");
		}else if(BaseApplication.getSelf().getLoginUser().getUser_id().trim().equals(group.getUser_id().trim())){
			managment.setText("群组编辑");
			insert.setVisibility(View.GONE);
		}else{
			managment.setVisibility(View.GONE);
			insert.setText("退出群");
		}
		managment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ownership is checked again on click and reads the group as it is at the time of
				// the click.
				if(BaseApplication.getSelf().getLoginUser().getUser_id().trim().equals(group.getUser_id().trim())){
					Intent intent = new Intent(GroupDetailActivity.this,ApplyGroupActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				}
			}
		});
		insert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The second item joins when putType is not 1 and leaves the group otherwise.
				if(group.getPutType() != 1){
					checkInsert();
				}else {
					deleteuser();
				}
			}
		});
		cancel.setOnClickListener(this);
		parent.setOnClickListener(this);
		iconPop.setTouchable(true);
		iconPop.setOutsideTouchable(true);
		iconPop.setBackgroundDrawable(new BitmapDrawable());
		iconPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	protected void deleteuser() {
		// Needs a logged-in user; the "more" menu that leads here only opens after isLogined
		// passes.
		String path = String.format(UrlHeader.urlGroupDeleteUser,group.getGroup_id(),BaseApplication.getSelf().getLoginUser().getUser_id() );
		new TaskUtils(this) {
			
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {

				case 0:
					Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
					// Sets the MyGroupFragment.isFlush flag and closes this screen once the leave
					// request succeeds.
					MyGroupFragment.isFlush = true;
					finish();
					break;
				}
			}
		}.ThreadRun(path);
	}

	protected void checkManament() {
		iconPop.dismiss();
		if(isLogined()){
			GroupManagement();
		}
	}
	protected void checkInsert() {
		iconPop.dismiss();
		if(isLogined()){
			insertGroup();
		}
	}
	
	/**
	 * Opens the login screen as a side effect when nobody is logged in, so callers only need to
	 * return on false.
	 */
	private boolean isLogined() {
		boolean isLogin = true;//判断是否登录
		if(BaseApplication.getSelf().getLoginUser() == null){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			isLogin = false;
		}
		return isLogin;
	}

	/**
	 * Joins with the current user's id; on success it sets putType to 1 and relabels the button,
	 * so later taps post instead of joining.
	 */
	protected void insertGroup() {//加入群
		
		String path = String.format(UrlHeader.urlJrGroup, group.getGroup_id(),BaseApplication.getSelf().getLoginUser().getUser_id());
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				switch (msg.what) {

				case 0:
					Toast.makeText(getApplicationContext(), "加入成功", Toast.LENGTH_SHORT).show();
					MyGroupFragment.isFlush = true;
					group.setPutType(1);
					release.setText("发布");
					break;
				}
			}
			
		}.ThreadRun(path);
	}
	/**
	 * The loop variable shadows the field, so this.group names the shown group; every cached entry
	 * with a matching id gets the new image path.
	 */
	private void setGroup(String path) {
		for(Group group : GroupModel.groups){
			if(group.getGroup_id().equals(this.group.getGroup_id())){
				group.setGroup_image(path);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position,
			long arg3) {
		// Positions 0 and 1 are header rows and microblog i sits at i + 2. For example, with 3
		// blogs, positions 2 to 4 open indexes 0 to 2, and position 5 (size + 2) is skipped as the
		// row after the last blog.
		if(position > 1){
			if(position != microblogs.size() + 2){
				Intent intent = new Intent(this,GroupMicDetailsActivity.class);
				intent.putExtra("group", group);
				intent.putExtra("microblog", microblogs.get(position - 2));
				startActivityForResult(intent, REQUST_CODE_NOTICE + 1);
			}
		}
	}	 
}
