/*
 * Tests of the PayPal goods list, cart and checkout, and of the integrated cart drawer. store()
 * turns cash flow off and opens the list with the shop extras from BranchShopTest plus cid 54.
 * inCart() goes from the list to the first item and puts two of it into the cart. order() fills in
 * the buyer form and submits it. The payment test checks out twice on the same item screen: first
 * with the server unpaid, then after setPaid(true). Only the second checkout may leave an order
 * row.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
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
import org.robolectric.shadows.ShadowToast;

import standin.AppServer.Row;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.IntegrateCertSlidingDrawer;

@RunWith(RobolectricTestRunner.class)
public class PaypalStoreTest {
	@Rule
	public ServerRule rule = new ServerRule();

	private static Activity store() {
		// The cash-flow switch is set before the screen is built, so every test opens the store in
		// the same mode whatever an earlier test left in Utility.
		Utility.setIsCashFlow(false);
		return Robolectric.buildActivity(PaypalStoreListActivity.class,
				BranchShopTest.extras(PaypalStoreListActivity.class).putExtra("cid", "54").putExtra("cst_id", "31")).setup().get();
	}

	/** Opens the coffee beans and puts two into the cart. */
	private static Activity inCart() {
		Activity store = store();
		ListView goods = ArticlesTest.rows(store, R.id.test_list, 2);
		// Each list row holds two goods side by side. item_module1 opens the first one, and
		// item_module2 (used below) opens the second.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.item_module1).performClick();
		Activity item = Robolectric.buildActivity(PaypalCommodityActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		ServerRule.until(() -> ArticlesTest.text(item, R.id.commodity_module_name).equals("咖啡豆"));
		Spinner count = (Spinner) item.findViewById(R.id.commodity_module_count_spinner);
		// Spinner position 1 buys two. The order sum of 1000 checked later works out to 2 × 500.
		BookingTest.select(count, 1);
		item.findViewById(R.id.commodity_module_buy).performClick();
		ShopTest.cart(item, 1);
		return item;
	}

	private void order(Activity item, String name) {
		item.findViewById(R.id.order_step_one_click).performClick();
		// Waits until the saved-details request has been sent, then settles so that its reply has
		// filled the form. Otherwise a late reply could overwrite the values typed below.
		ServerRule.until(() -> !rule.server.requests("get_paypal_order_user_info").isEmpty());
		// the saved details fill the form when they come
		ServerRule.settle();
		// A null name leaves the name box as the saved details left it.
		if (name != null)
			((EditText) item.findViewById(R.id.mall_cert_editText1)).setText(name);
		((EditText) item.findViewById(R.id.mall_cert_editText2)).setText("0912345678");
		((EditText) item.findViewById(R.id.mall_cert_editText3)).setText("ming@example.com");
		item.findViewById(R.id.mall_step2_ok).performClick();
	}

	@Test
	public void goodsListShowsTheGoodsAndOpensOne() {
		Activity store = store();
		ListView goods = ArticlesTest.rows(store, R.id.test_list, 2);
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("濾掛咖啡", ((TextView) row.findViewById(R.id.item_module_name2)).getText().toString());
		row.findViewById(R.id.item_module2).performClick();
		// The second goods of row 0 opens with sg_id "32".
		assertEquals("32", shadowOf(store).getNextStartedActivity().getStringExtra("sg_id"));
	}

	@Test
	public void cartListsLinesWithFreightAndTotalAndDeletesOne() {
		// (of a shop without a notice)
		rule.server.first("shop", "cid", "54").put("message", "");
		Activity item = inCart();
		// The order sum shows at once. The freight arrives later and is awaited, and the total is
		// 1000 + 100 = 1100.
		assertEquals("1000", ArticlesTest.text(item, R.id.view_cert_bottom_order));
		ServerRule.until(() -> "100".equals(ArticlesTest.text(item, R.id.view_cert_bottom_shipping)));
		assertEquals("1100", ArticlesTest.text(item, R.id.view_cert_bottom_total));
		ListView cart = (ListView) item.findViewById(R.id.orderlistView);
		// Deleting the line asks for confirmation first, and the test then waits until the
		// server's cart table is empty.
		cart.getAdapter().getView(0, null, cart).findViewById(R.id.order_item_delete).performClick();
		ShopTest.confirm();
		ServerRule.until(() -> rule.server.table("cart").isEmpty());
	}

	@Test
	public void paypalRefusesTheOrderUnlessPaid() {
		Activity item = inCart();
		order(item, "王小明");
		ShopTest.confirm();
		BranchShopTest.approveAtPaypal();
		// The unpaid checkout still reaches add_paypal_order_over, but the server stores no order.
		ServerRule.until(() -> !rule.server.requests("add_paypal_order_over").isEmpty());
		assertTrue(rule.server.table("order").isEmpty());

		rule.server.setPaid(true);
		// The same item screen is used again for the second checkout, now that the server reports
		// payment.
		order(item, "王小明");
		ShopTest.confirm();
		BranchShopTest.approveAtPaypal();
		ServerRule.until(() -> rule.server.table("order").size() == 1);
		Row order = rule.server.table("order").get(0);
		// The stored total includes the freight: 1000 + 100.
		assertEquals("1100", order.get("total"));
		assertTrue(order.get("pay").startsWith("PayPal"));
	}

	@Test
	public void emptyBuyerFieldIsStopped() {
		Activity item = inCart();
		// a first-time buyer's name box opens empty
		order(item, null);
		// The toast is checked before the looper runs, so the empty-field check happens within the
		// click itself. After that, no SetExpressCheckout request may be sent.
		assertEquals(item.getString(R.string.empty_data), ShadowToast.getTextOfLatestToast());
		ServerRule.until(() -> true);
		assertTrue(rule.server.requests("SetExpressCheckout").isEmpty());
	}

	@Test
	public void integrateDrawerShowsTheCartOfItsShop() {
		// A cart line for shop 54 is seeded with a quantity of 3 before the screen opens.
		rule.server.table("cart").add(new Row().with("owner", "wmid:").with("cid", "54").with("sg_id", "32").with("spec", "")
				.with("user_count", "3").with("oc_id", "9"));
		Activity host = store();
		View screen = LayoutInflater.from(host).inflate(R.layout.view_integrate_shopping_cert, null);
		host.setContentView(screen);
		((IntegrateCertSlidingDrawer) screen.findViewById(R.id.slidingDrawer1)).setCID("22", "122", "54");
		ListView cart = ShopTest.cart(host, 1);
		assertEquals("濾掛咖啡", ((TextView) cart.getAdapter().getView(0, null, cart).findViewById(R.id.order_item_title)).getText().toString());
		// Three of the seeded goods give 750, so 250 each.
		assertEquals("750", ArticlesTest.text(host, R.id.view_cert_bottom_order));
	}
}
