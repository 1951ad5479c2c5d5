/*
 * Parses the reply once into a map in the constructor; get and isSuccess then only read from that
 * map.
 */
package tw.dorlenor.com.a259.connection.event;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A PayPal NVP reply ("NAME=value&NAME=value", URL-encoded) and the settings the PayPal events
 * share.
 */
class PaypalNVP {
	static final String VERSION = "98.0";
	static final String CURRENCY = "TWD";

	private final Map<String, String> mValues = new HashMap<String, String>();

	PaypalNVP(String reply) {
		// For example, "ACK=Success&L_MSG=a%20b" gives ACK→Success and L_MSG→"a b". A pair with no
		// "=" or with an empty name is skipped, and a repeated name keeps its last value.
		for (String pair : reply.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				mValues.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	String get(String name) {
		return mValues.get(name);
	}

	boolean isSuccess() {
		String ack = mValues.get("ACK");
		// Because this is a prefix test, SuccessWithWarning is also accepted.
		return ack != null && ack.startsWith("Success");
	}
}
