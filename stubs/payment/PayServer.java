// Stand-in for the Quavavel payment service that the net.quavavel SDK talks to, which can't be had.
// Written from the SDK's callers (SignedRequestBuilder, InitTask, OrderListTask, NotifySmsTask,
// ApiRequest.fetchConfig, QuavaVelSDKManager.showPayView): it signs a device's account in, opens a
// cashier page that records an order, and lists a user's orders. Billing is not rebuilt: every order
// stays unpaid unless a test calls markPaid. By hand: mvn -q compile exec:java
// -Dexec.mainClass=payment.PayServer -Dexec.classpathScope=compile (port 8090, the SDK's default).
package payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServer {
	static class Order {
		String oid, payType = "web", cdata, tradeno, desc;
		int uid, money, status, payTime;
	}

	private final HttpServer http;
	private final Map<String, Integer> uids = new HashMap<>(); // openid -> uid
	private final Map<Integer, String> sessions = new HashMap<>(); // uid -> session
	private final List<Order> orders = new ArrayList<>();

	private PayServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static PayServer start(int port) throws IOException {
		return new PayServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Only tests call this: the order is paid from now on. */
	public synchronized void markPaid(String oid) {
		Order order = find(oid);
		order.status = 1;
		order.payTime = (int) (System.currentTimeMillis() / 1000);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("payment stand-in at " + start(8090).url());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		String type = "text/html";
		try {
			if (path.equals("/sdk")) {
				body = command(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
				type = "application/json";
			} else if (path.equals("/pay")) {
				body = cashier(form(ex.getRequestURI().getRawQuery()));
			} else {
				body = "<html><body>OK</body></html>";
			}
		} catch (Exception e) {
			body = "{\"c\":-6,\"m\":\"" + e + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private boolean signedIn(Map<String, String> form) {
		String uid = form.get("uid");
		return uid != null && form.get("session") != null && form.get("session").equals(sessions.get(Integer.parseInt(uid)));
	}

	private static JSONObject config() throws Exception {
		return new JSONObject().put("iseal", 1).put("iserp", 1).put("isevp", 0).put("iseqr", 0).put("isevm", 1)
				.put("https", 0).put("smsfilters", new JSONArray());
	}

	private JSONObject command(Map<String, String> form) throws Exception {
		int cmd = Integer.parseInt(form.get("cmd"));
		if (cmd == 0) { // init: sign the device's account in
			String openid = form.get("openid");
			if (!uids.containsKey(openid)) {
				uids.put(openid, uids.size() + 1);
			}
			int uid = uids.get(openid);
			sessions.put(uid, UUID.randomUUID().toString());
			JSONObject user = new JSONObject().put("openid", openid).put("ts", System.currentTimeMillis() / 1000)
					.put("username", "user" + uid).put("session", sessions.get(uid)).put("url", url() + "/pay").put("uid", uid);
			return new JSONObject().put("c", 0).put("d", new JSONObject().put("config", config()).put("user", user));
		}
		if (!signedIn(form)) {
			return new JSONObject().put("c", -1).put("m", "session expired");
		}
		int uid = Integer.parseInt(form.get("uid"));
		JSONObject p = new JSONObject(form.get("p"));
		if (cmd == 0x305) { // config
			return new JSONObject().put("c", 0).put("d", new JSONObject().put("config", config()));
		}
		if (cmd == 0x306) { // the user's orders from "from" on, only those named in "oids" if any
			JSONArray list = new JSONArray();
			String oids = "," + p.optString("oids") + ",";
			int skip = p.optInt("from");
			for (Order o : orders) {
				if (o.uid == uid && (oids.equals(",,") || oids.contains("," + o.oid + ",")) && skip-- <= 0) {
					list.put(new JSONObject().put("oid", o.oid).put("status", o.status).put("amount", o.money)
							.put("paytype", o.payType).put("cdata", o.cdata).put("rid", String.valueOf(o.uid))
							.put("paytime", o.payTime).put("realmoney", o.money).put("tradeno", o.tradeno));
				}
			}
			return new JSONObject().put("c", 0).put("d", new JSONObject().put("a", list));
		}
		if (cmd == 0x307) { // an SMS payment's status: noted, the order stays as it is
			Order order = find(p.optString("oid"));
			if (order == null || order.uid != uid) {
				return new JSONObject().put("c", -5).put("m", "no such order");
			}
			order.payType = p.optString("src");
			return new JSONObject().put("c", 0).put("d", new JSONObject().put("status", p.optString("status")));
		}
		return new JSONObject().put("c", -100).put("m", "unknown command");
	}

	private Order find(String oid) {
		for (Order o : orders) {
			if (o.oid.equals(oid)) {
				return o;
			}
		}
		return null;
	}

	/** The cashier page: records an unpaid order and offers to pay it on the web or by SMS, or to cancel. */
	private String cashier(Map<String, String> form) {
		if (!signedIn(form)) {
			return "<html><body>session expired</body></html>";
		}
		Order order = new Order();
		order.oid = String.valueOf(orders.size() + 1);
		order.uid = Integer.parseInt(form.get("uid"));
		order.money = Integer.parseInt(form.get("money"));
		order.desc = form.get("desc");
		order.tradeno = form.get("tradeno");
		order.cdata = form.get("cdata");
		orders.add(order);
		String result = url() + "/pay/result?oid=" + order.oid + "&quavavel_result=";
		return "<html><body><p>" + order.desc.replace("<", "&lt;") + ": " + order.money + "元</p>"
				+ "<p><a href=\"" + result + "1\">网上支付</a></p>"
				+ "<p><a href=\"" + result + "1&src=sms&status=sent\">短信支付</a></p>"
				+ "<p><a href=\"" + result + "2\">取消</a></p></body></html>";
	}
}
