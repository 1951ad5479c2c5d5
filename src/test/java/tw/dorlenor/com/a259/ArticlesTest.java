/*
 * Robolectric tests of articles, article lists, replies, forum topics and comments, and search.
 * Each screen is opened from an intent built by MapsTest.module or caught from the previous screen
 * with getNextStartedActivity. Server replies arrive asynchronously, so every check on loaded data
 * first waits through ServerRule.until or rows. The static helpers are package-visible;
 * BookingTest reuses text.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * setup drives the activity through its lifecycle until it is visible, so its views exist and
	 * its first requests are queued.
	 */
	static Activity open(Class<? extends Activity> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list with that id once it has n rows. */
	static ListView rows(Activity a, int id, int n) {
		ListView list = (ListView) a.findViewById(id);
		// Waits for exactly n rows, so a test fails on too many as well as too few.
		ServerRule.until(() -> list.getAdapter().getCount() == n);
		return list;
	}

	/** Taps row i and returns the screen it started. */
	static Intent tap(ListView list, int i) {
		// The adapter builds a new row with its click listener, so performClick acts as a tap;
		// Robolectric records the started intent instead of launching it.
		list.getAdapter().getView(i, null, list).performClick();
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	static String rowText(ListView list, int i, int id) {
		// A new row view is built on each call, so the text read does not depend on recycled rows.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	private static Activity openArticle() {
		// Module "1" with apid "101" is the article titled "關於我們"; waiting for the title ensures
		// its content has loaded.
		Activity article = open(ArticleActivity.class, MapsTest.module(ArticleActivity.class, "1", "101", "關於我們"));
		ServerRule.until(() -> text(article, R.id.module_1_title).equals("關於我們"));
		return article;
	}

	/**
	 * Fills the edit box and taps send without waiting; callers wait for the resulting rows
	 * themselves.
	 */
	private static void post(Activity screen, int editId, String text) {
		((EditText) screen.findViewById(editId)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void articleShowsTextAndItsAddressOpensNavigation() {
		Activity article = openArticle();
		assertEquals("2026-11-20", text(article, R.id.module_1_date));
		assertEquals(View.VISIBLE, article.findViewById(R.id.detail_layout).getVisibility());
		// The content is loaded with a base URL, so the relative image path "files/photo1.png"
		// resolves against the server's base followed by "/".
		String html = shadowOf((WebView) article.findViewById(R.id.module_1_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("在地食材") && html.contains("<img src=\"files/photo1.png\""));
		assertEquals(rule.server.base() + "/", shadowOf((WebView) article.findViewById(R.id.module_1_content)).getLastLoadDataWithBaseURL().baseUrl);

		TextView nav = (TextView) article.findViewById(R.id.btn_share);
		// In the default locale the button reads the gps string, and tapping it starts ACTION_VIEW
		// with daddr set to latitude and longitude joined by %20.
		assertEquals(article.getString(R.string.gps), nav.getText().toString());
		nav.performClick();
		Intent go = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertTrue(go.getDataString(), go.getDataString().contains("daddr=25.0375%20121.5637"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void articleAddressOpensBaiduMapInChina() {
		Activity article = openArticle();
		assertEquals(article.getString(R.string.map), text(article, R.id.btn_share));
		article.findViewById(R.id.btn_share).performClick();
		Intent map = shadowOf(article).getNextStartedActivity();
		assertEquals(BaiduMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("25.0375", map.getStringExtra("lat"));
	}

	@Test
	public void articleListShowsArticlesAndOpensOne() {
		Activity list = open(ArticleListActivity.class, MapsTest.module(ArticleListActivity.class, "2", "102", "最新消息"));
		// The list module has two articles; the second one has cid "22".
		ListView rows = rows(list, R.id.article_list, 2);
		assertEquals("聖誕節營業時間", rowText(rows, 1, R.id.module_1_title));
		Intent one = tap(rows, 1);
		assertEquals("22", one.getStringExtra("cid"));
		Activity article = open(ArticleActivity.class, one);
		ServerRule.until(() -> text(article, R.id.module_1_title).equals("聖誕節營業時間"));
		// no coordinates: no navigation
		assertEquals(View.GONE, article.findViewById(R.id.btn_share).getVisibility());
	}

	@Test
	public void replyToAnArticleIsStoredAndListed() {
		Activity article = openArticle();
		// The count label shows the one stored reply before anything is posted.
		ServerRule.until(() -> text(article, R.id.module_1_msg_count).equals("留言 (1)"));
		article.findViewById(R.id.reply_layout).performClick();
		Activity replies = open(ReplyActivity.class, shadowOf(article).getNextStartedActivity());
		ListView list = rows(replies, R.id.message_list, 1);
		assertEquals("很棒的餐廳！", rowText(list, 0, R.id.message_content));

		// Tapping the login view and waiting for the info layout signs in as the server's user,
		// whose name then appears on the posted row.
		replies.findViewById(R.id.facebook_login).performClick();
		ServerRule.until(() -> replies.findViewById(R.id.facebook_info_layout).getVisibility() == View.VISIBLE);
		// After posting, the list reloads to two rows and the new reply is last.
		post(replies, R.id.message_edit, "下次再來");
		rows(replies, R.id.message_list, 2);
		assertEquals("下次再來", rowText(list, 1, R.id.message_content));
		assertEquals("王小明", rowText(list, 1, R.id.message_username));
	}

	@Test
	public void forumListsTypesTopicsAndCommentsAndTakesNewOnes() {
		Activity types = open(Article3TypeListActivity.class, MapsTest.module(Article3TypeListActivity.class, "15", "115", "討論區"));
		ListView typeRows = rows(types, R.id.article_list, 2);
		assertEquals("美食分享", rowText(typeRows, 0, R.id.module_1_title));

		Activity topics = open(Article3TopicListActivity.class, tap(typeRows, 0));
		ListView topicRows = rows(topics, R.id.article_list, 2);
		// An empty post only shows the msg_hint toast; the valid post that follows becomes the
		// third topic.
		post(topics, R.id.message_edit, "");
		assertEquals(topics.getString(R.string.msg_hint), ShadowToast.getTextOfLatestToast());
		post(topics, R.id.message_edit, "最好吃的鹽酥雞");
		rows(topics, R.id.article_list, 3);
		assertEquals("最好吃的鹽酥雞", rowText(topicRows, 2, R.id.module_1_title));

		Intent topic = tap(topicRows, 0);
		// Tapping the first topic passes cl_id "1" on to the article screen.
		assertEquals("1", topic.getStringExtra("cl_id"));
		Activity article = open(ArticleActivity.class, topic);
		ServerRule.until(() -> text(article, R.id.module_1_title).equals("推薦台北的牛肉麵"));
		article.findViewById(R.id.reply_msg_layout).performClick();
		Activity comments = open(Article3TopicCommentActivity.class, shadowOf(article).getNextStartedActivity());
		ListView commentRows = rows(comments, R.id.message_list, 1);
		comments.findViewById(R.id.facebook_login).performClick();
		ServerRule.until(() -> comments.findViewById(R.id.facebook_info_layout).getVisibility() == View.VISIBLE);
		post(comments, R.id.message_edit, "+1");
		rows(comments, R.id.message_list, 2);
		assertEquals("+1", rowText(commentRows, 1, R.id.message_content));
		// Exactly one request reached add_topic_list3_content during the test.
		assertEquals(1, rule.server.requests("add_topic_list3_content").size());
	}

	@Test
	public void searchListsMatchingTopicsAndSaysWhenNoneMatch() {
		Activity types = open(Article3TypeListActivity.class, MapsTest.module(Article3TypeListActivity.class, "15", "115", "討論區"));
		rows(types, R.id.article_list, 2);
		((EditText) types.findViewById(R.id.search_edit)).setText("小吃 & 甜點");
		types.findViewById(R.id.btn_search).performClick();
		Activity found = open(SearchListActivity.class, shadowOf(types).getNextStartedActivity());
		assertEquals("夜市 小吃 & 甜點", rowText(rows(found, R.id.article_list, 1), 0, R.id.module_1_title));
		assertEquals(View.GONE, found.findViewById(R.id.no_result).getVisibility());

		// the same word within another type matches nothing
		Intent inType = new Intent(RuntimeEnvironment.getApplication(), Article3SearchActivity.class).putExtra("aid", "259")
				.putExtra("moid", "15").putExtra("apid", "115").putExtra("cid", "12").putExtra("clt_id", "2").putExtra("search", "夜市");
		// With cid "12" and clt_id "2" the search is limited to that type, where "夜市" matches
		// nothing, so no_result shows and the list stays empty.
		Activity none = open(Article3SearchActivity.class, inType);
		ServerRule.until(() -> none.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) none.findViewById(R.id.article_list)).getAdapter().getCount());
	}
}
