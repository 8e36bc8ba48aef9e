/*
 * Shows a group's name and description read-only, and lets the group's owner edit and save the
 * description. The owner check compares the logged-in user id with the group's user_id; the title
 * button toggles between its two labels. The first press unlocks the text field, and the second
 * press locks it and sends the new text to the server. On success the text goes back to the caller
 * under the "notice" extra with result code 4.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

public class ModifyGroupNotice extends Activity implements OnClickListener{
	private EditText ed;
	private TextView name;
	private Button edit;
	private Group group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_modifynotice);
		ed = (EditText) findViewById(R.id.modifynotice_content);
		name = (TextView) findViewById(R.id.modifynotice_name);
		// requestWindow must run before init, because init sets the visibility of the edit button
		// and requestWindow is where that button is found.
		requestWindow();
		init();
	}

	private void init() {
		// The group extra is required; its name and owner id are read without a null check.
		group = (Group) getIntent().getSerializableExtra("group");
		if (!StringUtils.isEmpty(group.getGroup_describe())) {
			ed.setText(group.getGroup_describe().trim());
		}
		name.setText(group.getGroup_name().trim());
		// The field starts read-only and is only unlocked by the first press of the edit button.
		ed.setEnabled(false);
		// Only the owner sees the edit button; INVISIBLE hides it but keeps its space in the title
		// bar.
		if (BaseApplication.getSelf().getLoginUser() != null
				&& BaseApplication.getSelf().getLoginUser().getUser_id()
						.equals(group.getUser_id())) {
			edit.setVisibility(View.VISIBLE);
		} else {
			edit.setVisibility(View.INVISIBLE);
		}
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar2);
		TextView title = (TextView) findViewById(R.id.titlebar2_title);
		edit = (Button) findViewById(R.id.titlebar2_more);
		title.setText("简介");
		edit.setText("编辑");
		edit.setOnClickListener(this);
		View back = findViewById(R.id.back2);
		back.setOnClickListener(this);
		edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back2:
			finish();
			break;
		case R.id.titlebar2_more:
			if (isOk()) {// 是否修改
				Modify();
			}
			break;
		}
	}

	/**
	 * 是否可以修改
	 */
	private boolean isOk() {
		// The checks run in order: login, ownership, non-empty text, then the button label. The
		// first valid press unlocks the field and returns false. The second press locks it and
		// returns true, which triggers Modify. Empty text is rejected before the label is checked,
		// so it blocks both steps.
		boolean is = false;
		if (BaseApplication.getSelf().getLoginUser() == null) {
			Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_SHORT)
					.show();
		} else if (!BaseApplication.getSelf().getLoginUser().getUser_id()
				.equals(group.getUser_id())) {
			Toast.makeText(getApplicationContext(), "你没有权限修改群公告",
					Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(ed.getText())) {
				Toast.makeText(getApplicationContext(), "内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else if ("编辑".equals(edit.getText().toString().trim())) {
				ed.setEnabled(true);
				edit.setText("完成");
			} else {
				ed.setEnabled(false);
				edit.setText("编辑");
				is = true;
			}
		}
		return is;
	}

	/**
	 * 开始修改
	 */
	private void Modify() {
		// The owner check is repeated here, so Modify sends nothing unless the logged-in user owns
		// the group.
		if (BaseApplication.getSelf().getLoginUser() != null
				&& BaseApplication.getSelf().getLoginUser().getUser_id()
						.equals(group.getUser_id())) {
			final String text = ed.getText().toString().trim();
			// The text is URL-encoded because it is placed inside the request URL rather than sent
			// as a form parameter.
			String path = String.format(UrlHeader.urlModifyNotice,
					group.getGroup_id(), StringUtils.toURLEncoded(text));
			new TaskUtils(ModifyGroupNotice.this) {
				@Override
				public void Doing(Message msg) {
					switch (msg.what) {
					case 0:
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent();
						i.putExtra("notice", text);
						// Result code 4 with the "notice" extra lets the calling screen show the
						// new text without fetching it again.
						setResult(4, i);
						finish();
						break;
					default:
						Toast.makeText(getApplicationContext(), "修改失败",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}.ThreadRun(path);
		}
	}
}
