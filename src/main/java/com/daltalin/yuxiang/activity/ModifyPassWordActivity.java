/*
 * Changes the logged-in user's password from two matching entries. Each eye icon toggles its own
 * field between hidden and visible text. Confirm checks that the first entry is non-empty and
 * equal to the second, then posts it to the server. On success the saved "passWord" preference is
 * updated and the screen closes.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.LogUtils;
import com.daltalin.yuxiang.utils.TaskUtils;

import org.apache.http.message.BasicNameValuePair;

public class ModifyPassWordActivity extends Activity implements
		OnClickListener {
	private EditText newPass, sureNewPass;
	private Button confirm;// 确认修改
	ImageView eye1, eye2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_modify);
		requestWindow();
		initView();
	}

	private void initView() {
		newPass = (EditText) findViewById(R.id.modify_new_pass1);
		sureNewPass = (EditText) findViewById(R.id.modify_new_pass2);
		eye1 = (ImageView) findViewById(R.id.modify_new_pass1_eye);
		eye2 = (ImageView) findViewById(R.id.modify_new_pass2_eye);
		confirm = (Button) findViewById(R.id.modify_confirm);

		confirm.setOnClickListener(this);
		eye1.setOnClickListener(this);
		eye2.setOnClickListener(this);
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("修改密码");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_new_pass1_eye:
			setEye(newPass, eye1);
			break;
		case R.id.modify_new_pass2_eye:
			setEye(sureNewPass, eye2);
			break;
		case R.id.modify_confirm:
			checkPassWord();
			break;
		}
	}

	private void setEye(EditText pass, ImageView eye) {
		// Only an exact match with the hidden-password input type switches to visible; any other
		// input type falls through and is set back to hidden.
		if (pass.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// The cursor is moved to the end of the text after the input type changes, so typing
			// continues where the user left off.
			pass.setSelection(pass.getText().length());
			eye.setImageResource(R.drawable.password_so);
		} else {
			pass.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pass.setSelection(pass.getText().length());
			eye.setImageResource(R.drawable.password_hide);
		}
	}

	private void checkPassWord() {
		final String new1 = newPass.getText().toString();
		String new2 = sureNewPass.getText().toString();
		// Emptiness is checked first, so an empty first field shows the empty message even when
		// the second field is not empty.
		if (new1 == null || "".equals(new1)) {
			LogUtils.toastMessage(getApplicationContext(), "新密码不能为空");
		} else if (!new1.equals(new2)) {
			LogUtils.toastMessage(getApplicationContext(), "新密码不同");
		} else {
			send(new1);
		}
	}

	private void send(final String new1) {
		// Only the user id goes into the URL; the new password is sent as a POST parameter
		// instead.
		String path = String.format(UrlHeader.urlUpdateUserPwd, BaseApplication.getSelf().getLoginUser().getUser_id());
		TaskUtils task = new TaskUtils(this) {
			@Override
			public void Doing(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(ModifyPassWordActivity.this, "修改成功",
							Toast.LENGTH_SHORT).show();
					// The stored password is replaced so it matches the one the server now holds;
					// commit writes it synchronously.
					SharedPreferences.Editor edit = BaseApplication.getSelf().preferences
							.edit();
					edit.putString("passWord",new1);
					edit.commit();
					finish();
					break;
				// Any other result leaves the screen open, and this handler shows no message.
				default:
					break;
				}
			}
		};
		// postParams must be filled before ThreadRun, which starts the request.
		task.postParams.add(new BasicNameValuePair("newuser_password", new1));
		task.ThreadRun(path);
	}

}
