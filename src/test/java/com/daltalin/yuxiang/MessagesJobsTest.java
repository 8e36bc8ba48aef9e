/*
 * Exercises the messages tab, the chat screen, the address book and the friends tab by clicking
 * through live activities and checking the text their lists show. messagesTab signs in and builds
 * a main screen, and keeps its controller in running so the next call can tear that screen down
 * first. This lets a test switch accounts midway, as the chat test does to check a message from
 * the receiving side. The static conversation list in NewsModel is emptied before each test and
 * again at such a switch. Screens that a click opens are picked up with follow, and backend sets
 * up data before the screens load.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daltalin.yuxiang.activity.AddressBooksActivity;
import com.daltalin.yuxiang.activity.ChatActivity;
import com.daltalin.yuxiang.activity.CommentActivity;
import com.daltalin.yuxiang.activity.DynamicActivity;
import com.daltalin.yuxiang.activity.EvaluateActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.MicMessageActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.fragment.FriendFragment;
import com.daltalin.yuxiang.fragment.MessageFragment;
import com.daltalin.yuxiang.model.NewsModel;
import com.daltalin.yuxiang.other.AssortView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessagesJobsTest extends JobTestBase {

	/** The conversation list is a static field: a new process starts without one, as logging out leaves it. */
	@Before
	public void noConversationsYet() {
		NewsModel.news.clear();
	}

	/**
	 * Controller of the main screen from the last messagesTab call, or null before the first call.
	 * It is kept so that call can take the old screen through pause, stop and destroy before the
	 * next sign-in.
	 */
	private ActivityController<MainActivity> running;

	/** Signs in and opens the messages tab of a new main screen; the one before is closed first. */
	private MainActivity messagesTab(String phone) {
		if (running != null)
			running.pause().stop().destroy();
		login(phone, "123456");
		// setup runs create, start and resume, so the tab bar exists when the click below runs.
		running = Robolectric.buildActivity(MainActivity.class).setup();
		click(running.get(), R.id.xiaoxi);
		return running.get();
	}

	/** The circle tab, then its second tab, the friends. */
	private static void friendsTab(MainActivity main) {
		click(main, R.id.qunzu);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.group_index_rg);
		((RadioButton) tabs.getChildAt(1)).performClick();
		// Runs the work that the tab click posted to the main looper, so the friends fragment's
		// views exist before the test looks up its list.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void conversationsOpenOneAndLongPressDeletesIt() {
		MainActivity main = messagesTab("13800000001");
		ListView conversations = list(main, R.id.fragment_message_lv);
		// The signed-in account is expected to have a conversation with another user, plus a
		// contacts entry (联系人).
		waitFor("张三's conversations", () -> textOf(conversations).contains("李四"));
		assertTrue(textOf(conversations).contains("联系人"));

		clickRow(conversations, "李四");
		ChatActivity chat = follow(main, ChatActivity.class);
		waitFor("the history", () -> textOf(chat).contains("你好，自行车还在吗？"));
		assertEquals("李四", shown(chat, R.id.chat_name));

		View row = row(conversations, "李四");
		// The long-press listener is called directly. getPositionForView gives the row's position
		// in the list itself, which counts any header rows the pull-to-refresh list adds.
		conversations.getOnItemLongClickListener().onItemLongClick(conversations, row,
				conversations.getPositionForView(row), 0);
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		// The popup names the conversation's peer and then shows the delete label (删除), one line
		// each.
		assertEquals("李四\n删除\n", textOf(pop.getContentView()));
		pop.getContentView().findViewById(R.id.pop_delchat_del).performClick();
		// Deleting both drops the row and dismisses the popup.
		waitFor("the conversation to go", () -> !textOf(conversations).contains("李四"));
		assertFalse(pop.isShowing());

		// The two arrays pair by index: tapping entry i must start notice screen i.
		int[] entries = { R.id.mic_rl, R.id.message_rl, R.id.evaluate_rl };
		Class<?>[] notices = { MicMessageActivity.class, CommentActivity.class, EvaluateActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen that its own click started.
			assertEquals(notices[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void chatShowsTheHistorySendsAndTheOtherSideSeesIt() {
		// The second account sends here, and later the first account checks that the message
		// arrived.
		MainActivity main = messagesTab("13800000002");
		ListView conversations = list(main, R.id.fragment_message_lv);
		waitFor("李四's conversations", () -> textOf(conversations).contains("张三"));
		clickRow(conversations, "张三");
		ChatActivity chat = follow(main, ChatActivity.class);
		ListView history = list(chat, R.id.chat_lv);
		waitFor("the history", () -> textOf(history).contains("你好，自行车还在吗？"));

		type(chat, R.id.chat_content, "明天下午来拿可以吗");
		click(chat, R.id.chat_send);
		// The input box is emptied as soon as send is pressed.
		assertEquals("", shown(chat, R.id.chat_content));
		waitFor("the message sent", () -> textOf(history).contains("明天下午来拿可以吗"));
		View sent = row(history, "明天下午来拿可以吗");
		// The sent row reads a two-digit hour and minute, such as 09:30, then the text, each on
		// its own line. The row's text serves as the failure message.
		assertTrue(textOf(sent), textOf(sent).matches("\\d\\d:\\d\\d\n明天下午来拿可以吗\n"));

		// Otherwise the sender's conversation rows, which also show the new message, would still
		// be listed and could satisfy the wait below.
		NewsModel.news.clear(); // as logging out leaves it
		MainActivity other = messagesTab("13800000001");
		ListView theirs = list(other, R.id.fragment_message_lv);
		waitFor("张三 to see it", () -> textOf(theirs).contains("明天下午来拿可以吗"));
		View row = row(theirs, "明天下午来拿可以吗");
		// The receiver's row starts with the sender's name, then the message, then 刚刚 (just now)
		// as its time.
		assertTrue(textOf(row).startsWith("李四\n明天下午来拿可以吗\n刚刚\n"));
		// The new-message marker shows for the unread conversation.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_message_new).getVisibility());
	}

	@Test
	public void addressBookGroupedByPinyinAndTheFriendsTab() throws Exception {
		// Makes account 3 follow accounts 1 and 2 before its screens load. insertfriends toggles a
		// follow, so sending the same pair twice would undo it.
		backend("insertfriends", "atRequestsId", 3, "atResponseId", 1);
		backend("insertfriends", "atRequestsId", 3, "atResponseId", 2);
		MainActivity main = messagesTab("13800000003");
		click(main, R.id.message_more);
		AddressBooksActivity book = follow(main, AddressBooksActivity.class);
		ExpandableListView groups = (ExpandableListView) book.findViewById(R.id.elist);
		waitFor("the address book", () -> textOf(groups).contains("张三"));
		// Contacts are grouped under the first letter of their names' pinyin, L before Z, and each
		// name is followed by its signature line.
		assertEquals("L\n李四\n爱看书\nZ\n张三\n闲置不浪费\n", textOf(groups));

		AssortView assort = (AssortView) book.findViewById(R.id.assort);
		// The letter strip is split into 27 equal slots, and 26.5/27 of its height is the middle
		// of the last slot, which must be Z. For a strip 540 pixels high, z is 530, inside the
		// slot from 520 to 540.
		float z = assort.getHeight() * 26.5f / 27;
		long now = SystemClock.uptimeMillis();
		// An x of 5 lies just inside the strip's left edge. The down event alone shows the letter
		// popup and jumps the list.
		assort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, z, 0));
		ShadowLooper.idleMainLooper();
		PopupWindow letter = popup();
		assertEquals("Z\n", textOf(letter.getContentView()));
		// The jump selects the Z group header in the expandable list.
		assertEquals("Z", ((TextView) groups.getSelectedView()).getText().toString());
		assort.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, z, 0));
		// Lifting the finger hides the letter popup.
		assertFalse(letter.isShowing());

		clickRow(groups, "张三");
		ChatActivity chat = follow(book, ChatActivity.class);
		assertEquals("张三", shown(chat, R.id.chat_name));

		friendsTab(main);
		ListView friends = list(main, R.id.friend_lv);
		waitFor("王五's friends", () -> textOf(friends).contains("张三") && textOf(friends).contains("李四"));
		clickRow(friends, "李四");
		// Only the intent is checked here. It names the profile screen and carries the tapped user
		// as a serializable extra under the key user.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("李四", ((User) page.getSerializableExtra("user")).getUser_nickname());
	}

	@Test
	public void anEmptyMessageIsNotSentAndNoFriendsLeaveTheListsEmpty() {
		MainActivity main = messagesTab("13800000002");
		ListView conversations = list(main, R.id.fragment_message_lv);
		waitFor("李四's conversations", () -> textOf(conversations).contains("张三"));
		clickRow(conversations, "张三");
		ChatActivity chat = follow(main, ChatActivity.class);
		ListView history = list(chat, R.id.chat_lv);
		waitFor("the history", () -> textOf(history).contains("你好，自行车还在吗？"));
		// Row count taken before send is pressed with an empty input. The pause gives any send
		// time to land, so an unchanged count shows that nothing was added.
		int before = history.getAdapter().getCount();
		click(chat, R.id.chat_send);
		pause(500);
		assertEquals(before, history.getAdapter().getCount());

		click(main, R.id.message_more);
		AddressBooksActivity book = follow(main, AddressBooksActivity.class);
		pause(500);
		AssortView assort = (AssortView) book.findViewById(R.id.assort);
		long now = SystemClock.uptimeMillis();
		// 1.5/27 of the strip's height is the middle of slot 1, the A slot. The letter popup shows
		// even when there are no contacts.
		assort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, assort.getHeight() * 1.5f / 27, 0));
		assertEquals("A\n", textOf(popup().getContentView()));
		// With no one followed, the address book is never given an adapter.
		assertNull(((ExpandableListView) book.findViewById(R.id.elist)).getExpandableListAdapter());

		friendsTab(main);
		// The empty view is looked up through the friends list's parent, because the other tab
		// also uses the normal id, as the last test shows.
		View normal = ((View) main.findViewById(R.id.friend_lv).getParent()).findViewById(R.id.normal);
		// 暂无数据，点击重试 reads: no data yet, tap to retry.
		waitFor("the empty view", () -> textOf(normal).contains("暂无数据，点击重试"));
	}

	@Test
	public void pullingDownWithNoUserSignedInEndsTheRefresh() {
		// Lists and fragments pair by index. Each fragment is hosted on its own, with no one
		// signed in.
		int[] lists = { R.id.fragment_message_lv, R.id.friend_lv };
		Fragment[] tabs = { new MessageFragment(), new FriendFragment() };
		FragmentActivity host = null;
		for (int i = 0; i < tabs.length; i++) {
			host = host(tabs[i]);
			PullToRefreshListView ptr = (PullToRefreshListView) host.findViewById(lists[i]);
			pull(ptr, true);
			// A pull with no signed-in user must still end the refreshing state.
			settle("the refresh to end", () -> !ptr.isRefreshing());
		}
		// host is left at the last fragment, the friends one, so only its empty view is checked
		// here.
		assertEquals("暂无数据，点击重试", shown(host, R.id.normal));
	}
}
