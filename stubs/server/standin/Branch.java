/*
 * Part of the app server's stand-in (see AppServer): the branch shop (module 22), the PayPal
 * store's goods (a shop of the same module without branches) and PayPal. Its
 * areas, branches, goods with types and specs, sort orders and pay methods come from the data;
 * favourites, questions, cart lines and orders are kept in memory. The PayPal NVP address
 * approves checkouts but declines every payment until a test calls setPaid(true).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppServer.Params;
import standin.AppServer.Row;

class Branch {
	private final AppServer s;
	private final Shop shop;
	private int nextToken = 1;

	Branch(AppServer server, Shop shop) {
		s = server;
		this.shop = shop;
	}

	private static String msg(AppServer s, String code, String message) {
		return AppServer.doc(s.tag("code", code) + s.tag("message", message));
	}

	String message(Params p) {
		Row b = s.first("shop", "cid", p.get("cid", ""));
		return AppServer.doc(b == null ? "" : s.tag("message", b.get("message")) + s.tag("shopcar3_file", b.get("pic")));
	}

	/** The country (no id), its states (smcoid), a state's cities (smsid) or a city's areas (smcid). */
	String area(Params p) {
		if (p.get("smcid") != null)
			return AppServer.doc(s.lists(s.find("area", "smcid", p.get("smcid"))));
		if (p.get("smsid") != null)
			return AppServer.doc(s.lists(s.find("city", "smsid", p.get("smsid"))));
		if (p.get("smcoid") != null)
			return AppServer.doc(s.lists(s.find("state", "smcoid", p.get("smcoid"))));
		return AppServer.doc(s.tag("smcoid", s.table("state").get(0).get("smcoid")));
	}

	/** Branches of an area, branches by distance from a point, a branch's goods, or one goods item. */
	String content(Params p) {
		String moid = p.get("moid", "");
		if (p.get("sg_id") != null) {
			Row g = s.first("goods", "moid", moid, "sg_id", p.get("sg_id"));
			if (g == null)
				return AppServer.doc("");
			StringBuilder sb = new StringBuilder(s.element("get_module_content", g));
			for (Row spec : s.find("spec_group", "sg_id", g.get("sg_id"))) {
				sb.append("<cpgs>").append(s.tag("cpgs_id", spec.get("cpgs_id"))).append(s.tag("cpgs_name", spec.get("cpgs_name")));
				for (Row c : s.find("spec", "cpgs_id", spec.get("cpgs_id")))
					sb.append("<ccst>").append(s.tag("ccst_id", c.get("ccst_id"))).append(s.tag("ccst_name", c.get("ccst_name"))).append("</ccst>");
				sb.append("</cpgs>");
			}
			return AppServer.doc(sb.toString());
		}
		if ("1".equals(p.get("storelist")))
			return goods(p);
		if (p.get("smaid") != null)
			return AppServer.doc(s.lists(s.find("branch", "moid", moid, "area_id", p.get("smaid"))));
		// near a point: nearest first
		final double lat = Double.parseDouble(p.get("lat", "0")), lng = Double.parseDouble(p.get("lng", "0"));
		List<Row> branches = new ArrayList<Row>(s.find("branch", "moid", moid));
		Collections.sort(branches, new Comparator<Row>() {
			@Override
			public int compare(Row a, Row b) {
				return Double.compare(far(a, lat, lng), far(b, lat, lng));
			}
		});
		return AppServer.doc(s.lists(branches));
	}

	private static double far(Row r, double lat, double lng) {
		double dlat = Double.parseDouble(r.get("lat")) - lat, dlng = Double.parseDouble(r.get("lng")) - lng;
		return dlat * dlat + dlng * dlng;
	}

	/** A branch's goods on sale, by type (cst_id), sub type (sec_id), search and sort (serach_type). */
	private String goods(Params p) {
		List<Row> rows = new ArrayList<Row>();
		for (Row g : s.find("goods", "moid", p.get("moid", ""), "cid", p.get("cid", ""))) {
			if (p.get("cps_id") != null && !p.get("cps_id").equals(g.get("cps_id")))
				continue;
			if (p.get("cst_id") != null && !p.get("cst_id").equals(g.get("cst_id")))
				continue;
			if (p.get("sec_id") != null && !p.get("sec_id").equals(g.get("sec_id")))
				continue;
			if (p.get("search") != null && !g.get("title").contains(p.get("search")))
				continue;
			rows.add(g);
		}
		final String sort = p.get("serach_type", "");
		if (!sort.isEmpty()) {
			Collections.sort(rows, new Comparator<Row>() {
				@Override
				public int compare(Row a, Row b) {
					int up = Integer.compare(Integer.parseInt(a.get("price")), Integer.parseInt(b.get("price")));
					return "2".equals(sort) ? -up : up;
				}
			});
		}
		return shop.page(p, rows);
	}

	String types(Params p) {
		StringBuilder sb = new StringBuilder();
		for (Row t : s.find("branch_type", "cid", p.get("cid", ""))) {
			sb.append("<first>").append(s.tag("cst_id", t.get("cst_id"))).append(s.tag("name", t.get("name")));
			for (Row sub : s.find("branch_subtype", "cst_id", t.get("cst_id")))
				sb.append("<second>").append(s.tag("sec_id", sub.get("sec_id"))).append(s.tag("name", sub.get("name"))).append("</second>");
			sb.append("</first>");
		}
		return AppServer.doc(sb.toString());
	}

	String sorts(Params p) {
		return AppServer.doc(s.lists(s.find("goods_sort", "cid", p.get("cid", ""))));
	}

	/** This device's favourites of a branch. */
	String favorites(Params p) {
		StringBuilder sb = new StringBuilder();
		for (Row f : s.find("favorite", "wmid", p.get("wmid", ""), "cps_id", p.get("cps_id", ""))) {
			Row g = s.first("goods", "sg_id", f.get("sg_id"));
			sb.append(s.element("list", new Row().with("sg_id", g.get("sg_id")).with("sg_name", g.get("title"))
					.with("sg_price", g.get("price")).with("cps_id", g.get("cps_id")).with("cid", g.get("cid"))));
		}
		return AppServer.doc(sb.toString());
	}

	synchronized String favorite(Params p, boolean add) {
		List<Row> had = s.find("favorite", "wmid", p.get("wmid", ""), "sg_id", p.get("sg_id", ""));
		if (add && had.isEmpty())
			s.table("favorite").add(new Row().with("wmid", p.get("wmid", "")).with("cps_id", p.get("cps_id", "")).with("sg_id", p.get("sg_id", "")));
		if (!add)
			s.table("favorite").removeAll(had);
		return msg(s, "1", add ? "已加入收藏" : "已取消收藏");
	}

	/** A goods item's questions; a secret one only for the device that asked it. */
	String questions(Params p) {
		List<Row> rows = new ArrayList<Row>();
		for (Row q : s.find("goods_question", "sg_id", p.get("sg_id", ""), "cps_id", p.get("cps_id", ""))) {
			if (!"1".equals(q.get("is_secret")) || q.get("wmid").equals(p.get("wmid", "")))
				rows.add(q);
		}
		if (rows.isEmpty())
			return AppServer.doc(s.tag("error", "目前沒有問題"));
		return shop.page(p, rows);
	}

	String ask(Params p) {
		if (p.get("problem", "").trim().isEmpty())
			return msg(s, "0", "請輸入問題");
		Row user = Orders.user(s, p.get("wmid", ""));
		s.insert("goods_question", "qid", new Row().with("cid", p.get("cid", "")).with("cps_id", p.get("cps_id", ""))
				.with("sg_id", p.get("sg_id", "")).with("wmid", p.get("wmid", "")).with("problem", p.get("problem"))
				.with("is_secret", p.get("is_secret", "0")).with("pdt", String.valueOf(System.currentTimeMillis() / 1000)).with("adt", "0").with("answer", "")
				.with("is_reply", "0").with("wm_name", user.get("name")).with("wm_pic", user.get("pic")));
		return msg(s, "1", "問題已送出");
	}

	/** The branch cart: lines with their specs, sg_shipping and sg_total; a message when empty. */
	String cart(Params p) {
		List<Row> lines = shop.lines(p);
		if (lines.isEmpty())
			return AppServer.doc(s.tag("message", "購物車內沒有商品"));
		StringBuilder sb = new StringBuilder();
		for (Row l : lines) {
			Row g = s.first("goods", "sg_id", l.get("sg_id"));
			sb.append("<list>");
			for (String[] kv : new String[][] { { "oc_id", l.get("oc_id") }, { "wmid", p.get("wmid", "") }, { "title", g.get("title") },
					{ "price", g.get("price") }, { "cid", g.get("cid") }, { "cps_id", g.get("cps_id") }, { "sg_id", g.get("sg_id") },
					{ "sg_count", g.get("count") }, { "user_count", l.get("user_count") } })
				sb.append(s.tag(kv[0], kv[1]));
			Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(l.get("spec"));
			while (m.find()) {
				sb.append("<cpgs>");
				Matcher kv = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"").matcher(m.group(1));
				while (kv.find())
					sb.append(s.tag(kv.group(1), kv.group(2)));
				sb.append("</cpgs>");
			}
			sb.append("</list>");
		}
		int total = shop.total(lines);
		return AppServer.doc(sb + s.tag("sg_shipping", String.valueOf(shop.shipping(p.get("cid", ""), total)))
				+ s.tag("sg_total", String.valueOf(total)));
	}

	String payMethods(Params p) {
		return AppServer.doc(s.lists(s.find("pay_method", "cid", p.get("cid", ""))));
	}

	/** A PayPal order: only once PayPal has completed a payment of its total. */
	synchronized String paypalOrder(Params p) {
		Row payment = null;
		for (Row pay : s.find("paypal", "status", "Completed")) {
			if (pay.get("AMT").equals(p.get("sg_total")) && !"1".equals(pay.get("used")))
				payment = pay;
		}
		if (payment == null)
			return msg(s, "0", "PayPal 付款未完成");
		Row order = shop.order(p);
		if (order == null)
			return msg(s, "0", "訂單資料不完整");
		payment.put("used", "1");
		order.put("status", "1");
		order.put("pay", "PayPal " + payment.get("TOKEN"));
		return AppServer.doc(s.tag("code", "1") + s.tag("oid", order.get("oid")));
	}

	/** The buyer's orders of the shop, newest first, a page at a time. */
	String orders(Params p) {
		List<Row> rows = new ArrayList<Row>();
		for (Row o : s.find("order", "cid", p.get("cid", ""))) {
			if (!o.get("owner").equals(p.get("fb_id") != null ? p.get("fb_id") : "wmid:" + p.get("wmid", "")))
				continue;
			Row deliver = s.first("deliver_status", "deliver", o.get("deliver"));
			Row method = s.first("pay_method", "cid", o.get("cid"), "cpmc_id", o.get("cpmc_id"));
			rows.add(0, new Row().with("oid", o.get("oid")).with("order_number", o.get("OrderNo"))
					.with("order_time", o.get("time")).with("order_status", "1".equals(o.get("status")) ? "已付款" : "未付款")
					.with("order_pay_time", "1".equals(o.get("status")) ? o.get("time") : "")
					.with("order_deliver_status", deliver == null ? "" : deliver.get("title")).with("order_deliver_time", "").with("order_message", "")
					.with("order_ship", o.get("shipping"))
					.with("order_total", o.get("total")).with("order_pay_mathod", method == null ? "" : method.get("title"))
					.with("name", o.get("name")).with("tel", o.get("tel")).with("email", o.get("email"))
					.with("address", o.get("address")).with("memo", o.get("memo")).with("items", o.get("items")));
		}
		return shop.page(p, rows);
	}

	/** PayPal's NVP address: a checkout, its payer, and the payment (declined unless paid). */
	synchronized String paypal(Params p) {
		// No API credentials, VERSION or other NVP fields are checked here, while PayPal refuses a
		// call whose credentials it does not accept.
		String method = p.get("METHOD", "");
		if (method.equals("SetExpressCheckout")) {
			// Tokens here count up from EC-1001 for as long as this server runs; PayPal issues its
			// own token and then waits for the buyer to approve the checkout, a step this stub
			// skips.
			String token = "EC-" + (1000 + nextToken++);
			s.table("paypal").add(new Row().with("TOKEN", token).with("AMT", p.get("AMT", "")).with("status", "Created"));
			return "TOKEN=" + token + "&ACK=Success";
		}
		Row pay = s.first("paypal", "TOKEN", p.get("TOKEN", ""));
		if (pay == null)
			return "ACK=Failure&L_LONGMESSAGE0=" + enc("Invalid token");
		if (method.equals("GetExpressCheckoutDetails")) {
			// The same fixed payer comes back for every token, always with PAYERSTATUS verified;
			// PayPal answers with the details of the account that approved the checkout.
			return "TOKEN=" + pay.get("TOKEN") + "&EMAIL=" + enc("buyer@example.com") + "&PAYERID=PAYER259&PAYERSTATUS=verified"
					+ "&FIRSTNAME=" + enc("小明") + "&LASTNAME=" + enc("王") + "&COUNTRYCODE=TW&ACK=Success";
		}
		if (method.equals("DoExpressCheckoutPayment")) {
			// PAYERID and PAYMENTACTION are not read. The payment goes through only when a test
			// has called setPaid(true) and AMT is the same string as at checkout; with PayPal the
			// outcome depends on the buyer's approval and account, not on such a switch.
			if (!s.paid() || !pay.get("AMT").equals(p.get("AMT")))
				return "TOKEN=" + pay.get("TOKEN") + "&ACK=Failure&L_LONGMESSAGE0=" + enc("付款遭拒");
			pay.put("status", "Completed");
			return "TOKEN=" + pay.get("TOKEN") + "&PAYMENTSTATUS=Completed&ACK=Success";
		}
		return "ACK=Failure&L_LONGMESSAGE0=" + enc("Unknown method");
	}

	private static String enc(String v) {
		try {
			return java.net.URLEncoder.encode(v, "utf-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return v;
		}
	}
}
