/*
 * Part of the server stand-in (see PitServer): the hospital's basic data that the home screen
 * loads, its messages, the version list, feedback, the network test and the app download. The
 * rows come from seed/tenant.json.
 */
package server;

import static server.PitServer.millis;
import static server.PitServer.now;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getDeptList, getDoctorList {TenantID}: the hospital's departments (DeptList) and doctors
 * (DoctorList); getMsgInfo {TenantID}: its messages (MsgList). getMDDeptMapping and getMDDeptDoctor
 * carry no TenantID: they answer the rows of every hospital (MDRDeptMapping, DeptDoctor). (The
 * getMDSheet* actions of the same request are SheetActions'.)
 * getNewMessage {Receiver, Category (the hospital), PubUpdate, PriUpdate}: the hospital's notices
 * (no UserCode) newer than PubUpdate and the receiver's unread messages newer than PriUpdate
 * (MsgGet). setUserMsgState {UserCode, FromTime}: the user's messages up to FromTime become read.
 * getVerList {Build}: the app's versions, only that build when one is sent (VerList).
 * saveUserFeedback: stores the feedback (UserFeedback). TestNetStatus: an empty answer. The app
 * package that the update and the network test download is the File row Update/SmartPIT.apk.
 * getTechDetail {ID, ItemType}: a technique the hospital offers (TechDetail). A form POST to
 * /Plugin/&lt;name&gt; (a menu plugin's HTTP call) is kept as a row of table &lt;name&gt; and answered
 * "提交成功".
 */
class TenantActions {

	static void register(final PitServer server) {
		server.on("getDeptList", (req, fields, reply) ->
				reply.table("DeptList", server.select("Dept", fields, "TenantID"), now()));
		server.on("getDoctorList", (req, fields, reply) ->
				reply.table("DoctorList", server.select("Doctor", fields, "TenantID"), now()));
		server.on("getMDDeptMapping", (req, fields, reply) ->
				reply.table("MDRDeptMapping", server.rows("MDRDeptMapping"), now()));
		server.on("getMDDeptDoctor", (req, fields, reply) ->
				reply.table("DeptDoctor", server.rows("DeptDoctor"), now()));
		server.on("getMsgInfo", (req, fields, reply) ->
				reply.table("MsgList", server.select("MsgGet", fields, "TenantID"), now()));
		server.on("getNewMessage", (req, fields, reply) -> {
			String receiver = fields.optString("Receiver");
			String tenant = fields.optString("Category");
			long pub = millis(fields.optString("PubUpdate"));
			long pri = millis(fields.optString("PriUpdate"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject msg : server.rows("MsgGet")) {
				String user = msg.optString("UserCode");
				long created = millis(msg.optString("TS_Create"));
				if (!tenant.isEmpty() && !tenant.equals(msg.optString("TenantID")))
					continue;
				if (user.isEmpty() ? created > pub
						: user.equals(receiver) && created > pri && !"1".equals(msg.optString("Status")))
					found.add(msg);
			}
			reply.table("MsgGet", found, now());
		});
		server.on("setUserMsgState", (req, fields, reply) -> {
			long from = millis(fields.optString("FromTime"));
			for (JSONObject msg : server.rows("MsgGet"))
				if (msg.optString("UserCode").equals(fields.optString("UserCode"))
						&& millis(msg.optString("TS_Create")) <= from)
					msg.put("Status", "1");
		});
		server.on("getVerList", (req, fields, reply) ->
				reply.table("VerList", server.select("VerList", fields, "Build"), now()));
		server.on("saveUserFeedback", (req, fields, reply) -> {
			if (fields.optString("Feedback").trim().isEmpty()) {
				reply.fail("反馈内容不能为空");
				return;
			}
			server.rows("UserFeedback").add(new JSONObject(fields.toString())
					.put("UserCode", req.userCode).put("TS_Create", now()));
		});
		server.on("TestNetStatus", (req, fields, reply) -> { });
		server.on("getTechDetail", (req, fields, reply) -> {
			List<JSONObject> found = server.select("TechDetail", fields, "ID", "ItemType");
			if (found.isEmpty())
				reply.fail("没有该项目的介绍");
			else
				reply.table("TechDetail", found, now());
		});
	}

	static void plugin(PitServer server, HttpExchange ex) {
		try {
			JSONObject row = new JSONObject(PitServer.form(new String(PitServer.readAll(ex.getRequestBody()), "UTF-8")));
			String path = ex.getRequestURI().getPath();
			synchronized (server) {
				server.rows(path.substring(path.lastIndexOf('/') + 1)).add(row.put("TS_Create", now()));
			}
			PitServer.send(ex, 200, "text/plain; charset=utf-8", "提交成功".getBytes("UTF-8"));
		} catch (Exception e) {
			ex.close();
		}
	}
}
