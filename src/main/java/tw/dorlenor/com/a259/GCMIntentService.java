/*
 * Handles Google Cloud Messaging callbacks. Each incoming message becomes a system notification,
 * and a new registration id is sent to the server as an UpdateGCMIDEvent through
 * ConnectionService. Errors are only logged, and unregistration does nothing.
 */
package tw.dorlenor.com.a259;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import tw.dorlenor.com.a259.connection.ConnectionService;
import tw.dorlenor.com.a259.connection.event.UpdateGCMIDEvent;
import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

public class GCMIntentService extends GCMBaseIntentService {
	@Override
	protected void onError(Context context, String error) {
		CallLog("GCMIntentService-onError=" + error.toString());
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		generateNotification(context, intent);
	}

	private static void generateNotification(Context context, Intent intent) {
		YoliBLog.e("Get Message");
		long when = System.currentTimeMillis();
		Intent i = new Intent();
		intent.getStringExtra("mrid");
		String mpid = intent.getStringExtra("mpid");
		String message = intent.getStringExtra("message");
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.ic_launcher, message,
				when);
		PendingIntent pi;
		// The url is trimmed first, so a url of only spaces counts as absent. With a url, tapping
		// opens it through ACTION_VIEW; without one, tapping sends a broadcast whose action is the
		// package name.
		if (url != null && !url.toString().trim().equals("")) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString().trim()));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pi = PendingIntent.getActivity(context, 0, i, 0);
		} else {
			i.setAction(context.getPackageName());
			pi = PendingIntent.getBroadcast(context, 0, i, 0);
		}
		// DEFAULT_ALL turns on the default sound, vibration and lights, and FLAG_AUTO_CANCEL
		// removes the notification once it is tapped.
		notif.defaults = Notification.DEFAULT_ALL;
		notif.setLatestEventInfo(context, title, message, pi);
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification id is the mpid extra as an integer, so a new message with the same mpid
		// replaces the earlier one; a missing or non-numeric mpid throws here.
		nm.notify(Integer.valueOf(mpid), notif);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		YoliBLog.e("Yolib onRegistered" + regId);
		String reg_id = regId;
		// An empty registration id is not sent.
		if (!reg_id.equals("")) {
			UpdateGCMIDEvent mEvent = new UpdateGCMIDEvent(this,
					Utility.getAID(), reg_id);
			ConnectionService.getInstance().addAction(mEvent);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	private static void CallLog(String msg) {
		Log.i("info", msg.trim());
	}
}
