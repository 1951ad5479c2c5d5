/*
 * Robolectric tests for two server-backed screens: a link list whose tapped row opens a web view,
 * and a questionnaire form built from the server's questions. ServerRule gives each test its own
 * server, and its base address is part of every expected URL. The form tests fill the generated
 * inputs by child index and press send. They then check either the row the server stored, or the
 * validation dialog together with the absence of any send request. The launch intents come from
 * MapsTest.module, and list rows are read and tapped through ArticlesTest helpers.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer.Row;

@RunWith(RobolectricTestRunner.class)
public class LinksAndFormTest {
	@Rule
	public ServerRule rule = new ServerRule();

	@Test
	public void linksListTheServersLinksAndATapOpensOne() {
		// setup() runs create, start and resume, so the screen has sent its first request before
		// the list is read.
		Activity links = Robolectric.buildActivity(RecoLinkActivity.class, MapsTest.module(RecoLinkActivity.class, "11", "111", "推薦連結")).setup().get();
		ListView list = ArticlesTest.rows(links, R.id.article_list, 2);
		assertEquals("美食地圖", ArticlesTest.rowText(list, 1, R.id.item_module_name));
		Intent web = ArticlesTest.tap(list, 1);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The url extra must be the full address, the server base plus the link's path, so a link
		// handed on without its host fails here.
		assertEquals(rule.server.base() + "/site/food", web.getStringExtra("url"));
		Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("美食地圖", ArticlesTest.text(page, R.id.module_2_title_name));
		// This also checks that the WebView really loaded that address, and not only that the
		// intent carried it.
		assertEquals(rule.server.base() + "/site/food", shadowOf((android.webkit.WebView) page.findViewById(R.id.module_1_content)).getLastLoadedUrl());
	}

	/**
	 * The form lays out its questions after the server replies, so this waits for ten children.
	 * Labels sit at even indexes and inputs at odd ones, so question n (counting from 0) has its
	 * input at child 2n+1. For example, question 2 is at child 5, the RadioGroup.
	 */
	private static LinearLayout openForm() {
		Activity form = Robolectric.buildActivity(FormActivity.class, MapsTest.module(FormActivity.class, "12", "112", "問卷")).setup().get();
		LinearLayout content = (LinearLayout) form.findViewById(R.id.content);
		// a label and an input per question
		ServerRule.until(() -> content.getChildCount() == 10);
		// Callers index into this layout directly, so a change to the number or order of the
		// server's questions breaks every test that uses it.
		return content;
	}

	/**
	 * Returns whichever AlertDialog was shown last. That is the validation dialog when the click
	 * is refused, and it may be null when nothing has been shown yet.
	 */
	private static AlertDialog send(LinearLayout content) {
		((Activity) content.getContext()).findViewById(R.id.form_send).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void filledFormIsSentAndStored() {
		LinearLayout content = openForm();
		((EditText) content.getChildAt(1)).setText("王小明");
		((EditText) content.getChildAt(3)).setText("ming@example.com");
		// Checking the second radio button must store that option's label, not its position, as
		// the assertion on 用餐人數 below shows.
		RadioGroup people = (RadioGroup) content.getChildAt(5);
		((RadioButton) people.getChildAt(1)).setChecked(true);
		// Checking boxes 0 and 2 must store both labels joined by a comma with no space, in box
		// order, as asserted for 喜歡的餐點.
		ViewGroup likes = (ViewGroup) content.getChildAt(7);
		((CheckBox) likes.getChildAt(0)).setChecked(true);
		((CheckBox) likes.getChildAt(2)).setChecked(true);
		((EditText) content.getChildAt(9)).setText("很好吃 & 很棒");
		send(content);
		// Polls the server's survey_answer table and runs the main looper between checks, because
		// the answer is sent off the main thread.
		ServerRule.until(() -> !rule.server.table("survey_answer").isEmpty());

		Row stored = rule.server.table("survey_answer").get(0);
		assertEquals("王小明", stored.get("姓名"));
		assertEquals("3-4人", stored.get("用餐人數"));
		assertEquals("火鍋,甜點", stored.get("喜歡的餐點"));
		// The ampersand must come through the request encoding unchanged.
		assertEquals("很好吃 & 很棒", stored.get("建議"));
		// The success dialog is awaited on its own, because it may appear only after the stored
		// row is seen. Its message is compared with the dialog_add_success string resource.
		ServerRule.until(() -> ShadowDialog.getLatestDialog() != null
				&& content.getContext().getString(R.string.dialog_add_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void formWithARequiredAnswerMissingOrABadMailIsStopped() {
		LinearLayout content = openForm();
		((EditText) content.getChildAt(3)).setText("not a mail");
		AlertDialog dialog = send(content);
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("姓名") && message.contains("用餐人數")
				&& message.contains(content.getContext().getString(R.string.dialog_mail_err)));
		List<?> sent = rule.server.requests("add_survey_list_content");
		// until(() -> true) never enters its loop and only idles the main looper once, so any send
		// the click had queued would have run before the check below.
		ServerRule.until(() -> true);
		assertTrue(sent.isEmpty());
	}
}
