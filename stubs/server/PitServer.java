/*
 * Stand-in for the hospital platform and tenant server (not the real service): a small HTTP
 * server on this machine that answers the app's requests from the seed data it ships
 * (seed/*.json) and keeps what the app saves in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Each hospital of the hospital list (SvrList) has its own address (ServiceURL):
 * /hospital/&lt;TenantID&gt;/ on this server, under which the server's paths answer for it.
 * Requests: POST /WebPost/&lt;Handler&gt;.ashx with the JSON body
 * {"sid","devID","appCode","userCode","method":"TransMsgData","command":&lt;service&gt;,
 * "sendMsg":{"&lt;action&gt;":{fields},...}}, gzipped when Content-Encoding says so. Each action of
 * sendMsg is answered in turn and the answers are joined into one reply in the format that
 * com.ralderel.core.entity.TransDataResult reads.
 */
public class PitServer {

	/** The port the app's settings (R.string.market_platform, market_tenantaddr) point at. */
	public static final int PORT = 18080;

	/** One action of a request: fills the reply from the action's fields. */
	public interface Action {
		void answer(Request req, JSONObject fields, Reply reply) throws Exception;
	}

	/** The request being answered. */
	public static class Request {
		public String handler;
		public String command;
		public String sid;
		public String userCode;
		public String appCode;
		/** The TenantID of the hospital whose address was called; null at the platform's. */
		public String hospital;
	}

	/** The reply being built: tables of rows, a result object, or a failure. */
	public static class Reply {
		final JSONObject tables = new JSONObject();
		JSONObject result;
		String msg = "";
		int ret = 1;
		int count;

		public void table(String name, List<JSONObject> rows, String lastTime) throws Exception {
			JSONObject tab = new JSONObject();
			tab.put("LastTime", lastTime);
			tab.put("EmptyData", rows.isEmpty() ? 1 : 0);
			tab.put("rows", new JSONArray(rows));
			tables.put(name, tab);
			count += rows.size();
		}

		public void result(JSONObject result) {
			this.result = result;
		}

		public void fail(String msg) {
			ret = 0;
			this.msg = msg;
		}

		JSONObject toJson() throws Exception {
			JSONObject body = new JSONObject();
			body.put("ret", ret);
			body.put("msg", msg);
			body.put("count", count);
			body.put("partSign", 0);
			body.put("packNum", 1);
			body.put("nextReqNo", "");
			body.put("tables", tables);
			if (result != null)
				body.put("result", result);
			return body;
		}
	}

	private static final Pattern JSON_DATE = Pattern.compile("Date\\((-?\\d+)");

	private static final Pattern HOSPITAL_PATH = Pattern.compile("/hospital/(\\w+)(/.*)");

	private static PitServer running;

	private final AutoCloseable stopper = this::stop;

	private final HttpServer http;
	private final ServerSocket front;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final List<String> seeds = new ArrayList<String>();
	final String baseUrl;

	/**
	 * Starts the server on PORT once; later calls return the running one. Robolectric loads this
	 * class once per sandbox, so the server of another sandbox (registered in the system
	 * properties, which all share) is stopped first and this one starts from its seed.
	 */
	public static synchronized PitServer start() throws Exception {
		Object current = System.getProperties().get(PitServer.class.getName());
		if (running == null || current != running.stopper) {
			if (current instanceof AutoCloseable)
				((AutoCloseable) current).close();
			running = new PitServer(PORT);
			System.getProperties().put(PitServer.class.getName(), running.stopper);
		}
		return running;
	}

	private PitServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		baseUrl = "http://127.0.0.1:" + port + "/";
		loadSeed("platform");
		PlatformActions.register(this);
		loadSeed("drug");
		DrugActions.register(this);
		loadSeed("dp");
		DpActions.register(this);
		loadSeed("user");
		UserActions.register(this);
		loadSeed("hospital");
		loadSeed("tenant");
		TenantActions.register(this);
		http.createContext("/Plugin/", ex -> TenantActions.plugin(this, ex));
		loadSeed("sheet");
		SheetActions.register(this);
		loadSeed("library");
		LibraryActions.register(this);
		http.createContext("/WebPost/MergeFileHandler.ashx", ex -> SheetActions.upload(this, ex));
		loadSeed("booking");
		BookingActions.register(this);
		loadSeed("exam");
		ExamActions.register(this);
		http.createContext("/WebPost/", this::handle);
		http.createContext("/", this::file);
		http.start();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = front.accept();
					Thread one = new Thread(() -> pass(client));
					one.setDaemon(true);
					one.start();
				}
			} catch (IOException e) {
				// stopped
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * HttpServer refuses a request line with raw JSON in its query ("{", quotes), as the app's
	 * download URLs send it (?method=Download&sendMsg={...}). This front on PORT percent-encodes
	 * such characters and passes one request per connection on to it. A hospital's path
	 * /hospital/&lt;TenantID&gt;/... goes on as /... with the hospital in a Hospital header.
	 */
	private void pass(Socket client) {
		try (Socket c = client; Socket s = new Socket("127.0.0.1", http.getAddress().getPort())) {
			InputStream in = c.getInputStream(), back = s.getInputStream();
			String line = line(in);
			int from = line.indexOf(' ') + 1, to = line.lastIndexOf(' ');
			String path = line.substring(from, Math.max(from, to)), hospital = "";
			Matcher m = HOSPITAL_PATH.matcher(path);
			if (m.matches()) {
				hospital = "\r\nHospital: " + m.group(1);
				path = m.group(2);
			}
			StringBuilder target = new StringBuilder();
			for (char ch : path.toCharArray())
				target.append(ch > ' ' && ch < 127 && "\"<>\\^`{|}".indexOf(ch) < 0 ? String.valueOf(ch)
						: String.format("%%%02X", (int) ch));
			s.getOutputStream().write((line.substring(0, from) + target + line.substring(Math.max(from, to))
					+ hospital + "\r\nConnection: close\r\n").getBytes("ISO-8859-1"));
			Thread up = new Thread(() -> copy(in, s));
			up.setDaemon(true);
			up.start();
			c.getOutputStream().write((line(back) + "\r\nConnection: close\r\n").getBytes("ISO-8859-1"));
			copy(back, c);
		} catch (IOException e) {
			// the client or the server went away
		}
	}

	/** A line of the HTTP head, without its end. */
	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b; (b = in.read()) != -1 && b != '\n';)
			if (b != '\r')
				line.append((char) b);
		return line.toString();
	}

	private static void copy(InputStream in, Socket to) {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				to.getOutputStream().write(buf, 0, n);
		} catch (IOException e) {
			// closed
		}
	}

	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	/** The rows of a table; saves go into the same list. */
	public List<JSONObject> rows(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The rows whose columns equal every given field that the table has and that is not empty. */
	public List<JSONObject> select(String table, JSONObject fields, String... columns) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			boolean match = true;
			for (String column : columns) {
				String wanted = fields.optString(column);
				if (!wanted.isEmpty() && !wanted.equals(row.optString(column)))
					match = false;
			}
			if (match)
				found.add(row);
		}
		return found;
	}

	/** A date in the app's JSON form, e.g. /Date(1371795313000+08)/. */
	public static String jsonDate(long millis) {
		return "/Date(" + millis + "+08)/";
	}

	static String now() {
		return jsonDate(System.currentTimeMillis());
	}

	/** The milliseconds of a /Date(ms+08)/ value; an empty or other value counts as 0. */
	static long millis(String jsonDate) {
		Matcher m = JSON_DATE.matcher(jsonDate == null ? "" : jsonDate);
		return m.find() ? Long.parseLong(m.group(1)) : 0L;
	}

	static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	static List<JSONObject> page(List<JSONObject> rows, int start, int count) {
		int from = Math.max(0, Math.min(start, rows.size()));
		return new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + Math.max(count, 0))));
	}

	/** The rows updated after the request's LastTime. */
	static List<JSONObject> changed(List<JSONObject> rows, JSONObject fields) {
		long since = millis(fields.optString("LastTime"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			if (millis(row.optString("TS_Update")) > since)
				found.add(row);
		return found;
	}

	/** Drops what was saved: every table holds its seed rows again. */
	public synchronized void reset() throws Exception {
		tables.clear();
		for (String name : seeds)
			loadSeed(name);
	}

	private void loadSeed(String name) throws Exception {
		if (!seeds.contains(name))
			seeds.add(name);
		InputStream in = PitServer.class.getResourceAsStream("seed/" + name + ".json");
		JSONObject seed = new JSONObject(new String(readAll(in), "UTF-8").replace("{base}", baseUrl));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String table = it.next();
			JSONArray rows = seed.getJSONArray(table);
			for (int i = 0; i < rows.length(); i++)
				rows(table).add(rows.getJSONObject(i));
		}
	}

	private void handle(HttpExchange ex) {
		try {
			InputStream in = ex.getRequestBody();
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			String path = ex.getRequestURI().getPath();
			Request req = new Request();
			req.handler = path.substring(path.lastIndexOf('/') + 1).replace(".ashx", "");
			Reply reply = new Reply();
			String sid = null;
			try {
				JSONObject body = new JSONObject(new String(readAll(in), "UTF-8"));
				req.command = body.optString("command");
				req.sid = body.optString("sid");
				req.userCode = body.optString("userCode");
				req.appCode = body.optString("appCode");
				req.hospital = ex.getRequestHeaders().getFirst("Hospital");
				if (req.sid.isEmpty())
					sid = req.sid = UUID.randomUUID().toString();
				JSONObject sendMsg = body.getJSONObject("sendMsg");
				synchronized (this) {
					for (Iterator<String> it = sendMsg.keys(); it.hasNext();) {
						String name = it.next();
						Action action = actions.get(name);
						if (action == null)
							reply.fail("未知的请求: " + name);
						else
							action.answer(req, sendMsg.getJSONObject(name), reply);
					}
				}
			} catch (Exception e) {
				reply.fail("请求格式错误: " + e.getMessage());
			}
			byte[] out = reply.toJson().toString().getBytes("UTF-8");
			if (sid != null)
				ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; path=/");
			send(ex, 200, "application/xjson; charset=utf-8", out);
		} catch (Exception e) {
			ex.close();
		}
	}

	/**
	 * A plain GET of a file of the File table (Path, and Text or Base64 content); 404 for others.
	 * ?method=Download asks for a record's file (UserActions).
	 */
	private void file(HttpExchange ex) {
		try {
			if (String.valueOf(ex.getRequestURI().getQuery()).startsWith("method=Download&")) {
				UserActions.download(this, ex);
				return;
			}
			// The raw form: a path that starts "//" would parse as a host.
			String path = URLDecoder.decode(ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", ""), "UTF-8");
			byte[] out = null;
			synchronized (this) {
				for (JSONObject row : rows("File"))
					if (row.optString("Path").equals(path))
						out = row.has("Base64") ? java.util.Base64.getDecoder().decode(row.getString("Base64"))
								: row.optString("Text").getBytes("UTF-8");
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			send(ex, 200, null, out);
		} catch (Exception e) {
			ex.close();
		}
	}

	/** Answers with the code and the body (of the content type, when one is given). */
	static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
		if (type != null)
			ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The fields of a form or query string (name=value&..., URL-encoded); none for null. */
	static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : (encoded == null ? "" : encoded).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	private void stop() throws Exception {
		front.close();
		http.stop(0);
	}
}
