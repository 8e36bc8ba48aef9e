/*
 * Collects a new password twice, checks it and posts it to the server on a worker thread, with the
 * reply handled on the main thread by the handler field. The retrieve extra picks between two
 * modes. Registration sends user_password to the set-password URL, then signs in with the same
 * password on a second thread and opens the registration-success screen. Password reset sends
 * newuser_password to the update URL formatted with the stored user name, then opens the login
 * screen. The worker threads and handlers share the base, password and retrieve fields.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.LoginModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.view.CustomPassWordView;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: SetPassActivity.java
 * @Description: 注册-设置密码页面
 * 
 */
public class SetPassActivity extends Activity implements OnClickListener {

	/**
	 * The first view holds the password and the second holds the confirmation; onClick only
	 * submits when the two match.
	 */
	private CustomPassWordView	cvPass1, cvPass2;
	private Button				btnPassNext;
	/**
	 * Written by the worker thread in adduser and read by the handler after its message arrives;
	 * login() also reads its message.
	 */
	private BaseModel			base;
	private ProgressDialog		dialog;
	/**
	 * false means registration and true means password reset; it is read once from the intent in
	 * onCreate.
	 */
	private boolean				retrieve	= false;
	/**
	 * Kept so login() can sign in with exactly the value that was just registered.
	 */
	private String				password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this comes first and the
		// title layout is filled in afterwards by requestWindow.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_setpass);
		Intent intent = getIntent();
		// Defaults to registration mode when the caller sets no extra.
		retrieve = intent.getBooleanExtra("retrieve", false);
		requestWindow();
		initView();
	}

	// 初始化视图
	private void initView() {
		cvPass1 = (CustomPassWordView) this.findViewById(R.id.cv_set_pass1);
		cvPass2 = (CustomPassWordView) this.findViewById(R.id.cv_set_pass2);
		btnPassNext = (Button) findViewById(R.id.btn_passnext);
		btnPassNext.setOnClickListener(this);

		cvPass1.setHint("请输入6~13位密码");
		cvPass2.setHint("请输入6~13位密码");
	}

	// 代码创建标题栏
	private void requestWindow() {
		// Runs after setContentView, so tv_title and back can be found in the installed title
		// layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("设置密码");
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
		// Trimming means surrounding spaces don't count: "  abc123 " is taken as the 6-character
		// "abc123".
		String pass1 = cvPass1.getPassWord().trim();
		String pass2 = cvPass2.getPassWord().trim();
		if (!StringUtils.isEmpty(pass1) && !StringUtils.isEmpty(pass2)) {
			// Only pass1's length is checked, because pass2 must equal it to go further. Lengths 6
			// through 13 pass: 5 is rejected, 13 accepted and 14 rejected.
			if (!(pass1.length() < 6 || pass1.length() > 13)) {
				if (pass1.equals(pass2)) {
					adduser(pass1);
				} else {
					Toast.makeText(SetPassActivity.this, "密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SetPassActivity.this, "请输入6~13位的密码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(SetPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册用户
	 * 
	 * @param passWord
	 *            注册用户密码
	 */
	private void adduser(final String passWord) {
		// Saved before the thread starts so login() can use it once the server confirms.
		password = passWord;
		if (!StringUtils.isEmpty(passWord)) {
			dialog = new ProgressDialog(SetPassActivity.this);
			dialog.setMessage("正在提交");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Each submission builds its own model, and the handler later reads this same
					// object through the field.
					base = new BaseModel();
					base.client = CustomerHttpClient.getHttpClient(3000);
					if (!retrieve) {
						base.url = UrlHeader.urlSetPass;
						base.postParams.add(new BasicNameValuePair("user_password", passWord));
					} else {
						// In reset mode the URL carries the user name held by the application
						// instead of a body field for it.
						base.url = String.format(UrlHeader.urlUpdateUserPwd, BaseApplication.self.userName);
						base.postParams.add(new BasicNameValuePair("newuser_password", passWord));
					}
					base.postRequest();
					// what carries the request outcome, matched against the BaseModel HTTP_STATUS
					// constants, and arg1 carries the server's status code.
					Message msg = new Message();
					msg.what = base.curStatus;
					msg.arg1 = base.status;
					if (!retrieve) {
						msg.obj = base.message;
					}
					// The UI can't be touched from this thread, so the result goes to the handler,
					// which runs on the main thread.
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Built during activity construction without a looper argument, so it is bound to the main
	 * thread's looper.
	 */
	Handler	handler	= new Handler() {

						@Override
						public void handleMessage(Message msg) {
							dialog.dismiss();
							Toast toast;
							switch (msg.what) {
							case BaseModel.HTTP_STATUS_FINISH_TIMEOUT:
								// 网络请求异常
								toast = Toast.makeText(getApplicationContext(), "无法连接，网络连接超时", Toast.LENGTH_SHORT);
								toast.show();
								break;
							case BaseModel.HTTP_STATUS_FINISH_SUCCESS:
								// Reads the status from the shared model, the same value the
								// worker copied into arg1.
								if (base.status == 0) {// 成功
									if (retrieve) {
										// This screen is appended to the application's activity
										// list before the login screen starts and finishActivity
										// is called.
										BaseApplication.getSelf().appendActivity(SetPassActivity.this);
										Toast.makeText(SetPassActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
										startActivity(new Intent(SetPassActivity.this, LoginActivity.class));
										BaseApplication.getSelf().finishActivity();
									} else {
										login();
									}
								} else if (StringUtils.isEmpty(base.message)) {
									Toast.makeText(SetPassActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(SetPassActivity.this, base.message, Toast.LENGTH_SHORT).show();
								}

								break;
							// Any outcome other than timeout or finish-success ends up here.
							default:
								// 服务器访问异常
								toast = Toast.makeText(getApplicationContext(), "无法连接服务器", Toast.LENGTH_SHORT);
								toast.show();
								break;
							}
						}

					};

	/**
	 * Signs in with the application's user name and the saved password on a worker thread. The
	 * local handler is created inside handleMessage, which runs on the main thread, so it also
	 * posts back to the main thread.
	 */
	private void login() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only login status 0 moves on to the success screen; any other status leaves the
				// user here with no message.
				if (msg.what == 0) {
					BaseApplication.getSelf().appendActivity(SetPassActivity.this);
					Intent intent = new Intent();
					intent.setClass(SetPassActivity.this, SuccesRegistActivity.class);
					startActivity(intent);
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				LoginModel login = new LoginModel(SetPassActivity.this);
				login.loginRequest(BaseApplication.getSelf().userName, password);
				Message msg = new Message();
				msg.what = login.status;
				msg.obj = base.message;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
