/*
 * Tests of the store address list, the map screens it opens and the Baidu route screen, plus
 * static helpers that other test classes reuse. The list test fakes the last known location
 * through the LocationManager shadow, toggles the sort button, and reads rows back through the
 * adapter. The place tests click a row, take the intent it started, and build the next activity
 * from that intent. Each screen is therefore driven by exactly the extras the previous screen
 * passed. Tests with the zh-rCN qualifier expect Baidu map screens in place of the plain map
 * screens.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Every screen launched this way gets aid "259" plus the three module extras, all as strings.
	 * The intent names its screen explicitly, so Robolectric builds that activity class.
	 */
	static Intent module(Class<?> screen, String moid, String apid, String title) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("aid", "259")
				.putExtra("moid", moid).putExtra("apid", apid).putExtra("title", title);
	}

	/**
	 * A GPS fix at the given degrees, stamped with the current time rather than left at zero.
	 */
	static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is given the current wall-clock time rather than an elapsed-time value.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * The list is filled from a server reply, so this waits until the adapter holds all four
	 * places before any row is read.
	 */
	private static ListView openAddressList() {
		Activity list = Robolectric.buildActivity(MapListActivity.class, module(MapListActivity.class, "7", "107", "門市地址")).setup().get();
		ListView view = (ListView) list.findViewById(R.id.map_list);
		ServerRule.until(() -> view.getAdapter().getCount() == 4);
		return view;
	}

	/**
	 * Builds row i through the adapter with no view to reuse. This reads the bound data even
	 * though Robolectric never lays out the ListView's children.
	 */
	private static String rowText(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** Opens the place at row i and returns the screen it started. */
	private static Intent openPlace(ListView list, int i) {
		// The click goes to the row's map_layout view. The shadow then hands back the intent that
		// click started, or null if nothing was started.
		list.getAdapter().getView(i, null, list).findViewById(R.id.map_layout).performClick();
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void addressListIsSortedByDistanceFromLastLocation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// the device is in Kaohsiung
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(22.62, 120.31));
		ListView list = openAddressList();
		// Before sorting, the rows keep the server's order.
		assertEquals("信義門市", rowText(list, 0, R.id.item_map_name));
		assertEquals("台北市信義區市府路1號", rowText(list, 0, R.id.item_map_address));

		// The button with id btn_share acts as the sort toggle on this screen. After a click its
		// label changes to 取消, as the assertion below checks.
		Button sort = (Button) ((Activity) list.getContext()).findViewById(R.id.btn_share);
		sort.performClick();
		// The sorted order is in place once the Kaohsiung store reaches row 2, so the test waits
		// on that row rather than on the click.
		ServerRule.until(() -> "高雄門市".equals(rowText(list, 2, R.id.item_map_name)));

		assertEquals("取消", sort.getText().toString());
		// farthest first; the place without coordinates last
		assertEquals("信義門市", rowText(list, 0, R.id.item_map_name));
		assertEquals("板橋門市", rowText(list, 1, R.id.item_map_name));
		assertEquals("行動餐車", rowText(list, 3, R.id.item_map_name));
		// Far places show their distance in 公里 (kilometres) and the near one in 公尺 (metres). A
		// place without coordinates shows a dash with the kilometre unit.
		assertTrue(rowText(list, 0, R.id.item_map_distance).endsWith("公里"));
		assertTrue(rowText(list, 2, R.id.item_map_distance).endsWith("公尺"));
		assertEquals("- 公里", rowText(list, 3, R.id.item_map_distance));
	}

	@Test
	public void placeOpensMapWhoseMarkerWindowOpensDetail() {
		// Coordinates travel as string extras. Row 1 passes its latitude as "25.0129".
		Intent map = openPlace(openAddressList(), 1);
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("25.0129", map.getStringExtra("lat"));

		Activity screen = Robolectric.buildActivity(MapViewActivity.class, map).setup().get();
		assertEquals("板橋門市", ((TextView) screen.findViewById(R.id.module_2_title_name)).getText().toString());
		// There is no direct reference to the marker window, so it is found by searching the whole
		// decor view for a map_name TextView showing the place's name.
		View window = findText(screen.getWindow().getDecorView(), "板橋門市", R.id.map_name);
		assertNotNull("marker window", window);
		((View) window.getParent().getParent()).performClick();

		// Clicking the view two levels above that name view is what must start the detail screen.
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity detailScreen = Robolectric.buildActivity(MapDetailActivity.class, detail).setup().get();
		assertEquals("營業時間 11:00-21:00", ((TextView) detailScreen.findViewById(R.id.map_detail)).getText().toString());
		ImageView pic = (ImageView) detailScreen.findViewById(R.id.pic_imageView);
		// The picture arrives after the text, so the test polls until the ImageView has a
		// drawable.
		ServerRule.until(() -> pic.getDrawable() != null);
	}

	@Test
	public void placeWithoutCoordinatesOpensMapAtZero() {
		Intent map = openPlace(openAddressList(), 3);
		// A place without coordinates still opens the map, with lat "0", and its marker window is
		// still shown.
		assertEquals("0", map.getStringExtra("lat"));
		Activity screen = Robolectric.buildActivity(MapViewActivity.class, map).setup().get();
		assertNotNull(findText(screen.getWindow().getDecorView(), "行動餐車", R.id.map_name));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void baiduMapShowsPlaceAndPopupOpensDetail() {
		// Under the zh-rCN qualifier, the same row opens BaiduMapViewActivity instead of
		// MapViewActivity.
		Intent map = openPlace(openAddressList(), 0);
		assertEquals(BaiduMapViewActivity.class.getName(), map.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(BaiduMapViewActivity.class, map).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.bmapView);
		View marker = null;
		int markers = 0;
		// Scans only the MapView's direct children for views whose content description is the
		// place's name. Exactly one marker must match.
		for (int i = 0; i < mapView.getChildCount(); i++) {
			if ("信義門市".contentEquals(mapView.getChildAt(i).getContentDescription())) {
				marker = mapView.getChildAt(i);
				markers++;
			}
		}
		assertEquals(1, markers);
		// Clicking the marker must add exactly one child. That child sits at index before, and
		// clicking it must open the detail screen.
		int before = mapView.getChildCount();
		marker.performClick();
		assertEquals(before + 1, mapView.getChildCount());
		mapView.getChildAt(before).performClick();

		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail text reaches MapDetailActivity as the content extra of the intent.
		assertEquals("營業時間 10:00-22:00", detail.getStringExtra("content"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void baiduRouteSearchesFromHereToThePlace() {
		Intent route = new Intent(RuntimeEnvironment.getApplication(), BaiduRouteActivity.class)
				.putExtra("enlat", 25.0375 * 1E6).putExtra("enlon", 121.5637 * 1E6);
		Activity screen = Robolectric.buildActivity(BaiduRouteActivity.class, route).setup().get();
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		Location here = at(25.0129, 121.4650);
		// only GPS is on
		here.setProvider(LocationManager.GPS_PROVIDER);
		// simulateLocation hands the fix to listeners already registered on the manager, so it is
		// sent only after the screen has been set up.
		shadowOf(lm).simulateLocation(here);
		MapView mapView = (MapView) screen.findViewById(R.id.bmapView);
		// Waits until the route has been drawn as two MapView children. The second child is a
		// TextView that labels the end point.
		ServerRule.until(() -> mapView.getChildCount() == 2);

		String end = ((TextView) mapView.getChildAt(1)).getText().toString();
		// The label must end in a whole number of metres between 10000 and 11999, for example "終
		// 10532m", which is roughly the distance from this fix to the end point.
		assertTrue(end, end.matches("終 1[01]\\d{3}m"));
	}

	/** The TextView with that id showing that text, anywhere under root. */
	static View findText(View root, String text, int id) {
		// Depth-first search. A view matches only when its id, its type and its text all agree.
		// The first match in child order is returned, and null is returned when nothing matches.
		if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), text, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
