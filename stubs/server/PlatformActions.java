/*
 * Part of the server stand-in (see PitServer): the platform's actions.
 */
package server;

import static server.PitServer.now;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getSvrList: the hospitals (SvrList); getAppUpdate: the builds of the app newer than the one
 * sent (AppUpdate, only when there is one); getBasicInfo: the shared dictionary (BasicInfo), of the
 * hospital when a TenantID is sent;
 * getAppConfig: the settings of the app code, of the hospital when a TenantID is sent (Config).
 */
class PlatformActions {

	static void register(final PitServer server) {
		server.on("getSvrList", (req, fields, reply) ->
				reply.table("SvrList", server.rows("SvrList"), now()));
		server.on("getAppUpdate", (req, fields, reply) -> {
			List<JSONObject> newer = new ArrayList<JSONObject>();
			int build = parseInt(fields.optString("Build"));
			for (JSONObject row : server.select("AppUpdate", fields, "AppCode"))
				if (row.optInt("Build") > build)
					newer.add(row);
			if (!newer.isEmpty())
				reply.table("AppUpdate", newer, now());
		});
		server.on("getBasicInfo", (req, fields, reply) -> {
			JSONObject wanted = new JSONObject().put("TenantID", fields.optString("TenantID", "-1"));
			reply.table("BasicInfo", server.select("BasicInfo", wanted, "TenantID"), now());
		});
		server.on("getAppConfig", (req, fields, reply) -> {
			JSONObject wanted = new JSONObject().put("AppCode", fields.optString("AppCode"))
					.put("TenantID", fields.optString("TenantID", "-1"));
			reply.table("Config", server.select("Config", wanted, "AppCode", "TenantID"), now());
		});
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
