/*
 * Lets the logged-in user change their phone number, reusing the nickname-edit layout with a phone
 * hint and keyboard. The title bar's done button passes the trimmed text to updata. updata checks
 * the text with StringUtils.isMobileNO, URL-encodes it into a "phone=" fragment, formats it with
 * the user id into the personal-update URL and runs it through TaskUtils. Only on status 0 is the
 * local User changed and the screen closed.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

/**
 * @ClassName: SetPhoneActivity.java
 * @Description: 修改手机号
 * 
 */
public class SetPhoneActivity extends Activity implements OnClickListener {

	private EditText	content;
	private ImageView	cancle;
	/**
	 * Taken from the application's login user and changed in place only after the server reports
	 * success.
	 */
	private User		user;
	private Button		more;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Uses the nickname layout, which is why the views below have set_nickname ids.
		setContentView(R.layout.activity_setnickname);
		requestWindow();
		initView();
	}

	// 初始化视图
	private void initView() {
		// Assumes someone is logged in, since getPhone is called on the result a few lines down.
		user = BaseApplication.getSelf().getLoginUser();
		content = (EditText) this.findViewById(R.id.set_nickname_content);
		cancle = (ImageView) findViewById(R.id.set_nickname_cancle);
		cancle.setOnClickListener(this);
		content.setHint("请输入11位手机号");
		content.setInputType(InputType.TYPE_CLASS_PHONE);
		content.setText(user.getPhone());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_nickname_cancle:
			content.setText("");
			break;
		// The title bar's done button is given this listener in requestWindow, so its id arrives
		// here.
		case R.id.titlebar2_more:
			updata(content.getText().toString().trim());
			break;

		default:
			break;
		}

	}

	// 代码创建标题栏
	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar2);
		TextView title = (TextView) findViewById(R.id.titlebar2_title);
		title.setText("修改手机号");
		View back = findViewById(R.id.back2);
		more = (Button) findViewById(R.id.titlebar2_more);
		more.setText("完成");
		more.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyBack();
			}
		});
	}

	/**
	 * When getActivityCount reports 0, MainActivity is started before this screen finishes.
	 */
	private void KeyBack() {
		if (BaseApplication.getSelf().getActivityCount() == 0) {
			startActivity(new Intent(SetPhoneActivity.this, MainActivity.class));
		}
		this.finish();
	}

	/**
	 * 上传个人信息
	 * 
	 * @param str
	 */
	private void updata(final String str) {
		if (StringUtils.isMobileNO(str)) {
			// The value is URL-encoded before it goes into the query fragment; format then puts
			// the user id and this fragment into the URL template.
			String data = "phone=" + StringUtils.toURLEncoded(str);
			String path = String.format(UrlHeader.urlUpdataPersonal, user.getUser_id(), data);
			new TaskUtils(this) {

				@Override
				public void Doing(Message msg) {
					switch (msg.what) {
					// Status 0 is the only success case: the phone is updated locally and the
					// screen closes. Any other status is only logged, and the old value stays.
					case 0:
						Log.e("msg", "成功" + msg.obj.toString());
						user.setPhone(str);
						finish();
						break;
					default:
						Log.e("msg", "失败" + msg.obj.toString());
						break;
					}
				}
			}.ThreadRun(path);
		} else {
			// A number that fails the mobile check sends no request and only shows this prompt.
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
		}
	}
}
