/*
 * Runs the app's login screen, which offers phone-and-password login or login through QQ, WeChat
 * or Sina Weibo. Phone login checks the fields, then sends a LoginModel request on a background
 * AsyncTask. Third-party buttons authorize through ShareSDK. When authorization returns a user id,
 * the work is posted to the main thread, which sends the id, name and icon through OpenLoginModel.
 * Both paths show a progress dialog while waiting. They close the activity on a success status and
 * show a toast otherwise.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.LoginModel;
import com.daltalin.yuxiang.model.OpenLoginModel;
import com.daltalin.yuxiang.utils.LogUtils;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Acts as the click listener for every control except the close icon. It is also a Handler
 * callback whose handleMessage turns the MSG_ codes into toasts.
 */
public class LoginActivity extends Activity implements OnClickListener,
		Callback {
	private EditText userview;
	private EditText passwordview;
	/**
	 * A new LoginModel is assigned here on each phone-login attempt, from the background thread.
	 * It is read back in onPostExecute, which runs only after doInBackground has returned.
	 */
	private LoginModel login;
	private TextView tvRegist;
	private Button btnLogin;
	private ImageView eye;
	private TextView tvForgerPassword;
	private Button qq;
	private Button wechat;
	private Button sina;
	private SharedPreferences preferences;
	/**
	 * Message codes matched by what in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The SDK is started before any platform object is built in onClick. onDestroy stops it
		// again, so the two calls stay paired with the activity's life.
		ShareSDK.initSDK(this);
		initView();
		initData();
	}

	/**
	 * Pre-fills the form from the shared preferences held by BaseApplication. A missing key reads
	 * as an empty string and leaves its field blank.
	 */
	private void initData() {
		// 获取上次保存的提交过来的密码
		preferences = BaseApplication.getSelf().preferences;
		String userPhone = preferences.getString("userId", "");
		String password = preferences.getString("passWord", "");
		if (!StringUtils.isEmpty(userPhone))
			userview.setText(userPhone);
		if (!StringUtils.isEmpty(password))
			passwordview.setText(password);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	private void initView() {
		userview = (EditText) findViewById(R.id.login_phone);
		passwordview = (EditText) findViewById(R.id.login_password);
		tvRegist = (TextView) findViewById(R.id.login_regist);
		tvForgerPassword = (TextView) findViewById(R.id.login_retrieve_password);
		eye = (ImageView) findViewById(R.id.login_eye);
		btnLogin = (Button) findViewById(R.id.login_in);
		qq = (Button) findViewById(R.id.login_qq);
		wechat = (Button) findViewById(R.id.login_wechat);
		sina = (Button) findViewById(R.id.login_sina);
		ImageView cancle = (ImageView) findViewById(R.id.login_cancle);

		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		qq.setOnClickListener(this);
		wechat.setOnClickListener(this);
		sina.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
		tvForgerPassword.setOnClickListener(this);
		eye.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_eye:

			// The test needs exact equality with text plus password. Any other input type falls to
			// the else branch and is switched back to hidden. setSelection then puts the cursor
			// after the last character, for example at 6 for a six-character password.
			if (passwordview.getInputType() == (InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD)) {

				passwordview.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordview.setSelection(passwordview.getText().length());
				eye.setImageResource(R.drawable.password_so);
			} else {
				passwordview.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordview.setSelection(passwordview.getText().length());
				eye.setImageResource(R.drawable.password_hide);
			}
			break;
		case R.id.login_in:
			login();
			break;
		case R.id.login_regist:
			regist();
			break;
		case R.id.login_retrieve_password:
			retrieve();
			break;
		case R.id.login_wechat:
			showLogin(new Wechat(this));
			break;
		case R.id.login_qq:
			showLogin(new QQ(this));
			break;
        case R.id.login_sina:
            showLogin(new SinaWeibo(this));
            break;
		default:
			break;
		}
	}

	/**
	 * Flags the target screen with the "retrieve" extra. It registers this activity with the
	 * application, as regist does.
	 */
	private void retrieve() {
		Intent intent = new Intent(this, RetrieveActivity.class);
		intent.putExtra("retrieve", true);
		startActivity(intent);
		BaseApplication.getSelf().appendActivity(this);
	}

	/**
	 * The listener must be set before authorize starts the flow, because the results arrive only
	 * through it. Error and cancel show their int code in a toast on the UI thread. Completion
	 * with a user id goes on to showPlatformDb.
	 */
	private void showLogin(Platform p) {
		p.SSOSetting(false);
		p.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, final int id, Throwable throwable) {
				// String.valueOf turns a null throwable message into the text "null" before it is
				// logged.
				Log.e("onError", String.valueOf(throwable.getMessage()));
				// 回调在SDK的工作线程上,提示放到UI线程
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Error:" + id,
								Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				Log.e("action", action + "1111111");
				// 如果授权成功，就打印授权信息
				PlatformDb platDB = plat.getDb();
				Log.e("onComplete",
						"Gender"
								+ platDB.getUserGender() + "\nid"
								+ platDB.getUserId() + "\nname"
								+ platDB.getUserName() + "\nicon"
								+ platDB.getUserIcon());
				// Without a platform user id the method returns quietly, with no request and no
				// toast.
				if (StringUtils.isEmpty(platDB.getUserId())) {
					return;
				}
				// The handler is bound to the main looper, so showPlatformDb, and the AsyncTask it
				// creates and executes, run on the UI thread.
				Handler mainHandler = new Handler(getMainLooper());
				final Platform plat2 = plat;
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showPlatformDb(plat2);	
					}
				});
           
			}

			@Override
			public void onCancel(Platform plat, final int arg1) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Cancel:" + arg1,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		p.authorize();
	}

	/**
	 * 获取userId,并且登陆
	 * 
	 * @param plat
	 */
	private void showPlatformDb(final Platform plat) {
		final PlatformDb db = plat.getDb();
		final OpenLoginModel op = new OpenLoginModel(getApplicationContext());
		new AsyncTask<String, Void, User>() {
			private MyProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new MyProgressDialog(LoginActivity.this);
				dialog.setMessage("正在登录");
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected User doInBackground(String... parms) {

				// The argument order must match the execute call at the end of this task: id,
				// name, icon.
				op.loginRequest(parms[0], parms[1], parms[2]);
				return op.getUser();
			}

			@Override
			protected void onPostExecute(User result) {
				dialog.dismiss();
				switch (op.curStatus) {
				case BaseModel.HTTP_STATUS_FINISH_TIMEOUT:
					Toast.makeText(getApplicationContext(), "无法连接，网络连接超时",
							Toast.LENGTH_SHORT).show();
					break;
				case BaseModel.HTTP_STATUS_FINISH_SUCCESS:
					// Both success statuses record the sign-in with the platform name as provider
					// and the platform user id.
					if (op.status == 0) {
						MobclickAgent.onProfileSignIn(plat.getName(),
								db.getUserId());
						LogUtils.toastMessage(getApplicationContext(), "登录成功");
						LoginActivity.this.finish();
					}else if (op.status == 2) {
						MobclickAgent.onProfileSignIn(plat.getName(),
								db.getUserId());
						LogUtils.toastMessage(getApplicationContext(), "登录成功");
						Intent intent = new Intent(LoginActivity.this,SuccesRegistActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
					} else {
						// 如果登陆失败，提示错误信息
						LogUtils.toastMessage(getApplicationContext(),
								"用户名或密码错误");
					}
					break;
				default:
					Toast.makeText(getApplicationContext(),
							"服务器错误：" + op.Code, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}.execute(db.getUserId(),db.getUserName(),db.getUserIcon());

	}

	private void regist() {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
		BaseApplication.getSelf().appendActivity(this);
	}

	/**
	 * Inputs are trimmed first. The phone check runs before the password check, so an empty form
	 * reports the phone message only.
	 */
	private void login() {
		final String userId = userview.getText().toString().trim();
		String passWord = passwordview.getText().toString().trim();
		if (!StringUtils.isMobileNO(userId)) {
			LogUtils.toastMessage(getApplicationContext(), "请输入手机号码");
			return;
		} else if (StringUtils.isEmpty(passWord)) {
			LogUtils.toastMessage(getApplicationContext(), "请输入密码");
			return;
		}

		new AsyncTask<String, Void, User>() {
			private MyProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new MyProgressDialog(LoginActivity.this);
				dialog.setMessage("正在登录");
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected User doInBackground(String... parms) {
				// A fresh model per attempt keeps curStatus, status and Code from an earlier
				// attempt out of this result.
				login = new LoginModel(getApplicationContext());
				login.loginRequest(parms[0], parms[1]);
				return login.getUser();
			}

			@Override
			protected void onPostExecute(User result) {
				dialog.dismiss();
				switch (login.curStatus) {
				case BaseModel.HTTP_STATUS_FINISH_TIMEOUT:
					Toast.makeText(getApplicationContext(), "无法连接，网络连接超时",
							Toast.LENGTH_SHORT).show();
					break;
				case BaseModel.HTTP_STATUS_FINISH_SUCCESS:
					if (login.status == 0) {
						// Phone login records only the user id, with no provider name, unlike the
						// third-party path.
						MobclickAgent.onProfileSignIn(userId);
						LogUtils.toastMessage(getApplicationContext(), "登录成功");
						LoginActivity.this.finish();
					} else {
						// 如果登陆失败，提示错误信息
						LogUtils.toastMessage(getApplicationContext(),
								"用户名或密码错误");
					}
					break;
				// Every curStatus other than timeout or success lands here and shows the model's
				// Code.
				default:
					Toast.makeText(getApplicationContext(),
							"服务器错误：" + login.Code, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		}.execute(userId, passWord);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
			
			System.out.println("-------MSG_AUTH_ERROR--------");
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}
		return false;
	}

}
