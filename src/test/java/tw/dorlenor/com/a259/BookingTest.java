/*
 * Robolectric tests of table booking and hospital appointments against the tables of the server
 * set up by ServerRule. Each flow signs in, waits for the time grid, picks values, sends, and then
 * checks the stored row and, through its wmid, the imei of the user who made it. The zh-rCN
 * variants repeat the flows under the other sign-in, which is stored as a different imei. A
 * missing field and a full time slot each get their own alert.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer.Row;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/** Chooses a spinner's item as a tap would. */
	static void select(Spinner spinner, int position) {
		// setSelection is called without animation, and the listener is then called directly so
		// the screen reacts now, as it would to a user's choice.
		spinner.setSelection(position, false);
		if (spinner.getOnItemSelectedListener() != null)
			spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	/**
	 * Times load asynchronously; waits until the grid has exactly n of them.
	 */
	static GridView times(Activity screen, int n) {
		GridView grid = (GridView) screen.findViewById(R.id.booking_time);
		ServerRule.until(() -> grid.getAdapter().getCount() == n);
		return grid;
	}

	/**
	 * Opens the module with an empty title and waits for the info layout, so the user is signed in
	 * before anything is booked.
	 */
	static Activity signedIn(Class<? extends Activity> screen, String moid, String apid) {
		Activity a = Robolectric.buildActivity(screen, MapsTest.module(screen, moid, apid, "")).setup().get();
		a.findViewById(R.id.facebook_login).performClick();
		ServerRule.until(() -> a.findViewById(R.id.facebook_info_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	static void fill(Activity a, String name, String tel, String mail) {
		((EditText) a.findViewById(R.id.name_edit)).setText(name);
		((EditText) a.findViewById(R.id.phone_edit)).setText(tel);
		((EditText) a.findViewById(R.id.mail_edit)).setText(mail);
	}

	static String lastAlert() {
		// none yet while a reply is on its way
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * booktime is stored as today's date in yyyy-MM-dd form, in the default time zone, followed by
	 * a space and the time.
	 */
	private static String today(String time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
	}

	/** Books the second time of today at the first store for people, as the signed-in user. */
	private Activity book(int people) {
		// Module "16" with apid "116" offers two times today and shows the hold-time explanation.
		Activity a = signedIn(BookingMainActivity.class, "16", "116");
		GridView grid = times(a, 2);
		assertEquals("訂位保留 10 分鐘，逾時不候。", ArticlesTest.text(a, R.id.booking_explain));
		// Positions start at one person, so book(3) selects position 2.
		select((Spinner) a.findViewById(R.id.select_people), people - 1);
		// The second time cell is the one that bookingIsStored expects to be stored as 18:00.
		grid.getAdapter().getView(1, null, grid).performClick();
		fill(a, "王小明", "0912345678", "ming@example.com");
		a.findViewById(R.id.book_send).performClick();
		return a;
	}

	private void bookingIsStored(String user) {
		Activity a = book(3);
		// The booking is stored asynchronously; it waits for the single row and then checks that
		// it belongs to the first store with three people.
		ServerRule.until(() -> rule.server.table("booking").size() == 1);
		Row b = rule.server.table("booking").get(0);
		assertEquals("1", b.get("bsid"));
		assertEquals(today("18:00"), b.get("booktime"));
		assertEquals("3", b.get("people"));
		assertEquals("ming@example.com", b.get("email"));
		// The booking's wmid leads to the user row, whose imei must match the signed-in user.
		assertEquals(user, rule.server.first("wmid", "wmid", b.get("wmid")).get("imei"));
		// The wait alert appears only after the booking succeeds.
		ServerRule.until(() -> lastAlert().equals(a.getString(R.string.book_alert_wait)));
	}

	@Test
	public void bookingWalksStoreDateTimeAndPeopleAndIsStored() {
		bookingIsStored("100001");
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void weiboUserBooksToo() {
		bookingIsStored("200002");
	}

	@Test
	public void missingFieldOrFullTimeGetsItsMessage() {
		Activity a = signedIn(BookingMainActivity.class, "16", "116");
		GridView grid = times(a, 2);
		grid.getAdapter().getView(0, null, grid).performClick();
		fill(a, "王小明", "", "ming@example.com");
		// With the phone field empty, sending shows the full-data alert.
		a.findViewById(R.id.book_send).performClick();
		assertEquals(a.getString(R.string.book_alert_full_data), lastAlert());

		// the store seats four at a time; four are booked at 18:00 already
		rule.server.table("booking").add(new Row().with("bsid", "1").with("booktime", today("18:00")).with("people", "4"));
		// The first screen is closed, and book(1) then asks for one more seat at 18:00, where four
		// of four seats are taken.
		a.finish();
		book(1);
		ServerRule.until(() -> lastAlert().equals("此時段已額滿"));
		// The refusal stores nothing, so only the seeded row remains.
		assertEquals(1, rule.server.table("booking").size());
	}

	private void appointmentIsStored(String user) {
		// Module "19" with apid "119" is the hospital; its text includes the phone number, and it
		// offers two days.
		Activity a = signedIn(HospitalActivity.class, "19", "119");
		GridView grid = times(a, 2);
		assertTrue(ArticlesTest.text(a, R.id.store_text).contains("0227001234"));
		Spinner days = (Spinner) a.findViewById(R.id.select_day);
		assertEquals(2, days.getAdapter().getCount());
		select(days, 1);
		// Choosing the second day reloads the grid, which then has one time.
		grid = times(a, 1);
		grid.getAdapter().getView(0, null, grid).performClick();
		fill(a, "林小美", "0987654321", "mei@example.com");
		// Sex spinner position 1 must be stored as "2".
		select((Spinner) a.findViewById(R.id.select_sex), 1);
		a.findViewById(R.id.book_send).performClick();
		ServerRule.until(() -> rule.server.table("appointment").size() == 1);

		Row b = rule.server.table("appointment").get(0);
		assertEquals("1", b.get("hcid"));
		// booktime is the chosen day's text followed by " 09:00".
		assertEquals(days.getAdapter().getItem(1) + " 09:00", b.get("booktime"));
		assertEquals("2", b.get("sex"));
		assertEquals(user, rule.server.first("wmid", "wmid", b.get("wmid")).get("imei"));
		// Exactly one order request was sent, so one tap on send leads to a single appointment.
		List<?> sent = rule.server.requests("add_content_hospital_order");
		assertEquals(1, sent.size());
	}

	@Test
	public void appointmentWalksDoctorDateAndTimeAndIsStored() {
		appointmentIsStored("100001");
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void weiboUserMakesAnAppointment() {
		appointmentIsStored("200002");
	}
}
