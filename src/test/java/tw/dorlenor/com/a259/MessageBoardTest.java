/*
 * Tests of the message board and reply screens: listing messages, posting after signing in,
 * refusing a blank message, replying, posting with Weibo under zh-rCN, and signing out.
 * signInAndPost clicks the login button, waits for the signed-in info panel, and only then types
 * and sends, so every post is made with a session open. ServerRule.before clears the Facebook
 * session, the Weibo token and the login switch, so each test starts signed out. A post shows up
 * on the board only after the list reloads, so the tests wait for the adapter count to grow.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.weibo.net.Weibo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {
	@Rule
	public ServerRule rule = new ServerRule();

	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		// setup() runs create, start and resume on the given intent.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity openBoard() {
		Activity board = open(MessageListActivity.class, MapsTest.module(MessageListActivity.class, "8", "108", "留言板"));
		ListView list = (ListView) board.findViewById(R.id.message_list);
		// The messages come from a server reply, so the board is returned only once its adapter
		// holds at least one row.
		ServerRule.until(() -> list.getAdapter().getCount() > 0);
		return board;
	}

	private static String text(ListView list, int i, int id) {
		// Builds row i through the adapter with no view to reuse, so the bound text can be read
		// without the list being laid out.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Signs in from the screen's panel and posts the text. */
	private static void signInAndPost(Activity screen, String text) {
		// The same login button is used for either sign-in. Under zh-rCN it shows the Sina label,
		// as checked in weiboUserPostsOnTheBoard.
		screen.findViewById(R.id.facebook_login).performClick();
		// The info panel turns visible once sign-in has finished, which is why the text is typed
		// and sent only after this wait.
		ServerRule.until(() -> screen.findViewById(R.id.facebook_info_layout).getVisibility() == View.VISIBLE);
		((EditText) screen.findViewById(R.id.message_edit)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void boardListsTheServersMessages() {
		ListView list = (ListView) openBoard().findViewById(R.id.message_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("請問週末有營業嗎？", text(list, 0, R.id.message_content));
		assertEquals("陳大文", text(list, 0, R.id.message_username));
		// reply_count shows the number of replies as text. Message 0 has one reply.
		assertEquals("1", text(list, 0, R.id.reply_count));
	}

	@Test
	public void signedInUserPostsAMessageAndTheBoardShowsIt() {
		Activity board = openBoard();
		ListView list = (ListView) board.findViewById(R.id.message_list);
		signInAndPost(board, "新年快樂 & 平安");
		// The new message appears at the end of the list, so it is read from row 2 once the count
		// reaches 3.
		ServerRule.until(() -> list.getAdapter().getCount() == 3);

		assertEquals("新年快樂 & 平安", text(list, 2, R.id.message_content));
		assertEquals("王小明", text(list, 2, R.id.message_username));
		// A successful send must also clear the edit box.
		assertEquals("", ((EditText) board.findViewById(R.id.message_edit)).getText().toString());
	}

	@Test
	public void emptyMessageIsNotSent() {
		Activity board = openBoard();
		((EditText) board.findViewById(R.id.message_edit)).setText("   ");
		board.findViewById(R.id.btn_send).performClick();
		// Idles the main looper once, so a send the click had queued would have been recorded
		// before the check.
		ServerRule.until(() -> true);
		assertEquals(board.getString(R.string.msg_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(rule.server.requests("add_topic_list_content").isEmpty());
	}

	@Test
	public void messageOpensItsRepliesAndAReplyIsListed() {
		Activity board = openBoard();
		ListView list = (ListView) board.findViewById(R.id.message_list);
		// Clicking the row view itself must start the reply screen, passing the message's id as
		// ct_id.
		list.getAdapter().getView(0, null, list).performClick();
		Intent replies = shadowOf(board).getNextStartedActivity();
		assertEquals("1", replies.getStringExtra("ct_id"));

		Activity screen = open(MessageReplyActivity.class, replies);
		ListView replyList = (ListView) screen.findViewById(R.id.message_list);
		// The reply list holds two rows here, and the reply is read from row 1.
		ServerRule.until(() -> replyList.getAdapter().getCount() == 2);
		assertEquals("週末照常營業喔！", text(replyList, 1, R.id.message_content));

		signInAndPost(screen, "謝謝回覆");
		ServerRule.until(() -> replyList.getAdapter().getCount() == 3);
		assertEquals("謝謝回覆", text(replyList, 2, R.id.message_content));
		// The reply must be sent with re_ct_id set to the parent message's id, "1".
		assertEquals("1", rule.server.requests("add_topic_list_content").get(0).get("re_ct_id"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void weiboUserPostsOnTheBoard() {
		Activity board = openBoard();
		ListView list = (ListView) board.findViewById(R.id.message_list);
		assertEquals(board.getString(R.string.login_sina), ((TextView) board.findViewById(R.id.facebook_login)).getText().toString());
		signInAndPost(board, "你好");
		ServerRule.until(() -> list.getAdapter().getCount() == 3);
		// The Weibo user's name comes back, not the name used in the Facebook tests.
		assertEquals("李小華", text(list, 2, R.id.message_username));
	}

	@Test
	public void signingOutEndsTheSession() {
		Activity board = openBoard();
		board.findViewById(R.id.facebook_login).performClick();
		// Waits for the Facebook session itself to be open, rather than for the info panel.
		ServerRule.until(() -> Session.getActiveSession().isOpened());
		board.findViewById(R.id.facebook_logout).performClick();
		ServerRule.until(() -> board.findViewById(R.id.facebook_login).getVisibility() == View.VISIBLE);
		assertFalse(Session.getActiveSession().isOpened());
		// A single sign-out must end both the Facebook session and the Weibo session.
		assertFalse(Weibo.getInstance().isSessionValid());
	}
}
