/*
 * Stand-in for the servers the app talks to, which are not to be had here: the settings address,
 * the service (HTTPPostHandler), the feed pages, the document download and the messenger API
 * (MAMessagesAPIClient). It works from its own state in memory, seeded from stubs/data, and
 * answers in the shapes that XmlHelper and MAMessagesAPIClient read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	public static final String SERVICE_PATH = "MedStarAndroidService/service.php";
	static final File DATA = new File("stubs/data");

	private final HttpServer http;
	private final JSONObject seed;
	private final JSONObject dispatch;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> threads = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private int threadFetches;

	public StandInServer() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File(DATA, "standin.json").toPath()), StandardCharsets.UTF_8));
		dispatch = seed.getJSONObject("dispatch");
		addAll(users, seed.getJSONArray("users"));
		addAll(threads, seed.getJSONArray("threads"));
		addAll(messages, seed.getJSONArray("messages"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		http.start();
	}

	/** Base address with a trailing "/", as the settings reply gives it. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String settingsUrl() {
		return base() + "settings.xml";
	}

	public String messengerUrl() {
		return base() + "messenger/index.php";
	}

	public void stop() {
		http.stop(0);
	}

	// ---- calls with which a test changes or reads the state ----

	public synchronized void setUserState(String mail, String state, String... roles) throws Exception {
		JSONObject u = userByMail(mail);
		u.put("state", state);
		u.put("roles", new JSONArray(roles));
	}

	/** "unknown" when no such user, else the stored state. */
	public synchronized String stateOf(String mail) throws Exception {
		JSONObject u = userByMail(mail);
		return u == null ? "unknown" : u.getString("state");
	}

	public synchronized String passwordOf(String mail) {
		return passwords.get(mail);
	}

	/** A message from another user (a dispatcher's reply) on a thread. */
	public synchronized void addMessage(int thread, int userId, String text, long timestamp) throws Exception {
		messages.add(new JSONObject().put("thread", thread).put("user_id", userId).put("timestamp", timestamp).put("message", text));
	}

	public synchronized void setAircraft(int thread, String to, int minutesRemaining, long updated) throws Exception {
		JSONObject t = thread(thread);
		t.put("aircraft_to", to).put("aircraft_time_remaining", minutesRemaining).put("aircraft_time_updated", updated);
	}

	public synchronized List<JSONObject> messagesOf(int thread) throws Exception {
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject m : messages) {
			if (m.getInt("thread") == thread) {
				res.add(m);
			}
		}
		return res;
	}

	public synchronized int threadCount() {
		return threads.size();
	}

	/** How many times a thread has been fetched. */
	public synchronized int threadFetches() {
		return threadFetches;
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		int status = 200;
		String type = "text/xml; charset=utf-8";
		byte[] body;
		try {
			if (path.equals("/settings.xml")) {
				body = xml("<server>" + base() + "</server><path>" + SERVICE_PATH + "</path>");
			} else if (path.equals("/" + SERVICE_PATH)) {
				body = xml(service(p));
			} else if (path.startsWith("/MedStar/feeds/")) {
				type = "text/html; charset=utf-8";
				body = feed(path.substring("/MedStar/feeds/".length())).getString("page").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/MedStarAndroidService/docService.php") && "getDocument".equals(p.get("task"))) {
				type = "application/pdf";
				body = Files.readAllBytes(new File(DATA, "docs/" + Integer.parseInt(p.get("fid")) + ".pdf").toPath());
			} else if (path.startsWith("/messenger/index.php/")) {
				type = "application/json";
				body = messenger(ex.getRequestMethod(), path.substring("/messenger/index.php".length()), p).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				throw new Refused(404, "no such page");
			}
		} catch (Refused r) {
			status = r.status;
			type = "text/plain";
			body = r.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] xml(String inner) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><medstar>" + inner + "</medstar>").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(Object s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> res = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		in.transferTo(body);
		String query = ex.getRequestURI().getRawQuery();
		String form = (query == null ? "" : query) + "&" + body.toString("ISO-8859-1");
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				res.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return res;
	}

	// ---- service ----

	private String service(Map<String, String> p) throws Exception {
		String task = String.valueOf(p.get("task"));
		switch (task) {
		case "getDispatch":
			return "<dispatch>" + esc(dispatch.getString("number")) + "</dispatch>"
					+ "<use_dispatch_sms>" + dispatch.getBoolean("use_dispatch_sms") + "</use_dispatch_sms>"
					+ "<use_dispatch_email>" + dispatch.getBoolean("use_dispatch_email") + "</use_dispatch_email>"
					+ "<use_dispatch_messenger>" + dispatch.getBoolean("use_dispatch_messenger") + "</use_dispatch_messenger>";
		case "getState":
			return userState(user(p.get("firstname"), p.get("lastname"), p.get("mail")));
		case "register":
			JSONObject u = user(p.get("firstname"), p.get("lastname"), p.get("mail"));
			if (u == null) {
				u = new JSONObject().put("pid", users.size() + 100).put("state", "pending").put("roles", new JSONArray());
				users.add(u);
			}
			for (String k : new String[] { "firstname", "lastname", "mail", "phone", "organisation", "certification", "stateValue", "countyValue" }) {
				u.put(k, p.get(k));
			}
			return userState(u);
		case "getFeeds":
			StringBuilder feeds = new StringBuilder("<feeds>");
			for (JSONObject f : list(seed.getJSONArray("feeds"))) {
				feeds.append("<feed id=\"").append(f.getInt("id")).append("\" modified=\"").append(esc(f.getString("modified")))
						.append("\"><title>").append(esc(f.getString("title"))).append("</title><description>")
						.append(esc(f.getString("description"))).append("</description></feed>");
			}
			return feeds.append("</feeds>").toString();
		case "getLeadershipContacts":
		case "getBusinessContacts":
			String section = task.equals("getLeadershipContacts") ? "leadership" : "business";
			StringBuilder contacts = new StringBuilder("<contacts>");
			for (JSONObject c : list(seed.getJSONObject("contacts").getJSONArray(section))) {
				contacts.append("<contact type=\"").append(c.getString("type")).append("\"><text>").append(esc(c.getString("text")))
						.append("</text><detailText>").append(esc(c.getString("detailText"))).append("</detailText><img>")
						.append(c.getString("img")).append("</img><values>");
				JSONObject values = c.optJSONObject("values");
				for (int i = 0; values != null && i < values.names().length(); i++) {
					String name = values.names().getString(i);
					contacts.append("<value name=\"").append(name).append("\">").append(esc(values.getString(name))).append("</value>");
				}
				contacts.append("</values></contact>");
			}
			return contacts.append("</contacts>").toString();
		case "getDocuments":
			StringBuilder docs = new StringBuilder("<documents>");
			for (JSONObject d : list(seed.getJSONArray("documents"))) {
				File file = new File(DATA, "docs/" + d.getInt("fileid") + ".pdf");
				docs.append("<document id=\"").append(d.getInt("id")).append("\" name=\"").append(esc(d.getString("name")))
						.append("\" description=\"").append(esc(d.getString("description"))).append("\" fileid=\"")
						.append(d.getInt("fileid")).append("\" modified=\"").append(d.getString("modified"))
						.append("\" parent=\"").append(d.getInt("parent")).append("\" size=\"").append(file.length())
						.append("\" doctype=\"").append(d.getString("doctype")).append("\"/>");
			}
			return docs.append("</documents>").toString();
		default:
			throw new Refused(400, "unknown task " + task);
		}
	}

	private static String userState(JSONObject u) throws Exception {
		if (u == null) {
			return "<user state=\"unknown\"/>";
		}
		StringBuilder sb = new StringBuilder("<user state=\"").append(u.getString("state")).append("\"><roles>");
		JSONArray roles = u.getJSONArray("roles");
		for (int i = 0; i < roles.length(); i++) {
			sb.append("<role>").append(roles.getString(i)).append("</role>");
		}
		return sb.append("</roles></user>").toString();
	}

	private JSONObject feed(String page) throws Exception {
		for (JSONObject f : list(seed.getJSONArray("feeds"))) {
			if ((f.getInt("id") + ".html").equals(page)) {
				return f;
			}
		}
		throw new Refused(404, "no such feed");
	}

	// ---- messenger ----

	private JSONObject messenger(String method, String path, Map<String, String> p) throws Exception {
		String[] parts = path.substring(1).split("/");
		if (path.equals("/findUser")) {
			JSONObject u = user(p.get("firstname"), p.get("lastname"), p.get("mail"));
			if (u == null) {
				throw new Refused(404, "unknown user");
			}
			return new JSONObject().put("user", new JSONObject().put("pid", u.getInt("pid")));
		} else if (path.equals("/users/hasPassword")) {
			return new JSONObject().put("password", passwords.containsKey(known(p.get("mail")).getString("mail")));
		} else if (path.equals("/users/password") && method.equals("PUT")) {
			passwords.put(known(p.get("mail")).getString("mail"), p.get("password"));
			return ok();
		} else if (path.equals("/login")) {
			if (p.get("password") == null || !p.get("password").equals(passwords.get(known(p.get("mail")).getString("mail")))) {
				throw new Refused(401, "wrong password");
			}
			return ok();
		} else if (path.equals("/users/registerPush/android")) {
			known(p.get("mail")).put("gcm_token", p.get("gcm_token"));
			return ok();
		} else if (parts[0].equals("threads") && parts.length == 3 && parts[1].equals("user")) {
			JSONArray res = new JSONArray();
			for (JSONObject t : threads) {
				if (t.getInt("user_id") == Integer.parseInt(parts[2])) {
					res.put(new JSONObject(t.toString()).put("messages_count", messagesOf(t.getInt("id")).size()));
				}
			}
			return new JSONObject().put("threads", res);
		} else if (parts[0].equals("threads") && parts.length == 2) {
			threadFetches++;
			return threadReply(thread(Integer.parseInt(parts[1])));
		} else if (parts[0].equals("threads") && parts.length == 3) {
			JSONObject t = thread(Integer.parseInt(parts[1]));
			return new JSONObject().put("message", post(t, parts[2], p));
		} else if (path.equals("/message") || path.equals("/location")) {
			long now = System.currentTimeMillis() / 1000;
			JSONObject t = new JSONObject().put("id", threads.size() + 1).put("user_id", Integer.parseInt(p.get("user_id")))
					.put("timestamp", now).put("aircraft_to", "").put("aircraft_time_remaining", 0).put("aircraft_time_updated", 0);
			threads.add(t);
			post(t, path.substring(1), p);
			return threadReply(t);
		}
		throw new Refused(404, "no such call");
	}

	private JSONObject post(JSONObject thread, String kind, Map<String, String> p) throws Exception {
		JSONObject m = new JSONObject().put("thread", thread.getInt("id")).put("user_id", Integer.parseInt(p.get("user_id")))
				.put("timestamp", System.currentTimeMillis() / 1000);
		if (kind.equals("message")) {
			m.put("message", p.get("message"));
		} else if (kind.equals("location")) {
			m.put("latitude", Double.parseDouble(p.get("latitude"))).put("longitude", Double.parseDouble(p.get("longitude")));
		} else {
			throw new Refused(404, "no such call");
		}
		messages.add(m);
		return m;
	}

	private JSONObject threadReply(JSONObject thread) throws Exception {
		JSONArray res = new JSONArray();
		for (JSONObject m : messagesOf(thread.getInt("id"))) {
			JSONObject sender = userByPid(m.getInt("user_id"));
			JSONObject out = new JSONObject(m.toString()).put("name", sender == null ? "" : sender.getString("firstname") + " " + sender.getString("lastname"));
			for (String k : new String[] { "message", "picture", "latitude", "longitude" }) {
				if (!out.has(k)) {
					out.put(k, JSONObject.NULL);
				}
			}
			res.put(out);
		}
		return new JSONObject().put("thread", new JSONObject(thread.toString())).put("messages", res);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "ok");
	}

	// ---- lookups ----

	private JSONObject user(String first, String last, String mail) throws Exception {
		JSONObject u = userByMail(mail);
		return u != null && u.getString("firstname").equalsIgnoreCase(first) && u.getString("lastname").equalsIgnoreCase(last) ? u : null;
	}

	private JSONObject userByMail(String mail) throws Exception {
		for (JSONObject u : users) {
			if (u.getString("mail").equalsIgnoreCase(String.valueOf(mail))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userByPid(int pid) throws Exception {
		for (JSONObject u : users) {
			if (u.getInt("pid") == pid) {
				return u;
			}
		}
		return null;
	}

	private JSONObject known(String mail) throws Exception {
		JSONObject u = userByMail(mail);
		if (u == null) {
			throw new Refused(404, "unknown user");
		}
		return u;
	}

	private JSONObject thread(int id) throws Exception {
		for (JSONObject t : threads) {
			if (t.getInt("id") == id) {
				return t;
			}
		}
		throw new Refused(404, "unknown thread");
	}

	private static void addAll(List<JSONObject> to, JSONArray from) throws Exception {
		to.addAll(list(from));
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			res.add(a.getJSONObject(i));
		}
		return res;
	}

	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
