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
		case "add_topic_list_content":
			return addMessage(p);
		default:
			return null;
		}
	}

	/** get_module_content: answered by the module and the other parameters sent. */
	private String content(Params p) {
		String moid = p.get("moid", "");
		String apid = p.get("apid", "");
		switch (moid) {
		case "8":
			return board(p);
		case "7":
		case "17":
			// addresses and the map: the module's places
			return AppServer.doc(s.lists(s.find("place", "moid", moid, "apid", apid)));
		default:
			// single pages: link, Facebook page, YouTube, phone, map, share
			return AppServer.doc(s.lists(s.find("page", "moid", moid, "apid", apid)));
		}
	}

	/** The board's messages with their reply counts, or (with cid) one message and its replies. */
	private String board(Params p) {
		String moid = p.get("moid", ""), apid = p.get("apid", "");
		StringBuilder sb = new StringBuilder();
		if (p.get("cid") == null) {
			Row board = s.first("board", "moid", moid, "apid", apid);
			sb.append(s.tag("cid", board == null ? "" : board.get("cid")));
			for (Row m : s.find("message", "moid", moid, "apid", apid, "re_ct_id", "0")) {
				Row out = new Row();
				out.putAll(m);
				out.put("ct_count", String.valueOf(s.find("message", "moid", moid, "re_ct_id", m.get("ct_id")).size()));
				sb.append(s.element("list", out));
			}
		} else {
			sb.append(s.lists(s.find("message", "moid", moid, "apid", apid, "ct_id", p.get("cid"))));
			sb.append(s.lists(s.find("message", "moid", moid, "re_ct_id", p.get("cid"))));
		}
		return AppServer.doc(sb.toString());
	}

	/** A new message of a board or forum, or (with re_ct_id) a reply to one, by the WMID's user. */
	private String addMessage(Params p) {
		if (p.get("answer", "").trim().isEmpty())
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "內容不可空白"));
		Row user = user(p.get("wmid", ""));
		Row m = new Row().with("moid", p.get("moid", "")).with("apid", p.get("apid", "")).with("cid", p.get("cid", ""))
				.with("re_ct_id", p.get("re_ct_id", "0")).with("answer", p.get("answer"))
				.with("user_name", user.get("name")).with("user_pic", user.get("pic")).with("user_time", now());
		s.insert("message", "ct_id", m);
		return AppServer.doc(s.tag("code", "1") + s.tag("ct_id", m.get("ct_id")));
	}

	/** The user a WMID was given to (by their sign-in id), or a guest. */
	Row user(String wmid) {
		Row device = s.first("wmid", "wmid", wmid);
		Row user = device == null ? null : s.first("user", "id", device.get("imei"));
		return user != null ? user : new Row().with("id", "").with("name", "訪客").with("pic", "");
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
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
