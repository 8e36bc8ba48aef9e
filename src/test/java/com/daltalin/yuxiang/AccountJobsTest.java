/*
 * Robolectric tests that walk the account screens end to end against BackendServer. They cover
 * login from the Me tab and again at app restart, registration by SMS code, password reset and
 * change, third-party sign-in, and input checks. Each test drives activities with the JobTestBase
 * helpers and waits for backend replies with waitFor or waitForToast. It then checks toasts, shown
 * text, the user held by BaseApplication and the screens started. Several tests also check that a
 * password chosen in the test reaches no log line.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import backend.BackendServer;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.ModifyPassWordActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.RegistActivity;
import com.daltalin.yuxiang.activity.RetrieveActivity;
import com.daltalin.yuxiang.activity.SetPassActivity;
import com.daltalin.yuxiang.activity.SetingActivity;
import com.daltalin.yuxiang.activity.SuccesRegistActivity;

public class AccountJobsTest extends JobTestBase {

	/**
	 * Blocks until the activity has queued a start intent, so a following follow call has one to
	 * pick up; peek leaves the intent in the queue.
	 */
	private static void waitForStart(Activity from) {
		waitFor("a screen started by " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	/** Runs the application's onCreate again, as at the next start of the app. */
	private void restartApp() throws Exception {
		BaseApplication app = BaseApplication.getSelf();
		// The user and userName are cleared first, so the silent login checked in j1 can only come
		// from what onCreate restores and not from the session still in memory.
		app.setUser(null);
		app.userName = "";
		forgetPicasso();
		app.onCreate();
	}

	/** The password went to the server in no log line, raw or URL-encoded. */
	private static void assertNotLogged(String password) throws Exception {
		// Both the raw and the UTF-8 URL-encoded forms are checked, because a password with '&',
		// space, '%' or '+' changes when encoded: 'ab&c 1%+' becomes 'ab%26c+1%25%2B'.
		// String.valueOf turns a null message into "null".
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, String.valueOf(item.msg).contains(password)
					|| String.valueOf(item.msg).contains(URLEncoder.encode(password, "UTF-8")));
	}

	@Test
	public void j1_logsInFromTheMeTabAndSilentlyAtTheNextStart() throws Exception {
		MainActivity main = start(MainActivity.class);
		// With no user logged in, a click on the Me tab leads to LoginActivity.
		click(main, R.id.wode);
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.login_phone, "13800000002");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_in);
		// Login closes the screen once the backend answers, and the success toast is read only
		// after that.
		waitFor("login", login::isFinishing);
		assertEquals("登录成功", toast());
		// Opening the tab again after login must show the nickname the backend holds for this
		// phone.
		click(main, R.id.wode);
		waitFor("the Me tab", () -> textOf(main).contains("李四"));

		// After the restart no screen is driven, yet userName comes back and the login screen is
		// prefilled with the stored phone.
		restartApp();
		waitFor("silent login", () -> "13800000002".equals(BaseApplication.getSelf().userName));
		assertEquals("李四", BaseApplication.getSelf().getLoginUser().getUser_nickname());
		LoginActivity again = start(LoginActivity.class);
		assertEquals("13800000002", shown(again, R.id.login_phone));
	}

	@Test
	public void j2_registersWithPhoneSmsCodeNicknameAndPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_regist);
		RegistActivity regist = follow(login, RegistActivity.class);
		String phone = newPhone();
		type(regist, R.id.regist_phone, phone);
		// The get-code button counts down from 60. Advancing the main looper one second must show
		// 59, so the countdown runs on main-looper time.
		click(regist, R.id.regist_getcode);
		assertEquals("60", shown(regist, R.id.regist_getcode));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("59", shown(regist, R.id.regist_getcode));
		// The code is read from BackendServer instead of a real SMS.
		waitFor("SMS code", () -> BackendServer.lastSmsCode(phone) != null);
		type(regist, R.id.regist_code, BackendServer.lastSmsCode(phone));
		type(regist, R.id.regist_nikename, "小明");
		// The password contains '&', space, '%' and '+', which only survive form encoding if they
		// are escaped. assertNotLogged checks it in both forms at the end.
		type(regist, R.id.regist_password, "ab&c 1%+");
		click(regist, R.id.regist_next);
		waitForStart(regist);

		SetPassActivity setPass = follow(regist, SetPassActivity.class);
		// SetPassActivity's two password fields are compound views, so typePassword writes into
		// the EditText nested inside each one.
		typePassword(setPass, R.id.cv_set_pass1, "ab&c 1%+");
		typePassword(setPass, R.id.cv_set_pass2, "ab&c 1%+");
		click(setPass, R.id.btn_passnext);
		waitForStart(setPass);

		SuccesRegistActivity success = follow(setPass, SuccesRegistActivity.class);
		assertEquals("小明", BaseApplication.getSelf().getLoginUser().getUser_nickname());
		assertEquals(phone, BaseApplication.getSelf().getLoginUser().getUser_phone());
		click(success, R.id.btn_into_index);
		follow(success, MainActivity.class);
		// Entering the main screen must close the whole registration chain, the login screen
		// included.
		assertTrue(login.isFinishing() && regist.isFinishing() && setPass.isFinishing() && success.isFinishing());
		assertNotLogged("ab&c 1%+");
	}

	@Test
	public void setsANewPasswordInRetrieveModeAndShowsTheServersRefusal() throws Exception {
		// This test passes the phone to SetPassActivity through BaseApplication.userName. A fresh
		// number with no account makes the first submit in retrieve mode fail with '用户不存在'. The
		// real phone is then set and the same click succeeds.
		String phone = newUser();
		BaseApplication.getSelf().userName = newPhone();
		SetPassActivity setPass = start(SetPassActivity.class,
				new Intent(BaseApplication.getSelf(), SetPassActivity.class).putExtra("retrieve", true));
		typePassword(setPass, R.id.cv_set_pass1, "ab&c 1%+");
		typePassword(setPass, R.id.cv_set_pass2, "ab&c 1%+");
		click(setPass, R.id.btn_passnext);
		waitForToast("用户不存在");
		BaseApplication.getSelf().userName = phone;
		click(setPass, R.id.btn_passnext);
		waitForStart(setPass);
		assertEquals("设置成功", toast());
		follow(setPass, LoginActivity.class);
		// Logging in with the new password shows that the reset reached the backend.
		login(phone, "ab&c 1%+");
	}

	/**
	 * Writes into the EditText with id tv_user_password nested under the view with the given id.
	 */
	private static void typePassword(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id).findViewById(R.id.tv_user_password)).setText(text);
	}

	@Test
	public void j3_retrievesAForgottenPasswordBySmsCode() throws Exception {
		String phone = newUser();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_retrieve_password);
		RetrieveActivity retrieve = follow(login, RetrieveActivity.class);
		type(retrieve, R.id.retrieve_phone, phone);
		click(retrieve, R.id.retrieve_getcode);
		waitFor("SMS code", () -> BackendServer.lastSmsCode(phone) != null);
		String code = BackendServer.lastSmsCode(phone);
		// A '0' put before the real code makes a wrong code, which the server must refuse before
		// the correct code is tried.
		type(retrieve, R.id.retrieve_code, "0" + code);
		type(retrieve, R.id.retrieve_password, "654321");
		click(retrieve, R.id.retrieve_next);
		waitForToast("验证码错误");

		type(retrieve, R.id.retrieve_code, code);
		click(retrieve, R.id.retrieve_next);
		waitFor("password changed", retrieve::isFinishing);
		assertEquals("修改成功", toast());
		login(phone, "654321");
		assertEquals(phone, BaseApplication.getSelf().getLoginUser().getUser_phone());
	}

	@Test
	public void j4_logsInWithWechatQqAndWeibo() {
		// Each platform's id is built from a new phone number, so the first sign-in on each
		// platform creates an account and leads to SuccesRegistActivity.
		String id = newPhone();
		String[] platforms = { "Wechat", "QQ", "SinaWeibo" };
		int[] buttons = { R.id.login_wechat, R.id.login_qq, R.id.login_sina };
		try {
			for (int i = 0; i < platforms.length; i++) {
				// These sharesdk properties supply the user id, name and icon that the sign-in is
				// expected to yield in this test.
				System.setProperty("sharesdk." + platforms[i] + ".userId", platforms[i] + id);
				System.setProperty("sharesdk." + platforms[i] + ".userName", "网友 " + i);
				System.setProperty("sharesdk." + platforms[i] + ".userIcon", "http://img.example/" + i + ".png");
				LoginActivity login = start(LoginActivity.class);
				click(login, buttons[i]);
				waitFor("sign-in", login::isFinishing);
				follow(login, SuccesRegistActivity.class);
				assertEquals("网友 " + i, BaseApplication.getSelf().getLoginUser().getUser_nickname());
			}
			// A second Wechat sign-in with the same id uses the existing account: it toasts
			// '登录成功', starts no other screen and keeps the first round's nickname.
			LoginActivity again = start(LoginActivity.class);
			click(again, R.id.login_wechat);
			waitFor("sign-in", again::isFinishing);
			assertEquals("登录成功", toast());
			assertNull(shadowOf(again).getNextStartedActivity());
			assertEquals("网友 0", BaseApplication.getSelf().getLoginUser().getUser_nickname());
		} finally {
			for (String p : platforms) {
				System.clearProperty("sharesdk." + p + ".userId");
				System.clearProperty("sharesdk." + p + ".userName");
				System.clearProperty("sharesdk." + p + ".userIcon");
			}
		}
	}

	@Test
	public void j5_changesThePasswordAndLogsOutInSettings() throws Exception {
		String phone = newUser();
		login(phone, "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.wode);
		click(main, R.id.mine_setting);
		SetingActivity seting = follow(main, SetingActivity.class);
		// The settings button reads '退出登录' while a user is logged in and '登录' after logout.
		assertEquals("退出登录", shown(seting, R.id.set_exitlogin));

		click(seting, R.id.set_modify);
		ModifyPassWordActivity modify = follow(seting, ModifyPassWordActivity.class);
		type(modify, R.id.modify_new_pass1, "kele&2 2+#%");
		type(modify, R.id.modify_new_pass2, "kele&2 2+#%");
		// The eye toggle turns the first new-password field into a visible-password text field.
		click(modify, R.id.modify_new_pass1_eye);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) modify.findViewById(R.id.modify_new_pass1)).getInputType());
		click(modify, R.id.modify_confirm);
		waitFor("password changed", modify::isFinishing);
		assertEquals("修改成功", toast());

		click(seting, R.id.set_exitlogin);
		// Logout asks for confirmation in a dialog, and its dialog_ok button confirms it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_ok).performClick();
		waitFor("logout", () -> BaseApplication.getSelf().getLoginUser() == null);
		assertEquals("退出", toast());
		assertEquals("登录", shown(seting, R.id.set_exitlogin));
		follow(seting, LoginActivity.class);

		// Only the new password is used here, so success shows the change was stored.
		login(phone, "kele&2 2+#%");
		assertNotLogged("kele&2 2+#%");
	}

	@Test
	public void refusesBadInputAndWrongCredentials() {
		LoginActivity login = start(LoginActivity.class);
		// A seven-digit number fails the phone check before any backend call, so the toast is read
		// at once without waiting.
		type(login, R.id.login_phone, "1380000");
		click(login, R.id.login_in);
		assertEquals("请输入手机号码", toast());
		type(login, R.id.login_phone, "13800000003");
		type(login, R.id.login_password, "");
		click(login, R.id.login_in);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_password, "wrong1");
		click(login, R.id.login_eye);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) login.findViewById(R.id.login_password)).getInputType());
		click(login, R.id.login_in);
		waitForToast("用户名或密码错误");
		assertNull(BaseApplication.getSelf().getLoginUser());

		// Sina sign-in toasts 'Cancel:1' here. With sharesdk.QQ.installed set to false, QQ toasts
		// 'Error:1'.
		click(login, R.id.login_sina);
		waitForToast("Cancel:1");
		System.setProperty("sharesdk.QQ.installed", "false");
		try {
			click(login, R.id.login_qq);
			waitForToast("Error:1");
		} finally {
			System.clearProperty("sharesdk.QQ.installed");
		}

		click(login, R.id.login_regist);
		RegistActivity regist = follow(login, RegistActivity.class);
		type(regist, R.id.regist_phone, "13800000003");
		// Next with no code is refused at once, while a made-up code is refused by the server.
		click(regist, R.id.regist_next);
		assertEquals("请输入验证码", toast());
		type(regist, R.id.regist_code, "123456");
		type(regist, R.id.regist_nikename, "王五");
		type(regist, R.id.regist_password, "123456");
		click(regist, R.id.regist_next);
		waitForToast("验证码错误");
	}
}
