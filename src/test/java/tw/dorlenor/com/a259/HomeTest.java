/*
 * Opens the app's splash, verify and home screens against the ServerRule server and checks where
 * each tap leads. home writes the layout id laid into the app row and builds MainActivity. module
 * finds the view that stands for module i in that layout's widget, and tap clicks it and reduces
 * the result to a short label. The labels are compared with ACTIONS, which maps each moid to its
 * expected label. banners and strip search the view tree for the banner pager and for the
 * horizontal strip that layout 2 uses.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer.Row;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.view.CircleMenuView;
import tw.dorlenor.com.a259.view.HorizontalListView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/** What a tap on each module of the stand-in's data does, by moid. */
	static final Map<String, String> ACTIONS = new LinkedHashMap<String, String>();
	static {
		// The array holds pairs: a moid at each even index and its expected label after it. Labels
		// take the forms "Screen", "Screen /path", "view /path", "dialog message" and "chooser
		// text", matching what tap returns.
		String[] a = { "1", "ArticleActivity", "2", "ArticleListActivity", "4", "AlbumActivity", "5", "WebViewActivity /site",
				"7", "MapListActivity", "8", "MessageListActivity", "9", "WebViewActivity /fanpage", "10", "view /video",
				"11", "RecoLinkActivity", "12", "FormActivity", "13", "dialog 撥打 0223456789 ？", "14", "ShoppingCartActivity",
				"15", "Article3TypeListActivity", "16", "BookingMainActivity", "17", "MapViewActivity", "18", "chooser 一起來用這個 App！",
				"19", "HospitalActivity", "20", "ShoppingCardCartActivity", "21", "CameraTestActivity", "22", "NewShoppingCartActivity",
				"23", "ActivityHouse" };
		// The loop steps by 2, so the array length must be even or a[i + 1] runs past the end.
		// LinkedHashMap keeps the moids in this order.
		for (int i = 0; i < a.length; i += 2)
			ACTIONS.put(a[i], a[i + 1]);
	}

	/** Opens the home screen in layout laid and waits for its modules. */
	private MainActivity home(String laid) {
		// The layout id is written before the activity is built. Since each layout fills a
		// different widget, the condition accepts any of four signs that modules have appeared.
		rule.server.app().put("laid", laid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ServerRule.until(() -> main.findViewById(R.id.item_module_name) != null || main.findViewById(R.id.item_module_icon) != null
				|| main.findViewById(R.id.item_module_name1) != null || strip(main) != null && strip(main).getAdapter().getCount() > 0);
		return main;
	}

	private static HorizontalListView strip(Activity main) {
		// Only direct children of the content view's first child are checked, so a strip nested
		// deeper is not found.
		ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; root != null && i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof HorizontalListView)
				return (HorizontalListView) root.getChildAt(i);
		return null;
	}

	/** The view a finger taps for module i of the home screen in layout laid. */
	private static View module(Activity main, String laid, int i) {
		switch (laid) {
		// Layout 2 has no per-module view here; tap uses the strip's item click instead.
		case "2":
			return null;
		case "4": {
			ListView list = (ListView) main.findViewById(R.id.module_list);
			// Layout 4 puts two modules in each list row. For example, module 5 is row 2, in the
			// second slot, item_module2.
			return list.getAdapter().getView(i / 2, null, list).findViewById(i % 2 == 0 ? R.id.item_module1 : R.id.item_module2);
		}
		case "5":
		case "7":
		case "8": {
			// Layout 5 puts nine modules on a page, and layouts 7 and 8 put four. For example,
			// module 10 in layout 7 is on page 2, in grid cell 2.
			int perPage = laid.equals("5") ? 9 : 4;
			ViewPager pager = (ViewPager) main.findViewById(R.id.module_list);
			// instantiateItem builds the page view for that index, and the page holds the grid.
			View page = (View) pager.getAdapter().instantiateItem((ViewGroup) pager, i / perPage);
			GridView grid = (GridView) page.findViewById(R.id.pager_item);
			return grid.getAdapter().getView(i % perPage, null, grid);
		}
		case "6": {
			ListView list = (ListView) main.findViewById(R.id.module_list);
			// Layout 6's list has header views, so the module index is shifted past them.
			return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		}
		case "9":
			// Layout 9 holds modules as the circle menu's children, in module order.
			return ((CircleMenuView) main.findViewById(R.id.pathmenu)).getChildAt(i);
		default: {
			// Remaining layouts, 1 and 3 among those tested, show one module per list row.
			ListView list = (ListView) main.findViewById(R.id.module_list);
			return list.getAdapter().getView(i, null, list);
		}
		}
	}

	/** Taps module i and tells what it opened: a screen, an outside viewer, a chooser or a dialog. */
	private String tap(Activity main, String laid, int i, String moid) {
		// The dialog shown before the tap is kept so that a newly shown dialog can be told apart
		// from it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		if (laid.equals("2")) {
			HorizontalListView strip = strip(main);
			strip.performItemClick(null, i, 0);
		} else {
			module(main, laid, i).performClick();
		}
		// ACTIONS decides whether a dialog is expected, so moid must be a key there. Otherwise get
		// returns null and startsWith throws.
		if (ACTIONS.get(moid).startsWith("dialog")) {
			ServerRule.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
			return "dialog " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		}
		// Module 23 opens nothing outside layout 5, so no started activity is required for it.
		if (!moid.equals("23"))
			ServerRule.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent it = shadowOf(main).getNextStartedActivity();
		if (it == null)
			return "nothing";
		if (Intent.ACTION_CHOOSER.equals(it.getAction()))
			return "chooser " + ((Intent) it.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		if (Intent.ACTION_VIEW.equals(it.getAction()))
			return "view " + it.getData().getPath();
		// The short class name starts with a dot for classes in the app's package, and with
		// .qrcode. for that subpackage. Both prefixes are stripped, so .qrcode.X becomes X.
		String screen = it.getComponent().getShortClassName().replaceFirst("^\\.(qrcode\\.)?", "");
		// Screens given a url extra are labelled with its path as well, for example
		// WebViewActivity /site.
		return it.hasExtra("url") ? screen + " " + android.net.Uri.parse(it.getStringExtra("url")).getPath() : screen;
	}

	@Test
	public void splashRunsTheChainToTheHomeScreen() {
		// With vertify at 0 the splash goes on to MainActivity. The verify test leaves the row
		// unchanged and lands on VerifyActivity instead.
		rule.server.app().put("vertify", "0");
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// the splash's thread starts the next screen, then finishes
		ServerRule.until(() -> logo.isFinishing());

		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// time, account, device id, then the verify flag from the verify address
		assertEquals(1, rule.server.requests("get_time").size());
		// The account address is requested twice on this path, while the time is requested once.
		assertEquals(2, rule.server.requests("get_account").size());
		assertEquals(rule.server.first("wmid").get("wmid"), Utility.getWMID());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ServerRule.until(() -> main.findViewById(R.id.item_module_name) != null);
		ListView list = (ListView) main.findViewById(R.id.module_list);
		// Each module row for aid 259 gives one list row, and the first is the about-us module.
		assertEquals(rule.server.find("module", "aid", "259").size(), list.getAdapter().getCount());
		assertEquals("關於我們", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_module_name)).getText());
	}

	@Test
	public void stopFlagShowsTheMessageAndCloseEndsTheApp() {
		rule.server.app().put("stop", "1");
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) logo.findViewById(R.id.logo_switcher);
		// Child 1 of the flipper is the page that shows the stop message.
		ServerRule.until(() -> flipper.getDisplayedChild() == 1);

		assertEquals("本服務暫停使用", ((TextView) logo.findViewById(R.id.app_msg)).getText().toString());
		// A stopped app never requests wmid info.
		assertTrue(rule.server.requests("get_wmid_info").isEmpty());
		logo.findViewById(R.id.close_app).performClick();
		assertTrue(logo.isFinishing());
	}

	@Test
	public void withoutNetworkTheSplashStaysAndCloseEndsTheApp() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the close button is shown at once, and the time request is never
		// sent.
		shadowOf(network).setActiveNetworkInfo(null);
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertTrue(logo.findViewById(R.id.close_app).isShown());
		logo.findViewById(R.id.close_app).performClick();
		assertTrue(logo.isFinishing());
		assertTrue(rule.server.requests("get_time").isEmpty());
	}

	@Test
	public void verifyScreenSendsTheCodeAndShowsTheRefusal() {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ServerRule.until(() -> logo.isFinishing());
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());

		Activity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
		Button send = (Button) verify.findViewById(R.id.btn_send);
		send.performClick();
		assertTrue("an empty code is not sent", rule.server.requests("check_verify").isEmpty());

		((EditText) verify.findViewById(R.id.verify_code)).setText("1234");
		send.performClick();
		ServerRule.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The typed code reaches the server as check_verify's code. The refusal arrives as a
		// dialog with a message, and no screen is started.
		assertEquals("1234", rule.server.requests("check_verify").get(0).get("code"));
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().isEmpty());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void everyLayoutShowsTheModulesAndEachTapOpensItsScreen() {
		// Every one of the nine layouts taps every module in server order. Index i is the module's
		// place in that list, which module and tap translate to the layout's widget.
		List<Row> modules = rule.server.find("module", "aid", "259");
		for (String laid : new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" }) {
			MainActivity main = home(laid);
			List<String> opened = new ArrayList<String>();
			List<String> expected = new ArrayList<String>();
			for (int i = 0; i < modules.size(); i++) {
				String moid = modules.get(i).get("moid");
				// only the grid of layout 5 has the branch map screen
				expected.add(moid.equals("23") && !laid.equals("5") ? "nothing" : ACTIONS.get(moid));
				opened.add(tap(main, laid, i, moid));
			}
			assertEquals("layout " + laid, expected, opened);
		}
	}

	/** The home screen's banner pager, over the theme's pictures. */
	private static ViewPager banners(View v) {
		// The banner pager is identified by its adapter's simple class name, MyPagerAdapter,
		// because layouts 5, 7 and 8 also put a ViewPager in the tree for their module pages.
		if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null
				&& ((ViewPager) v).getAdapter().getClass().getSimpleName().equals("MyPagerAdapter"))
			return (ViewPager) v;
		ViewPager found = null;
		// The search is depth-first and stops at the first match.
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = banners(((ViewGroup) v).getChildAt(i));
		return found;
	}

	@Test
	public void twoBannersFillThePagesOnBothSidesAsTheyLoop() {
		for (String laid : new String[] { "2", "6", "7", "8", "9" }) {
			MainActivity main = home(laid);
			ServerRule.until(() -> banners(main.getWindow().getDecorView()) != null);
			ViewPager pager = banners(main.getWindow().getDecorView());
			// For pages 1 to 3 on a 480-wide layout, children must sit at the left edges of the
			// page and of both its neighbours. For example, page 2 needs lefts of 480, 960 and
			// 1440, so two banners must fill pages on both sides.
			for (int page = 1; page <= 3; page++) {
				pager.setCurrentItem(page, false);
				pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
				pager.layout(0, 0, 480, 360);
				List<Integer> lefts = new ArrayList<Integer>();
				for (int i = 0; i < pager.getChildCount(); i++)
					lefts.add(pager.getChildAt(i).getLeft());
				for (int near = page - 1; near <= page + 1; near++)
					assertTrue("layout " + laid + " page " + near + " of " + lefts, lefts.contains(near * 480));
			}
		}
	}

	@Test
	public void moduleActionsCarryTheirData() {
		MainActivity main = home("1");
		List<Row> modules = rule.server.find("module", "aid", "259");
		// Each index keeps the last module with that moid, and stays 0 if none matches.
		int phone = 0, link = 0, shop = 0;
		for (int i = 0; i < modules.size(); i++) {
			phone = modules.get(i).get("moid").equals("13") ? i : phone;
			link = modules.get(i).get("moid").equals("5") ? i : link;
			shop = modules.get(i).get("moid").equals("22") ? i : shop;
		}
		module(main, "1", link).performClick();
		ServerRule.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent web = shadowOf(main).getNextStartedActivity();
		// The site address is the server base plus /site, passed with the page title.
		assertEquals(rule.server.base() + "/site", web.getStringExtra("url"));
		assertEquals("官方網站", web.getStringExtra("title"));
		// a page without its address opens nothing
		rule.server.first("page", "moid", "5").put("link", "");
		// After the page link is emptied, a second tap on the same module starts nothing.
		module(main, "1", link).performClick();
		ServerRule.settle();
		assertNull(shadowOf(main).peekNextStartedActivity());

		// the phone call waits for the dialog's OK
		tap(main, "1", phone, "13");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(shadowOf(main).peekNextStartedActivity());
		// Only the dialog's positive button starts the ACTION_CALL intent with the tel: number.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.until(() -> true);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0223456789", call.getDataString());

		// the branch shop: its switch off signs nobody in; without its branch list it opens the
		// branch's own cart with the module's branch id
		rule.server.first("module", "moid", "22").put("shopcar3_show_store", "0");
		// A new home screen is built so that the tap reads the changed module row.
		MainActivity again = home("1");
		module(again, "1", shop).performClick();
		ServerRule.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent cart = shadowOf(again).getNextStartedActivity();
		// Tapping the shop module leaves the login switch off, and the cps_id of 1 comes from the
		// module.
		assertFalse(Utility.getLoginSwitch());
		assertEquals(ShoppingBranchCertActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("1", cart.getStringExtra("cps_id"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void mapModuleOpensBaiduMapInChina() {
		MainActivity main = home("1");
		List<Row> modules = rule.server.find("module", "aid", "259");
		for (int i = 0; i < modules.size(); i++)
			if (modules.get(i).get("moid").equals("17"))
				module(main, "1", i).performClick();
		ServerRule.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(BaiduMapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("總店", map.getStringExtra("title"));
	}

	@Test
	public void backOnHomeAsksBeforeLeaving() {
		MainActivity main = home("1");
		// Back shows the exit dialog. The negative button keeps the screen open, and the positive
		// button on a second back finishes it.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_exit), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ServerRule.until(() -> true);
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.until(() -> true);
		assertTrue(main.isFinishing());
	}

	@Test
	public void branchTabsSwitchOnTap() {
		// The tab starts selected. Tapping the list tab clears the selection and turns the list
		// label white, and tapping the map tab restores the selection and the list's other colour.
		Activity house = Robolectric.buildActivity(ActivityHouse.class).setup().get();
		View tab = house.findViewById(R.id.tab);
		TextView list = (TextView) house.findViewById(R.id.tab_list);
		assertTrue(tab.isSelected());
		list.performClick();
		assertFalse(tab.isSelected());
		assertEquals(house.getResources().getColor(R.color.white), list.getCurrentTextColor());
		house.findViewById(R.id.tab_map).performClick();
		assertTrue(tab.isSelected());
		assertEquals(house.getResources().getColor(R.color.branch_goods_info_text), list.getCurrentTextColor());
	}
}
