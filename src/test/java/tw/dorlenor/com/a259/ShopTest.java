/*
 * Drives the shop screens under Robolectric against the server held by a ServerRule, then checks
 * what the screens show and which rows the server's tables hold. goodsOf opens a shop's type list
 * and taps its first type into StoreListActivity. item opens one goods entry in CommodityActivity,
 * and buy puts a count of it into the cart. buyer fills and sends the order form, and confirm
 * accepts the dialog that follows. Each helper waits with ServerRule.until on a visible condition,
 * or with settle, before the next step reads the screen.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer.Row;
import tw.dorlenor.com.a259.tool.Utility;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/** Opens a shop as its home view does, then the first type's goods. */
	static Activity goodsOf(Class<? extends Activity> shop, String moid, String apid, boolean card) {
		// The flag is set before the shop screen is built. The expected row count below depends on
		// it: 2 for the card shop, 3 for the plain one.
		Utility.setIsCashFlow(card);
		Activity types = Robolectric.buildActivity(shop, MapsTest.module(shop, moid, apid, "商店")).setup().get();
		// a RefreshListView counts its footer too
		ListView list = ArticlesTest.rows(types, R.id.test_list, card ? 2 : 3);
		// Tapping row 0 opens the first type. Its intent must name StoreListActivity, and it is
		// built from that same intent so its extras carry over.
		Intent goods = ArticlesTest.tap(list, 0);
		assertEquals(StoreListActivity.class.getName(), goods.getComponent().getClassName());
		return Robolectric.buildActivity(StoreListActivity.class, goods).setup().get();
	}

	/** Opens the goods item at a row's first cell. */
	static Activity item(Activity goods, int row) {
		ListView list = (ListView) goods.findViewById(R.id.test_list);
		// Waits until the row index exists; row 0 needs a count of at least 1.
		ServerRule.until(() -> list.getAdapter().getCount() > row);
		// getView builds a fresh row view, and its first cell is clicked. The shadow records the
		// started intent, from which CommodityActivity is then built.
		list.getAdapter().getView(row, null, list).findViewById(R.id.item_module1).performClick();
		Activity item = Robolectric.buildActivity(CommodityActivity.class, shadowOf(goods).getNextStartedActivity()).setup().get();
		// Lets the item's details load before callers read its name and prices.
		ServerRule.settle();
		return item;
	}

	/** Puts count of the item into the cart; waits for the cart to show lines lines. */
	static ListView buy(Activity item, int count, int lines) {
		Spinner spinner = (Spinner) item.findViewById(R.id.commodity_module_count_spinner);
		// The count choices arrive after the screen opens, so selecting before then has nothing to
		// pick.
		ServerRule.until(() -> spinner.getAdapter() != null);
		// Position 0 stands for a count of 1, so a count of 2 selects position 1.
		BookingTest.select(spinner, count - 1);
		item.findViewById(R.id.commodity_module_buy).performClick();
		return cart(item, lines);
	}

	/**
	 * Returns the cart list once it holds one entry beyond the goods lines; for one line it waits
	 * for 2.
	 */
	static ListView cart(Activity screen, int lines) {
		ListView cart = (ListView) screen.findViewById(R.id.orderlistView);
		ServerRule.until(() -> cart.getAdapter().getCount() == lines + 1);
		// the totals and freight come with their own replies
		ServerRule.settle();
		return cart;
	}

	static void confirm() {
		// Waits for the newest dialog to be on screen before pressing its positive button. It is
		// used after a delete and after the order form is sent.
		ServerRule.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Goes to the buyer's step, fills it once the saved details came (a null phone left as it opened), and sends it. */
	static void buyer(standin.AppServer server, Activity screen, String name, String tel) {
		screen.findViewById(R.id.order_step_one_click).performClick();
		// Waits for whichever of the two user-info requests the shop kind sends, before the form
		// is filled.
		ServerRule.until(() -> !server.requests("get_shopcar_order_user_info").isEmpty()
				|| !server.requests("get_shopcar2_order_user_info").isEmpty());
		// the saved details fill the form when they come
		ServerRule.settle();
		((EditText) screen.findViewById(R.id.mall_cert_editText1)).setText(name);
		// A null phone keeps whatever the screen put there. The over-stock test relies on this to
		// leave the box empty.
		if (tel != null)
			((EditText) screen.findViewById(R.id.mall_cert_editText2)).setText(tel);
		((EditText) screen.findViewById(R.id.mall_cert_editText3)).setText("ming@example.com");
		((EditText) screen.findViewById(R.id.mall_cert_editText4)).setText("台北市信義路 5 號");
		((EditText) screen.findViewById(R.id.mall_cert_editText5)).setText("不要香菜");
		// Sends the form. Whether it passed is checked by callers, through the toast or the
		// server's requests.
		screen.findViewById(R.id.mall_step2_ok).performClick();
	}

	/**
	 * The plain shop (14, 114) with its first goods: it checks the price 250 and sale price 200,
	 * then buys 2. The cart then holds one line worth 2 × 200 = 400.
	 */
	private Activity itemInCart() {
		Activity item = item(goodsOf(ShoppingCartActivity.class, "14", "114", false), 0);
		assertEquals("牛肉麵", ArticlesTest.text(item, R.id.commodity_module_name));
		assertEquals("250", ArticlesTest.text(item, R.id.commodity_module_price));
		assertEquals("200", ArticlesTest.text(item, R.id.commodity_module_sale_price));
		buy(item, 2, 1);
		return item;
	}

	@Test
	public void typesListAndOpenTheirGoods() {
		Activity goods = goodsOf(ShoppingCartActivity.class, "14", "114", false);
		ListView list = (ListView) goods.findViewById(R.id.test_list);
		// two goods a row: three goods make two rows, and the footer
		ServerRule.until(() -> list.getAdapter().getCount() == 3);
		// Position 1 is the second row, and name1 is its first cell, so this is the third goods.
		assertEquals("雞腿便當", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_module_name1)).getText().toString());
	}

	@Test
	public void goodsItemGoesIntoTheCartWithFreightAndTotal() {
		Activity item = itemInCart();
		Spinner spinner = (Spinner) item.findViewById(R.id.commodity_module_count_spinner);
		// the count offered stops at the stock
		assertEquals(5, spinner.getAdapter().getCount());
		assertEquals("已加入購物車", ShadowToast.getTextOfLatestToast());
		// One cart line is counted.
		assertEquals("(1)", ArticlesTest.text(item, R.id.cert_count));
		// The order sum is 2 × sale price 200 = 400.
		assertEquals("400", ArticlesTest.text(item, R.id.view_cert_bottom_order));
		// The freight is awaited separately. The total then reads 400 + 80 = 480.
		ServerRule.until(() -> "80".equals(ArticlesTest.text(item, R.id.view_cert_bottom_shipping)));
		assertEquals("480", ArticlesTest.text(item, R.id.view_cert_bottom_total));
	}

	@Test
	public void cartLineIsDeleted() {
		// (of a shop without a notice)
		rule.server.first("shop", "cid", "51").put("message", "");
		Activity item = itemInCart();
		ListView cart = (ListView) item.findViewById(R.id.orderlistView);
		// Deletes the only line. The removal waits on the confirm dialog.
		cart.getAdapter().getView(0, null, cart).findViewById(R.id.order_item_delete).performClick();
		confirm();
		// The empty-cart message shows once the delete has gone through.
		ServerRule.until(() -> item.findViewById(R.id.order_msg).getVisibility() == View.VISIBLE);
		assertEquals("購物車內沒有商品", ArticlesTest.text(item, R.id.order_msg));
		// The server's cart table is emptied as well, not only the screen.
		assertTrue(rule.server.table("cart").isEmpty());
	}

	@Test
	public void orderWithBuyerDetailsIsSentAndStored() {
		Activity item = itemInCart();
		buyer(rule.server, item, "王小明", "0912345678");
		confirm();
		// The third step's layout shows once the sent order is accepted.
		ServerRule.until(() -> item.findViewById(R.id.order_layout3).getVisibility() == View.VISIBLE);
		Row order = rule.server.table("order").get(0);
		assertEquals("王小明", order.get("name"));
		assertEquals("不要香菜", order.get("memo"));
		// The stored total matches the cart's 480.
		assertEquals("480", order.get("total"));
		// Items are stored as name, " x", count and "; " for each line.
		assertEquals("牛肉麵 x2; ", order.get("items"));
		ServerRule.until(() -> ArticlesTest.text(item, R.id.mall_order_info).equals("訂單成立後三日內出貨。"));
	}

	@Test
	public void countOverStockAndEmptyBuyerFieldAreStopped() {
		Activity item = itemInCart();
		// another buyer took the stock but the two in this cart
		rule.server.first("goods", "sg_id", "1").put("count", "2");
		// Position 2 asks for a count of 3 against a stock that is now 2, so the server refuses
		// it.
		BookingTest.select((Spinner) item.findViewById(R.id.commodity_module_count_spinner), 2);
		item.findViewById(R.id.commodity_module_buy).performClick();
		ServerRule.until(() -> ShadowToast.getTextOfLatestToast().startsWith("庫存不足"));
		// The refused change leaves the cart row at its earlier 2.
		assertEquals("2", rule.server.table("cart").get(0).get("user_count"));

		// a first-time buyer's phone box opens empty
		buyer(rule.server, item, "王小明", null);
		// The empty phone stops the form with the empty-data toast.
		assertEquals(item.getString(R.string.empty_data), ShadowToast.getTextOfLatestToast());
		// No order-over request was sent, so the order never reached the server.
		assertTrue(rule.server.requests("add_shopcar_order_over").isEmpty());
	}

	/** Walks the card shop to its card form and pays with that card number. */
	private Activity payByCard(String number) {
		// The card shop (20, 120) is opened with the cash-flow flag on.
		Activity item = item(goodsOf(ShoppingCardCartActivity.class, "20", "120", true), 0);
		buy(item, 1, 1);
		buyer(rule.server, item, "王小明", "0912345678");
		confirm();
		ServerRule.until(() -> item.findViewById(R.id.order_layout3).getVisibility() == View.VISIBLE);
		// The card form shows the order total of 510 before the card details are entered.
		assertEquals("510", ArticlesTest.text(item, R.id.view_shopping_cert_credit_card_sg_total));
		((EditText) item.findViewById(R.id.view_shopping_cert_credit_card_name)).setText("王小明");
		((EditText) item.findViewById(R.id.view_shopping_cert_credit_card_number)).setText(number);
		((EditText) item.findViewById(R.id.view_shopping_cert_credit_card_cvs)).setText("123");
		item.findViewById(R.id.mall_step3_credit_card_send).performClick();
		return item;
	}

	@Test
	public void cardPaymentIsDeclinedUnlessPaid() {
		// The server was not set to paid, so this card is declined.
		Activity item = payByCard("4111111111111111");
		ServerRule.until(() -> item.findViewById(R.id.order_layout4).getVisibility() == View.VISIBLE);
		assertEquals(item.getString(R.string.dialog_trade_faild), ArticlesTest.text(item, R.id.credit_status));
		assertTrue(ArticlesTest.text(item, R.id.credit_err_msg).contains("拒絕授權"));
		Row order = rule.server.table("order").get(0);
		// The stored report's transaction status turns F, and the order status stays 0.
		ServerRule.until(() -> "F".equals(order.get("report_TranStatus")));
		assertEquals("0", order.get("status"));
	}

	@Test
	public void cardPaymentSucceedsWhenPaid() {
		// Must be set before the walk, so the server pays the card.
		rule.server.setPaid(true);
		Activity item = payByCard("4111111111111111");
		ServerRule.until(() -> item.findViewById(R.id.order_layout4).getVisibility() == View.VISIBLE);
		assertEquals(item.getString(R.string.dialog_trade_success), ArticlesTest.text(item, R.id.credit_status));
		assertEquals("510", ArticlesTest.text(item, R.id.credit_order_price));
		Row order = rule.server.table("order").get(0);
		ServerRule.until(() -> "1".equals(order.get("status")));
		// The order number shown is the report number the server stored.
		assertEquals(order.get("report_BuySafeNo"), ArticlesTest.text(item, R.id.credit_order_no));
	}

	@Test
	public void badCardNumberIsStopped() {
		// A four-digit number is stopped on the phone with the card-number error dialog.
		Activity item = payByCard("4111");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(item.getString(R.string.dialog_card_number_err)));
		// A wait that holds at once, so the check below runs only after the rule's wait step.
		ServerRule.until(() -> true);
		assertTrue(rule.server.requests("add_shopcar2_order_return").isEmpty());
	}
}
