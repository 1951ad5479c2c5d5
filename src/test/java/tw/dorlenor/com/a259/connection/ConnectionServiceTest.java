/*
 * Sends events through the ConnectionService singleton to the rule's server and records each reply
 * through a handler. Each test queues one or more events with addAction and waits until the
 * replies list reaches the expected size. It then checks the reply's what, obj and arg1 and the
 * requests the server logged. The cases cover a plain reply, a stopped server ending in a retry
 * dialog, verify events sent to the verify path, and a switch event that returns its kind in arg1.
 */
package tw.dorlenor.com.a259.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.dorlenor.com.a259.ServerRule;
import tw.dorlenor.com.a259.connection.event.EventHandler;
import tw.dorlenor.com.a259.connection.event.GetSwitchEvent;
import tw.dorlenor.com.a259.connection.event.GetTimeEvent;
import tw.dorlenor.com.a259.connection.event.GetVerifyDataEvent;
import tw.dorlenor.com.a259.connection.event.VerifyEvent;
import tw.dorlenor.com.a259.tool.Utility;

@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {
	@Rule
	public ServerRule rule = new ServerRule();

	/**
	 * Filled by the handler below; tests poll its size to know the replies have come.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private final EventHandler handler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			Message copy = Message.obtain(msg);
			copy.setData(msg.getData());
			replies.add(copy);
		}
	};

	/**
	 * A bare activity serves as each event's context.
	 */
	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void eventReachesServerAndReplyIsTaggedWithItsClass() {
		GetTimeEvent event = new GetTimeEvent(activity());
		event.setHandler(handler);
		ConnectionService.getInstance().addAction(event);
		ServerRule.until(() -> replies.size() == 1);

		Message reply = replies.get(0);
		// 10001 is the code a normal reply carries here and in the switch test.
		assertEquals(10001, reply.what);
		assertEquals(GetTimeEvent.class.getName(), handler.getClassName(reply));
		assertTrue((String) reply.obj, ((String) reply.obj).contains("<time>"));
		// The request sent the app's AID.
		assertEquals(Utility.getAID(), rule.server.requests("get_time").get(0).get("aid"));
	}

	@Test
	public void stoppedServerEndsInErrorAndRetryDialog() {
		Activity activity = activity();
		// Set before the server stops, so the failure can show its dialog on this activity.
		ConnectionService.getInstance().setErrorMsg(activity);
		rule.server.stop();

		GetTimeEvent event = new GetTimeEvent(activity);
		event.setHandler(handler);
		ConnectionService.getInstance().addAction(event);
		ServerRule.until(() -> replies.size() == 1);

		// A failed call still reaches the handler, with code 10004 and obj "Error".
		assertEquals(10004, replies.get(0).what);
		assertEquals("Error", replies.get(0).obj);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(tw.dorlenor.com.a259.R.string.dialog_reconnect),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void verifyEventsGoToVerifyAddressAndCodeIsRefused() {
		Activity activity = activity();
		GetVerifyDataEvent data = new GetVerifyDataEvent(activity, Utility.getAID());
		data.setHandler(handler);
		ConnectionService.getInstance().addAction(data);
		VerifyEvent verify = new VerifyEvent(activity, Utility.getAID(), "1234");
		verify.setHandler(handler);
		ConnectionService.getInstance().addAction(verify);
		// Both events are queued, and the test waits for both replies.
		ServerRule.until(() -> replies.size() == 2);

		// Both requests reached the verify path, not the ordinary one.
		assertEquals("/verify", rule.server.requests("get_account").get(0).get("path"));
		assertEquals("/verify", rule.server.requests("check_verify").get(0).get("path"));
		for (Message m : replies) {
			String xml = (String) m.obj;
			// Replies are matched by their tagged class, so their order does not matter.
			if (handler.getClassName(m).equals(VerifyEvent.class.getName()))
				assertTrue(xml, xml.contains("<code>0</code>"));
			else
				assertTrue(xml, xml.contains("<vertify>"));
		}
	}

	@Test
	public void switchEventHandsCartBackInArg1() {
		GetSwitchEvent event = new GetSwitchEvent(activity(), Utility.getAID(), "20", "120", "3",
				GetSwitchEvent.FBLOGIN_SWITCH_CARD_CART);
		event.setHandler(handler);
		ConnectionService.getInstance().addAction(event);
		ServerRule.until(() -> replies.size() == 1);

		assertEquals(10001, replies.get(0).what);
		// The switch kind passed in comes back unchanged in arg1.
		assertEquals(GetSwitchEvent.FBLOGIN_SWITCH_CARD_CART, replies.get(0).arg1);
		assertTrue(((String) replies.get(0).obj).contains("<switch>"));
	}
}
