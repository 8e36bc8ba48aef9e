/*
 * Robolectric tests for the give-and-want exchange flow against BackendServer. They cover asking
 * for a gift or offering on a want, the owner choosing a recipient, and the notice lists under the
 * message tab. They also cover reminders, reviews after an exchange and the unread badge. Each
 * test seeds data straight through backend calls and publish, logs in as a fixture user by phone,
 * then drives the screens and waits for toasts and list text.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.LongSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;

import com.alibaba.fastjson.JSON;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.BellActivity;
import com.daltalin.yuxiang.activity.BellDetailsActivity;
import com.daltalin.yuxiang.activity.ChatActivity;
import com.daltalin.yuxiang.activity.CommentActivity;
import com.daltalin.yuxiang.activity.DetailsActivity;
import com.daltalin.yuxiang.activity.EvaluateActivity;
import com.daltalin.yuxiang.activity.EvaluateDetailsActivity;
import com.daltalin.yuxiang.activity.GiveToActivity;
import com.daltalin.yuxiang.activity.IWantActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.MicMessageActivity;
import com.daltalin.yuxiang.activity.MicMessageDetailsActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.activity.RecipientsActivity;
import com.daltalin.yuxiang.activity.SentoutActivity;
import com.daltalin.yuxiang.activity.WantListActivity;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.data.Record;
import com.daltalin.yuxiang.service.LocationService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ExchangeJobsTest extends JobTestBase {

	/**
	 * Phones of fixture users 1, 2 and 3, matching the numeric ids in the backend calls below; all
	 * of them log in with 123456.
	 */
	private static final String ZHANG = "13800000001", LI = "13800000002", WANG = "13800000003";

	/** user asks for a gift ("1") or offers on a want ("2"). */
	private static void ask(int userId, String post, String type, int owner, String text) throws Exception {
		// Type '1' stores the request through insertCollection with the owner as awayuser_id, and
		// any other type goes through insertRecord with the owner as record_userid. Both use
		// commentType 2 and privacytype 1.
		if ("1".equals(type))
			backend("insertCollection", "user_id", userId, "awayuser_id", owner, "microblog_id", post,
					"comment_content", text, "commentType", 2, "privacytype", 1);
		else
			backend("insertRecord", "user_id", userId, "record_userid", owner, "microblog_id", post,
					"comment_content", text, "commentType", 2, "privacytype", 1);
	}

	/** owner gives gift post to user: a finished exchange. */
	private static void exchange(int owner, int user, String post) throws Exception {
		ask(user, post, "1", owner, "给我吧");
		// choiceUser must answer status 0, so a failed seed stops the test here instead of in a
		// later screen check.
		assertEquals(0, (int) backend("choiceUser", "user_id", owner, "record_userid", user, "miacroblog_id", post)
				.getInteger("status"));
	}

	/** Waits until the list shows the text, then clicks the first row. */
	private static void clickFirstRow(ListView list, String text) {
		// Row 0 is clicked once the text is shown anywhere in the list, whether or not row 0 holds
		// that text.
		waitFor(text, () -> rows(list) > 0 && textOf(list).contains(text));
		clickRow(list, 0);
	}

	private static void confirmDialog() {
		// Presses the ok button of the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	/** Runs the steps while the backend answers nothing, as on a slow network. */
	private static void whileBackendBusy(Runnable steps) throws Exception {
		// The private static store field of BackendServer is read by reflection. Its monitor is
		// held while the steps run, so backend work that synchronizes on the same object waits
		// until the block ends.
		Field store = BackendServer.class.getDeclaredField("store");
		store.setAccessible(true);
		synchronized (store.get(null)) {
			steps.run();
		}
	}

	/**
	 * Starts MainActivity and switches to the tab whose button id is given.
	 */
	private static MainActivity mainTab(int tab) {
		MainActivity main = start(MainActivity.class);
		click(main, tab);
		return main;
	}

	@Test
	public void j12AskForAGiftOnceAndOfferAWantedItem() throws Exception {
		// publish takes the post type as its second argument: '1' for a gift and '2' for a want,
		// matching ask.
		String gift = publish(1, "1", "旧吉他", "旧吉他的描述", 0);
		String want = publish(1, "2", "求一把雨伞", "求一把雨伞的描述", 0);
		login(LI, "123456");

		DetailsActivity d = details(gift, "旧吉他");
		click(d, R.id.details_iwant);
		IWantActivity iwant = follow(d, IWantActivity.class);
		// A gift's page leads to a form saying '我想要', and a want's page leads to one saying '我想送'.
		assertTrue(textOf(iwant).contains("我想要"));
		type(iwant, R.id.iwant_message, "我很需要 谢谢");
		click(iwant, R.id.titlebar3_more);
		waitForToast("留言已发送");
		assertTrue(iwant.isFinishing());

		d = details(gift, "旧吉他");
		click(d, R.id.details_iwant);
		iwant = follow(d, IWantActivity.class);
		type(iwant, R.id.iwant_message, "再要一次");
		click(iwant, R.id.titlebar3_more);
		// A second request by the same user is refused with '已索要过', and the form stays open.
		waitForToast("已索要过");
		assertTrue(!iwant.isFinishing());

		d = details(want, "求一把雨伞");
		click(d, R.id.details_iwant);
		iwant = follow(d, IWantActivity.class);
		assertTrue(textOf(iwant).contains("我想送"));
		type(iwant, R.id.iwant_message, "我有一把");
		click(iwant, R.id.titlebar3_more);
		waitForToast("留言已发送");
	}

	@Test
	public void j13OwnerSeesTheRequestsAndChoosesWhoGetsTheItem() throws Exception {
		String gift = publish(1, "1", "电饭煲", "电饭煲的描述", 0);
		// Users 2 and 3 both ask, so the owner's list must hold exactly two rows.
		ask(2, gift, "1", 1, "李四想要电饭煲");
		ask(3, gift, "1", 1, "王五想要电饭煲");
		login(ZHANG, "123456");

		DetailsActivity d = details(gift, "电饭煲");
		click(d, R.id.details_iwant);
		WantListActivity wants = follow(d, WantListActivity.class);
		ListView lv = list(wants, R.id.friend_lv);
		waitFor("two requests", () -> rows(lv) == 2);
		assertTrue(textOf(lv).contains("李四想要电饭煲"));
		PullToRefreshListView ptr = (PullToRefreshListView) wants.findViewById(R.id.friend_lv);
		// Pulling up for the next page must add nothing, because both requests fit on the first
		// page. The status view also stays hidden.
		pull(ptr, false);
		settle("the next page", () -> !ptr.isRefreshing());
		assertEquals(2, rows(lv));
		assertEquals(View.GONE, wants.findViewById(R.id.normal).getVisibility());
		// The detail that opens shows user 3's later request, so row 0 holds that newer request.
		clickFirstRow(lv, "王五");
		MicMessageDetailsActivity detail = follow(wants, MicMessageDetailsActivity.class);
		waitFor("the request", () -> textOf(detail).contains("留言:王五想要电饭煲"));
		assertTrue(textOf(detail).contains("想要"));
		// The reply button opens a chat that names the requester.
		click(detail, R.id.micmessage_mic_reply);
		assertTrue(textOf(follow(detail, ChatActivity.class)).contains("王五"));
		click(detail, R.id.micmessage_mic_ok);
		confirmDialog();
		waitForToast("赠送成功");
		assertTrue(detail.isFinishing());
	}

	@Test
	public void j13GiveToListGivesTheItemToOneRequester() throws Exception {
		String gift = publish(1, "1", "书架", "书架的描述", 0);
		ask(3, gift, "1", 1, "书架给我");
		login(ZHANG, "123456");

		// The post is fetched with QueryHomepageOne and parsed by fastjson into a Microblog, which
		// is passed to GiveToActivity as the "microblog" extra.
		Microblog post = JSON.parseObject(backend("QueryHomepageOne", "microblog_id", gift).getJSONObject("data")
				.getString("microblogs"), Microblog.class);
		GiveToActivity give = start(GiveToActivity.class, new Intent().putExtra("microblog", post));
		ListView lv = list(give, R.id.wel_lv);
		waitFor("the requester", () -> rows(lv) == 1 && textOf(lv).contains("王五"));
		// This is the child just after the header views, which is the first data row while the
		// list is at its top.
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		assertTrue(textOf(row).contains("送给TA"));
		row.findViewById(R.id.item_wel_hello).performClick();
		waitForToast("赠送成功");
		// After giving, the row's label turns to '获得赠送'.
		waitFor("the given label", () -> textOf(lv).contains("获得赠送"));
	}

	@Test
	public void j14ExchangeNoticeOpensTheOfferAndAcceptsIt() throws Exception {
		String want = publish(1, "2", "求一个书包", "求一个书包的描述", 0);
		// A type '2' offer on a want appears in the exchange notices as '想送你需要的物品'.
		ask(3, want, "2", 1, "我有新书包");
		login(ZHANG, "123456");

		MainActivity main = mainTab(R.id.xiaoxi);
		click(main, R.id.mic_rl);
		MicMessageActivity notices = follow(main, MicMessageActivity.class);
		ListView lv = list(notices, R.id.micmessage_lv);
		clickFirstRow(lv, "想送你需要的物品");
		assertTrue(textOf(lv).contains("王五"));
		MicMessageDetailsActivity detail = follow(notices, MicMessageDetailsActivity.class);
		waitFor("the offer", () -> textOf(detail).contains("留言:我有新书包"));
		assertTrue(textOf(detail).contains("想送"));
		click(detail, R.id.micmessage_mic_ok);
		confirmDialog();
		waitForToast("接受成功");
	}

	@Test
	public void j14CommentNoticesListCommentsOnMyPosts() throws Exception {
		String post = publish(1, "1", "旧台灯罩", "旧台灯罩的描述", 0);
		// A comment by user 3 on user 1's post, with commentType 1, shows in the owner's comment
		// notices.
		backend("insertComment", "comment_content", "灯罩还在吗", "pluser_id", 3, "microblog_id", post, "user_id", 1,
				"commentType", 1);
		login(ZHANG, "123456");

		MainActivity main = mainTab(R.id.xiaoxi);
		click(main, R.id.message_rl);
		CommentActivity comments = follow(main, CommentActivity.class);
		ListView lv = list(comments, R.id.comment_lv);
		clickFirstRow(lv, "灯罩还在吗");
		assertTrue(textOf(lv).contains("王五"));
		DetailsActivity d = follow(comments, DetailsActivity.class);
		waitFor("the post", () -> textOf(d).contains("旧台灯罩"));
	}

	@Test
	public void j14EvaluationNoticeOpensTheReviewAndRepliesWithStars() throws Exception {
		String gift = publish(3, "1", "羽毛球拍", "羽毛球拍的描述", 0);
		// A review needs a finished exchange first. User 3 gives the racket to user 2, user 2
		// reviews it with five stars, and user 3, logged in as WANG, replies.
		exchange(3, 2, gift);
		backend("insertComment", "comment_content", "球拍很好用", "starslevel", 5, "user_id", 3, "microblog_id", gift,
				"pluser_id", 2, "reviewType", 0, "commentType", 3);
		login(WANG, "123456");

		MainActivity main = mainTab(R.id.xiaoxi);
		click(main, R.id.evaluate_rl);
		EvaluateActivity evaluations = follow(main, EvaluateActivity.class);
		ListView lv = list(evaluations, R.id.evaluate_lv);
		clickFirstRow(lv, "球拍很好用");
		EvaluateDetailsActivity detail = follow(evaluations, EvaluateDetailsActivity.class);
		waitFor("the review", () -> textOf(detail).contains("李四的评价"));
		assertTrue(textOf(detail).contains("球拍很好用"));
		// rating4 inside the mine rating bar picks four stars for the reply.
		detail.findViewById(R.id.evaluate_detials_rating_mine).findViewById(R.id.rating4).performClick();
		type(detail, R.id.evaluate_detials_ed_mine, "谢谢你的评价");
		click(detail, R.id.titlebar2_more);
		waitForToast("已评价");

		// Opening the same notice again must now show the reply beside the review.
		clickFirstRow(lv, "球拍很好用");
		EvaluateDetailsActivity again = follow(evaluations, EvaluateDetailsActivity.class);
		waitFor("the reply", () -> textOf(again).contains("王五的回评") && textOf(again).contains("谢谢你的评价"));
	}

	@Test
	public void j14RemindersListMyPostsWithRequests() throws Exception {
		String gift = publish(1, "1", "旧风扇", "旧风扇的描述", 1);
		ask(2, gift, "1", 1, "风扇给我吧");
		login(ZHANG, "123456");

		BellActivity bell = start(BellActivity.class);
		ListView lv = list(bell, R.id.bell_lv);
		clickFirstRow(lv, "您的物品收到新的索要");
		assertTrue(textOf(lv).contains("旧风扇的描述"));
		// The image in the reminder row must load before the test leaves the list.
		settle("the row's image", () -> ((ImageView) row(lv, "旧风扇的描述").findViewById(R.id.item_bell_img)).getDrawable() != null);
		BellDetailsActivity detail = follow(bell, BellDetailsActivity.class);
		ListView comments = list(detail, R.id.belldetails_lv);
		waitFor("the request message", () -> textOf(comments).contains("风扇给我吧"));
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.belldetails_lv);
		pull(ptr, false);
		settle("the next page", () -> !ptr.isRefreshing());
		assertEquals(1, rows(comments));

		BellActivity reopened = start(BellActivity.class);
		ListView again = list(reopened, R.id.bell_lv);
		// On the second visit the reminder row's background is white, which the test takes as the
		// sign that it was read.
		waitFor("the reminder read before", () -> {
			for (int i = 0; i < again.getChildCount(); i++)
				if (textOf(again.getChildAt(i)).contains("旧风扇的描述"))
					return ((ColorDrawable) again.getChildAt(i).getBackground()).getColor() == Color.WHITE;
			return false;
		});
	}

	@Test
	public void j14RemindersLoadTheNextPageOnPullUp() throws Exception {
		login(newUser(), "123456");
		int me = Integer.parseInt(BaseApplication.getSelf().getLoginUser().getUser_id());
		// Eleven posts each get one request. The first page shows ten rows, and a pull up loads
		// the eleventh, the oldest one.
		for (int i = 0; i < 11; i++)
			ask(2, publish(me, "1", "提醒" + i, "提醒" + i + "的描述", 0), "1", me, "给我吧");

		BellActivity bell = start(BellActivity.class);
		ListView lv = list(bell, R.id.bell_lv);
		waitFor("the first page", () -> rows(lv) == 10);
		pull((PullToRefreshListView) bell.findViewById(R.id.bell_lv), false);
		waitFor("the oldest reminder", () -> rows(lv) == 11);
		assertTrue(listText(lv).contains("提醒0的描述"));
	}

	@Test
	public void j14UnreadBadgeShowsNewNoticesUntilOpened() throws Exception {
		login(ZHANG, "123456");
		String gift = publish(1, "1", "小书桌", "小书桌的描述", 0);
		ask(3, gift, "1", 1, "书桌给我");

		MainActivity main = mainTab(R.id.xiaoxi);
		// Creating LocationService starts the polling that raises the badges, and the end of the
		// test checks that destroying it stops that polling.
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		View micNew = main.findViewById(R.id.mic_new);
		waitFor("the exchange badge", () -> micNew.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_message_location).getVisibility());
		click(main, R.id.mic_rl);
		// Opening the exchange notices hides the badge, and a newer request must bring it back.
		assertEquals(View.GONE, micNew.getVisibility());

		ask(2, gift, "1", 1, "我也想要");
		waitFor("the badge for the newer notice", () -> micNew.getVisibility() == View.VISIBLE);

		// Counts the LocationReceiver.ACTION broadcasts the application has sent so far.
		LongSupplier polls = () -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(i -> MainActivity.LocationReceiver.ACTION.equals(i.getAction())).count();
		service.destroy();
		// The first pause lets any poll already under way finish before the baseline is taken. The
		// count must then stay the same over the next 5.5 seconds.
		pause(1000);
		long before = polls.getAsLong();
		pause(5500);
		assertEquals("polls after the service ended", before, polls.getAsLong());
	}

	@Test
	public void j15ItemsReceivedAreReviewedAndItemsSentShowTheReview() throws Exception {
		String gift = publish(1, "1", "咖啡机", "咖啡机的描述", 0);
		exchange(1, 2, gift);
		login(LI, "123456");

		MainActivity main = mainTab(R.id.wode);
		click(main, R.id.mine_record);
		RecipientsActivity received = follow(main, RecipientsActivity.class);
		ListView lv = list(received, R.id.myrelease_lv);
		waitFor("the received item", () -> textOf(lv).contains("咖啡机"));
		assertTrue(textOf(lv).contains("待评价"));
		assertTrue(textOf(lv).contains("张三"));
		clickFirstRow(lv, "咖啡机");
		// The started intent is read before follow so that receiveResult can later give the review
		// screen's result back to the received list.
		Intent started = shadowOf(received).peekNextStartedActivityForResult().intent;
		EvaluateDetailsActivity evaluate = follow(received, EvaluateDetailsActivity.class);
		waitFor("the review form", () -> evaluate.findViewById(R.id.normal).getVisibility() == View.GONE);
		click(evaluate, R.id.titlebar2_more);
		// Submitting with no stars and no text is refused at once with '评价不能为空'.
		assertEquals("评价不能为空", toast());
		evaluate.findViewById(R.id.evaluate_detials_rating_mine).findViewById(R.id.rating5).performClick();
		type(evaluate, R.id.evaluate_detials_ed_mine, "咖啡机很好");
		click(evaluate, R.id.titlebar2_more);
		waitForToast("已评价");
		// The review screen's result code and intent are handed to RecipientsActivity by hand, and
		// its row must then read '已评价'.
		shadowOf(received).receiveResult(started, shadowOf(evaluate).getResultCode(),
				shadowOf(evaluate).getResultIntent());
		waitFor("the evaluated label", () -> textOf(lv).contains("已评价"));

		login(ZHANG, "123456");
		main = mainTab(R.id.wode);
		click(main, R.id.mine_sendout);
		SentoutActivity sent = follow(main, SentoutActivity.class);
		ListView sl = list(sent, R.id.sendout_lv);
		clickFirstRow(sl, "咖啡机");
		assertTrue(textOf(sl).contains("李四"));
		EvaluateDetailsActivity look = follow(sent, EvaluateDetailsActivity.class);
		waitFor("the review", () -> textOf(look).contains("李四的评价") && textOf(look).contains("咖啡机很好"));

		exchange(1, 2, publish(1, "1", "电水壶", "电水壶的描述", 0));
		// A pull with true refreshes from the top, so the exchange made after the list loaded
		// appears.
		pull((PullToRefreshListView) sent.findViewById(R.id.sendout_lv), true);
		waitFor("the newer item", () -> textOf(sl).contains("电水壶"));
		// The item_gift_mic view in a row opens that item's post.
		row(sl, "电水壶").findViewById(R.id.item_gift_mic).performClick();
		DetailsActivity d = follow(sent, DetailsActivity.class);
		waitFor("the newer item's post", () -> textOf(d).contains("电水壶的描述"));
	}

	@Test
	public void j15ReviewShowsAFailureWhenTheBackendDoesNotAnswer() throws Exception {
		String gift = publish(1, "1", "台灯", "台灯的描述", 0);
		exchange(1, 2, gift);
		login(LI, "123456");
		// The record for user 2 is taken from myreceived, so the review screen can be opened
		// directly without the list.
		Intent open = new Intent().putExtra("record",
				backend("myreceived", "user_id", 2).getJSONObject("data").getJSONArray("records").getObject(0, Record.class));
		// While the backend is held back, the screen must end on its failure text '加载失败，点击重试'.
		whileBackendBusy(() -> {
			EvaluateDetailsActivity evaluate = start(EvaluateDetailsActivity.class, open);
			waitFor("the failure view", () -> shown(evaluate, R.id.normal).equals("加载失败，点击重试"));
		});
	}

	@Test
	public void emptyMessageAndNoRequestsYet() throws Exception {
		String gift = publish(1, "1", "旧椅子", "旧椅子的描述", 0);
		login(LI, "123456");
		DetailsActivity d = details(gift, "旧椅子");
		click(d, R.id.details_iwant);
		IWantActivity iwant = follow(d, IWantActivity.class);
		// An empty message is refused at once with '说点什么吧', and the form stays open.
		click(iwant, R.id.titlebar3_more);
		assertEquals("说点什么吧", toast());
		assertTrue(!iwant.isFinishing());

		login(ZHANG, "123456");
		DetailsActivity own = details(gift, "旧椅子");
		// For the owner, details_wantLayout opens the want list, which shows '暂无数据，点击重试' while
		// nobody has asked.
		click(own, R.id.details_wantLayout);
		WantListActivity wants = follow(own, WantListActivity.class);
		waitFor("the empty list", () -> textOf(wants).contains("暂无数据，点击重试"));
	}
}
