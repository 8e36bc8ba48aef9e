/*
 * Drives the personal area of the app end to end: the Me tab's profile and counters, every profile
 * edit screen, the settings screen, two fragments hosted on their own, and refusal of bad edits.
 * Tests that change a profile log in a fresh user from newUser; the others log in seeded phones,
 * whose expected values come from the backend's seed data. Results of screens started for a result
 * are handed back by hand through the shadow activity. Going back to a screen is imitated by
 * pausing and resuming its controller. Most checks poll with waitFor, because the app's requests
 * finish on other threads.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.BellActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.OpinionActivity;
import com.daltalin.yuxiang.activity.PersonalActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.SelectCityActivity;
import com.daltalin.yuxiang.activity.SelectCityActivity2;
import com.daltalin.yuxiang.activity.SetAddressActivity;
import com.daltalin.yuxiang.activity.SetGenderActivity;
import com.daltalin.yuxiang.activity.SetNickNameActivity;
import com.daltalin.yuxiang.activity.SetPhoneActivity;
import com.daltalin.yuxiang.activity.SetingActivity;
import com.daltalin.yuxiang.activity.ShareValueActivity;
import com.daltalin.yuxiang.activity.WebViewActivity;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.fragment.MyCenterFragment;
import com.daltalin.yuxiang.fragment.ReleaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MeJobsTest extends JobTestBase {

	/**
	 * A path relative to the working directory; its bytes serve as both the picked and the cropped
	 * image, and are later compared with the uploaded avatar.
	 */
	private static final String IMAGE = "src/main/res/drawable/wp1.png";

	/** The user goes back to the screen after the one it started has finished. */
	private static void back(ActivityController<?> to) {
		// Runs the screen's onPause and onResume again without delivering any result, so whatever
		// it reloads on resume shows the child's saved change.
		to.pause().resume();
	}

	/**
	 * Saving is judged done when the edit screen finishes itself; if it never does, waitFor fails
	 * after fifteen seconds.
	 */
	private static void finishWith(Activity edit, int id, String text) {
		type(edit, id, text);
		click(edit, R.id.titlebar2_more);
		waitFor(edit.getClass().getSimpleName() + " to save", edit::isFinishing);
	}

	@Test
	public void j24_meTabShowsProfileAndCountersAndOpensShareValue() {
		// Every expected value below comes from this seeded user's backend data, so changing that
		// seed changes these numbers.
		login("13800000003", "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.wode);
		waitFor("the Me tab", () -> textOf(main).contains("王五"));
		assertEquals("广州", shown(main, R.id.mine_address));
		assertEquals("12", shown(main, R.id.mine_rp_tv));
		assertEquals("1", shown(main, R.id.mine_fabu_num));
		assertEquals("1", shown(main, R.id.mine_cy_num));
		assertEquals("0", shown(main, R.id.mine_songchu_tv));
		assertEquals("0", shown(main, R.id.mine_soudao_tv));

		click(main, R.id.mine_sharevalue);
		ShareValueActivity share = follow(main, ShareValueActivity.class);
		String page = textOf(share);
		assertTrue(page, page.contains("松籽") && page.contains("+2"));
	}

	/**
	 * The location properties set here are cleared by JobTestBase after the test; the city screen
	 * later shows the city set here.
	 */
	@Test
	public void j25_editsAvatarNicknameGenderCityAddressAndPhone() throws Exception {
		System.setProperty("baidu.location.latitude", "30.27");
		System.setProperty("baidu.location.longitude", "120.15");
		System.setProperty("baidu.location.city", "杭州市");
		// A fresh user, so that renaming it and changing its phone leave the seed users that other
		// tests log in as untouched.
		login(newUser(), "123456");
		// The controller is kept so that the test can return to this screen at the end with
		// back().
		ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainC.get();
		click(main, R.id.wode);
		click(main, R.id.mine_mine);
		ActivityController<PersonalActivity> personalC = open(main, PersonalActivity.class);
		PersonalActivity personal = personalC.get();

		click(personal, R.id.personal_icon);
		View pop = popup().getContentView();
		pop.findViewById(R.id.pop_personal_phone).performClick();
		// The picked image must exist as a file before the gallery result naming its URI is handed
		// back.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.copy(Paths.get(IMAGE), picked.toPath());
		IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Handing back the gallery result is what makes the screen ask for the crop, so these two
		// requests must be read in this order.
		IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// No cropper runs, so the test writes the image to the output path the request names,
		// creating its folders first.
		File cut = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		cut.getParentFile().mkdirs();
		Files.copy(Paths.get(IMAGE), cut.toPath());
		// Read before the crop result is delivered, so the wait below can tell when the upload has
		// replaced the avatar address.
		String oldHead = BaseApplication.getSelf().getLoginUser().getUser_headUrl();
		shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitFor("avatar upload", () -> !oldHead.equals(BaseApplication.getSelf().getLoginUser().getUser_headUrl()));
		// The avatar the backend now serves must equal the image byte for byte, and the cropped
		// file must have been deleted after the upload.
		assertArrayEquals(Files.readAllBytes(Paths.get(IMAGE)), get(BaseApplication.getSelf().getLoginUser().getUser_headUrl()));
		assertFalse(cut.exists());

		click(personal, R.id.personal_nickname);
		finishWith(follow(personal, SetNickNameActivity.class), R.id.set_nickname_content, "小红");
		click(personal, R.id.personal_sex);
		SetGenderActivity gender = follow(personal, SetGenderActivity.class);
		// The second choice; the text check further down expects it to show as 女.
		click(gender, R.id.set_gender_check2);
		click(gender, R.id.titlebar2_more);
		waitFor("gender saved", gender::isFinishing);
		click(personal, R.id.personal_address);
		finishWith(follow(personal, SetAddressActivity.class), R.id.set_nickname_content, "文三路1号");
		click(personal, R.id.personal_phone);
		finishWith(follow(personal, SetPhoneActivity.class), R.id.set_nickname_content, "13912345678");

		click(personal, R.id.personal_about);
		// The signature is edited in a dialog, not on a screen of its own, so it is found as the
		// latest dialog.
		Dialog signature = ShadowDialog.getLatestDialog();
		((EditText) signature.findViewById(R.id.dialog_edittext)).setText("爱好骑行");
		signature.findViewById(R.id.dialog_ok).performClick();
		waitFor("signature saved", () -> textOf(personal.findViewById(R.id.personal_about)).contains("爱好骑行"));

		click(personal, R.id.personal_area);
		SelectCityActivity city = follow(personal, SelectCityActivity.class);
		// The located city appears at the top of the city screen; tapping select_city takes it and
		// finishes the screen.
		waitFor("the located city", () -> "杭州市".equals(shown(city, R.id.select_city_tv)));
		click(city, R.id.select_city);
		waitFor("city saved", city::isFinishing);
		back(personalC);
		String shown = textOf(personal);
		assertTrue(shown, shown.contains("小红") && shown.contains("女") && shown.contains("杭州市")
				&& shown.contains("文三路1号") && shown.contains("13912345678"));

		// From here on, an activity started with an intent that the manifest does not resolve
		// makes the start fail, so the province and city screens must both be declared.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(personal, R.id.personal_area);
		SelectCityActivity provinces = follow(personal, SelectCityActivity.class);
		clickRow((ListView) provinces.findViewById(R.id.select_city_lv), "浙江省");
		SelectCityActivity2 cities = follow(provinces, SelectCityActivity2.class);
		clickRow((ListView) cities.findViewById(R.id.select_city2_lv), "宁波市");
		// Picking a city finishes both the city screen and the province screen that started it.
		waitFor("city saved", () -> cities.isFinishing() && provinces.isFinishing());
		back(personalC);
		// The earlier signature must still show after the city changes.
		assertTrue(textOf(personal).contains("宁波市") && textOf(personal).contains("爱好骑行"));

		// The test finishes the profile screen itself and then resumes main, whose Me tab must
		// show the new nickname and city.
		personal.finish();
		back(mainC);
		waitFor("the Me tab", () -> textOf(main).contains("小红") && textOf(main).contains("宁波市"));
	}

	@Test
	public void j26_settingsPushCacheUpdateAboutPactRecommendAndFeedback() throws Exception {
		login("13800000002", "123456");
		// A 2048-byte file in the app's cache directory gives clearing the cache something to
		// delete and makes its size label change.
		File cached = new File(BaseApplication.getSelf().cacheDir, "cached.png");
		Files.write(cached.toPath(), new byte[2048]);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.wode);
		click(main, R.id.mine_setting);
		SetingActivity set = follow(main, SetingActivity.class);

		// Each tap flips the stored location flag; the default passed to getBoolean is the
		// opposite of the value expected, so neither check can pass on a missing key.
		click(set, R.id.set_message_notify);
		assertFalse(BaseApplication.getSelf().preferences.getBoolean("location", true));
		click(set, R.id.set_message_notify);
		assertTrue(BaseApplication.getSelf().preferences.getBoolean("location", false));

		String size = textOf(set.findViewById(R.id.set_clear_cache));
		click(set, R.id.set_clear_cache);
		// Checked right after the click with no wait, so clearing finishes within the click and
		// the idle of the looper that follows it.
		assertEquals("清除缓存", toast());
		assertFalse(cached.exists());
		assertNotEquals(size, textOf(set.findViewById(R.id.set_clear_cache)));

		click(set, R.id.set_edition);
		waitForToast("已经是最新版本了");

		click(set, R.id.set_about);
		WebViewActivity about = follow(set, WebViewActivity.class);
		// The about page is loaded with loadDataWithBaseURL; its HTML must name v1.0 and must not
		// contain v0.81.
		String html = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(textOf(about).contains("关于松仁儿"));
		assertTrue(html, html.contains("v1.0") && !html.contains("v0.81"));
		click(set, R.id.set_pact);
		WebViewActivity pact = follow(set, WebViewActivity.class);
		assertTrue(textOf(pact).contains("松仁儿公约"));
		assertTrue(shadowOf((WebView) pact.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("用户协议"));

		click(set, R.id.set_recommend);
		// Recommending starts a chooser whose EXTRA_INTENT carries the actual ACTION_SEND share.
		Intent chooser = shadowOf(set).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("愉享"));

		click(set, R.id.set_opinion);
		OpinionActivity opinion = follow(set, OpinionActivity.class);
		type(opinion, R.id.opinion_content, "希望能按距离排序");
		click(opinion, R.id.opinion_send);
		// The feedback screen finishes only after sending succeeds; the success toast is read
		// after that.
		waitFor("feedback sent", opinion::isFinishing);
		assertEquals("提交成功", toast());
	}

	@Test
	public void j27_myCenterAndReleaseFragmentsWorkInAFragmentActivity() {
		// With no one logged in, a pull-to-refresh must still end; settle moves the clock forward
		// so that the refresh animation can finish.
		PullToRefreshListView signedOut = (PullToRefreshListView) host(new MyCenterFragment()).findViewById(R.id.mycenter_lv);
		pull(signedOut, true);
		settle("the refresh to end", () -> !signedOut.isRefreshing());
		login("13800000001", "123456");
		FragmentActivity host = host(new MyCenterFragment());
		PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.mycenter_lv);
		waitFor("my posts", () -> textOf(list).contains("骑了不到一年"));
		assertTrue(textOf(list).contains("张三"));
		RadioGroup tabs = (RadioGroup) host.findViewById(R.id.mycenter_rg);
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		((RadioButton) tabs.getChildAt(2)).setChecked(true); // before the collections arrive
		waitFor("liked", () -> textOf(list).contains("这里还什么都没有"));
		// Half a second lets the late reply land; the liked tab must still show its empty text
		// rather than the collections.
		pause(500);
		assertFalse(textOf(list).contains("孩子长大了"));
		((RadioButton) tabs.getChildAt(1)).setChecked(true);
		waitFor("collections", () -> textOf(list).contains("孩子长大了") && !textOf(list).contains("骑了不到一年"));
		((RadioButton) tabs.getChildAt(0)).setChecked(true);
		waitFor("my posts again", () -> textOf(list).contains("骑了不到一年"));
		// Tapping the first row starts DetailsActivity with the row's Microblog as a serializable
		// extra.
		clickRow(list.getRefreshableView(), 0);
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals("九成新自行车", ((Microblog) details.getSerializableExtra("microblog")).getMictity());
		// follow fails if the button started any screen other than the one expected.
		click(host, R.id.mycenter_bell);
		follow(host, BellActivity.class);
		click(host, R.id.mycenter_setting);
		follow(host, SetingActivity.class);
		click(host, R.id.mycenter_icon);
		follow(host, PersonalActivity.class);

		FragmentActivity other = host(new ReleaseFragment());
		waitFor("my posts", () -> textOf(other.findViewById(R.id.fragment_release_lv)).contains("骑了不到一年"));
		// Pulling up at the end asks for the next page; with all posts already loaded, the
		// fragment answers with the toast.
		pull((PullToRefreshListView) other.findViewById(R.id.fragment_release_lv), false);
		waitForToast("没有更多数据了");
	}

	@Test
	public void refusesEmptyEditsAndABadPhone() throws Exception {
		login(newUser(), "123456");
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, R.id.personal_nickname);
		SetNickNameActivity nick = follow(personal, SetNickNameActivity.class);
		click(nick, R.id.set_nickname_cancle);
		click(nick, R.id.titlebar2_more);
		assertEquals("请设置昵称", toast());
		click(personal, R.id.personal_address);
		SetAddressActivity address = follow(personal, SetAddressActivity.class);
		type(address, R.id.set_nickname_content, "  ");
		click(address, R.id.titlebar2_more);
		assertEquals("请添加地址", toast());
		click(personal, R.id.personal_phone);
		SetPhoneActivity phone = follow(personal, SetPhoneActivity.class);
		type(phone, R.id.set_nickname_content, "12345");
		click(phone, R.id.titlebar2_more);
		assertEquals("请输入手机号", toast());
		assertFalse(nick.isFinishing() || address.isFinishing() || phone.isFinishing());
	}
}
