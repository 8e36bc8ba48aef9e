package com.daltalin.yuxiang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.R;
import com.squareup.picasso.Picasso;

/** Runs the app in Robolectric against the backend replacement in stubs/backend. */
@RunWith(JobTestBase.Runner.class)
public abstract class JobTestBase {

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
		backend.BackendServer.ensureStarted();
	}

	/** Each test gets a new Application, whose onCreate sets Picasso's singleton once more. */
	@After
	public void forgetPicasso() throws Exception {
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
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

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
			fail("expected " + expected.getSimpleName() + " to be started, got " + next);
		return (T) Robolectric.buildActivity(expected, next).setup().get();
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

	/** All the text the view tree shows. */
	protected static String textOf(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String textOf(Activity activity) {
		return textOf(activity.getWindow().getDecorView());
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

	/** Logs in through the login screen, as a user does. */
	protected static void login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_in);
		waitFor("login", () -> BaseApplication.getSelf().getUser_2() != null);
	}
}
