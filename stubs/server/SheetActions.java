/*
 * Part of the server stand-in (see PitServer): the sheet (questionnaire) actions, answered from
 * seed/sheet.json (sheet definitions, the patient's sheets and their answers) and from what the
 * app uploads, plus the MergeFileHandler upload route for sheet attachments.
 */
package server;

import static server.PitServer.changed;
import static server.PitServer.first;
import static server.PitServer.millis;
import static server.PitServer.now;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Definitions: getMDSheet, getMDSheetItem, getMDSheetTree, getMDSheetItemOption and
 * getMDSheetReportColumn give the rows changed after LastTime. The patient's sheets
 * (PersonSvr): getSheetList / getSheetDetail (rows of PatAccount changed after LastTime),
 * getSingleSheet / getSingleSheetDetail (one sheet), qryPatSumSheetList (sheets per code),
 * PatSumSheet (a page of one code's sheets in a date range, one column per answered item).
 * Scripts: loadSqlData runs a plain "select cols from Table where col = ? and ..." over the
 * tables here; loadWebMethod knows SheetData:LastValue (the patient's latest answer to an item).
 * Uploads (SyncLocalData): saveSheet and saveSheetDetail apply the rows by RowState and answer
 * the user's sheets changed after LastTime; an update or delete of a sheet the server does not
 * have rejects the whole upload. Attachments: MergeFileHandler.ashx joins the posted parts into
 * the File table under Upload/&lt;Folder&gt;/&lt;FileName&gt;, where the plain GET route serves them.
 */
class SheetActions {

	private static final Pattern SELECT = Pattern.compile(
			"(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+?))?\\s*");
	/** Parts of an upload received so far, by Folder/FileName. */
	private static final Map<String, ByteArrayOutputStream> parts = new HashMap<String, ByteArrayOutputStream>();

	static void register(final PitServer server) {
		for (final String table : new String[] {"MDSheet", "MDSheetItem", "MDSheetTree", "MDSheetItemOption",
				"MDSheetReportColumn"})
			server.on("get" + table, (req, f, reply) -> reply.table(table, changed(server.rows(table), f), now()));

		server.on("getSheetList", (req, f, reply) ->
				reply.table("SheetList", changed(where(server, "SheetList", "Reserved1", f.optString("PatAccount")), f), now()));
		server.on("getSheetDetail", (req, f, reply) ->
				reply.table("SheetDetail", changed(where(server, "SheetDetail", "Reserved1", f.optString("PatAccount")), f), now()));
		server.on("getSingleSheet", (req, f, reply) ->
				reply.table("SheetList", where(server, "SheetList", "ID", f.optString("ID")), now()));
		server.on("getSingleSheetDetail", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : changed(where(server, "SheetDetail", "SheetID", f.optString("ID")), f)) {
				JSONObject row = new JSONObject(d.toString());
				// both the names the sheet merge reads and those the editor reads
				row.put("Weight", d.optDouble("WeightedValue", 0)).put("Text", d.optString("AdditionalText"));
				row.put("ValueText", optionText(server, d)).put("Visible", 1);
				rows.add(row);
			}
			reply.table("SheetDetail", rows, now());
		});

		server.on("qryPatSumSheetList", (req, f, reply) -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (JSONObject s : sheetsOf(server, f.optString("PatAccount")))
				counts.put(s.optString("SheetCode"), counts.containsKey(s.optString("SheetCode"))
						? counts.get(s.optString("SheetCode")) + 1 : 1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				JSONObject def = first(where(server, "MDSheet", "Code", e.getKey()));
				rows.add(new JSONObject().put("Code", e.getKey()).put("Name", def == null ? e.getKey() : def.optString("Name"))
						.put("Count", e.getValue()));
			}
			reply.table("PatSumSheetList", rows, now());
		});
		server.on("PatSumSheet", (req, f, reply) -> {
			long from = day(f.optString("FromTime")), to = day(f.optString("ToTime"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : sheetsOf(server, f.optString("CureNo"))) {
				long biz = millis(s.optString("BizTime"));
				if (s.optString("SheetCode").equals(f.optString("SheetCode")) && biz >= from && biz < to)
					found.add(s);
			}
			Collections.sort(found, (a, b) -> Long.compare(millis(b.optString("BizTime")), millis(a.optString("BizTime"))));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			int end = Math.min(found.size(), f.optInt("EndRow"));
			for (int i = Math.max(0, f.optInt("StartRow")); i < end; i++) {
				JSONObject s = found.get(i);
				JSONObject row = new JSONObject().put("SheetID", s.optString("ID")).put("BizTime", s.optString("BizTime"))
						.put("TotalValue", s.optDouble("TotalValue", 0)).put("Status", s.optInt("Status"));
				for (JSONObject d : where(server, "SheetDetail", "SheetID", s.optString("ID")))
					if (d.optInt("IsDeleted") == 0)
						row.put(d.optString("Item"), d.optString("AdditionalText").isEmpty()
								? optionText(server, d) : d.optString("AdditionalText"));
				rows.add(row);
			}
			reply.table("PatSumSheet", rows, now());
		});

		server.on("loadSqlData", (req, f, reply) -> {
			Matcher m = SELECT.matcher(f.optString("Sql"));
			if (!m.matches()) {
				reply.fail("不支持的查询: " + f.optString("Sql"));
				return;
			}
			JSONArray params = f.optJSONArray("Params");
			JSONObject wanted = new JSONObject();
			List<String> columns = new ArrayList<String>();
			if (m.group(3) != null) {
				int p = 0;
				for (String cond : m.group(3).split("(?i)\\s+and\\s+")) {
					String[] kv = cond.split("=");
					String column = kv[0].trim();
					String value = kv[1].trim();
					wanted.put(column, "?".equals(value) ? params.getJSONObject(p++).optString("Value")
							: value.replaceAll("^'|'$", ""));
					columns.add(column);
				}
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : server.rows(m.group(2))) {
				boolean match = true;
				for (String column : columns)
					match &= wanted.optString(column).equals(row.optString(column));
				if (!match)
					continue;
				JSONObject out = new JSONObject();
				for (String col : m.group(1).split(",")) {
					String[] names = col.trim().split("(?i)\\s+(?:as\\s+)?");
					out.put(names[names.length - 1], row.opt(names[0]));
				}
				rows.add(out);
			}
			reply.table("SqlResult", rows, now());
		});
		server.on("loadWebMethod", (req, f, reply) -> {
			JSONArray params = f.optJSONArray("Params");
			if (!"SheetData".equals(f.optString("Class")) || !"LastValue".equals(f.optString("Method"))
					|| params == null || params.length() < 2) {
				reply.fail("未知的方法: " + f.optString("Class") + ":" + f.optString("Method"));
				return;
			}
			String item = params.getJSONObject(1).optString("Value");
			JSONObject latest = null;
			long latestTime = Long.MIN_VALUE;
			for (JSONObject s : sheetsOf(server, params.getJSONObject(0).optString("Value")))
				for (JSONObject d : where(server, "SheetDetail", "SheetID", s.optString("ID")))
					if (item.equals(d.optString("Item")) && d.optInt("IsDeleted") == 0
							&& millis(s.optString("BizTime")) > latestTime) {
						latest = d;
						latestTime = millis(s.optString("BizTime"));
					}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (latest != null)
				rows.add(new JSONObject().put("Value", latest.optString("Value")).put("Text", latest.optString("AdditionalText")));
			reply.table("SqlResult", rows, now());
		});

		server.on("saveSheet", (req, f, reply) -> {
			JSONArray sheets = f.optJSONArray("Sheet");
			for (int i = 0; sheets != null && i < sheets.length(); i++) {
				JSONObject row = sheets.getJSONObject(i);
				if (!"rsAdd".equals(row.optString("RowState")) && !"rsNone".equals(row.optString("RowState"))
						&& first(where(server, "SheetList", "ID", row.optString("@ID"))) == null) {
					reply.fail("表单不存在: " + row.optString("@ID"));
					return;
				}
			}
			save(server, "SheetList", sheets);
			reply.table("SheetList", changed(where(server, "SheetList", "Reserved2", f.optString("UserCode")), f), now());
		});
		server.on("saveSheetDetail", (req, f, reply) -> {
			if (reply.ret == 0)
				return;
			JSONArray details = f.optJSONArray("SheetDetail");
			save(server, "SheetDetail", details);
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject s : where(server, "SheetList", "Reserved2", f.optString("UserCode")))
				mine.addAll(where(server, "SheetDetail", "SheetID", s.optString("ID")));
			reply.table("SheetDetail", changed(mine, f), now());
		});
	}

	/** MergeFileHandler.ashx: one POST a part; the last part stores the joined file. */
	static void upload(PitServer server, HttpExchange ex) {
		try {
			Map<String, String> q = PitServer.form(ex.getRequestURI().getRawQuery());
			byte[] body = PitServer.readAll(ex.getRequestBody());
			// one separator between the parts, as a file system joins them ("/DIT/..." folders too)
			String path = ("Upload/" + q.get("Folder") + "/" + q.get("FileName")).replaceAll("/+", "/");
			int index = Integer.parseInt(q.get("Index"));
			int count = Integer.parseInt(q.get("Count"));
			int code = 200;
			synchronized (server) {
				ByteArrayOutputStream file = parts.get(path);
				if (index == 0)
					parts.put(path, file = new ByteArrayOutputStream());
				if (file == null || index >= count) {
					code = 400;
				} else {
					file.write(body);
					if (index == count - 1) {
						parts.remove(path);
						server.rows("File").removeAll(where(server, "File", "Path", path));
						server.rows("File").add(new JSONObject().put("Path", path)
								.put("Base64", Base64.getEncoder().encodeToString(file.toByteArray())));
					}
				}
			}
			PitServer.send(ex, code, null, (code == 200 ? "OK" : "上传分块错误").getBytes("UTF-8"));
		} catch (Exception e) {
			ex.close();
		}
	}

	/** Applies uploaded rows: rsAdd and rsNone store the row under ID, rsUpdate changes the row of @ID, rsDel deletes it. */
	private static void save(PitServer server, String table, JSONArray rows) throws Exception {
		String stamp = now();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String state = row.optString("RowState");
			boolean whole = "rsAdd".equals(state) || "rsNone".equals(state);
			String id = whole ? row.optString("ID") : row.optString("@ID");
			JSONObject stored = first(where(server, table, "ID", id));
			if (stored == null) {
				if (!whole)
					continue;
				stored = new JSONObject().put("ID", id);
				server.rows(table).add(stored);
			}
			for (Iterator<String> it = row.keys(); it.hasNext();) {
				String key = it.next();
				if (!key.equals("RowState") && !key.equals("@ID") && !key.equals("Version_Canceled"))
					stored.put(key, row.get(key));
			}
			if (table.equals("SheetDetail") && stored.optString("Reserved1").isEmpty()) {
				JSONObject sheet = first(where(server, "SheetList", "ID", stored.optString("SheetID")));
				stored.put("Reserved1", sheet == null ? "" : sheet.optString("Reserved1"));
			}
			stored.put("IsDeleted", "rsDel".equals(state) ? 1 : 0);
			stored.put("TS_Update", stamp);
		}
	}

	/** The patient's top-level sheets that are not deleted. */
	private static List<JSONObject> sheetsOf(PitServer server, String patAccount) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : where(server, "SheetList", "Reserved1", patAccount))
			if (s.optInt("IsDeleted") == 0 && "-1".equals(s.optString("ParentSheetID", "-1")))
				found.add(s);
		return found;
	}

	private static String optionText(PitServer server, JSONObject detail) throws Exception {
		for (JSONObject o : where(server, "MDSheetItemOption", "ItemCode", detail.optString("Item")))
			if (o.optString("OptionIndex").equals(detail.optString("Value")))
				return o.optString("OptionText");
		return "";
	}

	private static List<JSONObject> where(PitServer server, String table, String column, String value) throws Exception {
		return server.select(table, new JSONObject().put(column, value), column);
	}

	/** A day the app sends as yyyy.MM.dd, in milliseconds (the app's time zone). */
	private static long day(String text) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		return format.parse(text).getTime();
	}
}
