/*
 * Drives the home feed and the screens it opens under Robolectric, using JobTestBase helpers to
 * publish posts, sign in, start activities, follow started intents and wait on conditions. Each
 * test seeds posts with publish before starting MainActivity and waits for the feed's ListView to
 * fill. It then taps rows, buttons and popup entries and checks the resulting texts, toasts and
 * intents. freshProcess runs before every test and empties HostModel.microblogs and
 * MainActivity.location, static state that would otherwise carry rows and a location fix from one
 * test into the next. Results from finished child screens are handed back to MainActivity by hand
 * with receiveResult.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.BigPictureActivity;
import com.daltalin.yuxiang.activity.ChatActivity;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.MyReleaseActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.ReleaseActivity;
import com.daltalin.yuxiang.activity.SearchActivity;
import com.daltalin.yuxiang.activity.ViewPagerActivity;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.HostModel;
import com.daltalin.yuxiang.view.PullToScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Each test builds on seed data the backend already holds (for example the post 九成新自行车 and the
 * users 张三 and 王五) plus whatever it publishes itself.
 */
public class FeedJobsTest extends JobTestBase {

	/** A fresh process: no feed rows and no location fix kept from an earlier test. */
	@Before
	public void freshProcess() {
		HostModel.microblogs.clear();
		MainActivity.location = null;
	}

	/**
	 * Returns the home feed's ListView once it holds at least atLeast rows, so callers can index
	 * rows without racing the first load.
	 */
	private static ListView feed(MainActivity main, int atLeast) {
		ListView list = list(main, R.id.frament_lv);
		waitFor("the feed", () -> rows(list) >= atLeast);
		return list;
	}

	@Test
	public void homeFeed() throws Exception {
		// Eleven posts are published so that the feed has more than one page: the first page stops
		// at exactly 10 rows, which leaves at least one post for the next page.
		for (int i = 1; i <= 11; i++)
			publish(3, "2", "分页求物" + i, "分页求物" + i + "，先到先得", 0);
		// Both properties are set before MainActivity starts, so they are in place by the time the
		// feed is first loaded.
		System.setProperty("baidu.location.latitude", "39.9087");
		System.setProperty("baidu.location.longitude", "116.3975");
		MainActivity main = start(MainActivity.class);
		// The pull-to-refresh wrapper is kept for pull(), while its inner ListView is used for
		// counting and reading rows.
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.frament_lv);
		ListView list = feed.getRefreshableView();
		// Waits for exactly 10 rows, the first page's size; more than 10 here would mean the first
		// load fetched past one page.
		waitFor("the first page", () -> rows(list) == 10);

		// Pulling with false loads the next page, so the row count must grow past 10.
		pull(feed, false);
		settle("the next page", () -> rows(list) > 10);

		// Published after the feed loaded, so only a pull-down refresh (true) can bring it in, and
		// as the newest post it must land in row 0.
		publish(2, "1", "下拉刷新的台历", "", 0);
		pull(feed, true);
		settle("the new post on top", () -> textOf(row(list, 0)).contains("下拉刷新的台历"));
		// The post was published with empty content, so its introduction field must show an empty
		// string.
		assertEquals("", ((TextView) row(list, 0).findViewById(R.id.item_host_introduce)).getText().toString());

		// host_back opens the type popup each time: the first choice picks the other type, then
		// the popup is reopened to switch to gifts, which tests changing the filter twice in a
		// row.
		main.findViewById(R.id.host_back).performClick();
		popup().getContentView().findViewById(R.id.pop_host_qiu_text).performClick();
		main.findViewById(R.id.host_back).performClick();
		PopupWindow types = popup();
		types.getContentView().findViewById(R.id.pop_host_song_text).performClick();
		// Picking a type must dismiss the popup before the filtered list loads.
		assertFalse(types.isShowing());
		// Done once the paging posts are gone and the gifted bike has appeared.
		waitFor("gifts only", () -> rowOf(list, "分页求物") < 0 && rowOf(list, "九成新自行车") >= 0);
		// The pause gives any late or repeated load time to add rows before they are counted.
		pause(500);
		// Split drops trailing empty strings, so a single occurrence followed by more text gives 2
		// parts; a duplicated bike row would give 3.
		assertEquals(2, listText(list).split("九成新自行车").length);
		assertEquals("赠送", ((TextView) main.findViewById(R.id.host_type)).getText().toString());
		// Every visible row, not only the bike, must carry the gift type label.
		for (int i = 0; i < rows(list); i++)
			assertTrue(textOf(row(list, i)), textOf(row(list, i)).contains("赠送"));
		int index = rowOf(list, "九成新自行车");
		View bike = row(list, index);
		String text = textOf(bike);
		// Checks that the bike row shows its author, a relative age, its group, its distance and
		// its place.
		assertTrue(text, text.contains("张三") && text.contains("天前") && text.contains("北京闲置互助")
				&& text.contains("7.91km") && text.contains("朝阳公园"));
		// The bike post has two photos, shown as two cells in the row's grid.
		assertEquals(2, ((GridView) bike.findViewById(R.id.item_host_gv)).getChildCount());

		// Tapping the row must open that post's details screen and load its full text.
		clickRow(list, index);
		DetailsActivity details = follow(main, DetailsActivity.class);
		waitFor("the post", () -> textOf(details).contains("骑了不到一年"));
	}

	@Test
	public void searchFromTheHomeTab() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.host_more);
		SearchActivity search = follow(main, SearchActivity.class);
		ListView list = list(search, R.id.search_lv);
		type(search, R.id.search_text, "自行车");
		click(search, R.id.titlebar2_more);
		waitFor("the hit", () -> rows(list) == 1);
		assertTrue(textOf(row(list, 0)).contains("九成新自行车"));
		type(search, R.id.search_text, "没有这样的东西");
		click(search, R.id.titlebar2_more);
		waitForToast("没有搜索结果");
		assertFalse(textOf(list).contains("九成新自行车"));
	}

	@Test
	public void postDetailsCommentCollectReportShareAndTheOwnersEditAndDelete() throws Exception {
		publish(3, "1", "两盏台灯", "两盏台灯，先到先得", 2);
		publish(2, "2", "求一个书架", "求一个书架，先到先得", 0);
		login("13800000002", "123456");
		MainActivity main = start(MainActivity.class);
		// Newest posts come first, so the bookshelf request is row 0 and the lamp, published
		// earlier, is row 1.
		ListView list = feed(main, 2);
		View lamp = row(list, 1);
		lamp.findViewById(R.id.item_host_layoutcollect).performClick();
		waitForToast("收藏成功");
		// Row 1 is looked up again instead of reusing lamp, so the check reads the collect count
		// as the list now shows it, with its leading space.
		assertEquals(" 1", ((TextView) row(list, 1).findViewById(R.id.item_host_collect)).getText().toString());

		clickRow(list, 1);
		DetailsActivity details = follow(main, DetailsActivity.class);
		GridView photos = (GridView) details.findViewById(R.id.details_gv);
		// The lamp post was published with two photos, so the details grid must reach two cells.
		waitFor("the post", () -> textOf(details).contains("两盏台灯，先到先得") && photos.getChildCount() == 2);
		// Tapping the second photo opens the pager at that photo, which is why the current item
		// must be 1 out of 2 pages.
		photos.getChildAt(1).findViewById(R.id.item_host_gv_iv).performClick();
		waitFor("the photo opened", () -> shadowOf(details).peekNextStartedActivity() != null);
		ViewPager pager = (ViewPager) follow(details, ViewPagerActivity.class).findViewById(R.id.viewpager_vp);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		settle("the photos full size", () -> pager.getChildCount() == 2
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.item_viewpager_img)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1).findViewById(R.id.item_viewpager_img)).getDrawable() != null);

		click(details, R.id.details_layoutmessage2);
		View box = popup().getContentView();
		((EditText) box.findViewById(R.id.pop_message_content)).setText("我想要一盏");
		box.findViewById(R.id.pop_message_send).performClick();
		waitForToast("评论成功");
		// The comment and the updated total of 1 must both appear without leaving the screen.
		waitFor("the comment shown", () -> textOf(details).contains("我想要一盏") && textOf(details).contains("共1条评论"));

		click(details, R.id.btn_more);
		// For a post the signed-in user did not write, the first popup entry is the report action.
		assertEquals("举报", ((TextView) popup().getContentView().findViewById(R.id.pop_personal_camera)).getText().toString());
		popup().getContentView().findViewById(R.id.pop_personal_camera).performClick();
		waitForToast("举报成功");

		click(details, R.id.details_share);
		// Sharing goes through a chooser whose EXTRA_INTENT carries the post's text.
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("两盏台灯"));

		// Row 0 is the bookshelf request by the signed-in user, so this details screen offers the
		// owner's actions.
		clickRow(list, 0);
		DetailsActivity mine = follow(main, DetailsActivity.class);
		waitFor("my post", () -> textOf(mine).contains("求一个书架，先到先得"));
		// Shares again from the earlier lamp screen while the newer one is open, to check that
		// each screen keeps its own post instead of a shared current post.
		click(details, R.id.details_share);
		share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("两盏台灯"));
		click(mine, R.id.btn_more);
		popup().getContentView().findViewById(R.id.pop_personal_camera).performClick();
		// For the owner, the first popup entry starts ReleaseActivity to edit the post.
		assertEquals(ReleaseActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		click(mine, R.id.btn_more);
		assertEquals("删除", ((TextView) popup().getContentView().findViewById(R.id.pop_personal_phone)).getText().toString());
		popup().getContentView().findViewById(R.id.pop_personal_phone).performClick();
		// Deleting finishes the details screen; its toast is read only afterwards.
		waitFor("deleted", () -> mine.isFinishing());
		assertEquals("删除成功", toast());
		// Robolectric does not deliver activity results on its own, so the finished screen's
		// result is passed to MainActivity by hand; this is what makes the feed reload without the
		// deleted post.
		shadowOf(main).receiveResult(mine.getIntent(), shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
		waitFor("the feed without it", () -> rows(list) > 0 && rowOf(list, "求一个书架") < 0);
		// The message button on a feed row opens the details screen with the comment box already
		// showing.
		row(list, "两盏台灯").findViewById(R.id.item_host_layoutmessage).performClick();
		follow(main, DetailsActivity.class);
		settle("the comment box", () -> popup().isShowing() && popup().getContentView().findViewById(R.id.pop_message_send) != null);

		// A post with five photos must show all five cells in the details grid.
		GridView five = (GridView) details(publish(3, "1", "五个相框", "五个相框", 5), "五个相框").findViewById(R.id.details_gv);
		waitFor("all five photos", () -> five.getChildCount() == 5);
	}

	@Test
	public void anotherUsersPage() throws Exception {
		publish(3, "1", "旧电风扇", "旧电风扇，先到先得", 0);
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		ListView list = feed(main, 1);
		// Tapping the author's avatar in row 0 opens that author's page.
		row(list, 0).findViewById(R.id.item_host_icon).performClick();
		DynamicActivity page = follow(main, DynamicActivity.class);
		waitFor("the profile and posts", () -> textOf(page).contains("广州") && textOf(page).contains("旧电风扇"));
		assertTrue(textOf(page).contains("王五"));
		ListView posts = (ListView) page.findViewById(R.id.dynamic_lv);
		// The row count before the refresh is kept to check that a pull-down refresh does not add
		// duplicate posts.
		int shown = rows(posts);
		PullToScrollView scroll = (PullToScrollView) page.findViewById(R.id.pull_scroll);
		pull(scroll, true);
		// The refresh must be running right after the pull and must end by itself.
		assertTrue(scroll.isRefreshing());
		settle("the refresh", () -> !scroll.isRefreshing());
		// The pause lets any late load finish before the count is compared.
		pause(500);
		assertEquals(shown, rows(posts));

		click(page, R.id.dynamic_follow);
		waitForToast("关注成功");
		assertEquals("已关注", ((TextView) page.findViewById(R.id.dynamic_follow)).getText().toString());
		click(page, R.id.btn_more);
		waitForToast("举报成功");
		// A second report of the same user is refused with its own toast.
		click(page, R.id.btn_more);
		waitForToast("已经举报过了");

		click(page, R.id.dynamic_chat);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the page's user as the Serializable extra targetUser.
		assertEquals("王五", ((User) chat.getSerializableExtra("targetUser")).getUser_nickname());
		// Tapping the large avatar opens it full screen, and the image must finish loading.
		click(page, R.id.dynamic_icon);
		BigPictureActivity big = follow(page, BigPictureActivity.class);
		settle("the avatar", () -> ((ImageView) big.findViewById(R.id.big_picture_img)).getDrawable() != null);
	}

	@Test
	public void myPostsAndMyParticipations() {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		// Both lists open from the mine tab as separate MyReleaseActivity screens and differ only
		// in what they load.
		click(main, R.id.wode);
		click(main, R.id.mine_fabu);
		MyReleaseActivity posts = follow(main, MyReleaseActivity.class);
		ListView list = list(posts, R.id.myrelease_lv);
		waitFor("my posts", () -> rowOf(list, "九成新自行车") >= 0);
		click(main, R.id.mine_canyu);
		MyReleaseActivity joined = follow(main, MyReleaseActivity.class);
		ListView list2 = list(joined, R.id.myrelease_lv);
		waitFor("my participations", () -> rowOf(list2, "儿童绘本十本") >= 0);
		// The user's own post must not show up among the posts they took part in.
		assertTrue(rowOf(list2, "九成新自行车") < 0);
	}

	@Test
	public void refusalsAndEmptyResults() throws Exception {
		publish(2, "2", "求一把雨伞", "求一把雨伞，先到先得", 0);
		MainActivity main = start(MainActivity.class);
		ListView list = feed(main, 1);
		// With no one signed in, the message action is refused with a toast rather than opening a
		// screen.
		row(list, 0).findViewById(R.id.item_host_layoutmessage).performClick();
		assertEquals("请先登录", toast());
		row(list, 0).findViewById(R.id.item_host_icon).performClick();
		DynamicActivity page = follow(main, DynamicActivity.class);
		// The more button on a profile sends a signed-out user to the login screen.
		click(page, R.id.btn_more);
		follow(page, LoginActivity.class);
		click(main, R.id.host_more);
		SearchActivity search = follow(main, SearchActivity.class);
		type(search, R.id.search_text, "没有这种东西");
		click(search, R.id.titlebar2_more);
		waitForToast("没有搜索结果");

		login("13800000002", "123456");
		MainActivity mine = start(MainActivity.class);
		row(feed(mine, 1), 0).findViewById(R.id.item_host_icon).performClick();
		DynamicActivity own = follow(mine, DynamicActivity.class);
		waitFor("my page", () -> textOf(own).contains("求一把雨伞"));
		click(own, R.id.dynamic_follow);
		// The page opened from row 0 belongs to the signed-in user, so following is refused at
		// once with a toast.
		assertEquals("不能关注自己", toast());
		click(mine, R.id.wode);
		click(mine, R.id.mine_canyu);
		MyReleaseActivity joined = follow(mine, MyReleaseActivity.class);
		// With nothing joined, the list screen shows the app's error string instead of rows.
		waitFor("nothing joined", () -> textOf(joined).contains(joined.getString(R.string.error)));
	}
}
