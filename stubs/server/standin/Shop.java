/*
 * Part of the app server's stand-in (see AppServer): the shops. Goods, types and freight rules
 * come from the data; carts, buyer details, orders and payment reports are kept in memory. One
 * cart per shop (cid) and buyer (the sign-in id, else the WMID).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import standin.AppServer.Params;
import standin.AppServer.Row;

class Shop {
	private final AppServer s;

	Shop(AppServer server) {
		s = server;
	}

	private static String owner(Params p) {
		return p.get("fb_id") != null && !p.get("fb_id").isEmpty() ? p.get("fb_id") : "wmid:" + p.get("wmid", "");
	}

	private static String msg(AppServer s, String code, String message) {
		return AppServer.doc(s.tag("code", code) + s.tag("message", message));
	}

	/** Shop types, a type's goods (storelist), or one goods item (sg_id), a page at a time. */
	String content(Params p) {
		String moid = p.get("moid", ""), apid = p.get("apid", "");
		if (p.get("sg_id") != null) {
			Row g = s.first("goods", "moid", moid, "sg_id", p.get("sg_id"));
			return AppServer.doc(g == null ? "" : s.element("get_module_content", g));
		}
		List<Row> rows = new ArrayList<Row>();
		if ("1".equals(p.get("storelist"))) {
			for (Row g : s.find("goods", "moid", moid, "apid", apid, "cid", p.get("cid", ""), "cst_id", p.get("cst_id", ""))) {
				Row out = new Row();
				for (String k : new String[] { "apid", "cst_id", "moid", "cid", "title", "icon", "sg_id", "old_price", "price" })
					out.put(k, g.get(k));
				rows.add(out);
			}
		} else {
			for (Row t : s.find("shop_type", "moid", moid, "apid", apid)) {
				Row out = new Row();
				out.putAll(t);
				out.put("sum", String.valueOf(s.find("goods", "moid", moid, "cst_id", t.get("cst_id")).size()));
				rows.add(out);
			}
		}
		return page(p, rows);
	}

	/** The rows from start, a page of them, with the count sent and the page size. */
	String page(Params p, List<Row> rows) {
		int page = Integer.parseInt(s.app().get("page"));
		int start = 0;
		try {
			start = Integer.parseInt(p.get("start", "0"));
		} catch (NumberFormatException e) {
			// no start: the first page
		}
		List<Row> sent = rows.subList(Math.min(start, rows.size()), Math.min(start + page, rows.size()));
		return AppServer.doc(s.lists(sent) + s.tag("count", String.valueOf(sent.size())) + s.tag("page", String.valueOf(page)));
	}

	String message(Params p) {
		Row shop = s.first("shop", "cid", p.get("cid", ""));
		return AppServer.doc(s.tag("message", shop == null ? "" : shop.get("message")));
	}

	String freight(Params p) {
		Row shop = s.first("shop", "cid", p.get("cid", ""));
		if (shop == null)
			return AppServer.doc("");
		return AppServer.doc(s.tag("is_free", shop.get("is_free")) + s.tag("fixed_freight", shop.get("fixed_freight"))
				+ s.tag("total_amount", shop.get("total_amount")));
	}

	/** Sets a goods item's count in the buyer's cart, within its stock. */
	synchronized String add(Params p) {
		Row g = s.first("goods", "sg_id", p.get("sg_id", ""), "cid", p.get("cid", ""));
		if (g == null)
			return msg(s, "0", "沒有這項商品");
		int count = Integer.parseInt(p.get("count", "0"));
		if (count < 1)
			return msg(s, "0", "數量錯誤");
		if (count > Integer.parseInt(g.get("count")))
			return msg(s, "0", "庫存不足，目前剩 " + g.get("count") + " 件");
		Row line = s.first("cart", "owner", owner(p), "sg_id", g.get("sg_id"), "spec", p.get("cpgs", ""));
		if (line == null) {
			line = s.insert("cart", "oc_id", new Row().with("owner", owner(p)).with("cid", g.get("cid"))
					.with("sg_id", g.get("sg_id")).with("spec", p.get("cpgs", "")));
		}
		line.put("user_count", String.valueOf(count));
		return msg(s, "1", "已加入購物車");
	}

	synchronized String delete(Params p) {
		s.table("cart").removeAll(s.find("cart", "oc_id", p.get("oc_id", "")));
		return AppServer.doc(s.tag("code", "1"));
	}

	/** The buyer's cart lines. */
	List<Row> lines(Params p) {
		return s.find("cart", "owner", owner(p), "cid", p.get("cid", ""));
	}

	int total(List<Row> lines) {
		int total = 0;
		for (Row l : lines)
			total += Integer.parseInt(s.first("goods", "sg_id", l.get("sg_id")).get("price")) * Integer.parseInt(l.get("user_count"));
		return total;
	}

	/** Shipping of a goods total: free above the shop's amount when it says so, else fixed. */
	int shipping(String cid, int total) {
		Row shop = s.first("shop", "cid", cid);
		if (shop == null || total == 0)
			return 0;
		if ("1".equals(shop.get("is_free")) && total > Integer.parseInt(shop.get("total_amount")))
			return 0;
		return Integer.parseInt(shop.get("fixed_freight"));
	}

	/** The cart: its lines with the goods, sg_shipping and sg_total; a message when empty. */
	String cart(Params p) {
		List<Row> lines = lines(p);
		if (lines.isEmpty())
			return AppServer.doc(s.tag("message", "購物車內沒有商品"));
		StringBuilder sb = new StringBuilder();
		for (Row l : lines) {
			Row g = s.first("goods", "sg_id", l.get("sg_id"));
			sb.append(s.element("list", new Row().with("oc_id", l.get("oc_id")).with("cst_id", g.get("cst_id"))
					.with("cid", g.get("cid")).with("title", g.get("title")).with("price", g.get("price"))
					.with("wmid", p.get("wmid", "")).with("user_count", l.get("user_count")).with("sg_count", g.get("count"))
					.with("sg_id", g.get("sg_id"))));
		}
		int total = total(lines);
		return AppServer.doc(sb + s.tag("sg_shipping", String.valueOf(shipping(p.get("cid", ""), total)))
				+ s.tag("sg_total", String.valueOf(total)));
	}

	/** The buyer's details last given; for the ones never given, name and phone empty, the others "null". */
	String buyer(String element, Params p) {
		Row b = s.first("buyer", "cid", p.get("cid", ""), "owner", owner(p));
		Row out = new Row();
		for (String k : new String[] { "name", "tel", "email", "address", "memo" })
			out.put(k, b != null && !b.get(k).isEmpty() ? b.get(k) : k.equals("name") || k.equals("tel") ? "" : "null");
		return AppServer.doc(s.element(element, out));
	}

	/**
	 * Turns the buyer's cart into an order with their details (kept for next time) and empties
	 * the cart. Name and phone are required; the total sent must be the cart's with shipping.
	 */
	synchronized Row order(Params p) {
		List<Row> lines = lines(p);
		if (lines.isEmpty() || p.get("name", "").trim().isEmpty() || p.get("tel", "").trim().isEmpty())
			return null;
		int total = total(lines);
		int due = total + shipping(p.get("cid", ""), total);
		if (!String.valueOf(due).equals(p.get("sg_total")))
			return null;
		Row buyer = s.first("buyer", "cid", p.get("cid", ""), "owner", owner(p));
		if (buyer == null) {
			buyer = new Row().with("cid", p.get("cid", "")).with("owner", owner(p));
			s.table("buyer").add(buyer);
		}
		for (String k : new String[] { "name", "tel", "email", "address", "memo" })
			buyer.put(k, p.get(k, ""));
		StringBuilder items = new StringBuilder();
		for (Row l : lines) {
			Row g = s.first("goods", "sg_id", l.get("sg_id"));
			items.append(g.get("title")).append(l.get("spec").isEmpty() ? "" : "(" + l.get("spec") + ")").append(" x")
					.append(l.get("user_count")).append("; ");
			g.put("count", String.valueOf(Integer.parseInt(g.get("count")) - Integer.parseInt(l.get("user_count"))));
		}
		Row order = s.insert("order", "oid", new Row().with("owner", owner(p)).with("cid", p.get("cid", ""))
				.with("items", items.toString()).with("total", String.valueOf(due)).with("shipping", String.valueOf(due - total)).with("status", "0")
				.with("deliver", "0").with("time", Orders.now()));
		order.put("OrderNo", "A259" + (100000 + Integer.parseInt(order.get("oid"))));
		for (String k : new String[] { "name", "tel", "email", "address", "memo" })
			order.put(k, p.get(k, ""));
		// the shop's pay method of this kind of order: PayPal's or the cash one
		Row method = s.first("pay_method", "cid", p.get("cid", ""), "is_cash", "add_paypal_order_over".equals(p.get("order")) ? "1" : "0");
		order.put("cpmc_id", p.get("cpmc_id", method == null ? "" : method.get("cpmc_id")));
		s.table("cart").removeAll(lines);
		return order;
	}

	String sendOrder(Params p) {
		Row order = order(p);
		if (order == null)
			return msg(s, "0", "訂單資料不完整");
		return AppServer.doc(s.tag("code", "1") + s.tag("oid", order.get("oid")) + s.tag("OrderNo", order.get("OrderNo")));
	}

	/** What the card gateway needs for an order: the shop's number and password, and the total. */
	String cashInfo(Params p) {
		Row order = s.first("order", "OrderNo", p.get("OrderNo", ""));
		Row shop = order == null ? null : s.first("shop", "cid", order.get("cid"));
		if (shop == null)
			return AppServer.doc("");
		return AppServer.doc(s.tag("WebNo", shop.get("webno")) + s.tag("OrderNo", order.get("OrderNo"))
				+ s.tag("ECPlatform", shop.get("platform")) + s.tag("PassCode", "") + s.tag("Tranword", shop.get("tranword"))
				+ s.tag("TotalPrice", order.get("total")) + s.tag("OrderInfo", order.get("items")));
	}

	/** The app's report of a card payment, kept with the order. */
	String cardReport(Params p) {
		Row order = s.first("order", "oid", p.get("oid", ""));
		if (order == null)
			return msg(s, "0", "沒有這筆訂單");
		for (String k : new String[] { "WebNo", "BuySafeNo", "TranStatus", "RespCode", "PassCode", "TotalPrice", "ResponseMSG",
				"ApproveCode", "ErrorMessage" })
			order.put("report_" + k, p.get(k, ""));
		if ("S".equals(p.get("TranStatus")))
			order.put("status", "1");
		return msg(s, "1", "");
	}

	/**
	 * The card gateway (SOAP 1.1, CreditCardTrade): declines unless the test set paid; an
	 * approval carries a PassCode signed with the shop's Tranword.
	 */
	String card(String body) {
		String web = field(body, "WebNo"), orderNo = field(body, "OrderNo"), total = field(body, "TotalPrice");
		Row shop = s.first("shop", "webno", web);
		Row order = s.first("order", "OrderNo", orderNo);
		Row r = new Row().with("ApproveCode", "").with("BuySafeNo", "").with("ECPlatform", field(body, "ECPlatform"))
				.with("ErrorMessage", "").with("OrderNo", orderNo).with("PassCode", "").with("RespCode", "")
				.with("ResponseMSG", "").with("TotalPrice", total).with("TranStatus", "F").with("WebNo", web);
		if (shop == null || order == null || !order.get("total").equals(total)) {
			r.put("ErrorMessage", "訂單資料錯誤");
		} else if (field(body, "CardNo").length() < 16) {
			r.put("ErrorMessage", "卡號錯誤");
		} else if (!s.paid()) {
			r.put("ErrorMessage", "交易失敗，發卡銀行拒絕授權");
			r.put("RespCode", "05");
		} else {
			String buySafe = "BS" + order.get("OrderNo");
			r.put("BuySafeNo", buySafe);
			r.put("RespCode", "00");
			r.put("ApproveCode", "A" + order.get("oid"));
			r.put("ResponseMSG", "授權成功");
			r.put("TranStatus", "S");
			r.put("PassCode", sha1(web + shop.get("tranword") + buySafe + total + "00"));
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		sb.append("<CreditCardTradeResponse xmlns=\"http://tempuri.org/\"><CreditCardTradeResult>");
		// a field without a value is left out, as the gateway does
		for (java.util.Map.Entry<String, String> e : r.entrySet())
			if (!e.getValue().isEmpty())
				sb.append('<').append(e.getKey()).append('>').append(AppServer.escape(e.getValue())).append("</").append(e.getKey()).append('>');
		sb.append("</CreditCardTradeResult></CreditCardTradeResponse></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static String field(String xml, String name) {
		int a = xml.indexOf("<" + name + ">"), b = xml.indexOf("</" + name + ">");
		return a < 0 || b < a ? "" : xml.substring(a + name.length() + 2, b).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes("utf-8")))
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
