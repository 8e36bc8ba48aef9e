/*
 * Shows and edits the logged-in user's profile. Each onResume reloads the views from
 * BaseApplication's login user, so edits made on the editor screens appear on return. Taps on most
 * fields open separate editor activities. The signature is edited inline in a CustomDialog and
 * sent through TaskUtils. Changing the avatar runs as a chain: a popup offers camera or gallery,
 * and either result goes to a square crop. The crop is written to cutFile and uploaded on a worker
 * thread. A Handler then stores the new head URL and reloads the image. cameraFile and cutFile
 * carry the files between these activity results.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.city.CityPicker;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.ImageUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.CustomDialog;
import com.daltalin.yuxiang.view.CustomPersonalView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 * 
 */
public class PersonalActivity extends Activity implements View.OnClickListener {

	/**
	 * Set from the login user on every onResume and read for the user id by updataAdd and
	 * sentPicToNext. When it is null, initdata leaves the views unchanged.
	 */
	private User user;
	// -------icon&&camera
	private static final int REQUEST_CODE_PICK_PHONE = 1;// 本地图片选择
	private static final int REQUEST_CODE_PICK_CAPTURE = 2;// 相机拍照
	private static final int REQUEST_PHOTO_CUT = 3;// 图片裁减剪裁
	/**
	 * Camera() sets this before the capture so the result branch can find the photo on disk; a
	 * gallery result replaces it with the picked image's path.
	 */
	private File cameraFile;// 相机拍照及相册获取回来的图片
	/**
	 * startPhotoZoom sets this and passes it as the crop output. It is deleted after a successful
	 * upload.
	 */
	private File cutFile;// 裁减成功的图片
	private PopupWindow iconPop;
	private View popview;
	private LinearLayout pop_ll;
	/**
	 * Form fields sent with the avatar upload; only user_id is put in.
	 */
	private Map<String, String> parms;
	private ProgressDialog pro;

	private CustomPersonalView mNickname;
	private CustomPersonalView mAddress;
	private CustomPersonalView mSex;
	private CustomPersonalView mAbout;
	private CustomPersonalView mArea;
	private CustomPersonalView mPhoneNum;
	private ImageView mIcon;
	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_personal_information);
		requestWindow();
		initView();
	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate makes changes saved by SetNickNameActivity and
		// the other editors visible on return.
		initdata();
		super.onResume();
	}

	private void initdata() {
		user = BaseApplication.getSelf().getLoginUser();
		if (user != null) {
			mNickname.setText(user.getUser_nickname());
			mAddress.setText(user.getUser_address());
			// 1 shows 男 and 0 shows 女; any other value leaves the field's previous text.
			if (user.getUser_sex() == 1) {
				mSex.setText("男");
			} else if (user.getUser_sex() == 0) {
				mSex.setText("女");
			}
			mArea.setText(user.getCity());
			mAbout.setText(user.getUser_illustrate());
			mPhoneNum.setText(user.getPhone());
			Picasso.with(this).load(user.getUser_headUrl()).placeholder(R.drawable.noicon).error(R.drawable.noicon).fit().tag(this).transform(new CropSquareTransformation())
			.into(mIcon);
		}
	}

	private void initView() {
		mIcon = (ImageView) findViewById(R.id.personal_icon);
		mNickname = (CustomPersonalView) findViewById(R.id.personal_nickname);
		mAddress = (CustomPersonalView) findViewById(R.id.personal_address);
		mSex = (CustomPersonalView) findViewById(R.id.personal_sex);
		mArea = (CustomPersonalView) findViewById(R.id.personal_area);
		mAbout = (CustomPersonalView) findViewById(R.id.personal_about);
		mPhoneNum = (CustomPersonalView) findViewById(R.id.personal_phone);

		// Inflated once and reused by every iconPop() call; pop_ll is the panel that the show and
		// hide animations run on.
		popview = LayoutInflater.from(this).inflate(R.layout.pop_personal, null);
		pop_ll = (LinearLayout) popview.findViewById(R.id.pop_personal_ll);

		mIcon.setOnClickListener(this);
		mNickname.setOnClickListener(this);
		mAddress.setOnClickListener(this);
		mSex.setOnClickListener(this);
		mArea.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mPhoneNum.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personal_icon:
			iconPop();
			break;
		case R.id.personal_nickname:
			startActivity(new Intent(this, SetNickNameActivity.class));
			break;
		case R.id.personal_sex:
			startActivity(new Intent(this, SetGenderActivity.class));
			break;
		case R.id.personal_area:
			startActivity(new Intent(this, SelectCityActivity.class));
			break;
		case R.id.personal_address:
			startActivity(new Intent(this, SetAddressActivity.class));
			break;
		case R.id.personal_about:
			// The signature is edited inline. The format's %s later receives the encoded dialog
			// text, giving for example "user_illustrate=abc".
			showDialog(mAbout, "user_illustrate=%s");
			break;
		case R.id.personal_phone:
			startActivity(new Intent(this, SetPhoneActivity.class));
			break;
		case R.id.pop_personal_parent:
			DismissIconPop();
			break;
		case R.id.pop_personal_camera:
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

	/**
	 * Shows a CityPicker in a dialog; OK sends the picked city string to updataAdd.
	 */
	private void checkAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_city, null);
		final CityPicker picker = (CityPicker) dialogView.findViewById(R.id.dialog_city);
		Button cancel = (Button) dialogView.findViewById(R.id.dialog_city_cancel);
		Button ok = (Button) dialogView.findViewById(R.id.dialog_city_ok);
		final AlertDialog dialog = builder.create();
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updataAdd(picker.getCity_string());
				dialog.dismiss();
			}
		});
		dialog.show();
		// The dialog's window is created by show(), so its content is replaced only after that
		// call.
		dialog.getWindow().setContentView(dialogView);
	}

	private void updataAdd(String text) {
		String str = "user_address=" + StringUtils.toURLEncoded(text);
		// Arguments go in this order: user id, then the encoded field fragment.
		String path = String.format(UrlHeader.urlUpdataPersonal, user.getUser_id(), str);
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					// On status 0 the address shown is the one the server echoes back under
					// user.user_address, not the locally picked text.
					JSONObject object = JSONObject.parseObject(msg.obj.toString());
					mAddress.setText(object.getJSONObject("user").getString("user_address"));
					break;
				default:
					break;
				}
			}
		}.ThreadRun(path);
	}

	@SuppressWarnings("deprecation")
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		((TextView) findViewById(R.id.tv_title)).setText("个人信息");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {// 设置返回按钮

					@Override
					public void onClick(View arg0) {
						KeyBack();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch (keyCode) {// 监听屏幕按键
		case KeyEvent.KEYCODE_BACK:
			// While the avatar popup is showing, back only closes it and returns false.
			if (iconPop != null && iconPop.isShowing()) {// icon弹出选择popwindow存在并显示
				iconPop.dismiss();
				b = false;
				break;
			} else {
				// There is no break here, so control falls through to default and super.onKeyDown
				// supplies the return value after KeyBack.
				KeyBack();// 执行返回操作
			}

		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}

	private void KeyBack() {// 按键返回操作
		// When BaseApplication reports zero activities, MainActivity is started before this screen
		// finishes.
		if (BaseApplication.getSelf().getActivityCount() == 0) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	public void showDialog(final CustomPersonalView view, final String path) {
		dialog = new CustomDialog(this);
		dialog.setTitle(view.getTitle());
		dialog.setEditTextString(view.getText());
		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("dialog", view.getText().trim() + "\nlenght:" + dialog.getEditTextString().length());
				// The nickname check uses Java string length, so 11 characters are rejected with a
				// toast and the dialog stays open. Ten Chinese characters pass.
				if ("昵称".equals(view.getTitle().trim()) && dialog.getEditTextString().length() > 10) {
					Toast.makeText(getApplicationContext(), "请输入10位以内的中文或英文", Toast.LENGTH_SHORT).show();
				} else {
					String encoded = StringUtils.toURLEncoded(dialog.getEditTextString());
					// The encoded text fills the caller's fragment, and the result becomes the
					// trailing part of the update URL.
					updata(String.format(path, encoded), view);
					dialog.dismiss();
				}
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void updata(String str, final CustomPersonalView view) {
		String path = String.format(UrlHeader.urlUpdataPersonal, BaseApplication.getSelf().getLoginUser().getUser_id(), str);
		// The new value is taken back out of the finished URL as everything after the last '='. If
		// the URL ends in "user_illustrate=abc", text is "abc", which is decoded only on success.
		int last = path.lastIndexOf("=");
		final String text = path.substring(last + 1, path.length());
		new TaskUtils(this) {

			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Log.e("msg", "成功" + msg.obj.toString());
					if (view != null) {
						String dec = StringUtils.toURLDecoded(text);
						view.setText(dec);
						// The title decides which cached User property is updated: 昵称 updates the
						// nickname and 个性签名 updates the illustrate text. Other titles update only
						// the view.
						if ("昵称".equals(view.getTitle())) {
							mNickname.setText(dec);
							BaseApplication.getSelf().getLoginUser().setUser_nickname(StringUtils.toURLDecoded(text));
						} else if ("个性签名".equals(view.getTitle())) {
							BaseApplication.getSelf().getLoginUser().setUser_illustrate(dec);
						}
					}
					break;
				default:
					Log.e("msg", "失败" + msg.obj.toString());
					break;
				}
			}
		}.ThreadRun(path);
	}

	private void iconPop() {
		// A new PopupWindow is built on each tap around the same shared popview, and the listeners
		// are re-bound each time.
		iconPop = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout parent = (RelativeLayout) popview.findViewById(R.id.pop_personal_parent);
		TextView camera = (TextView) popview.findViewById(R.id.pop_personal_camera);
		TextView phone = (TextView) popview.findViewById(R.id.pop_personal_phone);
		TextView cancel = (TextView) popview.findViewById(R.id.pop_personal_cancel);
		pop_ll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popshow));
		parent.setOnClickListener(this);
		camera.setOnClickListener(this);
		phone.setOnClickListener(this);
		cancel.setOnClickListener(this);

		iconPop.setTouchable(true);// 设置popupwindow可点击
		iconPop.setOutsideTouchable(true);// 设置popupwindow外部可点击
		// A background drawable is set so that outside taps can dismiss the popup.
		iconPop.setBackgroundDrawable(new BitmapDrawable());// 设置popupwindow显示需要的背景
		iconPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void DismissIconPop() {
		if (iconPop != null && iconPop.isShowing()) {
			// Dismissal waits for the hide animation's onAnimationEnd so the slide-out can play.
			// The listener is attached right after startAnimation, before the animation can end.
			Animation a = AnimationUtils.loadAnimation(this, R.anim.pophide);
			pop_ll.startAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {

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

	private void startPhotoZoom(Uri uri) {// 裁减照片
		cutFile = getFile();
		Log.e("uri", uri.getPath());
		// Asks a crop activity for a 1:1 crop at 300×300 written to cutFile. return-data also
		// requests the bitmap in the extras, but sentPicToNext only reads the file.
		Intent photoCut = new Intent("com.android.camera.action.CROP");
		photoCut.setDataAndType(uri, "image/*");
		photoCut.putExtra("crop", "true");
		photoCut.putExtra("aspectX", 1); // 横向比例
		photoCut.putExtra("aspectY", 1); // 纵向比例
		photoCut.putExtra("output", Uri.fromFile(cutFile));
		photoCut.putExtra("outputX", 300); // 裁剪的宽
		photoCut.putExtra("outputY", 300); // 裁剪的高
		photoCut.putExtra("return-data", true); // 直接返回
		photoCut.putExtra("noFaceDetection", true); // 是否去除面部检测
		startActivityForResult(photoCut, REQUEST_PHOTO_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches are chosen by request code alone. Each one guards on data being non-null or on
		// the file existing, so cancelling a step usually ends the chain.
		switch (requestCode) {
		case REQUEST_CODE_PICK_PHONE:// 从相册图片返回
			if (data != null) {
				String path = ImageUtils.getImageAbsolutePath(this, data.getData());
				// The gallery Uri is resolved to an absolute path so the crop can be given a file
				// Uri, the same as for a camera photo.
				cameraFile = new File(path);
				startPhotoZoom(Uri.fromFile(cameraFile));
			}
			break;
		case REQUEST_CODE_PICK_CAPTURE:// 拍照返回
			// The capture was written to cameraFile through the output extra, so the photo is
			// looked for on disk instead of in data.
			if (cameraFile != null && cameraFile.exists()) {
				startPhotoZoom(Uri.fromFile(cameraFile));
			}
			break;
		case REQUEST_PHOTO_CUT:// 图片裁减剪裁
			if (data != null) {
				sentPicToNext(data);
			}
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void sentPicToNext(Intent data) {
		// The upload runs only if the crop actually produced cutFile.
		if (cutFile != null && cutFile.exists()) {
			parms = new HashMap<String, String>();
			parms.put("user_id", user.getUser_id());
			pro = new ProgressDialog(this);
			pro.show();
			// This Handler is created on the UI thread, so handleMessage can touch views. It
			// closes the progress dialog for both outcomes.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					pro.dismiss();
					switch (msg.what) {
					case 0:
						Log.e("msg.obj.toString()", msg.obj.toString());
						if (cutFile != null && cutFile.exists()) {
							cutFile.delete();
						}
						// The returned URL is stored on the login user before Picasso reloads the
						// avatar from user.getUser_headUrl().
						BaseApplication.getSelf().getLoginUser().setUser_headUrl(msg.obj.toString());
						Picasso.with(PersonalActivity.this).load(user.getUser_headUrl()).transform(new CropSquareTransformation())
								.into(mIcon);
						break;
					default:
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
						break;
					}
				};
			};

			// 在后台线程上传裁剪后的头像，结果交给 handler 处理
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Uploads cutFile with the user_id field. The JSON "status" becomes what, and
					// only status 0 sets obj to data.user.user_headUrl. An empty reply sets what
					// to 1, so the handler shows the failure toast.
					String st = YXUtils.upFile(UrlHeader.urlHeaer + "UpdateBB", parms, cutFile);
					Message msg = new Message();
					if (!StringUtils.isEmpty(st)) {
						JSONObject obj = JSONObject.parseObject(st);
						msg.what = obj.getIntValue("status");
						if (msg.what == 0) {
							JSONObject object = obj.getJSONObject("data").getJSONObject("user");
							msg.obj = object.getString("user_headUrl");
							Log.e("user_headUrl", object.getString("user_headUrl"));
						}
					} else {
						msg.what = 1;
						Log.e("st", "--:" + st);
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is closed before destruction so it does not outlive its window.
		if (pro != null && pro.isShowing()) {
			pro.dismiss();
		}
		super.onDestroy();
	}

	private void Phone() {// 本地相册选择图片
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PHONE);
	}

	private void Camera() {// 相机拍照
		// Each capture gets a fresh timestamped file, which the camera fills through the output
		// extra.
		cameraFile = getFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("output", Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CODE_PICK_CAPTURE);
	}

	@SuppressLint("SimpleDateFormat")
	private File getFile() {// 获取File文件
		Date date = new Date(System.currentTimeMillis());
		// 'IMG' is a quoted literal followed by the date and the time to the second, so two calls
		// in the same second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String fileName = dateFormat.format(date) + ".jpg";// 照片命名
		return new File(BaseApplication.getSelf().imageDir, fileName);// 图片文件存放路径
	}
}
