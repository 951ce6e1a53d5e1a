/*
 * Part of the server stand-in (see PitServer): the user's own actions, answered from
 * seed/user.json (users, patient accounts, the hospitals' patients and their visits, receipts)
 * and from what the app saves.
 */
package server;

import static server.PitServer.now;
import static server.PitServer.page;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Users (User): loginUser checks the MD5 password and answers UserInfo; registUser adds a user
 * unless the UserCode is taken; forgetPassword sets a new password when the PersonID matches;
 * changePassword when the old one matches; resetPassword sets a random one and puts the text that
 * tells it into the Sms table (the stand-in sends no message). Patient accounts (PatAccount,
 * answered as table "UserCode"): savePatAccount adds or updates one, getPatAccount gives those
 * changed after LastTime, setCurrentPatAccount makes one the user's current, delPatAccount marks
 * one deleted. recordPatVisit notes the visit (PatVisit).
 * Card binding (PatBind): savePatBind binds an account to the hospital's patient (Patient) of that
 * name, ID card and card or admission number, getPatBind gives the binds changed after LastTime.
 * Records of the bound patients, per module since its LastTime: getPatCureInfo, getPatCureSummary,
 * getPatBatchExamine, getPatBatchLis/RisExamineDetail; a visit's details: getPatMJRecipe(Detail),
 * getPatZYChargeCategory/ItemSum/Detail and getPatZYDayDetail (sums and days of ZYCharge),
 * getPatTJDetail. Receipts (BookSvr): getWaitPayReceipt gives the bound patients' receipts not paid
 * (IsPaid), getReceiptDetail their items, getPaidOrder the user's orders of the account in the time
 * range (with the name of their business type, BizType), getPaidReceiptByOrder an order's
 * receipts and items. Files: a GET of ?method=Download&sendMsg={"getUrl":{Category,BizType,BizNo}}
 * gives the file of a visit's record (CureFile, Base64), or a text/message that says there is none.
 */
class UserActions {

	private static final Random RANDOM = new Random();

	static void register(final PitServer server) {
		server.on("loginUser", (req, f, reply) -> {
			JSONObject user = user(server, f.optString("UserCode"));
			if (user == null || !user.optString("Password").equalsIgnoreCase(f.optString("Password"))) {
				reply.fail("用户名或密码错误！");
				return;
			}
			JSONObject info = copy(user);
			info.remove("Password");
			reply.table("UserInfo", list(info), now());
		});
		server.on("registUser", (req, f, reply) -> {
			String code = f.optString("UserCode");
			if (code.isEmpty() || user(server, code) != null) {
				reply.fail("账号" + code + "已被注册！");
				return;
			}
			JSONObject user = new JSONObject().put("Id", String.valueOf(server.rows("User").size() + 1))
					.put("UserCode", code).put("Password", f.optString("Password"))
					.put("UserName", f.optString("UserName")).put("PersonID", f.optString("PersonID"))
					.put("Phone", code);
			server.rows("User").add(user);
		});
		server.on("forgetPassword", (req, f, reply) -> {
			JSONObject user = user(server, f.optString("UserCode"));
			if (user == null || !user.optString("PersonID").equalsIgnoreCase(f.optString("PersonID"))) {
				reply.fail("账号与身份证号不符！");
				return;
			}
			user.put("Password", f.optString("NewPwd"));
		});
		server.on("changePassword", (req, f, reply) -> {
			JSONObject user = user(server, f.optString("UserCode"));
			if (user == null || !user.optString("Password").equalsIgnoreCase(f.optString("OldPassword"))) {
				reply.fail("原密码错误！");
				return;
			}
			user.put("Password", f.optString("Password"));
		});
		server.on("resetPassword", (req, f, reply) -> {
			JSONObject user = user(server, f.optString("UserCode"));
			if (user == null) {
				reply.fail("账号不存在！");
				return;
			}
			String pwd = String.format("%06d", RANDOM.nextInt(1000000));
			user.put("Password", md5(pwd));
			server.rows("Sms").add(new JSONObject().put("Phone", user.optString("Phone"))
					.put("Text", "您的新密码为" + pwd).put("TS_Create", now()));
		});

		// patient accounts
		server.on("savePatAccount", (req, f, reply) -> {
			String userCode = f.optString("UserCode");
			JSONObject account = account(server, userCode, f.optString("PatAccountID"));
			if (account == null) {
				account = new JSONObject().put("ID", "PA" + System.nanoTime()).put("UserCode", userCode)
						.put("IsDeleted", 0).put("IsCurrent", 0);
				// a new account is the current one when asked and the user has none yet
				if ("1".equals(f.optString("IsCurrent")) && current(server, userCode) == null)
					account.put("IsCurrent", 1);
				server.rows("PatAccount").add(account);
			}
			for (String key : new String[] { "Name", "Sex", "Phone", "Address", "PersonID" })
				account.put(key, f.optString(key));
			account.put("TS_Update", now());
			reply.table("UserCode", list(account), now());
		});
		server.on("getPatAccount", (req, f, reply) -> {
			reply.table("UserCode", changed(server.select("PatAccount", f, "UserCode"), f.optString("LastTime")), now());
		});
		server.on("setCurrentPatAccount", (req, f, reply) -> {
			String userCode = f.optString("UserCode");
			JSONObject account = account(server, userCode, f.optString("PatAccountID"));
			if (account == null) {
				reply.fail("就诊人不存在！");
				return;
			}
			JSONObject old = current(server, userCode);
			if (old != null)
				old.put("IsCurrent", 0).put("TS_Update", now());
			account.put("IsCurrent", 1).put("TS_Update", now());
		});
		server.on("delPatAccount", (req, f, reply) -> {
			JSONObject account = account(server, f.optString("UserCode"), f.optString("PatAccountID"));
			if (account == null) {
				reply.fail("就诊人不存在！");
				return;
			}
			account.put("IsDeleted", 1).put("IsCurrent", 0).put("TS_Update", now());
		});
		server.on("recordPatVisit", (req, f, reply) ->
				server.rows("PatVisit").add(new JSONObject().put("UserCode", f.optString("UserCode"))
						.put("TS_Create", now())));

		// card binding: a bind is taken when the hospital has a patient of that name, ID card
		// (or birth date) and card or admission number
		server.on("savePatBind", (req, f, reply) -> {
			JSONObject patient = null;
			for (JSONObject row : server.select("Patient", f, "TenantID", "Module", "Name"))
				if (sameId(row.optString("Sfzh"), f.optString("Sfzh"))
						&& (f.optString("CardNo").isEmpty() || f.optString("CardNo").equals(row.optString("CardNo")))
						&& (f.optString("Zyh").isEmpty() || f.optString("Zyh").equals(row.optString("HospNo"))))
					patient = row;
			if (patient == null) {
				reply.fail("未找到与所填信息相符的就诊记录，请核对后再绑定！");
				return;
			}
			JSONObject bind = null;
			for (JSONObject row : server.select("PatBind", f, "TenantID", "UserCode", "PatAccountID", "Module"))
				bind = row;
			if (bind == null) {
				bind = new JSONObject().put("ID", "PB" + System.nanoTime());
				server.rows("PatBind").add(bind);
			}
			for (String key : new String[] { "TenantID", "UserCode", "PatAccountID", "Module", "Name" })
				bind.put(key, f.optString(key));
			bind.put("PatID", patient.optString("PatID")).put("CardNo", patient.optString("CardNo"))
					.put("PersonalID", f.optString("Sfzh")).put("HospNo", patient.optString("HospNo"))
					.put("DataVer", patient.optInt("DataVer")).put("Status", 1).put("IsDeleted", 0)
					.put("TS_Update", now());
		});
		server.on("getPatBind", (req, f, reply) ->
				reply.table("PatBind", changed(server.select("PatBind", f, "UserCode"), f.optString("LastTime")), now()));

		// the visits of the account's bound patients, per module since its LastTime
		String[][] records = { { "getPatCureInfo", "CureInfo" }, { "getPatCureSummary", "CureSummary" },
				{ "getPatBatchExamine", "Examine" }, { "getPatBatchLisExamineDetail", "LISExamineDetail" },
				{ "getPatBatchRisExamineDetail", "RISExamineDetail" } };
		for (final String[] record : records)
			server.on(record[0], (req, f, reply) -> {
				List<JSONObject> found = new ArrayList<JSONObject>();
				JSONArray modules = f.optJSONArray("Module");
				for (int i = 0; modules != null && i < modules.length(); i++) {
					JSONObject module = modules.getJSONObject(i);
					JSONObject bind = activeBind(server, f, module.optString("Module"));
					if (bind != null)
						found.addAll(changed(server.select(record[1], new JSONObject(bind, new String[] { "TenantID", "Module", "PatID" }),
								"TenantID", "Module", "PatID"), module.optString("LastTime")));
				}
				reply.table(record[1], found, now());
			});

		// a visit's details, read when shown
		server.on("getPatMJRecipe", (req, f, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			long from = PitServer.millis(f.optString("FromTime")), to = PitServer.millis(f.optString("ToTime"));
			for (JSONObject row : server.select("MJRecipe", f, "TenantID", "CureNo")) {
				long time = PitServer.millis(row.optString("ChargeTime"));
				if (time >= from && time < to)
					found.add(row);
			}
			reply.table("MJRecipe", page(found, f.optInt("StartCount"), f.optInt("RetCount", 20)), now());
		});
		server.on("getPatMJRecipeDetail", (req, f, reply) ->
				reply.table("MJRecipeDetail", server.select("MJRecipeDetail", f, "TenantID", "RecipeNo"), now()));
		server.on("getPatZYChargeCategory", (req, f, reply) ->
				reply.table("ZYChargeCategory", sums(server.select("ZYCharge", f, "TenantID", "CureNo"),
						"Category", "CategoryName"), now()));
		server.on("getPatZYChargeItemSum", (req, f, reply) ->
				reply.table("ZYChargeItemSum", sums(server.select("ZYCharge", f, "TenantID", "CureNo", "Category"),
						"Code", "Name"), now()));
		server.on("getPatZYChargeDetail", (req, f, reply) -> {
			JSONObject wanted = new JSONObject(f.toString()).put("Code", f.optString("ItemCode"));
			reply.table("ZYChargeDetail", page(server.select("ZYCharge", wanted, "TenantID", "CureNo", "Code"),
					f.optInt("StartCount"), f.optInt("RetCount", 20)), now());
		});
		server.on("getPatZYDayDetail", (req, f, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			long day = PitServer.millis(f.optString("LastTime"));
			for (JSONObject row : server.select("ZYCharge", f, "TenantID", "CureNo")) {
				long time = PitServer.millis(row.optString("ChargeTime"));
				if (time >= day && time < day + 24 * 3600 * 1000L)
					found.add(row);
			}
			reply.table("ZYDayDetail", found, now());
		});
		server.on("getPatTJDetail", (req, f, reply) ->
				reply.table("TJDetail", page(server.select("TJDetail", f, "TenantID", "CureNo"),
						f.optInt("StartCount"), f.optInt("RetCount", 20)), now()));

		// receipts: the unpaid ones of the account's bound patients, and the user's orders
		server.on("getWaitPayReceipt", (req, f, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject row : server.select("WaitPayReceipt", f, "TenantID")) {
				JSONObject bind = activeBind(server, f, row.optString("Module"));
				if (bind != null && row.optString("PatID").equals(bind.optString("PatID")) && row.optInt("IsPaid") == 0)
					found.add(row);
			}
			reply.table("WaitPayReceipt", page(found, f.optInt("StartPos"), 20), now());
		});
		server.on("getReceiptDetail", (req, f, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String bizNo : f.optString("BizNo").split(","))
				found.addAll(server.select("ReceiptDetail", new JSONObject().put("BizType", f.optString("BizType"))
						.put("BizNo", bizNo), "BizType", "BizNo"));
			reply.table("ReceiptDetail", found, now());
		});
		server.on("getPaidOrder", (req, f, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			long from = PitServer.millis(f.optString("FromTime")), to = PitServer.millis(f.optString("ToTime"));
			for (JSONObject row : server.select("PaidOrder", f, "UserCode", "PatAccountID")) {
				long time = PitServer.millis(row.optString("BizTime"));
				if (row.has("PatAccountID") && time >= from && time <= to)
					found.add(row);
			}
			reply.table("PaidOrder", typeNamed(server, found), now());
		});
		server.on("getPaidReceiptByOrder", (req, f, reply) -> {
			List<JSONObject> receipts = server.select("PaidReceipt", f, "OrderNo", "UserCode");
			List<JSONObject> details = new ArrayList<JSONObject>();
			for (JSONObject receipt : receipts)
				details.addAll(server.select("ReceiptDetail", receipt, "BizType", "BizNo"));
			reply.table("PaidReceipt", receipts, now());
			reply.table("PaidReceiptDetail", details, now());
		});
	}

	static void download(PitServer server, HttpExchange ex) throws Exception {
		String query = ex.getRequestURI().getQuery();
		JSONObject f = new JSONObject(query.substring(query.indexOf("sendMsg=") + 8)).getJSONObject("getUrl");
		List<JSONObject> files = server.select("CureFile", f, "Category", "BizType", "BizNo");
		byte[] out = files.isEmpty() ? "文件不存在".getBytes("UTF-8")
				: java.util.Base64.getDecoder().decode(files.get(0).getString("Base64"));
		PitServer.send(ex, 200, files.isEmpty() ? "text/message; charset=utf-8" : "application/octet-stream", out);
	}

	/** The orders, each with the name of its business type (BizTypeName, from table BizType). */
	static List<JSONObject> typeNamed(PitServer server, List<JSONObject> orders) throws Exception {
		for (JSONObject order : orders) {
			String code = order.optString("BizType");
			JSONObject type = PitServer.first(server.select("BizType", new JSONObject().put("Code", code), "Code"));
			order.put("BizTypeName", code.isEmpty() || type == null ? "" : type.optString("Name"));
		}
		return orders;
	}

	/** The account's bind to the module in that hospital, when it is in force. */
	static JSONObject activeBind(PitServer server, JSONObject f, String module) throws Exception {
		JSONObject wanted = new JSONObject().put("TenantID", f.optString("TenantID")).put("UserCode", f.optString("UserCode"))
				.put("PatAccountID", f.optString("PatAccountID")).put("Module", module);
		for (JSONObject row : server.select("PatBind", wanted, "TenantID", "UserCode", "PatAccountID", "Module"))
			if (row.optInt("Status") == 1 && row.optInt("IsDeleted") == 0)
				return row;
		return null;
	}

	/** An ID card number matches itself, or its birth date (yyyyMMdd) when 8 characters are sent. */
	static boolean sameId(String card, String sent) {
		return card.equalsIgnoreCase(sent) || (sent.length() == 8 && card.length() == 18 && card.substring(6, 14).equals(sent));
	}

	/** The rows changed at or after the JSON date. */
	static List<JSONObject> changed(List<JSONObject> rows, String lastTime) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		long since = PitServer.millis(lastTime);
		for (JSONObject row : rows)
			if (PitServer.millis(row.optString("TS_Update")) >= since)
				found.add(row);
		return found;
	}

	/** One row per value of the code column, with its name and the sum of the amounts. */
	static List<JSONObject> sums(List<JSONObject> rows, String code, String name) throws Exception {
		Map<String, JSONObject> byCode = new LinkedHashMap<String, JSONObject>();
		for (JSONObject row : rows) {
			JSONObject sum = byCode.get(row.optString(code));
			if (sum == null) {
				sum = new JSONObject().put("Code", row.optString(code)).put("Name", row.optString(name)).put("Amount", 0.0);
				byCode.put(row.optString(code), sum);
			}
			sum.put("Amount", sum.optDouble("Amount") + row.optDouble("Amount"));
		}
		return new ArrayList<JSONObject>(byCode.values());
	}

	static JSONObject user(PitServer server, String userCode) {
		for (JSONObject row : server.rows("User"))
			if (row.optString("UserCode").equals(userCode))
				return row;
		return null;
	}

	/** The user's account of that id that is not deleted. */
	static JSONObject account(PitServer server, String userCode, String id) {
		for (JSONObject row : server.rows("PatAccount"))
			if (row.optString("UserCode").equals(userCode) && row.optString("ID").equals(id)
					&& row.optInt("IsDeleted") == 0)
				return row;
		return null;
	}

	static JSONObject current(PitServer server, String userCode) {
		for (JSONObject row : server.rows("PatAccount"))
			if (row.optString("UserCode").equals(userCode) && row.optInt("IsCurrent") == 1
					&& row.optInt("IsDeleted") == 0)
				return row;
		return null;
	}

	static JSONObject copy(JSONObject row) throws Exception {
		JSONObject copy = new JSONObject();
		for (Iterator<String> it = row.keys(); it.hasNext();) {
			String key = it.next();
			copy.put(key, row.get(key));
		}
		return copy;
	}

	static List<JSONObject> list(JSONObject... rows) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			list.add(row);
		return list;
	}

	static String md5(String text) throws Exception {
		byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("GB2312"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
