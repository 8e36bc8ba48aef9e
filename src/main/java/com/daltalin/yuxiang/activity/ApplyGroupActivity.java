/*
 * Runs the first step of creating or editing a group: the user picks a square group icon and
 * enters a name, then continues to ApplyGroupNextActivity. The icon comes from the camera, from
 * the gallery, or, when a group is passed in for editing, from a download of its existing image.
 * Photos go through the system crop action into cutFile, and cutPic shows cutFile once it exists.
 * onClick serves both the form views and the bottom popup offering camera, gallery or cancel. next
 * passes the cropped file path, the trimmed name and the group on, and registers this activity
 * with BaseApplication.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.ImageUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc 创建群组页面活动
 */
public class ApplyGroupActivity extends Activity implements OnClickListener {

	/**
	 * Request codes told apart in onActivityResult; each value only needs to differ from the
	 * others.
	 */
	private static final int	REQUEST_PHOTO_CUT 		= 3;						// 剪裁图片
	private static final int	REQUEST_CODE_PICK_PHONE	= 1;						// 从手机选择图片
	private static final int	REQUEST_CODE_PICK_CAPTURE = 2;						// 调用相机

	/**
	 * Set only when a group arrives in the intent; when present, the screen edits that group
	 * instead of creating one, and it is forwarded to the next step.
	 */
	private Group group;
	
	// 控件
	private EditText			groupName;												// 群组名称
	private ImageView			cancle;												// 点击取消按钮
	private ImageView			groupIcon;												// 头像承载Image
	private View				groupIcon2;												// 头像没有的时候承载View
	private PopupWindow			iconPop;												// 上传头像弹出框
	private View				popview;
	private LinearLayout		pop_ll;

	// 数据
	private File				cameraFile;											// 调用摄像头头像File
	/**
	 * Holds the cropped or downloaded icon; isOk requires this file to exist on disk before the
	 * form can continue.
	 */
	private File				cutFile;												// 剪裁过的头像File

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_apply_group);
		requestWindow();
		initView();
		initData();
	}

	private void initData() {
		// With a group, the form is prefilled with the trimmed name, and the current image is
		// downloaded into a new timestamped file that becomes the icon.
		group = (Group) getIntent().getSerializableExtra("group");
		if (group != null)
		{
			groupName.setText(group.getGroup_name().trim());
			saveImage(group.getGroup_image(),getFile());
		}
	}

	/**
	 * 下载已有的群组头像并保存到文件
	 */
	private void saveImage(final String path,final File file) 
	{
		// Created on the main thread, so handleMessage runs there, where cutFile is set and the
		// image view can be updated.
		@SuppressLint("HandlerLeak") 
		final Handler handler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				cutFile=file;
				cutPic();
			}
		};
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Runs off the main thread. On HTTP 200 the stream is decoded, written to file
					// by YXUtils.saveFile, and only then is the handler signalled. Any other
					// status or an exception leaves cutFile unchanged.
					URL url=new URL(path);
					HttpURLConnection conn=(HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("GET");
					if(conn.getResponseCode()==200)
					{
						Bitmap bm=BitmapFactory.decodeStream(conn.getInputStream());
						YXUtils.saveFile(bm,file);
						handler.sendMessage(new Message());
					}
				} 
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} 
				catch (ProtocolException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取一个文件
	 * @return 文件
	 */
	@SuppressLint("SimpleDateFormat")
	public File getFile() {
		// 设置文件根据时间命名
		Date date = new Date(System.currentTimeMillis());
		// The name is a timestamp to the second plus the user id, so two calls in the same second
		// for the same user yield the same file name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		// 得到时间称
		String fileName = dateFormat.format(date) + "_" + BaseApplication.getSelf().getLoginUser().getUser_id() + ".jpg";
		// 拼接文件名称得到相应的File
		return new File(BaseApplication.getSelf().imageDir,fileName);
	}

	/**
	 * @description 初始化控件和事件
	 */
	private void initView() {
		groupName = (EditText) findViewById(R.id.apply_name);
		cancle = (ImageView) findViewById(R.id.apply_cancle);
		groupIcon = (ImageView) findViewById(R.id.apply_icon);
		groupIcon2 = findViewById(R.id.apply_icon2);
		// The clear button stays hidden until the name field has text; the watcher below keeps it
		// in step.
		cancle.setVisibility(View.GONE);
		groupIcon2.setOnClickListener(this);
		cancle.setOnClickListener(this);
		groupIcon.setOnClickListener(this);
		// The popup content is inflated once here and reused by every iconPop call.
		popview = LayoutInflater.from(this).inflate(R.layout.pop_personal, null);
		pop_ll = (LinearLayout) popview.findViewById(R.id.pop_personal_ll);

		groupName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any empty text hides the clear button, and any non-empty text shows it.
				if (s == null || "".equals(s) || s.length() == 0) {
					cancle.setVisibility(View.GONE);
				} else {
					cancle.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_icon:
			iconPop();
			break;
		case R.id.apply_icon2:
			iconPop();
			break;
		case R.id.apply_cancle:
			groupName.setText("");
			break;

		// These four ids belong to the popup view, whose click listeners iconPop sets to this
		// activity.
		case R.id.pop_personal_parent:
			DismissIconPop();
			break;
		case R.id.pop_personal_camera:
			// The popup is dismissed before the camera or gallery is launched.
			DismissIconPop();
			Camera();
			break;
		case R.id.pop_personal_phone:
			DismissIconPop();
			Phone();
			break;
		case R.id.pop_personal_cancel:
			DismissIconPop();
			break;
		}
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar2);
		TextView title = (TextView) findViewById(R.id.titlebar2_title);
		View back = findViewById(R.id.back2);
		// The title bar's right button acts as Next and continues only when isOk passes.
		Button commit = (Button) findViewById(R.id.titlebar2_more);
		commit.setText("下一步");
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isOk()) {
					next();
				}

			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("创建群组");
	}

	/**
	 * @desc 进入下一个页面
	 */
	protected void next() {
		String name = groupName.getText().toString().trim();
		Intent intent = new Intent(ApplyGroupActivity.this, ApplyGroupNextActivity.class);
		// isOk has already confirmed that cutFile exists, so its path is available here.
		intent.putExtra("path", cutFile.getAbsolutePath());
		intent.putExtra("name", name);
		intent.putExtra("group", group);
		startActivity(intent);
		// Registered with BaseApplication, whose finishActivity ApplyGroupNextActivity calls after
		// a successful submit.
		BaseApplication.getSelf().appendActivity(this);
	}

	/**
	 * @description 输入内容验证
	 */
	private boolean isOk() {
		// The icon is checked before the name, so only the first missing item is reported.
		boolean f = false;

		if (cutFile == null || !cutFile.exists()) {
			Toast.makeText(this, "请添加群组头像", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(groupName.getText())) {
				Toast.makeText(this, "请输入群组名称", Toast.LENGTH_SHORT).show();
			} else {

				f = true;

			}
		}
		return f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHONE:
			// Gallery result: the chosen content URI is resolved to a file path, which becomes
			// cameraFile and is sent to the crop step.
			if (data != null) {
				String imgPath = ImageUtils.getImageAbsolutePath(this, data.getData());// 得到图片的绝对路径（本地imgs）
				cameraFile = new File(imgPath);
				startPhotoZoom(Uri.fromFile(cameraFile));
			}
			break;
		case REQUEST_CODE_PICK_CAPTURE:
			// Camera result: the photo was written to the cameraFile chosen in Camera, so it is
			// cropped only if that file now exists.
			if (cameraFile != null && cameraFile.exists()) {
				startPhotoZoom(Uri.fromFile(cameraFile));
			}
			break;
		case REQUEST_PHOTO_CUT:
			// The crop activity wrote its result to cutFile through the output extra, so this
			// branch only needs to display that file.
			if (data != null) {
				// 稍作延时后再显示剪裁结果
				new YXUtils() {

					@Override
					public void IsDoing(Message msg) {
						cutPic();
					}
				}.TimeShow(1);
			}
			break;

		default:
			break;
		}
	}

	private void cutPic() {
		// Does nothing until cutFile exists; then the placeholder view is hidden and Picasso loads
		// the file, cropped square, into the icon.
		if (cutFile != null && cutFile.exists()) {
			groupIcon2.setVisibility(View.INVISIBLE);;
			Picasso.with(ApplyGroupActivity.this).load(cutFile).transform(new CropSquareTransformation()).into(groupIcon);
		}
	}

	private void startPhotoZoom(Uri uri) {
		// A fresh timestamped target is chosen for every crop, and cutFile now points to it rather
		// than to any earlier icon.
		cutFile = getFile();

		Log.e("uri", uri.getPath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("output", Uri.fromFile(cutFile));
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Besides writing to output, the crop activity is asked to return data and to skip face
		// detection.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_PHOTO_CUT);
	}

	/**
	 * 调用系统图库
	 */
	private void Phone() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PHONE);
	}

	/**
	 * 调用摄像头
	 */
	private void Camera() {
		// The capture goes to a new file whose path stays in cameraFile for the
		// REQUEST_CODE_PICK_CAPTURE branch.
		cameraFile = getFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CODE_PICK_CAPTURE);
	}

	/**
	 * @desc 控制弹出上传图片提示框
	 */
	private void iconPop() {
		// A new popup is built on each call around the shared popview; listeners on its four views
		// route clicks back to onClick.
		iconPop = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout layout = (RelativeLayout) popview.findViewById(R.id.pop_personal_parent);
		TextView camera = (TextView) popview.findViewById(R.id.pop_personal_camera);
		TextView phone = (TextView) popview.findViewById(R.id.pop_personal_phone);
		TextView cancel = (TextView) popview.findViewById(R.id.pop_personal_cancel);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.popshow);
		pop_ll.startAnimation(animation);

		layout.setOnClickListener(this);
		camera.setOnClickListener(this);
		phone.setOnClickListener(this);
		cancel.setOnClickListener(this);
		iconPop.setTouchable(true);
		iconPop.setOutsideTouchable(true);
		// A background drawable is set alongside outside-touchable so that a touch outside the
		// popup can close it.
		iconPop.setBackgroundDrawable(new BitmapDrawable());
		iconPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void DismissIconPop() {
		// Plays the hide animation and dismisses only when it ends; nothing happens if the popup
		// is not showing.
		if (iconPop != null && iconPop.isShowing()) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.pophide);
			pop_ll.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					iconPop.dismiss();
				}
			});
		}
	}
}
