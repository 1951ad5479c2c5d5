/*
 * Part of the app server's stand-in (see AppServer): the answer to each order, computed from the
 * request's parameters and what the server holds.
 */
package standin;

import java.util.List;

import standin.AppServer.Params;
import standin.AppServer.Row;

class Orders {
	private final AppServer s;
	private int nextWmid = 1000;

	Orders(AppServer server) {
		s = server;
	}

	/** The reply to an order on the API address, or null for an order it doesn't know. */
	String api(Params p) {
		String order = p.get("order", "");
		switch (order) {
		case "get_time":
			return AppServer.doc("<get_time>" + s.tag("time", String.valueOf(System.currentTimeMillis() / 1000)) + "</get_time>");
		case "get_account":
			return AppServer.doc(s.element("get_account", account()));
		case "get_wmid_info":
			return AppServer.doc("<get_wmid_info>" + s.tag("wmid", wmid(p.get("mobile_imei", ""))) + "</get_wmid_info>");
		case "update_gcm_id":
			s.table("gcm").add(new Row().with("aid", p.get("aid", "")).with("reg_id", p.get("reg_id", "")));
			return AppServer.doc(s.tag("code", "1"));
		case "get_client_module_list":
			return AppServer.doc(s.lists(s.find("module", "aid", p.get("aid", ""))));
		case "get_theme":
			return AppServer.doc(s.tag("file", s.app().get("bg")));
		case "get_module_content_switch":
			return AppServer.doc(s.element("list", s.first("switch", "moid", p.get("moid", ""), "apid", p.get("apid", ""))));
		case "get_module_content":
			return content(p);
		default:
			return null;
		}
	}

	/** get_module_content: answered by the module and the other parameters sent. */
	private String content(Params p) {
		String moid = p.get("moid", "");
		String apid = p.get("apid", "");
		switch (moid) {
		case "7":
		case "17":
			// addresses and the map: the module's places
			return AppServer.doc(s.lists(s.find("place", "moid", moid, "apid", apid)));
		default:
			// single pages: link, Facebook page, YouTube, phone, map, share
			return AppServer.doc(s.lists(s.find("page", "moid", moid, "apid", apid)));
		}
	}

	private Row account() {
		Row a = new Row();
		for (String key : new String[] { "laid", "pid", "stop", "stop_message", "bg", "inside" })
			a.put(key, s.app().get(key));
		return a;
	}

	/** One WMID per device, kept. */
	private synchronized String wmid(String imei) {
		Row r = s.first("wmid", "imei", imei);
		if (r == null) {
			r = new Row().with("imei", imei).with("wmid", String.valueOf(nextWmid++));
			s.table("wmid").add(r);
		}
		return r.get("wmid");
	}

	/** The verify address: the account's verify flag, and a check that refuses every code. */
	String verify(Params p) {
		if ("get_account".equals(p.get("order")))
			return AppServer.doc(s.tag("vertify", s.app().get("vertify")));
		if ("check_verify".equals(p.get("order")))
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "驗證碼錯誤：" + p.get("code", "")));
		return null;
	}

	String paypal(Params p) {
		return null;
	}

	String card(Params p) {
		return null;
	}

	static boolean empty(List<?> l) {
		return l == null || l.isEmpty();
	}
}
