/*
 * Stand-in for the app's own server (not part of the app): a small HTTP server on this machine,
 * used by the tests and the start. It answers each order the app sends with the XML elements the
 * app's parsers read, from the content in data.xml, and keeps what the app sends in memory so a
 * later read shows it. It serves the pictures the data names, the verify address (which refuses
 * every code), the PayPal NVP address and the card gateway's SOAP address; both billing
 * addresses answer unpaid until a test's own call sets paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

public class AppServer {
	/** The system property the app reads its server address from (Utility.SERVER_PROPERTY). */
	public static final String SERVER_PROPERTY = "a259.server";

	/** A record: field name to value, in the data file's order. */
	public static class Row extends LinkedHashMap<String, String> {
		public Row with(String key, String value) {
			put(key, value);
			return this;
		}
	}

	/** A request's parameters; the first of a repeated key wins. */
	public static class Params extends LinkedHashMap<String, String> {
		public String get(String key, String otherwise) {
			String v = get(key);
			return v == null ? otherwise : v;
		}
	}

	private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
	/** Every request's parameters, oldest first. */
	private final List<Params> requests = Collections.synchronizedList(new ArrayList<Params>());
	private final Orders orders = new Orders(this);
	private HttpServer server;
	private String base;
	private boolean paid;

	/** Starts on a free port and points the app at it. */
	public static AppServer start() throws IOException {
		AppServer s = new AppServer();
		s.load();
		s.listen();
		return s;
	}

	private void listen() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(SERVER_PROPERTY, base);
	}

	public void stop() {
		server.stop(0);
	}

	/** The address the app is pointed at, without a trailing slash. */
	public String base() {
		return base;
	}

	// ---------------- state ----------------
	public synchronized List<Row> table(String name) {
		List<Row> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Row>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The rows of a table whose fields hold every given value. */
	public synchronized List<Row> find(String name, String... keyValues) {
		List<Row> out = new ArrayList<Row>();
		for (Row row : table(name)) {
			boolean match = true;
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (!keyValues[i + 1].equals(row.get(keyValues[i])))
					match = false;
			}
			if (match)
				out.add(row);
		}
		return out;
	}

	public Row first(String name, String... keyValues) {
		List<Row> rows = find(name, keyValues);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Appends a row, giving it the next number under idField. */
	public synchronized Row insert(String name, String idField, Row row) {
		int next = 1;
		for (Row r : table(name)) {
			try {
				next = Math.max(next, Integer.parseInt(r.get(idField)) + 1);
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		row.put(idField, String.valueOf(next));
		table(name).add(row);
		return row;
	}

	/** The app's own record: aid, layout and switches. */
	public Row app() {
		return table("app").get(0);
	}

	/** Billing: the card gateway and PayPal answer paid only after a test sets it. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean paid() {
		return paid;
	}

	/** The requests received so far whose order (or METHOD, for the PayPal NVP address) is given. */
	public List<Params> requests(String order) {
		List<Params> out = new ArrayList<Params>();
		synchronized (requests) {
			for (Params p : requests) {
				if (order.equals(p.get("order")) || order.equals(p.get("METHOD")))
					out.add(p);
			}
		}
		return out;
	}

	// ---------------- data ----------------
	private void load() throws IOException {
		try (InputStream in = AppServer.class.getResourceAsStream("data.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Row row = new Row();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
					row.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				// long texts stand as child elements
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c.getNodeType() == Node.ELEMENT_NODE)
						row.put(c.getNodeName(), c.getTextContent().trim());
				}
				table(n.getNodeName()).add(row);
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// ---------------- XML ----------------
	/** A value as the app sees it: the data's paths (pictures, pages) become addresses on this server. */
	public String value(String v) {
		if (v == null)
			return "";
		return v.startsWith("/") ? base + v : v;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One element holding each field as a child element. */
	public String element(String name, Map<String, String> row) {
		StringBuilder sb = new StringBuilder("<").append(name).append('>');
		for (Map.Entry<String, String> e : row.entrySet())
			sb.append(tag(e.getKey(), e.getValue()));
		return sb.append("</").append(name).append('>').toString();
	}

	public String tag(String name, String value) {
		return "<" + name + ">" + escape(value(value)) + "</" + name + ">";
	}

	/** Each row as a list element. */
	public String lists(List<Row> rows) {
		StringBuilder sb = new StringBuilder();
		for (Row r : rows)
			sb.append(element("list", r));
		return sb.toString();
	}

	public static String doc(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + body + "</root>";
	}

	// ---------------- HTTP ----------------
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				picture(ex, path.substring(1));
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			Params p = parse(ex.getRequestURI().getRawQuery());
			if (body.length > 0 && "POST".equals(ex.getRequestMethod()))
				p.put("body", new String(body, "utf-8"));
			p.put("path", path);
			requests.add(p);
			String reply;
			String type = "text/xml; charset=utf-8";
			if (path.equals("/verify")) {
				reply = orders.verify(p);
			} else if (path.equals("/paypal")) {
				reply = orders.paypal(p);
				type = "text/plain; charset=utf-8";
			} else if (path.equals("/card")) {
				reply = orders.card(p);
			} else if (path.equals("/api")) {
				reply = orders.api(p);
			} else {
				reply = null;
			}
			if (reply == null) {
				send(ex, 404, "text/plain", "no such order".getBytes("utf-8"));
			} else {
				send(ex, 200, type, reply.getBytes("utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("utf-8"));
		}
	}

	private void picture(HttpExchange ex, String name) throws IOException {
		InputStream in = AppServer.class.getResourceAsStream(name);
		if (in == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "image/png", readAll(in));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Params parse(String query) throws IOException {
		Params p = new Params();
		if (query == null)
			return p;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			v = URLDecoder.decode(v, "utf-8");
			if (!p.containsKey(k))
				p.put(k, v);
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
