package tw.dorlenor.com.a259.connection.event;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for the events' replies: each event tags its message with its class name under "class".
 */
public class EventHandler extends Handler {

	/**
	 * The class name of the event that sent msg, or "" for a message without one.
	 */
	public String getClassName(Message msg) {
		String name = msg.getData().getString("class");
		return name == null ? "" : name;
	}
}
