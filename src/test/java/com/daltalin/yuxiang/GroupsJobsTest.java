/*
 * Drives the circle tab and the group screens under Robolectric: listing, searching, creating and
 * editing groups, joining and leaving them, posting, reporting, pinning and deleting posts, and
 * managing members. Each test signs in, usually through circleTab, which opens the tab and waits
 * for the user's groups, and reaches GroupFragment through reflection on MainActivity's private
 * circleFragment field. Screens that hand a result back are opened as ActivityControllers through
 * myGroup or open, so returnTo can feed a finished child's result into them. Gallery and crop
 * results are faked by pickFromGallery, which writes real PNG files. Some checks read the backend
 * directly through backend() or the static lists on GroupDetailActivity.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.daltalin.yuxiang.activity.ApplyGroupActivity;
import com.daltalin.yuxiang.activity.ApplyGroupNextActivity;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.BellDetailsActivity;
import com.daltalin.yuxiang.activity.ChatActivity;
import com.daltalin.yuxiang.activity.CheckGroupActivity;
import com.daltalin.yuxiang.activity.CheckReleaseTypeActivity;
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.GroupDetailActivity;
import com.daltalin.yuxiang.activity.GroupManagementActivity;
import com.daltalin.yuxiang.activity.GroupMicDetailsActivity;
import com.daltalin.yuxiang.activity.GroupWelActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.ModifyGroupNotice;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.SearchGroupActivity;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.fragment.CircleFragment;
import com.daltalin.yuxiang.fragment.GroupFragment;

public class GroupsJobsTest extends JobTestBase {

	/**
	 * Writes a 40 by 40 RGB PNG with one pixel set, creating the parent folders first, since the
	 * crop's output path can point into a folder that does not exist yet.
	 */
	private static void writePng(File file) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0x2da7e0);
		// The image is encoded into memory first and then written in one go; try-with-resources
		// closes the file stream even if the write fails.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(png.toByteArray());
		}
	}

	/** Answers the gallery request with a real image, then the crop request by writing its output file. */
	private static void pickFromGallery(Activity activity) throws Exception {
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		// The first started intent must be the gallery request; its result carries a file Uri to a
		// freshly written image.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePng(picked);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Handling the gallery result must start a crop request, which must be the next started
		// intent.
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop activity runs under Robolectric, so the test writes the image to the path from
		// the crop intent's output extra before reporting success.
		writePng(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Runs the main-looper work that the crop result posts, so the picked logo is applied
		// before the caller continues.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Looks the id up in the content of the popup returned by popup().
	 */
	private static View inPopup(int id) {
		return popup().getContentView().findViewById(id);
	}

	/**
	 * circleFragment is private, so it is read through reflection; its groupFragment holds the
	 * my-groups and hot-groups children that the tests inspect.
	 */
	private static GroupFragment circle(MainActivity main) throws Exception {
		Field field = MainActivity.class.getDeclaredField("circleFragment");
		field.setAccessible(true);
		return ((CircleFragment) field.get(main)).groupFragment;
	}

	/** The circle tab of a signed-in user, with my groups loaded. */
	private static MainActivity circleTab(String phone, String myGroup) throws Exception {
		login(phone, "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.qunzu);
		// Waits until the given group's name appears in the my-groups list, so callers can click
		// it without racing the load.
		ListView mine = list(circle(main).myGroup.getView(), R.id.mygroup_lv);
		waitFor("my groups", () -> listText(mine).contains(myGroup));
		return main;
	}

	/** Opens one of my groups from the circle tab and waits for its page. */
	private static ActivityController<GroupDetailActivity> myGroup(MainActivity main, String name) throws Exception {
		// Returns the controller rather than the activity so that callers can later pass a
		// finished child's result to it with returnTo.
		clickRow(list(circle(main).myGroup.getView(), R.id.mygroup_lv), name);
		ActivityController<GroupDetailActivity> page = open(main, GroupDetailActivity.class);
		waitFor("the group's page", () -> name.equals(shown(page.get(), R.id.tv_title)));
		return page;
	}

	/** How many views with the id the screen shows. */
	private static int showing(View view, int id) {
		// Counts this view when it has the id and isShown() is true, then adds matches from every
		// child. For example, two copies of a fragment that are both on screen give 2 for the same
		// id.
		int n = view.getId() == id && view.isShown() ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += showing(((ViewGroup) view).getChildAt(i), id);
		return n;
	}

	/**
	 * Reads the integer PLsun field under data.microblogs of the backend's single-post answer;
	 * tests compare it before and after a comment.
	 */
	private static int comments(String postId) throws Exception {
		return backend("QueryHomepageOne", "microblog_id", postId).getJSONObject("data").getJSONObject("microblogs")
				.getIntValue("PLsun");
	}

	private static GroupDetailActivity searchAndOpen(MainActivity main, String text, String name) {
		// group_more opens the group search; the typed text is submitted with titlebar2_more, and
		// the wanted name is clicked once it appears among the results.
		click(main, R.id.group_more);
		SearchGroupActivity search = follow(main, SearchGroupActivity.class);
		type(search, R.id.search_text, text);
		click(search, R.id.titlebar2_more);
		ListView found = list(search, R.id.search_lv);
		waitFor("search results", () -> listText(found).contains(name));
		clickRow(found, name);
		GroupDetailActivity page = follow(search, GroupDetailActivity.class);
		waitFor("the group's page", () -> name.equals(shown(page, R.id.tv_title)));
		return page;
	}

	@Test
	public void circleTabListsMyGroupsAndHotGroupsAndSearchFindsAGroup() throws Exception {
		MainActivity main = circleTab("13800000003", "读书交换群");
		GroupFragment groups = circle(main);
		// My groups must list the group's description and must not list a group the user has not
		// joined.
		String mine = listText(list(groups.myGroup.getView(), R.id.mygroup_lv));
		assertTrue(mine, mine.contains("好书漂流，以书会友") && !mine.contains("北京闲置互助"));

		((RadioGroup) groups.getView().findViewById(R.id.mygroup_rg)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		ListView hot = list(groups.hotGroup.getView(), R.id.mygroup_lv);
		waitFor("hot groups", () -> listText(hot).contains("北京闲置互助") && listText(hot).contains("读书交换群"));
		clickRow(hot, "北京闲置互助");
		GroupDetailActivity page = follow(main, GroupDetailActivity.class);
		waitFor("the group's page", () -> "北京闲置互助".equals(shown(page, R.id.tv_title)));

		GroupDetailActivity found = searchAndOpen(main, "读书", "读书交换群");
		// For a member, the group's main button reads 发布 (publish) instead of offering to join.
		assertEquals("发布", shown(found, R.id.group_details_release));
	}

	@Test
	public void theCircleTabShowsOneListAfterTheScreenIsRecreated() throws Exception {
		login("13800000003", "123456");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.qunzu);
		((RadioGroup) circle(main.get()).getView().findViewById(R.id.mygroup_rg)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		// After recreation the circle tab is tapped again, and each id must be shown exactly once;
		// a count of 2 would mean restored fragments are stacked on top of new ones.
		main.recreate();
		click(main.get(), R.id.qunzu);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(1, showing(main.get().getWindow().getDecorView(), R.id.group_index_rg));
		assertEquals(1, showing(main.get().getWindow().getDecorView(), R.id.mygroup_rg));
		assertEquals(1, showing(main.get().getWindow().getDecorView(), R.id.mygroup_lv));
	}

	@Test
	public void aGroupAndItsNoticeOpenWithNoOneSignedIn() throws Exception {
		// Only the id is passed in; the name shown must come from loading the group.
		Group group = new Group();
		group.setGroup_id("1");
		GroupDetailActivity page = start(GroupDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group", group));
		waitFor("the group's page", () -> "北京闲置互助".equals(shown(page, R.id.tv_title)));
		click(page, R.id.group_details_about);
		ModifyGroupNotice notice = follow(page, ModifyGroupNotice.class);
		assertEquals("北京闲置互助", shown(notice, R.id.modifynotice_name));
		// With no one signed in, the notice screen hides its edit button.
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.titlebar2_more).getVisibility());
	}

	@Test
	public void createsAGroupWithALogoFromTheGalleryAndTheOwnerEditsIt() throws Exception {
		MainActivity main = circleTab("13800000002", "读书交换群");
		click(main, R.id.group_back);
		ApplyGroupActivity apply = follow(main, ApplyGroupActivity.class);
		click(apply, R.id.apply_icon2);
		// The second popup entry picks from the gallery.
		inPopup(R.id.pop_personal_phone).performClick();
		pickFromGallery(apply);
		// Idling for a second lets posted work finish before the logo placeholder is checked;
		// apply_icon2 goes invisible once a logo is set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, apply.findViewById(R.id.apply_icon2).getVisibility());
		type(apply, R.id.apply_name, "周末骑行群");
		click(apply, R.id.titlebar2_more);
		ApplyGroupNextActivity next = follow(apply, ApplyGroupNextActivity.class);
		assertEquals("周末骑行群", shown(next, R.id.apply_next_name));
		type(next, R.id.apply_next_about, "每周末一起骑车");
		click(next, R.id.titlebar2_more);
		waitForToast("已提交审核");
		// Submitting the second step closes both steps of the form.
		assertTrue(apply.isFinishing() && next.isFinishing());

		GroupDetailActivity page = searchAndOpen(main, "骑行", "周末骑行群");
		click(page, R.id.btn_more);
		// For the group's owner, the first popup entry edits the group.
		assertEquals("群组编辑", textOf(inPopup(R.id.pop_personal_camera)).trim());
		inPopup(R.id.pop_personal_camera).performClick();
		ApplyGroupActivity edit = follow(page, ApplyGroupActivity.class);
		assertEquals("周末骑行群", shown(edit, R.id.apply_name));
		// The edit form loads the current logo, which again hides the placeholder.
		waitFor("the current logo", () -> edit.findViewById(R.id.apply_icon2).getVisibility() == View.INVISIBLE);
		type(edit, R.id.apply_name, "周末骑行俱乐部");
		click(edit, R.id.titlebar2_more);
		ApplyGroupNextActivity editNext = follow(edit, ApplyGroupNextActivity.class);
		// The second step is prefilled with the saved description, so it can be submitted
		// unchanged.
		assertEquals("每周末一起骑车", shown(editNext, R.id.apply_next_about));
		click(editNext, R.id.titlebar2_more);
		waitForToast("编辑成功");
		// The group must now be found under its new name.
		searchAndOpen(main, "骑行", "周末骑行俱乐部");
	}

	@Test
	public void aUserJoinsAGroupPublishesIntoItAndLeavesIt() throws Exception {
		// A new user belongs to no group, so the my-groups list starts empty and later counts are
		// exact.
		login(newUser(), "123456");
		ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainC.get();
		click(main, R.id.qunzu);
		// The my-groups list is captured now and checked again after each pause and resume, which
		// is what reloads it.
		ListView mine = list(circle(main).myGroup.getView(), R.id.mygroup_lv);
		((RadioGroup) circle(main).getView().findViewById(R.id.mygroup_rg)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		ListView hot = list(circle(main).hotGroup.getView(), R.id.mygroup_lv);
		waitFor("hot groups", () -> listText(hot).contains("北京闲置互助"));
		clickRow(hot, "北京闲置互助");
		GroupDetailActivity page = follow(main, GroupDetailActivity.class);
		ListView posts = list(page, R.id.group_details_lv);
		waitFor("the group's posts", () -> listText(posts).contains("九成新自行车"));
		// For a non-member, the main button offers to join; after joining, the same button
		// switches to publish and opens the release-type screen.
		assertEquals("加入群组", shown(page, R.id.group_details_release));

		click(page, R.id.group_details_release);
		waitForToast("加入成功");
		assertEquals("发布", shown(page, R.id.group_details_release));
		click(page, R.id.group_details_release);
		follow(page, CheckReleaseTypeActivity.class);
		((RadioGroup) circle(main).getView().findViewById(R.id.mygroup_rg)).getChildAt(0).performClick();
		mainC.pause().resume();
		waitFor("the joined group", () -> rows(mine) > 0);
		// The pause lets repeated loads land; exactly one row shows that the joined group is not
		// listed twice.
		pause(500);
		assertEquals(1, rows(mine));

		click(page, R.id.btn_more);
		// For a member who is not the owner, the second popup entry leaves the group, which
		// finishes its page.
		assertEquals("退出群", textOf(inPopup(R.id.pop_personal_phone)).trim());
		inPopup(R.id.pop_personal_phone).performClick();
		waitForToast("退出成功");
		assertTrue(page.isFinishing());
		mainC.pause().resume();
		waitFor("no group left", () -> rows(mine) == 0);
	}

	@Test
	public void theOwnerChangesTheGroupsLogoAndNotice() throws Exception {
		MainActivity main = circleTab("13800000001", "北京闲置互助");
		ActivityController<GroupDetailActivity> page = myGroup(main, "北京闲置互助");
		click(page.get(), R.id.group_details_icon);
		inPopup(R.id.pop_personal_phone).performClick();
		pickFromGallery(page.get());
		// Changing the logo from the group's page saves at once with a toast.
		waitForToast("修改成功");

		click(page.get(), R.id.group_details_about);
		ActivityController<ModifyGroupNotice> notice = open(page.get(), ModifyGroupNotice.class);
		assertEquals("北京闲置互助", shown(notice.get(), R.id.modifynotice_name));
		// The notice text is locked until titlebar2_more is pressed, which unlocks it and relabels
		// the button 完成 (done); pressing it again saves.
		assertFalse(notice.get().findViewById(R.id.modifynotice_content).isEnabled());
		click(notice.get(), R.id.titlebar2_more);
		assertEquals("完成", shown(notice.get(), R.id.titlebar2_more));
		type(notice.get(), R.id.modifynotice_content, "只收闲置，不收广告");
		click(notice.get(), R.id.titlebar2_more);
		waitFor("the notice is saved", () -> notice.get().isFinishing());
		assertEquals("修改成功", toast());
		// Passes the notice screen's result back to the group's page, which must then show the new
		// notice.
		returnTo(page, notice.get(), notice.get().getIntent());
		assertEquals("只收闲置，不收广告", shown(page.get(), R.id.group_details_about_about));
	}

	@Test
	public void aGroupPostShowsItsCommentsAndWants() throws Exception {
		MainActivity main = circleTab("13800000001", "北京闲置互助");
		ActivityController<GroupDetailActivity> page = myGroup(main, "北京闲置互助");
		ListView posts = list(page.get(), R.id.group_details_lv);
		waitFor("the group's posts", () -> listText(posts).contains("九成新自行车"));
		clickRow(posts, "九成新自行车");
		GroupMicDetailsActivity post = follow(page.get(), GroupMicDetailsActivity.class);
		AbsListView comments = (AbsListView) post.findViewById(R.id.details_lv);
		waitFor("the comments", () -> listText(comments).contains("还在吗？"));
		assertTrue(listText(comments).contains("李四"));
		// Checks the post's count of people who want it; tapping that row opens the list of them.
		assertEquals("1人想要", shown(post, R.id.details_num));
		click(post, R.id.details_wantLayout);
		follow(post, BellDetailsActivity.class);
	}

	@Test
	public void aMemberReportsAPostAndCommentsOnItAfterOpeningAnother() throws Exception {
		// The newest posts of their author and of the group, so that the first pages hold them.
		publish(3, "2", "求一本《活着》", "旧的也可以", 0, "group_id", 2);
		// The lamp's id is kept so that its comment count can be read from the backend later.
		String lampId = publish(3, "1", "闲置书架", "书架，自取", 0, "group_id", 2);
		// A new user is neither the group's owner nor any post's author, so the more button offers
		// only the report action.
		login(newUser(), "123456");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.qunzu);
		GroupDetailActivity page = searchAndOpen(main, "读书", "读书交换群");
		ListView posts = list(page, R.id.group_details_lv);
		waitFor("the group's posts", () -> listText(posts).contains("闲置书架"));
		clickRow(posts, "闲置书架");
		GroupMicDetailsActivity lamp = follow(page, GroupMicDetailsActivity.class);
		// Tapped at once: the loaded post hides the button from all but the group's owner.
		click(lamp, R.id.btn_more);
		assertEquals("举报", textOf(inPopup(R.id.pop_personal_camera)).trim());
		inPopup(R.id.pop_personal_camera).performClick();
		waitForToast("举报成功");

		waitFor("the post", () -> "闲置书架".equals(shown(lamp, R.id.details_title)));
		click(lamp, R.id.details_icon);
		DynamicActivity author = follow(lamp, DynamicActivity.class);
		ListView authorPosts = (ListView) author.findViewById(R.id.dynamic_lv);
		waitFor("the author's posts", () -> listText(authorPosts).contains("闲置书架"));
		// The group label on the author's post row opens that group's page again, giving a second
		// post screen on top of the first.
		row(authorPosts, "闲置书架").findViewById(R.id.item_host_groups).performClick();
		GroupDetailActivity again = follow(author, GroupDetailActivity.class);
		ListView againPosts = list(again, R.id.group_details_lv);
		waitFor("the group's posts", () -> listText(againPosts).contains("求一本《活着》"));
		clickRow(againPosts, "求一本《活着》");
		GroupMicDetailsActivity book = follow(again, GroupMicDetailsActivity.class);
		waitFor("the other post", () -> "求一本《活着》".equals(shown(book, R.id.details_title)));

		// Comments on the first post screen while a later post screen is open; the backend count
		// for the lamp must rise by exactly 1, so the comment was not sent to the post opened
		// last.
		int before = comments(lampId);
		click(lamp, R.id.details_layoutmessage2);
		((EditText) popup().getContentView().findViewById(R.id.pop_message_content)).setText("书架还在吗？");
		popup().getContentView().findViewById(R.id.pop_message_send).performClick();
		waitForToast("评论成功");
		assertEquals(before + 1, comments(lampId));
	}

	@Test
	public void theOwnerPinsAndDeletesAPostOfTheGroup() throws Exception {
		// Both posts go into group 2 through the trailing group_id pair, so the owner sees them in
		// that group.
		publish(3, "1", "旧吉他", "旧吉他，自取", 0, "group_id", 2);
		publish(3, "1", "旧滑板", "旧滑板，自取", 0, "group_id", 2);
		MainActivity main = circleTab("13800000002", "读书交换群");
		ActivityController<GroupDetailActivity> page = myGroup(main, "读书交换群");
		ListView posts = list(page.get(), R.id.group_details_lv);
		waitFor("the group's posts", () -> listText(posts).contains("旧吉他") && listText(posts).contains("旧滑板"));

		clickRow(posts, "旧吉他");
		ActivityController<GroupMicDetailsActivity> post = open(page.get(), GroupMicDetailsActivity.class);
		waitFor("the post", () -> "旧吉他".equals(shown(post.get(), R.id.details_title)));
		click(post.get(), R.id.details_layoutmessage2);
		((EditText) popup().getContentView().findViewById(R.id.pop_message_content)).setText("还在吗？");
		popup().getContentView().findViewById(R.id.pop_message_send).performClick();
		AbsListView comments = (AbsListView) post.get().findViewById(R.id.details_lv);
		waitFor("the comment", () -> listText(comments).contains("还在吗？"));
		// After the comment the total reads 共1条评论 (1 comment in all).
		assertEquals("共1条评论", shown(post.get(), R.id.details_pl));

		// The owner sees the more button; its first entry pins the post.
		assertEquals(View.VISIBLE, post.get().findViewById(R.id.btn_more).getVisibility());
		click(post.get(), R.id.btn_more);
		assertEquals("置顶", textOf(inPopup(R.id.pop_personal_camera)).trim());
		inPopup(R.id.pop_personal_camera).performClick();
		waitForToast("置顶成功");
		click(post.get(), R.id.back);
		returnTo(page, post.get(), post.get().getIntent());
		// Pinning moves the post to index 0 of the static list and must not leave a second copy
		// behind.
		assertEquals("旧吉他", GroupDetailActivity.microblogs.get(0).getMictity());
		assertEquals(1, GroupDetailActivity.microblogs.stream().filter(m -> "旧吉他".equals(m.getMictity())).count());

		clickRow(posts, "旧滑板");
		ActivityController<GroupMicDetailsActivity> other = open(page.get(), GroupMicDetailsActivity.class);
		waitFor("the post", () -> "旧滑板".equals(shown(other.get(), R.id.details_title)));
		click(other.get(), R.id.btn_more);
		inPopup(R.id.pop_personal_phone).performClick();
		// The second popup entry deletes; the screen finishes before the toast is read.
		waitFor("deleted", () -> other.get().isFinishing());
		assertEquals("删除成功", toast());
		returnTo(page, other.get(), other.get().getIntent());
		// Returning the deletion result makes the page reload, keeping the pinned post and
		// dropping the deleted one.
		waitFor("the reloaded posts", () -> listText(posts).contains("旧吉他") && !listText(posts).contains("旧滑板"));

		// The management screen is started with the group and the page's current post list as
		// extras, so its rows match what the page shows.
		Intent manage = new Intent(page.get(), GroupManagementActivity.class);
		manage.putExtra("group", page.get().getIntent().getSerializableExtra("group"));
		manage.putExtra("microblogs", GroupDetailActivity.microblogs);
		GroupManagementActivity management = start(GroupManagementActivity.class, manage);
		ListView managed = list(management, R.id.group_management_lv);
		assertTrue(listText(managed).contains("旧吉他，自取"));
		row(managed, "护眼台灯").findViewById(R.id.item_manage_layoutcollect).performClick();
		// Pinning from the management list moves 护眼台灯 to adapter position 1; getView is asked for
		// that position directly.
		waitFor("pinned on top", () -> textOf(managed.getAdapter().getView(1, null, managed)).contains("护眼台灯"));
		assertEquals("置顶成功", toast());
	}

	@Test
	public void membersAreListedWelcomedAndRemovedByTheOwner() throws Exception {
		// Adds user 1 to group 2 through the backend, which must answer status 0, before the
		// owner's member list is loaded.
		assertEquals(0, backend("jrqun", "group_id", 2, "user_id", 1).getIntValue("status"));
		MainActivity main = circleTab("13800000002", "读书交换群");
		ActivityController<GroupDetailActivity> page = myGroup(main, "读书交换群");
		// The member list is read from the static GroupDetailActivity.users, which must include
		// the newly added 张三 before the members screen opens.
		waitFor("the members", () -> GroupDetailActivity.users.stream().anyMatch(u -> "张三".equals(u.getUser_nickname())));
		click(page.get(), R.id.group_details_wel);
		GroupWelActivity members = follow(page.get(), GroupWelActivity.class);
		ListView lv = list(members, R.id.wel_lv);
		String all = listText(lv);
		assertTrue(all, all.contains("李四") && all.contains("王五") && all.contains("张三"));

		row(lv, "王五").findViewById(R.id.item_wel_hello).performClick();
		Intent hello = shadowOf(members).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), hello.getComponent().getClassName());
		// The greeting opens a chat of type SAY_HELLO addressed to that member.
		assertEquals(ChatActivity.SAY_HELLO, hello.getIntExtra("type", -1));
		assertEquals("王五", ((User) hello.getSerializableExtra("targetUser")).getUser_nickname());
		row(lv, "王五").findViewById(R.id.item_wel_icon).performClick();
		follow(members, DynamicActivity.class);

		// titlebar2_more switches the list into delete mode and relabels itself 删除 (delete); in
		// this mode the row's greeting button selects the member instead of opening a chat.
		click(members, R.id.titlebar2_more);
		assertEquals("删除", shown(members, R.id.titlebar2_more));
		row(lv, "张三").findViewById(R.id.item_wel_hello).performClick();
		click(members, R.id.titlebar2_more);
		waitForToast("删除成功");
		// Only the selected member is removed after the reload; others such as 王五 stay.
		waitFor("the reloaded members", () -> !listText(lv).contains("张三"));
		assertTrue(listText(lv).contains("王五"));
	}

	@Test
	public void checkGroupReturnsTheGroupTickedBeforeTheListScrolled() throws Exception {
		login(newUser(), "123456");
		String me = BaseApplication.getSelf().getLoginUser().getUser_id();
		// Creates 12 groups owned by the new user through the backend, each with a unique name
		// built from the user id and an index, and each call must answer status 0.
		for (int i = 0; i < 12; i++)
			assertEquals(0, backend("GroupUpdate", "user_id", me, "group_name", "圈" + me + "-" + i, "group_describe", "多").getIntValue("status"));
		CheckGroupActivity check = start(CheckGroupActivity.class);
		ListView lv = (ListView) check.findViewById(R.id.pop_lv);
		// All 12 groups must load; the list then has more rows than fit without scrolling.
		waitFor("my groups", () -> rows(lv) == 12);
		assertEquals("选择群组", shown(check, R.id.titlebar3_title));
		// Ticks the first group before the rows are rebuilt by scrolling, so the tick must survive
		// the rows being rebound.
		clickRow(lv, "圈" + me + "-0");
		// The user scrolls down a row at a time and back up.
		for (int i = 1; i <= 3; i++)
			row(lv, i);
		row(lv, 0);
		// Confirming finishes the screen with result code 3 and the ticked group as the group
		// extra.
		click(check, R.id.titlebar3_more);
		assertTrue(check.isFinishing());
		assertEquals(3, shadowOf(check).getResultCode());
		assertEquals("圈" + me + "-0", ((Group) shadowOf(check).getResultIntent().getSerializableExtra("group")).getGroup_name());
	}

	@Test
	public void createEditAndSearchRefuseWhatTheCodeChecks() throws Exception {
		MainActivity main = circleTab("13800000002", "读书交换群");
		click(main, R.id.group_back);
		ApplyGroupActivity apply = follow(main, ApplyGroupActivity.class);
		click(apply, R.id.titlebar2_more);
		// Checks run in a fixed order: the logo first, then the name, then, on the second step,
		// the description.
		assertEquals("请添加群组头像", toast());
		click(apply, R.id.apply_icon);
		inPopup(R.id.pop_personal_phone).performClick();
		pickFromGallery(apply);
		click(apply, R.id.titlebar2_more);
		assertEquals("请输入群组名称", toast());
		type(apply, R.id.apply_name, "北京闲置互助");
		click(apply, R.id.titlebar2_more);
		ApplyGroupNextActivity next = follow(apply, ApplyGroupNextActivity.class);
		click(next, R.id.titlebar2_more);
		assertEquals("请填写描述", toast());
		type(next, R.id.apply_next_about, "同名的群");
		click(next, R.id.titlebar2_more);
		// A group name that already exists is refused, and the second step stays open.
		waitForToast("申请失败");
		assertFalse(next.isFinishing());

		click(main, R.id.group_more);
		SearchGroupActivity search = follow(main, SearchGroupActivity.class);
		type(search, R.id.search_text, "读书");
		click(search, R.id.titlebar2_more);
		ListView found = list(search, R.id.search_lv);
		waitFor("search results", () -> listText(found).contains("读书交换群"));
		type(search, R.id.search_text, "没有这个群");
		click(search, R.id.titlebar2_more);
		waitForToast("没有搜索结果");
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// A search with no hits must empty the list, leaving only header and footer views in the
		// count.
		assertEquals(found.getHeaderViewsCount() + found.getFooterViewsCount(), found.getCount());

		ActivityController<GroupDetailActivity> page = myGroup(main, "读书交换群");
		click(page.get(), R.id.group_details_about);
		ModifyGroupNotice notice = follow(page.get(), ModifyGroupNotice.class);
		click(notice, R.id.titlebar2_more);
		// Clearing the notice and saving is refused with a toast; the screen stays in edit mode
		// and does not finish.
		type(notice, R.id.modifynotice_content, "");
		click(notice, R.id.titlebar2_more);
		assertEquals("内容不能为空", toast());
		assertEquals("完成", shown(notice, R.id.titlebar2_more));
		assertFalse(notice.isFinishing());
	}
}
