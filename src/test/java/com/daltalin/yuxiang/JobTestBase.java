package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.Microblog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

/** Runs the app in Robolectric against the backend replacement in stubs/backend. */
@RunWith(JobTestBase.Runner.class)
public abstract class JobTestBase {

	private static final String API = "http://api.backend.example/yx/";
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 10000000 * 10);

	/** Keeps the backend out of Robolectric's sandboxes, so that every test class talks to one server. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("backend.").build();
		}
	}

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	/** Each test gets a new Application, whose onCreate sets Picasso's singleton once more. */
	@After
	public void forgetPicasso() throws Exception {
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/** The location stand-ins a test set are gone before the next one. */
	@After
	public void forgetLocation() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.city");
	}

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper with its clock moving until the condition holds (animations need the clock). */
	protected static void settle(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A bare screen showing the fragment, for fragments that no screen of the app hosts. */
	protected static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** Like follow(), but hands back the controller, to pause and resume the screen later. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
			fail("expected " + expected.getSimpleName() + " to be started, got " + next);
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Hands the finished child's result for the request back to the screen that started it, as Android does. */
	protected static void returnTo(ActivityController<? extends Activity> parent, Activity child, Intent request) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		parent.pause();
		shadowOf(parent.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		parent.resume();
		ShadowLooper.idleMainLooper();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Lets real time pass for the app's requests, then runs what they posted to the main looper. */
	protected static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** All the text the view tree shows. */
	protected static String textOf(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String textOf(Activity activity) {
		return textOf(activity.getWindow().getDecorView());
	}

	/** The text the view with the id shows, trimmed. */
	protected static String shown(Activity activity, int id) {
		return textOf(activity.findViewById(id)).trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/** The list inside the pull-to-refresh view with the id. */
	protected static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	protected static ListView list(Activity activity, int id) {
		return list(activity.getWindow().getDecorView(), id);
	}

	/** The number of rows, headers and footers left out. */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of every header and row of the list, shown or not. */
	protected static String listText(AbsListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			sb.append(textOf(adapter.getView(i, null, list)));
		return sb.toString();
	}

	/** The row at the index (headers left out) as the list shows it once scrolled there. */
	protected static View row(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.setSelection(position);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The index of the first row with the text, or -1. */
	protected static int rowOf(ListView list, String text) {
		for (int i = 0; i < rows(list); i++)
			if (textOf(row(list, i)).contains(text))
				return i;
		return -1;
	}

	/** The first row with the text, as the list shows it. */
	protected static View row(ListView list, String text) {
		int index = rowOf(list, text);
		if (index < 0)
			throw new AssertionError("no row with " + text + " in " + listText(list));
		return row(list, index);
	}

	/** Taps the row at the index (headers left out). */
	protected static void clickRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	protected static void clickRow(ListView list, String text) {
		clickRow(list, list.getPositionForView(row(list, text)) - list.getHeaderViewsCount());
	}

	/** A finger dragging the list (or scroll view) down from its top (refresh) or up at its end (next page). */
	protected static void pull(PullToRefreshBase<?> ptr, boolean down) {
		if (ptr.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) ptr.getRefreshableView();
			list.setSelection(down ? list.getHeaderViewsCount() : list.getCount() - list.getFooterViewsCount() - 1);
		}
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + (down ? 40 : -40) * i, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + (down ? 400 : -400), 0));
	}

	/** Logs in through the login screen, as a user does. */
	protected static void login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_in);
		waitFor("login", () -> BaseApplication.getSelf().getLoginUser() != null
				&& phone.equals(BaseApplication.getSelf().getLoginUser().getUser_phone()));
	}

	/** A post opened by id only, as the lists open DetailsActivity. */
	protected static DetailsActivity details(String id, String title) {
		Microblog m = new Microblog();
		m.setMicroblog_id(id);
		DetailsActivity details = start(DetailsActivity.class,
				new Intent(BaseApplication.getSelf(), DetailsActivity.class).putExtra("microblog", m));
		waitFor("details of " + title, () -> textOf(details).contains(title));
		return details;
	}

	/** The body of a GET to a full address, or to the backend's endpoint with its query. */
	protected static byte[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : API + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Calls the backend straight (test data, not a screen) with names and values, and returns its envelope. */
	protected static JSONObject backend(String endpoint, Object... params) throws Exception {
		StringBuilder q = new StringBuilder(endpoint);
		for (int i = 0; i < params.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		return JSON.parseObject(new String(get(q.toString()), StandardCharsets.UTF_8));
	}

	/** Publishes a seed user's post straight to the backend (test data, not a screen), with photos and further fields; returns its id. */
	protected static String publish(int userId, String type, String title, String description, int photos, Object... more)
			throws Exception {
		String boundary = "----jobtest";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Object[] fields = { "user_id", userId, "microblog_type", type, "mictity", title, "micdescirbe", description };
		for (Object[] f : new Object[][] { fields, more })
			for (int i = 0; i < f.length; i += 2)
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n" + f[i + 1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < photos; i++) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"images\"; filename=\"photo" + i
					+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", body);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(API + "UpdateAA").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.getOutputStream().write(body.toByteArray());
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JSONObject envelope = JSON.parseObject(reply);
			assertEquals(reply, 0, envelope.getIntValue("status"));
			return envelope.getJSONObject("data").getString("microblog_id");
		}
	}

	/** A phone number no user has yet. */
	protected static String newPhone() {
		return String.format("137%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** Registers a user with password 123456 straight at the backend and returns the phone. */
	protected static String newUser() throws Exception {
		String phone = newPhone();
		backend("SMS", "user_phone", phone);
		backend("SMSYZ", "user_phone", phone, "SMS", BackendServer.lastSmsCode(phone), "user_nickname", "u" + phone,
				"user_password", "123456", "smsType", 1);
		return phone;
	}
}
