/*
 * Tests of push handling through GCM: registration ids sent to the server, pushed messages turned
 * into notifications, and the service started at boot. Robolectric records started services
 * without running them. runService therefore takes the intent the app last started and calls
 * GCMIntentService.onHandleIntent on it directly. push() broadcasts a receive intent, idles the
 * looper so the receiver starts the service, runs the service, and returns the notification posted
 * under the message's mpid.
 */
package tw.dorlenor.com.a259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * The shared application, used both to send broadcasts and to read the started services and
	 * activities through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the GCM service on the intent that the app last handed it. */
	private void runService() {
		// The service start may come from a looper task, so the test polls for it. It also checks
		// that the service is GCMIntentService.
		ServerRule.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// create() runs the service's onCreate. onHandleIntent is then called on the test thread,
		// so its work is finished when this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	private Notification push(String mpid, String url) {
		app.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("mpid", mpid).putExtra("title", "新品上市")
				.putExtra("message", "本週新品八折").putExtra("url", url));
		ServerRule.until(() -> true);
		runService();
		// The notification id is the mpid parsed as an int, so "7" is looked up as 7.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(mpid));
	}

	@Test
	public void registrationIdIsSentToTheServer() {
		LogoActivity first = Robolectric.buildActivity(LogoActivity.class).setup().get();
		runService();
		// The id the registration stored must be the one the server saved in its gcm table.
		String id = GCMRegistrar.getRegistrationId(app);
		ServerRule.until(() -> !rule.server.table("gcm").isEmpty());
		assertEquals(id, rule.server.first("gcm").get("reg_id"));

		// later launches send the kept id
		LogoActivity second = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// A second launch sends the kept id again, as a second update_gcm_id request, which is
		// read at index 1.
		ServerRule.until(() -> rule.server.requests("update_gcm_id").size() == 2);
		assertEquals(id, rule.server.requests("update_gcm_id").get(1).get("reg_id"));
		// (both splashes end their chains before the server stops)
		ServerRule.until(() -> first.isFinishing() && second.isFinishing());
	}

	@Test
	public void pushedMessageBecomesANotificationThatOpensItsAddressOrTheApp() throws Exception {
		Notification withUrl = push("7", "http://example.com/sale");
		// getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
		Intent view = shadowOf(withUrl.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/sale", view.getDataString());
		assertEquals("本週新品八折", withUrl.tickerText.toString());

		// An address made only of a space counts as none. Its content intent is a broadcast, and
		// sending it must start LogoActivity.
		Notification plain = push("8", " ");
		assertTrue(shadowOf(plain.contentIntent).isBroadcast());
		// Sending the PendingIntent and then idling the looper delivers the broadcast whose
		// receiver starts the splash.
		plain.contentIntent.send();
		ServerRule.until(() -> true);
		assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a message without an address opens the app too
		assertTrue(shadowOf(push("9", null).contentIntent).isBroadcast());

		// the device's boot starts the push service
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idles the looper so the boot receiver runs before runService looks for the service it
		// started.
		ServerRule.until(() -> true);
		runService();
	}
}
