/*
 * Walks through publishing on the release screen: choosing gift or want, adding device photos,
 * picking a place and a group, and the checks that refuse an incomplete post. It then follows the
 * result into the feed, a post's details and a group page. For a screen started for a result, the
 * test keeps the request intent with peekNextStartedActivityForResult, follows the started screen,
 * and hands its result back with returnTo through the release screen's controller. A fixed
 * position and city are set as system properties before each test, and tests that need no fix call
 * forgetLocation first. putImagesOnDevice backs the media store with a fake provider and real PNG
 * files for the photo picker.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.CheckAddressActivity;
import com.daltalin.yuxiang.activity.CheckReleaseTypeActivity;
import com.daltalin.yuxiang.activity.ChoiceGroupActivity;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.GroupDetailActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.PhoneActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ReleaseActivity;
import com.daltalin.yuxiang.activity.SearchAddressActivity;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.model.HostModel;

public class PublishJobsTest extends JobTestBase {

	@Before
	public void locateInBeijing() {
		// Runs before every test. withoutAFixOffersNoCityAndRefusesAnEmptySearch also calls it
		// midway, to supply a fix after starting without one.
		System.setProperty("baidu.location.latitude", "39.9087");
		System.setProperty("baidu.location.longitude", "116.3975");
		System.setProperty("baidu.location.city", "北京市");
	}

	/** Types into the search field and presses Enter on the keyboard. */
	private static void searchFor(SearchAddressActivity search, String text) {
		EditText query = (EditText) search.findViewById(R.id.search_text);
		query.setText(text);
		query.requestFocus();
		shadowOf(search).setCurrentFocus(query);
		// Both halves of the Enter press are sent, as a keyboard sends them.
		query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Small real PNGs listed by the device's media store. */
	private static void putImagesOnDevice(String... names) throws Exception {
		// Registers the fake media provider under the media store authority, so it answers the
		// inserts below.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		for (String name : names) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The code relies on the new row's DATA column holding a file path, which the query
			// below reads back.
			Uri uri = BaseApplication.getSelf().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// An 8 by 8 picture, black with one red pixel, which an image decoder can read.
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			image.setRGB(2, 2, 0xff0000);
			try (Cursor row = BaseApplication.getSelf().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				row.moveToFirst();
				File file = new File(row.getString(0));
				// The folders on that path may not exist yet.
				file.getParentFile().mkdirs();
				ImageIO.write(image, "png", file);
			}
		}
	}

	@Test
	public void publishesAGiftWithPhotoPlaceAndGroupAndItShowsInTheFeed() throws Exception {
		putImagesOnDevice("bike.png");
		login("13800000001", "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for the static feed list to hold posts, so the feed has loaded before publishing
		// adds to it.
		waitFor("the feed", () -> !HostModel.microblogs.isEmpty());
		click(main.get(), R.id.release);
		CheckReleaseTypeActivity type = follow(main.get(), CheckReleaseTypeActivity.class);
		click(type, R.id.check_rel_type_give);
		// open returns the release screen's controller. It is kept to pass results back to that
		// screen and to pause, resume and destroy it.
		ActivityController<ReleaseActivity> releaseController = open(type, ReleaseActivity.class);
		ReleaseActivity release = releaseController.get();
		// 赠送 (gift) is the title shown for the give type.
		assertEquals("赠送", shown(release, R.id.titlebar3_title));
		type(release, R.id.release_title, "旧书架");
		type(release, R.id.release_content, "三层木书架，自取");

		AbsListView grid = (AbsListView) release.findViewById(R.id.release_gv);
		// Tapping cell 0 starts the photo picker for a result.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Peeking leaves the intent in place for follow to take, and keeps the request for
		// returnTo.
		Intent pick = shadowOf(release).peekNextStartedActivityForResult().intent;
		PhoneActivity phone = follow(release, PhoneActivity.class);
		AbsListView photos = (AbsListView) phone.findViewById(R.id.phone_gv);
		// One photo on the device yields two cells, with the photo at position 1.
		assertEquals(2, photos.getAdapter().getCount());
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.phone_img).performClick();
		// One photo chosen, out of at most nine.
		assertEquals("1/9", shown(phone, R.id.phone_imgnum));
		click(phone, R.id.phone_sure);
		returnTo(releaseController, phone, pick);
		// Runs the main looper's work that falls due within one second, so the picked photo
		// reaches the grid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, grid.getAdapter().getCount());
		// With a photo added, the hint under the grid is hidden.
		assertEquals(View.GONE, release.findViewById(R.id.release_gv_tv).getVisibility());

		click(release, R.id.release_address);
		Intent place = shadowOf(release).peekNextStartedActivityForResult().intent;
		CheckAddressActivity address = follow(release, CheckAddressActivity.class);
		ShadowLooper.idleMainLooper();
		AbsListView places = (AbsListView) address.findViewById(R.id.check_address_lv);
		String shown = listText(places);
		// The place list offers 不显示位置 (don't show location) and the city set as a system property.
		assertTrue(shown, shown.contains("不显示位置") && shown.contains("北京市"));
		((View) address.findViewById(R.id.search_hint).getParent()).performClick();
		// The tap goes to the search hint's parent, the clickable row, which opens the search
		// screen.
		SearchAddressActivity search = follow(address, SearchAddressActivity.class);
		// The address screen's result is delivered now. The place picked in the search reaches the
		// release screen only after that screen is paused and resumed below.
		returnTo(releaseController, address, place);
		ListView found = list(search, R.id.check_address_lv);
		searchFor(search, "中关村");
		waitFor("places", () -> listText(found).contains("中关村"));
		// The second search must replace the first one's results rather than add to them.
		searchFor(search, "朝阳");
		waitFor("places", () -> listText(found).contains("朝阳公园"));
		// Gives a late reply to the first search time to arrive, so any stale rows would show.
		pause(500);
		String hits = listText(found);
		// Splitting with limit -1 gives two parts only when 朝阳公园 plus a newline occurs exactly
		// once. For example, a朝阳公园\nb splits into a and b, while two occurrences give three parts.
		assertTrue(hits, !hits.contains("中关村") && hits.split("朝阳公园\n", -1).length == 2);
		clickRow(found, "朝阳公园");
		// Picking a place closes the search screen.
		assertTrue(search.isFinishing());
		releaseController.pause().resume();
		assertEquals("朝阳公园", shown(release, R.id.release_address_tv));

		click(release, R.id.release_checked_group);
		Intent groupRequest = shadowOf(release).peekNextStartedActivityForResult().intent;
		ChoiceGroupActivity choice = follow(release, ChoiceGroupActivity.class);
		ListView groups = list(choice, R.id.mygroup_lv);
		waitFor("my groups", () -> listText(groups).contains("北京闲置互助"));
		clickRow(groups, "北京闲置互助");
		returnTo(releaseController, choice, groupRequest);
		assertEquals("北京闲置互助", shown(release, R.id.release_checked_group_tv));

		// titlebar3_more publishes the post. The screen finishes once publishing succeeds, and the
		// toast reads 发布成功 (published).
		click(release, R.id.titlebar3_more);
		waitFor("publish", release::isFinishing);
		assertEquals("发布成功", toast());
		releaseController.pause().stop().destroy();
		main.pause().resume();
		String gained = textOf(popup().getContentView());
		// Resuming the main screen shows a popup whose text must include +2.
		assertTrue(gained, gained.contains("+2"));
		ListView feed = list(main.get(), R.id.frament_lv);
		// Position 1 of the feed's adapter must be the new post, showing its title, group and
		// place.
		String top = textOf(feed.getAdapter().getView(1, null, feed));
		assertTrue(top, top.contains("旧书架") && top.contains("北京闲置互助") && top.contains("朝阳公园"));
		// The new post is first in the static feed list and keeps its one photo.
		Microblog post = HostModel.microblogs.get(0);
		assertEquals(1, post.getUploadphotos().size());
		// The group page opened for the post's first group must list the post as well.
		GroupDetailActivity group = start(GroupDetailActivity.class,
				new Intent(BaseApplication.getSelf(), GroupDetailActivity.class).putExtra("group", post.getGroupmic().get(0)));
		ListView posts = list(group, R.id.group_details_lv);
		waitFor("the group's posts", () -> listText(posts).contains("旧书架"));
	}

	@Test
	public void thePickerKeepsNineChosenPhotosAsItsCellsAreReused() throws Exception {
		// Ten photos, one more than can be chosen.
		String[] names = new String[10];
		for (int i = 0; i < names.length; i++)
			names[i] = "photo" + i + ".png";
		putImagesOnDevice(names);
		PhoneActivity phone = start(PhoneActivity.class);
		AbsListView photos = (AbsListView) phone.findViewById(R.id.phone_gv);
		Adapter cells = photos.getAdapter();
		// Position 0 is not a photo, so positions 1 to 9 are the first nine photos. The tenth, at
		// position 10, stays unchosen.
		for (int i = 1; i <= 9; i++)
			cells.getView(i, null, photos).findViewById(R.id.phone_img).performClick();
		assertEquals("9/9", shown(phone, R.id.phone_imgnum));
		// Scrolling, the grid hands an unchosen photo's cell to a chosen one.
		View cell = cells.getView(10, null, photos);
		// Rebinding must show the cell as checked without changing the selection, so the count
		// stays at nine.
		cells.getView(1, cell, photos);
		assertTrue(((CheckBox) cell.findViewById(R.id.phone_checked)).isChecked());
		assertEquals("9/9", shown(phone, R.id.phone_imgnum));
	}

	@Test
	public void editsOwnPostFromItsDetails() {
		login("13800000002", "123456");
		// details is given the post id and the title expected on the post. This post belongs to
		// the signed-in account.
		DetailsActivity details = details("2", "求一本《三体》");
		click(details, R.id.btn_more);
		PopupWindow menu = popup();
		TextView edit = (TextView) menu.getContentView().findViewById(R.id.pop_personal_camera);
		// For one's own post, the menu item with id pop_personal_camera reads 编辑 (edit).
		assertEquals("编辑", edit.getText().toString());
		edit.performClick();
		ActivityController<ReleaseActivity> releaseController = open(details, ReleaseActivity.class);
		ReleaseActivity release = releaseController.get();
		// The release screen opens in want mode, filled in with the post's title and group.
		assertEquals("想要", shown(release, R.id.titlebar3_title));
		assertEquals("求一本《三体》", shown(release, R.id.release_title));
		assertEquals("读书交换群", shown(release, R.id.release_checked_group_tv));
		AbsListView grid = (AbsListView) release.findViewById(R.id.release_gv);
		// Once the post's photo loads, the grid holds two cells.
		waitFor("the post's photo", () -> grid.getAdapter().getCount() == 2);

		type(release, R.id.release_title, "求一本《三体》第二部");
		click(release, R.id.titlebar3_more);
		waitFor("edit", release::isFinishing);
		assertEquals("编辑成功", toast());
		releaseController.pause().stop().destroy();
		// Opening the details again must show the changed title.
		details("2", "求一本《三体》第二部");
	}

	@Test
	public void refusesAnIncompleteGiftAndJoinsAHotGroupToPostIn() {
		login("13800000003", "123456");
		CheckReleaseTypeActivity type = start(CheckReleaseTypeActivity.class);
		click(type, R.id.check_rel_type_give);
		ActivityController<ReleaseActivity> releaseController = open(type, ReleaseActivity.class);
		ReleaseActivity release = releaseController.get();
		// Publishing checks the title, then the description, then the group, each with its own
		// toast asking for that field.
		click(release, R.id.titlebar3_more);
		assertEquals("请填写物品标题", toast());
		type(release, R.id.release_title, "台灯罩");
		click(release, R.id.titlebar3_more);
		assertEquals("请填写物品描述", toast());
		type(release, R.id.release_content, "米色布艺");
		click(release, R.id.titlebar3_more);
		assertEquals("请选择一个群组", toast());

		click(release, R.id.release_checked_group);
		Intent groupRequest = shadowOf(release).peekNextStartedActivityForResult().intent;
		ChoiceGroupActivity choice = follow(release, ChoiceGroupActivity.class);
		RadioGroup tabs = (RadioGroup) choice.findViewById(R.id.mygroup_rg);
		// The second tab lists hot groups.
		tabs.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		// Both tabs hold a list with id mygroup_lv, so the lookup is limited to the second tab's
		// view inside the group container.
		View hotTab = ((ViewGroup) choice.findViewById(R.id.group)).getChildAt(1);
		ListView hot = list(hotTab, R.id.mygroup_lv);
		waitFor("hot groups", () -> listText(hot).contains("北京闲置互助"));
		clickRow(hot, "北京闲置互助");
		// The latest dialog counts only once it has the join button, since another dialog may be
		// the latest before then.
		waitFor("join dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.join_group_ok) != null);
		Dialog join = ShadowDialog.getLatestDialog();
		assertEquals("北京闲置互助", ((TextView) join.findViewById(R.id.join_group_name)).getText().toString());
		join.findViewById(R.id.join_group_ok).performClick();
		// Joining closes the group chooser with 加入成功 (joined), and the joined group comes back as
		// the choice.
		waitFor("join", choice::isFinishing);
		assertEquals("加入成功", toast());
		returnTo(releaseController, choice, groupRequest);
		assertEquals("北京闲置互助", shown(release, R.id.release_checked_group_tv));

		click(release, R.id.titlebar3_more);
		// Even with title, description and group set, a gift is refused without a photo (请添加物品图片,
		// add a photo), and the screen stays open.
		assertEquals("请添加物品图片", toast());
		assertTrue(!release.isFinishing());
	}

	/** With no location fix: the post goes out without a city. */
	@Test
	public void aWantWithoutPhotosAsksBeforeItIsPublished() {
		forgetLocation();
		login("13800000003", "123456");
		CheckReleaseTypeActivity type = start(CheckReleaseTypeActivity.class);
		click(type, R.id.check_rel_type_want);
		ActivityController<ReleaseActivity> releaseController = open(type, ReleaseActivity.class);
		ReleaseActivity release = releaseController.get();
		assertEquals("想要", shown(release, R.id.titlebar3_title));
		type(release, R.id.release_title, "求一把折叠椅");
		type(release, R.id.release_content, "钓鱼用");
		click(release, R.id.release_checked_group);
		Intent groupRequest = shadowOf(release).peekNextStartedActivityForResult().intent;
		ChoiceGroupActivity choice = follow(release, ChoiceGroupActivity.class);
		ListView groups = list(choice, R.id.mygroup_lv);
		waitFor("my groups", () -> listText(groups).contains("读书交换群"));
		clickRow(groups, "读书交换群");
		returnTo(releaseController, choice, groupRequest);

		// For a want, a missing photo raises a dialog (没有添加图片, no photo added) instead of a
		// refusal.
		click(release, R.id.titlebar3_more);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(textOf(ask.getWindow().getDecorView()).contains("没有添加图片"));
		// release_edit closes the dialog and keeps the screen open for editing.
		ask.findViewById(R.id.release_edit).performClick();
		assertTrue(!ask.isShowing() && !release.isFinishing());
		click(release, R.id.titlebar3_more);
		// release_release publishes without a photo.
		ShadowDialog.getLatestDialog().findViewById(R.id.release_release).performClick();
		waitFor("publish", release::isFinishing);
		assertEquals("发布成功", toast());
	}

	@Test
	public void withoutAFixOffersNoCityAndRefusesAnEmptySearch() {
		forgetLocation();
		login("13800000001", "123456");
		CheckAddressActivity address = start(CheckAddressActivity.class);
		ShadowLooper.idleMainLooper();
		// With no fix, the place screen shows 加载失败，点击重试 (loading failed, tap to retry).
		assertEquals("加载失败，点击重试", shown(address, R.id.normal_text));
		String shownPlaces = listText((AbsListView) address.findViewById(R.id.check_address_lv));
		assertTrue(shownPlaces, shownPlaces.contains("不显示位置") && !shownPlaces.contains("北京"));
		// Sets the fix now, so the retry tap loads the city.
		locateInBeijing();
		click(address, R.id.normal);
		ShadowLooper.idleMainLooper();
		assertTrue(listText((AbsListView) address.findViewById(R.id.check_address_lv)).contains("北京市"));

		((View) address.findViewById(R.id.search_hint).getParent()).performClick();
		SearchAddressActivity search = follow(address, SearchAddressActivity.class);
		// An empty query is refused with 搜索内容不能为空 (search text can't be empty).
		searchFor(search, "");
		assertEquals("搜索内容不能为空", toast());
		// A query with a space must come back in the results with the space kept.
		searchFor(search, "中关村 东门");
		waitFor("the place", () -> listText(list(search, R.id.check_address_lv)).contains("中关村 东门"));
	}
}
