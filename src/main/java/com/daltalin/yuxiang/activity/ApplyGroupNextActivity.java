/*
 * Runs the second step of creating or editing a group: it shows the name and cropped icon from the
 * previous step, takes a description and submits all of it. The intent supplies the icon path, the
 * name and an optional group. A present group prefills the description and sends the submit to the
 * update URL with its group_id; otherwise it goes to the insert URL. isOk builds the form fields
 * into parms, so apply must follow it. The upload runs on a background thread, and its boolean
 * result comes back to a main-thread handler that shows the outcome.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.other.CropSquareTransformation;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.YXUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc 创建群组页面活动下一步
 */
public class ApplyGroupNextActivity extends Activity implements OnClickListener {

	private TextView			groupName;							// 群组名称
	private ImageView			icon;									// 头像
	private EditText			groupAbout;					// 群简介
	private File				files;
	/**
	 * Built by isOk just before apply; null until the first successful check.
	 */
	private Map<String, String>	parms;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_apply_groupnext);
		requestWindow();
		initView();
		init();
	}

	private void initView() {
		group = (Group) getIntent().getSerializableExtra("group");
		icon = (ImageView) this.findViewById(R.id.apply_next_icon);
		groupName = (TextView) this.findViewById(R.id.apply_next_name);
		groupAbout = (EditText) this.findViewById(R.id.apply_next_about);
		if (group != null) groupAbout.setText(group.getGroup_describe().trim());
	}

	private void init() {
		// path and name come from ApplyGroupActivity.next; path is the cropped icon file that is
		// both shown here and uploaded.
		files = new File(getIntent().getStringExtra("path"));
		groupName.setText(getIntent().getStringExtra("name"));
		Picasso.with(this).load(files).transform(new CropSquareTransformation()).into(icon);
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar2);
		TextView title = (TextView) findViewById(R.id.titlebar2_title);
		final View back = findViewById(R.id.back2);
		Button more = (Button) findViewById(R.id.titlebar2_more);
		more.setText("完成");
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOk()) {
					apply();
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
	 * @desc 进入申请
	 */
	private void apply() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交信息...");
		dialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.obj carries the boolean from the worker thread; false covers both a refused
				// submit and an exception.
				boolean flag = (boolean) msg.obj;
				if (flag) {
					if (group != null)
					{
						Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_SHORT).show();
					} else 
					{
						Toast.makeText(getApplicationContext(), "已提交审核", Toast.LENGTH_SHORT).show();
					}
					// On success, BaseApplication.finishActivity runs and then this activity
					// finishes; on failure the form stays open for another try.
					BaseApplication.getSelf().finishActivity();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "申请失败", Toast.LENGTH_SHORT).show();
				}
				// The dialog is closed in both outcomes.
				dialog.dismiss();
				super.handleMessage(msg);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts false, so an exception from YXUtils.Apply still sends a failure message.
				boolean flag = false;
				try {
					Log.e("YXUtils.upFile", "进入线程");
					// The same parms and file go to the update URL when editing and to the insert
					// URL when creating.
					if (group != null)
					{
						flag = YXUtils.Apply(UrlHeader.urlUpdataGroup, parms, files);
					}else{
						flag = YXUtils.Apply(UrlHeader.urlInsertGroup, parms, files);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = flag;
				handler.sendMessage(msg);
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * @desc 输入内容验证
	 * @return true 如果申请消息填写正确
	 */
	private boolean isOk() {
		boolean f = false;
		String name = groupName.getText().toString().trim();
		String about = groupAbout.getText().toString().trim();

		// Checks login first, then a non-empty trimmed description; the name is not checked here
		// because the first step already required it.
		if (BaseApplication.getSelf().getLoginUser() == null) {
			Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(about)) {
			Toast.makeText(getApplicationContext(), "请填写描述", Toast.LENGTH_SHORT).show();
		} else {
			parms = new HashMap<String, String>();
			if (group != null) 
			{
				// group_id is added only when editing, telling the update which group to change.
				parms.put("group_id", group.getGroup_id());
			}
			parms.put("user_id", BaseApplication.getSelf().getLoginUser().getUser_id());
			parms.put("group_name", name);
			parms.put("group_describe", about);
			f = true;
		}
		return f;
	}
}
