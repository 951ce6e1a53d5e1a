/*
 * Part of the server stand-in (see PitServer): the physical-exam actions (TJSvr), answered from
 * seed/exam.json (packages and their items, optional items, featured items, notices, holidays,
 * the seed user's exam persons and orders) and from what the app saves.
 */
package server;

import static server.PitServer.changed;
import static server.PitServer.first;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Catalogue: qryExaminePkg pages the packages of a category; qryExamineItemByCategory pages the
 * optional items of the comma-joined categories (all of them for an empty one), or the items of a
 * package when the category is a package code; qryExamineItemByCode gives one item. getHoliday
 * gives the holidays between FromTime and ToTime. Persons: saveOrUpdateAccount saves a person
 * (Enabled 1) or deletes one that has no order (Enabled 0). Orders: saveOrUpdateExamine stores an
 * order with its items, details and persons, refusing a person already booked that day;
 * cancelOrDelExamineOrder sets an unpaid order's status. Downloads: downAccount,
 * downExamineOrder, downExamineOrderSub, downExamineOrderSubDetail, downROrderAccount (the user's
 * rows changed after LastTime), downExamineNotice and downExamineItemSpec.
 */
class ExamActions {

	/** Rows a page holds (the app's page size). */
	static final int PAGE = 20;

	static void register(final PitServer server) {
		server.on("qryExaminePkg", (req, f, reply) ->
				reply.table("ExaminePkg", page(server.select("ExaminePkg", f, "Category"), f), PitServer.now()));
		server.on("qryExamineItemByCategory", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String wanted = f.optString("Category");
			for (String category : wanted.isEmpty() ? new String[] {""} : wanted.split(",")) {
				List<JSONObject> members = where(server, "ExaminePkgItem", "PkgCode", category);
				if (!category.isEmpty() && !members.isEmpty()) {
					for (JSONObject member : members)
						rows.add(new JSONObject(member.toString()).put("Category", category));
				} else
					rows.addAll(where(server, "ExamineItem", "Category", category));
			}
			reply.table("ExamineItem", page(rows, f), PitServer.now());
		});
		server.on("qryExamineItemByCode", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> found = server.select("ExamineItem", f, "Category", "Code");
			if (found.isEmpty())
				found = where(server, "ExaminePkgItem", "Code", f.optString("Code"));
			if (!found.isEmpty() && !f.optString("Code").isEmpty())
				rows.add(new JSONObject(found.get(0).toString()).put("Name", found.get(0).optString("ItemName")));
			reply.table("ExamineItem", rows, PitServer.now());
		});
		server.on("getHoliday", (req, f, reply) -> {
			long from = PitServer.millis(f.optString("FromTime"));
			long to = f.has("ToTime") ? PitServer.millis(f.optString("ToTime")) : Long.MAX_VALUE;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject day : server.rows("Holiday")) {
				long date = PitServer.millis(day.optString("Date"));
				if (date >= from && date <= to)
					rows.add(day);
			}
			reply.table("Holiday", rows, PitServer.now());
		});

		// persons
		server.on("saveOrUpdateAccount", (req, f, reply) -> {
			String id = f.optString("ID");
			if (id.isEmpty()) {
				reply.fail("体检人编号为空");
				return;
			}
			JSONObject stored = first(where(server, "Account", "ID", id));
			if (f.optInt("Enabled", 1) == 0) {
				if (!bookedOrders(server, id).isEmpty()) {
					reply.fail("有相关联的订单，不能删除!");
					return;
				}
				if (stored != null)
					stored.put("IsDeleted", 1).put("TS_Update", PitServer.now());
				return;
			}
			if (stored == null) {
				stored = new JSONObject().put("ID", id);
				server.rows("Account").add(stored);
			}
			for (String column : new String[] {"Name", "UserCode", "TelPhone", "Sex", "Address", "PersonId", "Marriage", "OP_Update"})
				stored.put(column, f.optString(column));
			stored.put("IsDeleted", 0).put("TS_Update", PitServer.now());
		});

		// orders
		server.on("saveOrUpdateExamine", (req, f, reply) -> {
			JSONObject order = f.optJSONObject("ExamineOrder");
			JSONArray persons = f.optJSONArray("RAccounts");
			if (order == null || order.optString("GroupNo").isEmpty()) {
				reply.fail("预约单为空");
				return;
			}
			if (persons == null || persons.length() == 0) {
				reply.fail("请选择体检人！");
				return;
			}
			String groupNo = order.optString("GroupNo");
			long bookTime = PitServer.millis(order.optString("BookTime"));
			StringBuilder booked = new StringBuilder();
			for (int i = 0; i < persons.length(); i++) {
				String accountId = persons.getJSONObject(i).optString("AccountId");
				JSONObject account = first(where(server, "Account", "ID", accountId));
				if (account == null || account.optInt("IsDeleted") == 1) {
					reply.fail("体检人不存在");
					return;
				}
				for (JSONObject other : bookedOrders(server, accountId))
					if (PitServer.millis(other.optString("BookTime")) == bookTime && !groupNo.equals(other.optString("GroupNo")))
						booked.append(booked.length() == 0 ? "" : ",").append(account.optString("Name"));
			}
			if (booked.length() > 0) {
				reply.fail(booked + " 已在当天预约了体检项目！");
				return;
			}
			String stamp = PitServer.now();
			remove(server, "ExamineOrder", groupNo);
			remove(server, "ExamineOrderSub", groupNo);
			remove(server, "ExamineOrderSubDetail", groupNo);
			remove(server, "OrderAccount", groupNo);
			JSONObject row = copy(order, stamp).put("Describe", order.optString("Description")).put("TS_Create", stamp);
			row.remove("Description");
			server.rows("ExamineOrder").add(row);
			addAll(server, "ExamineOrderSub", f.optJSONArray("ExamineSubs"), stamp);
			addAll(server, "ExamineOrderSubDetail", f.optJSONArray("ExamineSubDetails"), stamp);
			for (int i = 0; i < persons.length(); i++)
				server.rows("OrderAccount").add(copy(persons.getJSONObject(i), stamp)
						.put("OrderNo", "TJ" + groupNo.replaceAll("\\W", "") + "-" + (i + 1)));
		});
		server.on("cancelOrDelExamineOrder", (req, f, reply) -> {
			JSONObject order = first(where(server, "ExamineOrder", "GroupNo", f.optString("GroupNo")));
			if (f.optString("GroupNo").isEmpty() || order == null) {
				reply.fail("预约单不存在");
				return;
			}
			if (order.optInt("PayStatus") == 2) {
				reply.fail("订单已支付，不能取消！");
				return;
			}
			order.put("PayStatus", f.optInt("DataStatus", 4)).put("OP_Update", f.optString("OP_Update"))
					.put("TS_Update", PitServer.now());
		});

		// downloads
		server.on("downAccount", (req, f, reply) ->
				reply.table("Account", changed(where(server, "Account", "UserCode", f.optString("UserCode")), f), PitServer.now()));
		server.on("downExamineOrder", (req, f, reply) ->
				reply.table("ExamineOrder", changed(ofUser(server, "ExamineOrder", f), f), PitServer.now()));
		server.on("downExamineOrderSub", (req, f, reply) ->
				reply.table("ExamineOrderSub", changed(ofUser(server, "ExamineOrderSub", f), f), PitServer.now()));
		server.on("downExamineOrderSubDetail", (req, f, reply) ->
				reply.table("ExamineOrderSubDetail", changed(ofUser(server, "ExamineOrderSubDetail", f), f), PitServer.now()));
		server.on("downROrderAccount", (req, f, reply) ->
				reply.table("OrderAccount", changed(ofUser(server, "OrderAccount", f), f), PitServer.now()));
		server.on("downExamineNotice", (req, f, reply) ->
				reply.table("ExamineNotice", changed(server.rows("ExamineNotice"), f), PitServer.now()));
		server.on("downExamineItemSpec", (req, f, reply) ->
				reply.table("ExamineItemSpec", changed(server.rows("ExamineItemSpec"), f), PitServer.now()));
	}

	/** The rows of table whose column equals value (every row when value is empty). */
	private static List<JSONObject> where(PitServer server, String table, String column, String value) throws Exception {
		return server.select(table, new JSONObject().put(column, value), column);
	}

	/** The page PageNo (from 1) of the rows. */
	private static List<JSONObject> page(List<JSONObject> rows, JSONObject fields) {
		int from = Math.max(0, (fields.optInt("PageNo", 1) - 1) * PAGE);
		return new ArrayList<JSONObject>(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + PAGE)));
	}

	/** The orders not cancelled (status 4) that book the person. */
	private static List<JSONObject> bookedOrders(PitServer server, String accountId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject link : where(server, "OrderAccount", "AccountId", accountId)) {
			JSONObject order = first(where(server, "ExamineOrder", "GroupNo", link.optString("GroupNo")));
			if (order != null && order.optInt("PayStatus") != 4)
				found.add(order);
		}
		return found;
	}

	/**
	 * The rows of table that belong to the user's orders: orders the user booked, or that book one
	 * of the user's persons.
	 */
	private static List<JSONObject> ofUser(PitServer server, String table, JSONObject fields) throws Exception {
		String user = fields.optString("UserCode");
		List<String> groups = new ArrayList<String>();
		for (JSONObject order : server.rows("ExamineOrder"))
			if (user.equals(order.optString("OP_Update")))
				groups.add(order.optString("GroupNo"));
		for (JSONObject account : where(server, "Account", "UserCode", user))
			for (JSONObject link : where(server, "OrderAccount", "AccountId", account.optString("ID")))
				groups.add(link.optString("GroupNo"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (user.isEmpty())
			return found;
		for (JSONObject row : server.rows(table))
			if (groups.contains(row.optString("GroupNo")))
				found.add(row);
		return found;
	}

	private static JSONObject copy(JSONObject row, String stamp) throws Exception {
		JSONObject stored = new JSONObject(row.toString());
		stored.put("IsDeleted", 0).put("TS_Update", stamp);
		return stored;
	}

	private static void addAll(PitServer server, String table, JSONArray rows, String stamp) throws Exception {
		for (int i = 0; rows != null && i < rows.length(); i++)
			server.rows(table).add(copy(rows.getJSONObject(i), stamp));
	}

	/** Drops the rows an earlier save of the same order left. */
	private static void remove(PitServer server, String table, String groupNo) {
		for (Iterator<JSONObject> it = server.rows(table).iterator(); it.hasNext();)
			if (groupNo.equals(it.next().optString("GroupNo")))
				it.remove();
	}
}
