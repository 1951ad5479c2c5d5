/*
 * Drives the branch-shop screens under Robolectric against the server held by the ServerRule
 * field, checking what each screen shows and which rows the server ends up holding. The helpers
 * chain in order: goods opens a branch's goods list, item opens one goods' detail from it, inCart
 * picks a size and count and buys, toPayMethods fills and submits the buyer form, and pay picks a
 * payment method. approveAtPaypal then plays the PayPal page's redirect. Tests change server rows
 * or Utility switches before building an activity, so the screen opens with those values.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer.Row;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.PaypalDialog;

@RunWith(RobolectricTestRunner.class)
public class BranchShopTest {
	/**
	 * Tests reach request logs and tables through rule.server (requests, table, first), and JUnit
	 * creates a new instance of this field for each test.
	 */
	@Rule
	public ServerRule rule = new ServerRule();

	static Intent extras(Class<?> screen) {
		// Every branch-shop screen starts with the same app, module, page and category ids plus
		// the title. Callers chain screen-specific extras such as cps_id or search onto the
		// returned Intent, because putExtra returns that same Intent.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("aid", "259").putExtra("moid", "22")
				.putExtra("apid", "122").putExtra("cid", "53").putExtra("title", "分店商城");
	}

	/** Taps row i of the list shown by the latest dialog, at the view with that id. */
	static void pickInDialog(int listId, int i, int tapId) {
		// The null check comes first because getLatestDialog has nothing to return until some
		// dialog has opened, and the list can only be looked up in a dialog that is showing.
		ServerRule.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(listId);
		// The list may be filled after the dialog appears, so the condition also requires more
		// than i rows before row i is built.
		ServerRule.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
		// getView with no recycled view builds a new row, so the click goes to that row's own
		// listeners. A tapId of 0 clicks the whole row instead of a child view.
		View row = list.getAdapter().getView(i, null, list);
		(tapId == 0 ? row : row.findViewById(tapId)).performClick();
	}

	/** The branch's goods screen, its first list holding n goods. */
	private Activity goods(int n) {
		// The cash-flow switch is set false before the activity is built, so the goods screen
		// opens with it off.
		Utility.setIsCashFlow(false);
		// cps_id 1 names the branch whose goods are listed.
		Activity shop = Robolectric.buildActivity(ShoppingBranchCertActivity.class, extras(ShoppingBranchCertActivity.class).putExtra("cps_id", "1")).setup().get();
		// The row count asked for is n + 1, so goods(3) expects 4 rows in test_list_type1.
		ArticlesTest.rows(shop, R.id.test_list_type1, n + 1);
		return shop;
	}

	/**
	 * Clicks a goods row, then builds the detail activity from the Intent the goods screen
	 * started. getNextStartedActivity removes that Intent from the queue, so each click can be
	 * read only once.
	 */
	private Activity item(Activity shop, int row) {
		ListView list = (ListView) shop.findViewById(R.id.test_list_type1);
		list.getAdapter().getView(row, null, list).performClick();
		Activity item = Robolectric.buildActivity(BranchGoodsInfoActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		return item;
	}

	/** Puts two of the T-shirt, size L, into the cart. */
	private Activity inCart() {
		// Row 0 of the three-goods list is the item whose spec dialog offers L as its second
		// entry, index 1.
		Activity item = item(goods(3), 0);
		item.findViewById(R.id.goods_spec).performClick();
		// Spec rows are tapped as a whole, hence tap id 0.
		pickInDialog(R.id.dialog_type_list, 1, 0);
		assertEquals("L", ArticlesTest.text(item, R.id.goods_spec_text));
		((EditText) item.findViewById(R.id.goods_order_count)).setText("2");
		// Two pieces at the detail's price of 390 give the 780 order total that the cart and order
		// tests expect.
		item.findViewById(R.id.goods_buy).performClick();
		ShopTest.cart(item, 1);
		return item;
	}

	/**
	 * Moves from the cart to the buyer form and submits it. A null name leaves the name box as the
	 * saved details filled it, so a buyer with no saved name submits it empty.
	 */
	private void toPayMethods(Activity item, String name) {
		item.findViewById(R.id.order_step_one_click).performClick();
		// The saved-details request has to have reached the server first, because typing before
		// the form is filled could be overwritten by that fill.
		ServerRule.until(() -> !rule.server.requests("get_content_shopcar3_order_user_info").isEmpty());
		// the saved details fill the form when they come
		ServerRule.settle();
		if (name != null)
			((EditText) item.findViewById(R.id.mall_cert_editText1)).setText(name);
		((EditText) item.findViewById(R.id.mall_cert_editText2)).setText("0912345678");
		((EditText) item.findViewById(R.id.mall_cert_editText3)).setText("ming@example.com");
		// Submitting leads to the payment-method list that pay reads.
		item.findViewById(R.id.mall_step2_ok).performClick();
	}

	/**
	 * method indexes the two-entry method list. The tests use 0 for cash on delivery and 1 for
	 * PayPal.
	 */
	private void pay(Activity item, int method) {
		toPayMethods(item, "王小明");
		ListView methods = (ListView) item.findViewById(R.id.pay_mathod_list);
		// The list must hold both methods before one is picked, so that index 1 exists.
		ServerRule.until(() -> methods.getAdapter().getCount() == 2);
		// The method's button inside the row is clicked, not the row itself.
		methods.getAdapter().getView(method, null, methods).findViewById(R.id.btn_pay_mathod).performClick();
	}

	/**
	 * The city, area and branch pickers are walked in that order, because each picker's list comes
	 * from the choice made before it.
	 */
	@Test
	public void branchesListByAreaShowOnTheMapAndOpenTheirGoods() {
		Activity screen = Robolectric.buildActivity(NewShoppingCartActivity.class, extras(NewShoppingCartActivity.class)).setup().get();
		ServerRule.until(() -> ArticlesTest.text(screen, R.id.info).equals("各分店營業時間 10:00-21:00。"));
		screen.findViewById(R.id.city_spinner).performClick();
		pickInDialog(R.id.branch_list, 0, R.id.area_layout);
		assertEquals("台北市", ArticlesTest.text(screen, R.id.city_name));
		// The area picker is opened only after four area requests have reached the server.
		ServerRule.until(() -> !rule.server.requests("get_shopcar3_area").isEmpty() && rule.server.requests("get_shopcar3_area").size() == 4);
		screen.findViewById(R.id.area_spinner).performClick();
		pickInDialog(R.id.branch_list, 0, R.id.area_layout);
		ServerRule.until(() -> ArticlesTest.text(screen, R.id.area_name).equals("信義區"));
		screen.findViewById(R.id.branch_spinner).performClick();
		pickInDialog(R.id.branch_list, 1, R.id.area_layout);
		assertEquals("世貿分店", ArticlesTest.text(screen, R.id.branch_name));

		// The map dialog must show the chosen branch's address in a map_name view.
		screen.findViewById(R.id.btn_map).performClick();
		ServerRule.until(() -> MapsTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "台北市信義區信義路五段5號", R.id.map_name) != null);

		// Starting to buy hands the chosen branch's cps_id, 2 here, and the shop title to the
		// goods screen.
		screen.findViewById(R.id.btn_start_buy).performClick();
		Intent goods = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShoppingBranchCertActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("2", goods.getStringExtra("cps_id"));
		assertEquals("分店商城", goods.getStringExtra("title"));

		// another city drops the branches of the area picked before
		screen.findViewById(R.id.city_spinner).performClick();
		// Picking city index 1 empties the branch choices. Tapping the branch picker afterwards
		// opens no new dialog, so the latest dialog stays closed.
		pickInDialog(R.id.branch_list, 1, R.id.area_layout);
		ServerRule.settle();
		screen.findViewById(R.id.branch_spinner).performClick();
		ServerRule.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a shop without a notice or picture opens with none
		rule.server.first("shop", "cid", "53").with("message", "").put("pic", "");
		// With the shop's message and pic emptied, the info text comes out empty instead of
		// showing the notice.
		Activity bare = Robolectric.buildActivity(NewShoppingCartActivity.class, extras(NewShoppingCartActivity.class)).setup().get();
		ServerRule.settle();
		assertEquals("", ArticlesTest.text(bare, R.id.info));
	}

	@Test
	public void goodsFilterByTypeAndSearchAndSayWhenNoneMatch() {
		// The type filter takes two dialogs, index 2 in the first and index 0 in the second. This
		// leaves two goods with the canvas bag first.
		Activity shop = goods(3);
		shop.findViewById(R.id.btn_type).performClick();
		pickInDialog(R.id.dialog_type_list, 2, 0);
		pickInDialog(R.id.dialog_type_list, 0, 0);
		ListView list = ArticlesTest.rows(shop, R.id.test_list_type1, 2);
		assertEquals("帆布包", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_module_name1)).getText().toString());

		EditText search = (EditText) shop.findViewById(R.id.search_edit);
		search.setText("牛仔");
		// The GO action on the search box starts the result screen for the typed word, and two
		// results are expected.
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		Activity found = Robolectric.buildActivity(BranchSearchResultActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		ArticlesTest.rows(found, R.id.search_list, 2);

		// A search with no hits is built directly from an Intent, bypassing the goods screen. Its
		// no_result view must become visible.
		Intent none = extras(BranchSearchResultActivity.class).putExtra("cps_id", "1").putExtra("search", "西裝");
		Activity empty = Robolectric.buildActivity(BranchSearchResultActivity.class, none).setup().get();
		ServerRule.until(() -> empty.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
	}

	@Test
	public void goodsItemShowsSpecsFavouritesAndQuestions() {
		Activity item = item(goods(3), 0);
		assertEquals("390", ArticlesTest.text(item, R.id.goods_sale_price));
		assertEquals("10", ArticlesTest.text(item, R.id.goods_count));
		assertEquals(View.VISIBLE, item.findViewById(R.id.goods_spec_layout).getVisibility());

		// The favourite button toggles. The first tap selects it and adds one favorite row, and
		// the second tap deselects it and removes the row.
		item.findViewById(R.id.add_favor).performClick();
		ServerRule.until(() -> item.findViewById(R.id.add_favor).isSelected());
		assertEquals(1, rule.server.table("favorite").size());
		item.findViewById(R.id.add_favor).performClick();
		ServerRule.until(() -> !item.findViewById(R.id.add_favor).isSelected());
		assertTrue(rule.server.table("favorite").isEmpty());

		item.findViewById(R.id.question_layout).performClick();
		Activity questions = Robolectric.buildActivity(BranchQuestionActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
		ListView list = ArticlesTest.rows(questions, R.id.question_list, 2);
		assertEquals("有黑色嗎？", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.user_question)).getText().toString());
		// The ask button opens a dialog whose input and send button are read from that dialog, not
		// from the activity.
		questions.findViewById(R.id.btn_question).performClick();
		ServerRule.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.question_input)).setText("可以貨到付款嗎？");
		ask.findViewById(R.id.btn_send_question).performClick();
		// Sending a question grows the list from 2 rows to 3 and shows a confirmation toast.
		ArticlesTest.rows(questions, R.id.question_list, 3);
		assertEquals("問題已送出", ShadowToast.getTextOfLatestToast());

		// a question from 33 days ago, in an earlier month, counts whole days
		Calendar asked = Calendar.getInstance();
		// Setting noon keeps the 33-day step away from midnight, so the day count cannot slip by
		// one across a day boundary.
		asked.set(Calendar.HOUR_OF_DAY, 12);
		asked.add(Calendar.DAY_OF_MONTH, -33);
		// getTimeFormat takes epoch seconds as a string, hence the millisecond value divided by
		// 1000. A time 33 days back must format as msg_days filled with 33.
		assertEquals(String.format(questions.getString(R.string.msg_days), 33),
				((BranchQuestionActivity) questions).getTimeFormat(String.valueOf(asked.getTimeInMillis() / 1000)));
	}

	@Test
	public void cartListsLinesWithFreightAndTotalAndDeletesOne() {
		// (of a shop without a notice)
		rule.server.first("shop", "cid", "53").put("message", "");
		Activity item = inCart();
		// Two pieces at 390 give an order amount of 780, freight of 0 and a total of 780.
		assertEquals("780", ArticlesTest.text(item, R.id.view_cert_bottom_order));
		assertEquals("0", ArticlesTest.text(item, R.id.view_cert_bottom_shipping));
		assertEquals("780", ArticlesTest.text(item, R.id.view_cert_bottom_total));
		ListView cart = (ListView) item.findViewById(R.id.orderlistView);
		View line = cart.getAdapter().getView(0, null, cart);
		// The line's first spec entry shows the size chosen in inCart.
		assertEquals("L", ((TextView) ((ViewGroup) line.findViewById(R.id.spec_layout)).getChildAt(0).findViewById(R.id.order_spec_name)).getText().toString());
		line.findViewById(R.id.order_item_delete).performClick();
		// Deleting needs a confirmation, and only after it is the server's cart table emptied.
		ShopTest.confirm();
		ServerRule.until(() -> rule.server.table("cart").isEmpty());
	}

	@Test
	public void cashOnDeliveryOrderIsStoredAndListed() {
		Activity item = inCart();
		// Method 0 is cash on delivery, and the order is stored only after the confirm.
		pay(item, 0);
		ShopTest.confirm();
		ServerRule.until(() -> rule.server.table("order").size() == 1);
		Row order = rule.server.table("order").get(0);
		assertEquals("780", order.get("total"));
		// The items field joins each line as the name, the spec JSON in parentheses, then x and
		// the count, ending in "; ".
		assertEquals("棉質T恤([{\"cpgs_id\":\"1\",\"cpgs_name\":\"尺寸\",\"ccst_id\":\"2\",\"ccst_name\":\"L\"}]) x2; ", order.get("items"));

		// Type 1 of the more screen lists orders. The stored order's number must appear in row 0.
		Activity more = Robolectric.buildActivity(BranchGoodsMoreAcivity.class, extras(BranchGoodsMoreAcivity.class).putExtra("type", 1)).setup().get();
		ServerRule.until(() -> !rule.server.requests("get_content_shopcar3_order_find").isEmpty());
		ListView orders = ArticlesTest.rows(more, R.id.branch_order_list, 2);
		assertEquals(order.get("OrderNo"), ((TextView) orders.getAdapter().getView(0, null, orders).findViewById(R.id.order_number)).getText().toString());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void weiboUserInquiresTheirNewestOrder() {
		// The zh-rCN locale with the login switch on takes the Weibo sign-in path. The seeded
		// order's owner, 200002, is the id carried in the access token.
		Utility.setLoginSwitch(true);
		Weibo.getInstance().setAccessToken(new AccessToken("local-200002"));
		rule.server.table("order").add(new Row().with("owner", "200002").with("cid", "53").with("OrderNo", "A259100007")
				.with("deliver", "0").with("cpmc_id", "1").with("total", "680").with("items", "牛仔褲 x1; 帆布包 x1; "));
		Activity inquiry = Robolectric.buildActivity(BranchInquireOrderActivity.class, extras(BranchInquireOrderActivity.class)).setup().get();
		ServerRule.until(() -> ArticlesTest.text(inquiry, R.id.order_num).equals("A259100007"));
		// deliver 0 and cpmc_id 1 appear as the not-shipped status and the cash-on-delivery
		// method.
		assertEquals("未出貨", ArticlesTest.text(inquiry, R.id.order_deliver_status));
		assertEquals("貨到付款", ArticlesTest.text(inquiry, R.id.order_pay_mathod));
		// The items string names two goods, so the goods list has two rows.
		assertEquals(2, ((ListView) inquiry.findViewById(R.id.order_good_list)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void weiboUserIsToldWhenBuyingMoreThanInStock() {
		Utility.setLoginSwitch(true);
		Weibo.getInstance().setAccessToken(new AccessToken("local-200002"));
		// The detail shows 10 in stock, so a count of 11 must bring the goods_over_count toast,
		// and the cart stays empty.
		Activity item = item(goods(3), 0);
		((EditText) item.findViewById(R.id.goods_order_count)).setText("11");
		item.findViewById(R.id.goods_buy).performClick();
		ServerRule.until(() -> item.getString(R.string.goods_over_count).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rule.server.table("cart").isEmpty());
	}

	/** PayPal approves the checkout: its page sends the payer back to the return address. */
	static void approveAtPaypal() {
		// The latest showing dialog must be the PayPal dialog, and its WebView's last loaded URL
		// must carry the token that Utility holds.
		ServerRule.until(() -> ShadowDialog.getLatestDialog() instanceof PaypalDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = findWeb(dialog.getWindow().getDecorView());
		assertNotNull(web);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("token=" + Utility.getPaypalToken()));
		// Calling the WebViewClient's shouldOverrideUrlLoading with the success address, the same
		// token and a PayerID plays the payer's return without any page load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://success?token=" + Utility.getPaypalToken() + "&PayerID=PAYER259");
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView found, or null if there
	 * is none.
	 */
	private static WebView findWeb(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWeb(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}

	@Test
	public void paypalOrderIsRefusedUnlessPaid() {
		Activity item = inCart();
		pay(item, 1);
		approveAtPaypal();
		ServerRule.until(() -> !rule.server.requests("add_paypal_order_over").isEmpty());
		// The server's recorded PayPal status decides the outcome. Anything other than Completed
		// reads as Failure, and then no order is stored and the cart is kept.
		assertEquals("Failure", rule.server.table("paypal").get(0).get("status").equals("Completed") ? "Success" : "Failure");
		assertTrue(rule.server.table("order").isEmpty());
		assertFalse(rule.server.table("cart").isEmpty());
	}

	@Test
	public void paypalOrderCompletesWhenPaid() {
		// With the server marked paid, the same flow stores one order with status 1 and then shows
		// the shop notice in mall_order_info.
		rule.server.setPaid(true);
		Activity item = inCart();
		pay(item, 1);
		approveAtPaypal();
		ServerRule.until(() -> rule.server.table("order").size() == 1);
		assertEquals("1", rule.server.table("order").get(0).get("status"));
		ServerRule.until(() -> ArticlesTest.text(item, R.id.mall_order_info).equals("各分店營業時間 10:00-21:00。"));
	}

	@Test
	public void emptyBuyerFieldIsStopped() {
		Activity item = inCart();
		// a first-time buyer's name box opens empty
		toPayMethods(item, null);
		// The empty_data toast, together with no request for cash pay methods, shows the form
		// stopped before the method step.
		assertEquals(item.getString(R.string.empty_data), ShadowToast.getTextOfLatestToast());
		ServerRule.until(() -> true);
		assertTrue(rule.server.requests("get_content_cash_pay_method").isEmpty());
	}
}
