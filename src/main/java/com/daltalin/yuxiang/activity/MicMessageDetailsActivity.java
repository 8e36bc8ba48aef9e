/*
 * Shows the details of one request message, passed in as the "mic" intent extra. onCreate sets up
 * the title bar, binds the views and fetches the detail record from the server. When the record
 * arrives, initData fills the views from it, using mic's type to choose labels, the image and the
 * button layout. The buttons open a confirm dialog that calls a server endpoint and closes the
 * screen, open a chat with the sender, open the sender's profile, or open the related post. mic
 * must be read in initView before getDetail builds its URL, and detail stays null until a fetch
 * succeeds.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.MicMessage;
import com.daltalin.yuxiang.data.MicMessageDetail;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.view.CustomDialog;
import com.squareup.picasso.Picasso;

/**
 * 请求消息详情
 */
public class MicMessageDetailsActivity extends Activity implements
		OnClickListener {
	private TextView name, about, time, title, type, area, phone, address,
			message;
	private ImageView icon, micPic;
	private Button ok, reply;
	private MicMessage mic;
	private CustomDialog dialog;
	private MicMessageDetail detail;
	private View micLL, messageLL, micmessage_mic_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; the custom title layout
		// itself is installed afterwards in requestWindow.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_micmessage_details);
		requestWindow();
		initView();
		// Must come after initView, because the request URL is built from mic, which initView
		// reads from the intent.
		getDetail();

	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		TextView titleTV = (TextView) findViewById(R.id.tv_title);
		titleTV.setText("请求详情");
		View backTV = findViewById(R.id.back);
		backTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		// mic's user id, message id and type feed every URL and most branches below, so each of
		// them assumes the extra is present.
		mic = (MicMessage) getIntent().getSerializableExtra("mic");

		name = (TextView) findViewById(R.id.micmessage_mic_user);
		about = (TextView) findViewById(R.id.micmessage_mic_about);
		time = (TextView) findViewById(R.id.micmessage_mic_time);
		title = (TextView) findViewById(R.id.micmessage_mic_title);
		type = (TextView) findViewById(R.id.micmessage_mic_type);
		area = (TextView) findViewById(R.id.micmessage_mic_area);
		phone = (TextView) findViewById(R.id.micmessage_mic_phone);
		address = (TextView) findViewById(R.id.micmessage_mic_address);
		area = (TextView) findViewById(R.id.micmessage_mic_area);

		icon = (ImageView) findViewById(R.id.micmessage_mic_icon);
		micPic = (ImageView) findViewById(R.id.micmessage_mic_pic);

		ok = (Button) findViewById(R.id.micmessage_mic_ok);
		reply = (Button) findViewById(R.id.micmessage_mic_reply);
		micLL = findViewById(R.id.micmessage_mic_ll);
		messageLL = findViewById(R.id.micmessage_mic_message_ll);
		message = (TextView) findViewById(R.id.micmessage_mic_message);
		micmessage_mic_view = findViewById(R.id.micmessage_mic_view);
		ok.setOnClickListener(this);
		reply.setOnClickListener(this);
		icon.setOnClickListener(this);
		micmessage_mic_view.setOnClickListener(this);
	}

	private void initData() {
		// initData only runs from getDetail's success branch, so this guard covers a "record"
		// field that is missing from the response.
		if (detail != null) {
			name.setText(detail.getUser_nickname().trim());

			title.setText(detail.getMictity());

			about.setText(detail.getMicdescirbe());

			// With no comment text the whole message row is hidden instead of showing an empty
			// label.
			if (!StringUtils.isEmpty(detail.getComment_content())) {
				message.setText("留言:" + detail.getComment_content().trim());
			} else {
				messageLL.setVisibility(View.GONE);
			}

			if (StringUtils.isEmpty(detail.getUser_address())) {
				address.setText("保密");
			} else {
				address.setText(detail.getUser_address());
			}
			// Any status other than 1 greys out the agree button and stops it taking clicks.
			if (detail.getMicZT()!=1) {
				ok.setBackgroundResource(R.drawable.shape_gray_bg);
				ok.setText("同意");
				ok.setClickable(false);
			}
			if (StringUtils.isEmpty(detail.getPhone())) {
				phone.setText("保密");
			} else {
				// Because && binds tighter than ||, this reads (type 1 and statice not 2) or (type
				// 3 and statice not 2). In that case a number longer than 10 characters has
				// indices 3 to 6 masked, so "12345678901" shows as "123****8901"; shorter numbers
				// show in full. Every other case shows the full number and disables the agree
				// button.
				if (mic.getType() == 1 && detail.getStatice() != 2
						|| mic.getType() == 3 && detail.getStatice() != 2) {

					StringBuffer tel = new StringBuffer(detail.getPhone());
					if (tel.length() > 10) {
						tel.replace(3, 7, "****");
					}
					phone.setText(tel);
				} else {
					phone.setText(detail.getPhone());
					ok.setBackgroundResource(R.drawable.shape_gray_bg);
					ok.setText("已同意");
					ok.setClickable(false);

				}
			}

			// awayDate is converted to display text by StringUtils.getLongTime.
			time.setText(StringUtils.getLongTime(detail.getAwayDate()));

			// The type picks the image, the label and the buttons. Types 1 and 3 reveal the micLL
			// panel. Type 2 and any other value hide the agree button and restyle reply as a
			// filled contact button with white text.
			if (mic.getType() == 1) {
				Picasso.with(this).load(R.drawable.xiangsong)
						.into(micPic);
				type.setText("想要");
				micLL.setVisibility(View.VISIBLE);
			} else if (mic.getType() == 3) {
				Picasso.with(this).load(R.drawable.xiangyao)
						.into(micPic);
				micLL.setVisibility(View.VISIBLE);
				type.setText("想送");
			} else if (mic.getType() == 2) {
				Picasso.with(this).load(R.drawable.xiangsong)
						.into(micPic);
				ok.setVisibility(View.GONE);
				reply.setBackgroundResource(R.drawable.shape_appstyle_bg);
				reply.setText("立即联系");
				reply.setTextColor(Color.parseColor("#ffffff"));
				type.setText("同意了");
			} else {
				Picasso.with(this).load(R.drawable.xiangsong)
						.into(micPic);
				ok.setVisibility(View.GONE);
				reply.setBackgroundResource(R.drawable.shape_appstyle_bg);
				reply.setText("立即联系");
				reply.setTextColor(Color.parseColor("#ffffff"));
				type.setText("接受了");
			}
			area.setText(detail.getCity());
			// The avatar is square-cropped by CropSquareTransformation before it is shown.
			Picasso.with(this).load(detail.getUser_headUrl())
					.transform(new CropSquareTransformation()).into(icon);
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id: agree opens the confirm dialog, reply opens chat, the
		// avatar opens the sender's profile, and the post area opens the post.
		switch (v.getId()) {
		case R.id.micmessage_mic_ok:
			show();
			break;
		case R.id.micmessage_mic_reply:
			reply();
			break;

		case R.id.micmessage_mic_icon:
			Intent it = new Intent(this, DynamicActivity.class);
			// The profile screen receives a User holding only the sender's id.
			User u = new User();
			u.setUser_id(mic.getUser_id() + "");
			it.putExtra("user", u);
			startActivity(it);
			break;
		case R.id.micmessage_mic_view:
			Intent intent = new Intent(this, DetailsActivity.class);
			// The post screen receives a Microblog holding only the message id.
			Microblog microblog = new Microblog();
			microblog.setMicroblog_id(mic.getMic_id() + "");
			intent.putExtra("microblog", microblog);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The chat target is built from the fields carried by mic, not from the fetched detail, so
	 * this works even before the detail has loaded.
	 */
	private void reply() {
		Intent it = new Intent(this, ChatActivity.class);
		User u = new User();
		u.setUser_headUrl(mic.getUser_headUrl());
		u.setUser_nickname(mic.getUser_nickname());
		u.setUser_id(mic.getUser_id() + "");
		it.putExtra("targetUser", u);
		startActivity(it);
	}

	private void show() {
		// The dialog is kept in a field so the network callback in ok() can dismiss it after the
		// request finishes.
		dialog = new CustomDialog(this);
		TextView t = new TextView(this);
		t.setText("确认同意");
		t.setTextColor(getResources().getColor(R.color.textColorOne));
		t.setTextSize(15);
		t.setGravity(Gravity.CENTER);
		t.setHeight(200);
		dialog.addView(t);

		dialog.setNegativeTextColor(Color.BLUE);
		dialog.setPositiveTextColor(Color.BLUE);
		dialog.setOnNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		dialog.show();
	}

	private void ok() {
		String path;
		// 如果是想要 发送
		if (mic.getType() == 1) {
			path = String.format(
					UrlHeader.urlChoiceUser,
					BaseApplication.getSelf().getLoginUser().getUser_id(),
					mic.getUser_id(), mic.getMic_id());
		} else {
			path = String.format(UrlHeader.urlUpdateacceptance, mic.getUser_id(),
					BaseApplication.getSelf().getLoginUser().getUser_id(),mic.getMic_id());
		}
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				// what 0 means success: show the toast that matches the type and close the screen.
				// what 1 carries an error text in obj, and the screen stays open.
				switch (msg.what) {
				case 0:
					if (mic.getType() == 1) {
						Toast.makeText(context, "赠送成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "接受成功", Toast.LENGTH_SHORT).show();
					}
					finish();
					break;
				case 1:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// This runs after either branch, so the confirm dialog is dismissed on every
				// result, including after finish().
				dialog.dismiss();
			}
		}.ThreadRun(path);
	}

	private void getDetail() {
		// The query carries the logged-in user id, the sender id, the message id and the type, in
		// that order, which is why the login user must be present here.
		String path = String.format(UrlHeader.urlMicMessageDetail, BaseApplication
				.getSelf().getLoginUser().getUser_id(), mic.getUser_id(), mic
				.getMic_id(), mic.getType());
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Log.e("getDetail-data", msg.obj.toString());
					// The response body is a JSON object; only its "record" field is mapped into
					// MicMessageDetail before the views are filled.
					detail = JSONObject.parseObject(msg.obj.toString())
							.getObject("record", MicMessageDetail.class);
					initData();
					break;
				case 1:
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}.ThreadRun(path, false);
	}
}
