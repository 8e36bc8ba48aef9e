/*
 * Registers a user by phone number in two steps. sendSMSTime asks the server for a code and runs a
 * 60-step countdown on the code button. regist checks the fields and posts them from a background
 * thread. That thread sends its status to handler, which, when the server accepts, stores the
 * phone as the user name and opens SetPassActivity. phoneNum is shared state: each method rereads
 * it from the field, and the handler reads whatever it holds when the reply arrives.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.TaskUtils;
import com.daltalin.yuxiang.utils.UIHelper;
import com.daltalin.yuxiang.utils.YXUtils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册
 *
 */
public class RegistActivity extends Activity implements OnClickListener {

	@SuppressLint("HandlerLeak")
	private Handler			handler		= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseModel.HTTP_STATUS_FINISH_TIMEOUT:
				UIHelper.toast(RegistActivity.this, "网络错误，请检查网络");
				break;
			case BaseModel.HTTP_STATUS_FINISH_SUCCESS:
				// Server status 0 means success; any other status shows the server's message, or
				// "注册失败" when it is empty.
				if (msg.arg1 == 0) {
					BaseApplication.getSelf().userName = phoneNum;
					BaseApplication.getSelf().appendActivity(RegistActivity.this);
					startActivity(new Intent(RegistActivity.this, SetPassActivity.class));
				} else if (StringUtils.isEmpty((String) msg.obj)) {
					UIHelper.toast(RegistActivity.this, "注册失败");
				} else {
					UIHelper.toast(RegistActivity.this, msg.obj.toString());
				}
				break;
			// Any curStatus other than timeout or finished-success is reported as no connection to
			// the server.
			default:
				UIHelper.toast(RegistActivity.this, "无法连接服务器");
				break;
			}
		};
	};
	/**
	 * Length of the resend countdown, used for the first label and as the count passed to
	 * TimeShow.
	 */
	private final int		COUNT_TIME	= 60;
	private Button			btnCode;
	private Button			btnNext;
	private EditText		registPhone;
	private EditText		registCode;
	private EditText		nickName;
	private EditText		passWord;
	private BaseModel		model;
	private String			phoneNum, code, name, word;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_regist);
		requestWindow();
		initView();
	}

	private void requestWindow() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("注册");
		View back = findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		btnCode = (Button) findViewById(R.id.regist_getcode);
		btnNext = (Button) findViewById(R.id.regist_next);
		registPhone = (EditText) findViewById(R.id.regist_phone);
		registCode = (EditText) findViewById(R.id.regist_code);
		nickName = (EditText) findViewById(R.id.regist_nikename);
		passWord = (EditText) findViewById(R.id.regist_password);
		btnCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.regist_getcode:
			sendSMSTime();
			break;
		// 下一步
		case R.id.regist_next:
			regist();
			break;
		}
	}

	/** 发送短信验证码 */
	private void sendSMSTime() {
		phoneNum = registPhone.getText().toString().trim();
		// The code is requested only for a non-empty number that passes isMobileNO; otherwise only
		// a toast is shown and no countdown starts.
		if (!StringUtils.isEmpty(phoneNum) && StringUtils.isMobileNO(phoneNum)) {
			String path = String.format(UrlHeader.urlSMS, phoneNum);
			new TaskUtils(this) {
				@Override
				public void Doing(Message msg) {
				}
			}.ThreadRun(path);
			// Shows 60 at once so the button is not blank before the first tick.
			btnCode.setText(String.valueOf(COUNT_TIME));
			new YXUtils() {

				@Override
				public void IsDoing(Message msg) {
					// Message 1 carries the remaining count in arg1 and keeps the button
					// unclickable; message 2 ends the countdown and lets the user request again.
					switch (msg.what) {
					case 1:
						btnCode.setClickable(false);
						btnCode.setText(msg.arg1 + "");
						break;
					case 2:
						btnCode.setText("重新获取");
						btnCode.setClickable(true);
						break;
					}
				}
			}.TimeShow(COUNT_TIME);
		} else {
			UIHelper.toast(getApplicationContext(), "请输入手机号");
		}
	}

	/** 验证短信并注册 */
	private void regist() {
		phoneNum = registPhone.getText().toString().trim();
		code = registCode.getText().toString().trim();
		name = nickName.getText().toString().trim();
		word = passWord.getText().toString().trim();
		// Fields are checked in screen order and only the first problem is reported.
		if (StringUtils.isEmpty(phoneNum) || !StringUtils.isMobileNO(phoneNum)) {
			UIHelper.toast(getApplicationContext(), "请输入手机号");
		} else if (StringUtils.isEmpty(code)) {
			UIHelper.toast(getApplicationContext(), "请输入验证码");
		} else if (StringUtils.isEmpty(name)) {
			UIHelper.toast(getApplicationContext(), "请设置昵称");
		} else if (word.length() < 6 || word.length() > 13) {
			UIHelper.toast(getApplicationContext(), "请输入6~13位的密码");
		} else {
			// The request runs off the main thread because Android forbids network calls on it,
			// and the result goes back through handler.
			new Thread(new Runnable() {
				public void run() {
					model = new BaseModel();
					// Phone, code and nickname are URL-encoded into the URL, while the password
					// travels only in the POST body as user_password.
					model.url = String.format(UrlHeader.urlSMSYZ, StringUtils.toURLEncoded(phoneNum), StringUtils.toURLEncoded(code),
							StringUtils.toURLEncoded(name));
					model.postParams.add(new BasicNameValuePair("user_password", word));
					model.client = CustomerHttpClient.getHttpClient(3000);
					model.postRequest();
					Message msg = new Message();
					msg.what = model.curStatus;
					msg.arg1 = model.status;
					msg.obj = model.message;
					handler.sendMessage(msg);
				};
			}).start();
		}
	}

}
