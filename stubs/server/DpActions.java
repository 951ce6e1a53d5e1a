/*
 * Part of the server stand-in (see PitServer): the doctor-patient module's actions, answered from
 * seed/dp.json (QAs and their messages and scores, doctors, user status, products; it grants no
 * permission, a test adds the one it needs) and from what the app saves.
 */
package server;

import static server.PitServer.changed;
import static server.PitServer.first;
import static server.PitServer.millis;
import static server.PitServer.now;
import static server.PitServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * QA sync (BusinessSvr): down{Patient|Doctor}QA, ..QADetail and ..DiagScore give the rows of the
 * user's QAs changed after LastTime; ..QAClose and ..DiagScorePre a page of the QAs closed before
 * LastTime and their scores; downDiagQA and downDiagQADetail one QA. Saves (SyncLocalData):
 * saveDiagQA, saveDiagQADetail and saveMyFavorite apply the rows by their RowState. Favourites:
 * downMyFavorite, qryMyFavorite. Services: qryUserPermission, qryProductList, qryProductItems,
 * qryPaidOrder, qryPaidReceiptByOrder. Scores: downDoctorScore, qryDiagScoreByDoctorCode. Calls:
 * qryUserStatus. Payments: buildReceiptOrder, payOrder, refundOrder, payFailedNotify; no order is
 * ever paid here, since every payment channel is a stand-in that pays nothing.
 */
class DpActions {

	/** Rows a close-page or a favourites page holds (the app's AppConfig.pageSize). */
	static final int PAGE = 20;


	static void register(final PitServer server) {
		// QA sync: the rows changed after LastTime, of the QAs the user sent (patient) or received
		// (doctor)
		server.on("downPatientQA", (req, f, reply) ->
				reply.table("DiagQA", changed(where(server, "DiagQA", "Sender", f.optString("Sender")), f), now()));
		server.on("downDoctorQA", (req, f, reply) ->
				reply.table("DiagQA", changed(where(server, "DiagQA", "Receiver", f.optString("Receiver")), f), now()));
		server.on("downPatientQADetail", (req, f, reply) ->
				reply.table("DiagQADetail", changed(details(server, "Sender", f.optString("Sender")), f), now()));
		server.on("downDoctorQADetail", (req, f, reply) ->
				reply.table("DiagQADetail", changed(details(server, "Receiver", f.optString("Receiver")), f), now()));
		server.on("downPatientDiagScore", (req, f, reply) ->
				reply.table("DiagScore", changed(server.select("DiagScore", f, "ValuatorCode"), f), now()));
		server.on("downDoctorDiagScore", (req, f, reply) ->
				reply.table("DiagScore", changed(server.select("DiagScore", f, "DoctorCode"), f), now()));
		server.on("downPatientQAClose", (req, f, reply) ->
				reply.table("DiagQA", closedBefore(where(server, "DiagQA", "Sender", f.optString("Sender")), f), now()));
		server.on("downDoctorQAClose", (req, f, reply) ->
				reply.table("DiagQA", closedBefore(where(server, "DiagQA", "Receiver", f.optString("Receiver")), f), now()));
		server.on("downPatientDiagScorePre", (req, f, reply) ->
				reply.table("DiagScore", scoresOf(server, closedBefore(
						where(server, "DiagQA", "Sender", f.optString("ValuatorCode")), f)), now()));
		server.on("downDoctorDiagScorePre", (req, f, reply) ->
				reply.table("DiagScore", scoresOf(server, closedBefore(
						where(server, "DiagQA", "Receiver", f.optString("DoctorCode")), f)), now()));
		server.on("downDiagQA", (req, f, reply) ->
				reply.table("DiagQA", where(server, "DiagQA", "ID", f.optString("QA_ID")), now()));
		server.on("downDiagQADetail", (req, f, reply) ->
				reply.table("DiagQADetail", server.select("DiagQADetail", f, "QA_ID"), now()));
		server.on("updateQADetailRead", (req, f, reply) -> {
			long until = millis(f.optString("LastTime"));
			for (JSONObject row : server.select("DiagQADetail", f, "QA_ID"))
				if (!row.optString("Speaker").equals(f.optString("UserCode")) && millis(row.optString("TS_Create")) <= until)
					row.put("IsRead", 1);
		});

		// saves
		server.on("saveDiagQA", (req, f, reply) -> save(server, "DiagQA", f.optJSONArray("DiagQA")));
		server.on("saveDiagQADetail", (req, f, reply) -> save(server, "DiagQADetail", f.optJSONArray("DiagQADetail")));
		server.on("saveMyFavorite", (req, f, reply) -> save(server, "MyFavorite", f.optJSONArray("MyFavorite")));

		// favourites
		server.on("downMyFavorite", (req, f, reply) ->
				reply.table("MyFavorite", changed(server.select("MyFavorite", f, "Category", "FavoritorCode"), f), now()));
		server.on("qryMyFavorite", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject fav : server.select("MyFavorite", f, "FavoriteType", "FavoritorCode", "Category")) {
				if (fav.optInt("Enabled") == 0)
					continue;
				JSONObject row = new JSONObject(fav.toString());
				JSONObject doctor = first(where(server, "Doctor", "DoctorCode", fav.optString("ObjectCode")));
				if (doctor != null) {
					row.put("DoctorCode", doctor.optString("DoctorCode"));
					row.put("Name", doctor.optString("Name"));
					row.put("ObjName", doctor.optString("Name"));
					row.put("ItemTitle", doctor.optString("Name") + " " + doctor.optString("Title"));
					row.put("ItemData", doctor.optString("DeptName"));
				}
				rows.add(row);
			}
			reply.table("qryFavorite", page(rows, f.optInt("StartCount"), f.optInt("RetCount", PAGE)), now());
		});

		// services and products
		server.on("qryUserPermission", (req, f, reply) ->
				reply.table("UserPermission", changed(server.select("UserPermission", f, "UserCode"), f), now()));
		server.on("qryProductList", (req, f, reply) ->
				reply.table("ProductList", server.rows("ProductList"), now()));
		server.on("qryProductItems", (req, f, reply) ->
				reply.table("ProductItems", server.select("ProductItems", f, "ProductCode"), now()));
		server.on("qryPaidOrder", (req, f, reply) ->
				reply.table("PaidOrder",
						UserActions.typeNamed(server, server.select("PaidOrder", f, "Module", "UserCode")), now()));
		server.on("qryPaidReceiptByOrder", (req, f, reply) ->
				reply.table("PaidReceipt", server.select("PaidReceipt", f, "OrderNo", "UserCode"), now()));

		// scores
		server.on("downDoctorScore", (req, f, reply) -> {
			List<JSONObject> scores = enabled(server.select("DiagScore", f, "DoctorCode"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			if (!scores.isEmpty()) {
				JSONObject row = new JSONObject().put("DoctorCode", f.optString("DoctorCode"))
						.put("ScoreCount", scores.size());
				for (String col : new String[] {"AverageScore", "AbilityScore", "AttitudeScore", "ResponseScore"}) {
					double sum = 0;
					for (JSONObject s : scores)
						sum += s.optDouble(col, 0);
					row.put(col, Math.round(sum * 10 / scores.size()) / 10.0);
				}
				rows.add(row);
			}
			reply.table("DoctorScore", rows, now());
		});
		server.on("qryDiagScoreByDoctorCode", (req, f, reply) -> {
			List<JSONObject> scores = enabled(server.select("DiagScore", f, "DoctorCode"));
			Collections.sort(scores, newestFirst("TS_Create"));
			reply.table("DiagScoreDetail", page(scores, f.optInt("StartCount"), f.optInt("RetCount", PAGE)), now());
		});

		// calls
		server.on("qryUserStatus", (req, f, reply) -> {
			JSONObject known = first(server.select("UserStatus", f, "UserCode"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			rows.add(new JSONObject().put("UserCode", f.optString("UserCode"))
					.put("Status", known == null ? "0" : known.optString("Status")));
			reply.table("UserStatus", rows, now());
		});

		// payments
		server.on("buildReceiptOrder", (req, f, reply) -> {
			JSONArray orders = f.optJSONArray("Order");
			if (orders == null || orders.length() == 0) {
				reply.fail("订单为空");
				return;
			}
			JSONObject order = orders.getJSONObject(0);
			JSONArray receipts = f.optJSONArray("Receipt");
			// the module of the order's receipts (TJ for exam orders), Dit when they name none
			String module = receipts == null || receipts.length() == 0 ? ""
					: receipts.getJSONObject(0).optString("Module");
			String orderNo = f.optString("OrderNo");
			if (orderNo.isEmpty())
				orderNo = order.optString("OrderNo");
			if (orderNo.isEmpty())
				orderNo = "DO" + System.currentTimeMillis();
			JSONObject paid = new JSONObject(order.toString()).put("OrderNo", orderNo)
					.put("UserCode", f.optString("UserCode")).put("Module", module.isEmpty() ? "Dit" : module)
					.put("Status", 0).put("StatusName", "未支付");
			paid.remove("RowState");
			server.rows("PaidOrder").add(paid);
			for (int i = 0; receipts != null && i < receipts.length(); i++) {
				JSONObject receipt = new JSONObject(receipts.getJSONObject(i).toString())
						.put("OrderNo", orderNo).put("UserCode", f.optString("UserCode"));
				receipt.remove("RowState");
				server.rows("PaidReceipt").add(receipt);
			}
			reply.msg = orderNo;
		});
		server.on("payOrder", (req, f, reply) -> {
			JSONObject order = first(server.select("PaidOrder", f, "OrderNo"));
			if (f.optString("OrderNo").isEmpty() || order == null) {
				reply.fail("订单不存在");
				return;
			}
			String channel = f.optString("Channel");
			String orderNo = order.optString("OrderNo");
			String amount = order.optString("Amount");
			JSONObject result = new JSONObject().put("OrderNo", orderNo);
			String pay = "";
			if ("AliPay".equals(channel)) {
				pay = "partner=\"2088000000000000\"&out_trade_no=\"" + orderNo + "\"&subject=\""
						+ order.optString("Subject") + "\"&total_fee=\"" + amount + "\"";
			} else if ("UnionPay".equals(channel)) {
				pay = "<cupMobile application=\"UPPay.Req\" version=\"1.0\"><transaction type=\"Purchase\">"
						+ "<submitTime>" + now() + "</submitTime><order id=\"" + orderNo + "\">" + amount
						+ "</order></transaction></cupMobile>";
				result.put("sysprovider", "00000001");
			} else if ("WX_APP".equals(channel)) {
				JSONObject appId = first(server.select("Config", new JSONObject()
						.put("Category", "Payment/Weixinpay").put("Code", "AppID"), "Category", "Code"));
				result.put("appId", appId == null ? "" : appId.optString("Val"))
						.put("partnerId", "1900000109").put("prepayId", "wx" + orderNo)
						.put("nonceStr", Long.toHexString(System.nanoTime()))
						.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
						.put("packageValue", "Sign=WXPay").put("sign", "");
				pay = orderNo;
			} else if ("CSCBPay".equals(channel) || "CCBPay".equals(channel)) {
				result.put("payUrl", server.baseUrl + "Pay/" + channel + ".aspx")
						.put("succUrl", server.baseUrl + "Pay/Success.aspx");
				pay = orderNo;
			} else if (!"None".equals(channel)) {
				reply.fail("不支持的支付方式: " + channel);
				return;
			}
			order.put("Channel", channel);
			reply.result(result);
			reply.msg = pay;
		});
		server.on("refundOrder", (req, f, reply) -> {
			JSONObject order = first(server.select("PaidOrder", f, "OrderNo"));
			// the app's order states: 1 unpaid, 2 paid, 3 refunding, 4 cancelled
			if (order == null || order.optInt("Status") != 2)
				reply.fail("订单未支付，不能退款");
			else {
				order.put("Status", 3).put("StatusName", "退款中");
				reply.msg = "退款申请已提交，审核通过后款项将退回您的账户。";
			}
		});
		server.on("payFailedNotify", (req, f, reply) -> {
			JSONObject order = first(server.select("PaidOrder", f, "OrderNo"));
			// the order stays unpaid, to be paid again
			if (order != null && order.optInt("Status") == 0)
				order.put("StatusName", "支付失败");
			reply.msg = f.optString("OrderNo");
		});
	}

	/** The rows of table whose column equals value (every row when value is empty). */
	private static List<JSONObject> where(PitServer server, String table, String column, String value) throws Exception {
		return server.select(table, new JSONObject().put(column, value), column);
	}

	private static List<JSONObject> enabled(List<JSONObject> rows) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			if (row.optInt("Enabled", 1) != 0)
				found.add(row);
		return found;
	}

	/** A page of the closed QAs closed before LastTime, the latest first. */
	private static List<JSONObject> closedBefore(List<JSONObject> qas, JSONObject fields) {
		long before = millis(fields.optString("LastTime"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject qa : enabled(qas))
			if (qa.optInt("IsClose") == 1 && millis(qa.optString("TS_Close")) < before)
				found.add(qa);
		Collections.sort(found, newestFirst("TS_Close"));
		return page(found, 0, PAGE);
	}

	/** The details of the QAs whose column (Sender or Receiver) is the user. */
	private static List<JSONObject> details(PitServer server, String column, String user) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject qa : where(server, "DiagQA", column, user))
			found.addAll(where(server, "DiagQADetail", "QA_ID", qa.optString("ID")));
		return found;
	}

	private static List<JSONObject> scoresOf(PitServer server, List<JSONObject> qas) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject qa : qas)
			found.addAll(where(server, "DiagScore", "QA_ID", qa.optString("ID")));
		return found;
	}

	private static Comparator<JSONObject> newestFirst(final String column) {
		return (a, b) -> Long.compare(millis(b.optString(column)), millis(a.optString(column)));
	}

	/**
	 * Applies saved rows: rsAdd inserts under ID, rsUpdate changes the row named by @ID, rsDel
	 * disables it. The server stamps TS_Update (and TS_Create of new rows).
	 */
	private static void save(PitServer server, String table, JSONArray rows) throws Exception {
		String stamp = now();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String state = row.optString("RowState");
			String id = "rsAdd".equals(state) ? row.optString("ID") : row.optString("@ID");
			if (id.isEmpty())
				continue;
			JSONObject stored = first(where(server, table, "ID", id));
			if (stored == null) {
				if (!"rsAdd".equals(state))
					continue;
				stored = new JSONObject().put("ID", id).put("TS_Create", stamp);
				server.rows(table).add(stored);
			}
			for (Iterator<String> it = row.keys(); it.hasNext();) {
				String key = it.next();
				if (!key.equals("RowState") && !key.equals("@ID"))
					stored.put(key, row.get(key));
			}
			if ("rsDel".equals(state))
				stored.put("Enabled", 0);
			stored.put("TS_Update", stamp);
		}
	}
}
