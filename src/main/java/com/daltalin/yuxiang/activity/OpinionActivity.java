/*
 * Lets a logged-in user send feedback text. Tapping send first checks that someone is logged in
 * and that the trimmed text is not empty. It then URL-encodes the text into the feedback URL
 * together with the user id and hands that URL to TaskUtils. On what 0 it returns result code 4
 * with the text and closes. Any other what only shows a failure toast.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

public class OpinionActivity extends Activity implements View.OnClickListener {

	private EditText ed;
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView; requestWindow then fills that
		// title bar, which needs the content view to exist.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_opinion);
		requestWindow();
		init();
	}

	private void init() {
		ed = (EditText) findViewById(R.id.opinion_content);
		send = (Button) findViewById(R.id.opinion_send);
		send.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar2);

		((TextView) findViewById(R.id.titlebar2_title)).setText("意见反馈");
		((Button) findViewById(R.id.titlebar2_more)).setVisibility(View.GONE);
		View back = findViewById(R.id.back2);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_send:
			if (isOk()) {
				Modify();
			}
			break;
		case R.id.back2:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * When nobody is logged in this shows a toast and returns false. Blank or whitespace-only text
	 * also returns false, but without a toast.
	 */
	private boolean isOk() {
		boolean ok = false;
		if (BaseApplication.getSelf().getLoginUser() == null) {
			Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_SHORT)
					.show();
		} else if (!StringUtils.isEmpty(ed.getText().toString().trim())) {
			ok = true;
		}
		return ok;
	}

	private void Modify() {
		final String text = ed.getText().toString().trim();
		// The text is encoded before it is put into the URL, so spaces and Chinese characters
		// survive as query data.
		String path = String.format(UrlHeader.urlInsertFeedback,
				StringUtils.toURLEncoded(text), BaseApplication.getSelf()
						.getLoginUser().getUser_id());
		new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					// The field is cleared only on success, so a failed send keeps the text.
					ed.setText("");
					Toast.makeText(getApplicationContext(), "提交成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("notice", text);
					// The caller gets result code 4 and can read the submitted text from the
					// "notice" extra.
					OpinionActivity.this.setResult(4, intent);
					finish();
					break;
				default:
					Toast.makeText(getApplicationContext(), "提交失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}.ThreadRun(path);
	}
}
