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
	private final Shop shop;
	private final Branch branch;
	private int nextWmid = 1000;

	Orders(AppServer server) {
		s = server;
		shop = new Shop(server);
		branch = new Branch(server, shop);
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
			// the home screen's pictures, each with the address a tap opens
			return AppServer.doc(s.lists(s.find("theme", "pid", p.get("pid", ""))));
		case "get_module_content_switch":
			return doSwitch(p);
		case "get_module_content":
			return content(p);
		case "add_topic_list_content":
			return "15".equals(p.get("moid")) ? addTopic(p) : addMessage(p);
		case "add_topic_list3_content":
			return addComment(p);
		case "add_survey_list_content":
			return addSurvey(p);
		case "get_bookings_store_pic": {
			Row top = s.first("booking_module", "moid", p.get("moid", ""), "apid", p.get("apid", ""));
			return AppServer.doc(s.tag("pic", top == null ? "" : top.get("pic")));
		}
		case "get_bookings_store_info":
			if ("19".equals(p.get("moid")))
				return AppServer.doc(s.lists(s.find("doctor", "moid", "19", "apid", p.get("apid", ""))));
			return AppServer.doc(s.tag("explain", s.first("store", "cid", p.get("cid", "")) == null ? ""
					: s.first("store", "cid", p.get("cid", "")).get("explain")));
		case "add_content_booking_order":
			return addBooking(p);
		case "add_content_hospital_order":
			return addAppointment(p);
		case "get_qrcode":
			return qrcode(p);
		case "get_shopcar_message":
		case "get_shopcar2_message":
			return shop.message(p);
		case "get_shopcar_freight":
		case "get_shopcar2_freight":
			return shop.freight(p);
		case "add_shopcar_order":
		case "add_shopcar2_order":
			return shop.add(p);
		case "del_shopcar_order":
		case "del_shopcar2_order":
			return shop.delete(p);
		case "get_shopcar_order":
		case "get_shopcar2_order":
			return shop.cart(p);
		case "get_shopcar_order_user_info":
		case "get_shopcar2_order_user_info":
		case "get_content_shopcar3_order_user_info":
			return shop.buyer(order, p);
		case "add_shopcar_order_over":
		case "add_shopcar2_order_over":
			return shop.sendOrder(p);
		case "get_shopcar2_cash_info":
			return shop.cashInfo(p);
		case "add_shopcar2_order_return":
			return shop.cardReport(p);
		case "get_shopcar3_message":
			return branch.message(p);
		case "get_shopcar3_area":
			return branch.area(p);
		case "get_content_shopcar3_goods_type":
			return branch.types(p);
		case "get_content_shopcar3_goods_order":
			return branch.sorts(p);
		case "get_content_shopcar3_goods_bookmarks":
			return branch.favorites(p);
		case "add_content_shopcar3_goods_bookmarks":
			return branch.favorite(p, true);
		case "del_content_shopcar3_goods_bookmarks":
			return branch.favorite(p, false);
		case "get_content_shopcar3_qa":
			return branch.questions(p);
		case "add_content_shopcar3_qa":
			return branch.ask(p);
		case "add_content_shopcar3_order":
			return shop.add(p);
		case "get_content_shopcar3_order":
			return branch.cart(p);
		case "del_content_shopcar3_order":
			return shop.delete(p);
		case "get_content_shopcar3_freight":
			return shop.freight(p);
		case "get_content_cash_pay_method":
			return branch.payMethods(p);
		case "add_paypal_order":
			return shop.add(p);
		case "get_paypal_order":
			return shop.cart(p);
		case "del_paypal_order":
			return shop.delete(p);
		case "get_paypal_freight":
			return shop.freight(p);
		case "get_paypal_order_user_info":
			return shop.buyer(order, p);
		case "add_paypal_order_over":
			return branch.paypalOrder(p);
		case "get_paypal_message":
			return shop.message(p);
		case "get_content_shopcar3_order_find":
			return branch.orders(p);
		case "get_reply_list":
			return AppServer.doc(s.lists(s.find("reply", "moid", p.get("moid", ""), "cid", p.get("cid", ""))));
		case "add_reply_list_content":
			return addReply(p);
		default:
			return null;
		}
	}

	/** get_module_content: answered by the module and the other parameters sent. */
	private String content(Params p) {
		String moid = p.get("moid", "");
		String apid = p.get("apid", "");
		switch (moid) {
		case "1":
			// the single article: the module's first
			return article(s.first("article", "moid", moid, "apid", apid));
		case "2":
			if (p.get("cid") != null)
				return article(s.first("article", "moid", moid, "apid", apid, "cid", p.get("cid")));
			return AppServer.doc(s.lists(s.find("article", "moid", moid, "apid", apid)));
		case "8":
			return board(p);
		case "15":
			return forum(p);
		case "4":
			return AppServer.doc(s.lists(s.find("photo", "moid", moid, "apid", apid)));
		case "11":
			return AppServer.doc(s.lists(s.find("link", "moid", moid, "apid", apid)));
		case "12": {
			Row form = s.first("form", "moid", moid, "apid", apid);
			return AppServer.doc(s.tag("cid", form == null ? "" : form.get("cid"))
					+ s.lists(s.find("question", "cid", form == null ? "" : form.get("cid"))));
		}
		case "14":
		case "20":
			return shop.content(p);
		case "22":
			return branch.content(p);
		case "16":
			return booking(p);
		case "19":
			return clinic(p);
		case "7":
		case "17":
			// addresses and the map: the module's places
			return AppServer.doc(s.lists(s.find("place", "moid", moid, "apid", apid)));
		default:
			// single pages: link, Facebook page, YouTube, phone, map, share
			return AppServer.doc(s.lists(s.find("page", "moid", moid, "apid", apid)));
		}
	}

	/** A filled form: every required question answered, then kept with its answers. */
	private String addSurvey(Params p) {
		List<Row> questions = s.find("question", "cid", p.get("cid", ""));
		if (questions.isEmpty())
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "沒有這份問卷"));
		Row answers = new Row().with("cid", p.get("cid")).with("wmid", p.get("wmid", ""));
		for (Row q : questions) {
			String a = p.get("lid" + q.get("lid"), "");
			if ("1".equals(q.get("required")) && a.trim().isEmpty())
				return AppServer.doc(s.tag("code", "0") + s.tag("message", q.get("name") + " 為必填"));
			answers.put(q.get("name"), a);
		}
		s.table("survey_answer").add(answers);
		return AppServer.doc(s.tag("code", "1") + s.tag("message", "感謝您的填寫"));
	}

	/** The stores, or (with bsid) a store's times on a weekday (week, 1 for Sunday). */
	private String booking(Params p) {
		if (p.get("bsid") == null) {
			StringBuilder sb = new StringBuilder();
			for (Row store : s.find("store", "moid", p.get("moid", ""), "apid", p.get("apid", ""))) {
				Row out = new Row();
				for (String k : new String[] { "cid", "bsid", "title", "address", "people" })
					out.put(k, store.get(k));
				sb.append(s.element("list", out));
			}
			return AppServer.doc(sb.toString());
		}
		StringBuilder sb = new StringBuilder();
		for (Row t : s.find("booking_time", "bsid", p.get("bsid"))) {
			if (("," + t.get("week") + ",").contains("," + p.get("week", "") + ","))
				sb.append(s.element("list", new Row().with("btid", t.get("btid")).with("time", t.get("time"))));
		}
		return AppServer.doc(sb.toString());
	}

	/** A doctor's (bsid) clinic days from today on, or (with a day's htid as week) its times. */
	private String clinic(Params p) {
		String hcid = p.get("bsid", "");
		StringBuilder sb = new StringBuilder();
		if (p.get("week", "").isEmpty()) {
			for (Row d : s.find("clinic_day", "hcid", hcid))
				sb.append(s.element("list", new Row().with("htid", d.get("htid")).with("date", date(d))));
		} else {
			for (Row t : s.find("clinic_time", "htid", p.get("week")))
				sb.append(s.element("list", new Row().with("htid", t.get("htid")).with("txt", t.get("txt")).with("time", t.get("time"))));
		}
		return AppServer.doc(sb.toString());
	}

	/** A clinic day's date: its offset in days from today. */
	private static String date(Row day) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(day.get("offset")));
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String missing(Params p, String... keys) {
		for (String k : keys) {
			if (p.get(k, "").trim().isEmpty())
				return k;
		}
		return null;
	}

	/** A booking: every field given, and seats left at that time (the store's people per time). */
	private synchronized String addBooking(Params p) {
		if (missing(p, "name", "tel", "email", "booktime", "people") != null)
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "資料不完整：" + missing(p, "name", "tel", "email", "booktime", "people")));
		Row store = s.first("store", "bsid", p.get("bsid", ""));
		if (store == null)
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "沒有這家門市"));
		int taken = 0;
		for (Row b : s.find("booking", "bsid", store.get("bsid"), "booktime", p.get("booktime")))
			taken += Integer.parseInt(b.get("people"));
		if (taken + Integer.parseInt(p.get("people")) > Integer.parseInt(store.get("people")))
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "此時段已額滿"));
		s.insert("booking", "boid", new Row().with("bsid", store.get("bsid")).with("wmid", p.get("wmid", ""))
				.with("name", p.get("name")).with("tel", p.get("tel")).with("email", p.get("email"))
				.with("booktime", p.get("booktime")).with("people", p.get("people")).with("memo", p.get("memo", "")));
		return AppServer.doc(s.tag("code", "1") + s.tag("message", "預約成功"));
	}

	/** An appointment: every field given, and room left at that day's time (the time's quota). */
	private synchronized String addAppointment(Params p) {
		if (missing(p, "name", "tel", "email", "booktime", "sex") != null)
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "資料不完整：" + missing(p, "name", "tel", "email", "booktime", "sex")));
		int quota = 0;
		for (Row d : s.find("clinic_day", "hcid", p.get("hcid", ""))) {
			for (Row t : s.find("clinic_time", "htid", d.get("htid"))) {
				if (p.get("booktime").equals(date(d) + " " + t.get("time")))
					quota = Integer.parseInt(t.get("quota"));
			}
		}
		if (s.find("appointment", "hcid", p.get("hcid", ""), "booktime", p.get("booktime")).size() >= quota)
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "此時段已額滿"));
		s.insert("appointment", "aoid", new Row().with("hcid", p.get("hcid")).with("wmid", p.get("wmid", ""))
				.with("name", p.get("name")).with("tel", p.get("tel")).with("email", p.get("email"))
				.with("booktime", p.get("booktime")).with("sex", p.get("sex")).with("memo", p.get("memo", "")));
		return AppServer.doc(s.tag("code", "1") + s.tag("message", "掛號成功"));
	}

	/** What a QR code of the app's content names, with its title, for the app (is_app=1). */
	private String qrcode(Params p) {
		if (!"1".equals(p.get("is_app")))
			return null;
		Row code = new Row();
		for (String k : new String[] { "aid", "moid", "apid", "cid", "cl_id", "clt_id", "cst_id", "sg_id" })
			code.put(k, p.get(k, ""));
		Row content = p.get("cl_id") != null ? s.first("topic", "cl_id", p.get("cl_id"))
				: p.get("sg_id") != null ? s.first("goods", "moid", code.get("moid"), "sg_id", code.get("sg_id"))
				: s.first("article", "moid", code.get("moid"), "cid", code.get("cid"));
		code.put("title", content == null ? "" : content.get("title"));
		return AppServer.doc(s.element("qrcode", code));
	}

	/** The switch of that type for a module: guest (1), header (2) or Facebook login (3). */
	private String doSwitch(Params p) {
		String type = p.get("type", "");
		Row row = s.first("switch", "moid", p.get("moid", ""), "apid", p.get("apid", ""), "type", type);
		String name = type.equals("1") ? "guest_switch" : type.equals("2") ? "header_switch" : "FBLogin_switch";
		return AppServer.doc(s.tag("name", name) + s.tag("switch", row == null ? "0" : row.get("switch")));
	}

	/** An article with its reply count. */
	private String article(Row a) {
		if (a == null)
			return AppServer.doc("");
		Row out = new Row();
		out.putAll(a);
		out.put("guest_list_count", String.valueOf(s.find("reply", "moid", a.get("moid"), "cid", a.get("cid")).size()));
		return AppServer.doc(s.element("get_module_content", out));
	}

	/** A reply to an article, by the WMID's user. */
	private String addReply(Params p) {
		if (p.get("answer", "").trim().isEmpty())
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "內容不可空白"));
		Row user = user(s, p.get("wmid", ""));
		s.insert("reply", "ct_id", new Row().with("moid", p.get("moid", "")).with("cid", p.get("cid", ""))
				.with("user_name", user.get("name")).with("user_icon", user.get("pic")).with("user_time", now())
				.with("user_memo", p.get("answer")));
		return AppServer.doc(s.tag("code", "1"));
	}

	/**
	 * The forum: its types; a type's topics (clt_id); a topic and its comments (cl_id); or the
	 * topics whose title or text holds the search.
	 */
	private String forum(Params p) {
		String moid = p.get("moid", ""), apid = p.get("apid", "");
		if (p.get("search") != null) {
			StringBuilder sb = new StringBuilder();
			for (Row t : s.find("topic", "moid", moid, "apid", apid)) {
				if (t.get("title").contains(p.get("search")) || t.get("intro").contains(p.get("search")))
					sb.append(s.element("list", topicRow(t)));
			}
			return AppServer.doc(sb.toString());
		}
		if (p.get("cl_id") != null) {
			Row t = s.first("topic", "moid", moid, "cid", p.get("cid", ""), "cl_id", p.get("cl_id"));
			if (t == null)
				return AppServer.doc("");
			return AppServer.doc(s.element("get_module_content", topicRow(t))
					+ s.lists(s.find("comment", "moid", moid, "cl_id", t.get("cl_id"))));
		}
		if (p.get("clt_id") != null) {
			StringBuilder sb = new StringBuilder();
			for (Row t : s.find("topic", "moid", moid, "cid", p.get("cid", ""), "clt_id", p.get("clt_id")))
				sb.append(s.element("list", topicRow(t)));
			return AppServer.doc(sb.toString());
		}
		StringBuilder sb = new StringBuilder();
		for (Row type : s.find("forum_type", "moid", moid, "apid", apid)) {
			Row out = new Row();
			out.putAll(type);
			out.put("ct_count", String.valueOf(s.find("topic", "moid", moid, "clt_id", type.get("clt_id")).size()));
			sb.append(s.element("list", out));
		}
		return AppServer.doc(sb.toString());
	}

	private Row topicRow(Row t) {
		Row out = new Row();
		out.putAll(t);
		out.put("ct_count", String.valueOf(s.find("comment", "moid", t.get("moid"), "cl_id", t.get("cl_id")).size()));
		return out;
	}

	/** A new topic in the forum type whose cid is sent, from this device. */
	private String addTopic(Params p) {
		if (p.get("answer", "").trim().isEmpty())
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "內容不可空白"));
		Row type = s.first("forum_type", "moid", p.get("moid", ""), "cid", p.get("cid", ""));
		if (type == null)
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "沒有這個分類"));
		s.insert("topic", "cl_id", new Row().with("moid", type.get("moid")).with("apid", type.get("apid"))
				.with("cid", type.get("cid")).with("clt_id", type.get("clt_id")).with("title", p.get("answer"))
				.with("intro", p.get("answer")).with("updt", now()).with("lat", "0").with("lng", "0"));
		return AppServer.doc(s.tag("code", "1"));
	}

	/** A comment on a topic, by the WMID's user. */
	private String addComment(Params p) {
		if (p.get("answer", "").trim().isEmpty())
			return AppServer.doc(s.tag("code", "0") + s.tag("message", "內容不可空白"));
		Row user = user(s, p.get("wmid", ""));
		s.insert("comment", "ct_id", new Row().with("moid", p.get("moid", "")).with("cid", p.get("cid", ""))
				.with("cl_id", p.get("cl_id", "")).with("answer", p.get("answer")).with("user_name", user.get("name"))
				.with("user_pic", user.get("pic")).with("user_time", now()));
		return AppServer.doc(s.tag("code", "1"));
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
		Row user = user(s, p.get("wmid", ""));
		Row m = new Row().with("moid", p.get("moid", "")).with("apid", p.get("apid", "")).with("cid", p.get("cid", ""))
				.with("re_ct_id", p.get("re_ct_id", "0")).with("answer", p.get("answer"))
				.with("user_name", user.get("name")).with("user_pic", user.get("pic")).with("user_time", now());
		s.insert("message", "ct_id", m);
		return AppServer.doc(s.tag("code", "1") + s.tag("ct_id", m.get("ct_id")));
	}

	/** The user a WMID was given to (by their sign-in id), or a guest. */
	static Row user(AppServer s, String wmid) {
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
		return branch.paypal(p);
	}

	String card(Params p) {
		return shop.card(p.get("body", ""));
	}
}
