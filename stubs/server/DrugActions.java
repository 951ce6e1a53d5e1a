/*
 * Part of the server stand-in (see PitServer): the drug knowledge base actions, which the app
 * sends to DrugKBHandler. The drugs come from seed/drug.json.
 */
package server;

import static server.PitServer.now;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getDrugList {Search, StartPos}: the drugs whose name or pinyin holds Search, a page of PAGE rows
 * from StartPos (DrugList: DrugID, DrugName). getDrugManual, getDRContentList,
 * getDrugContraindicationList, getDrugInteractList and getDrugTabooList {Drug}: the rows of the
 * same-named table (DrugManual from Drug) whose DrugID is Drug.
 */
class DrugActions {

	static final int PAGE = 20;

	static void register(final PitServer server) {
		server.on("getDrugList", (req, fields, reply) -> {
			String search = fields.optString("Search").toLowerCase();
			int start = Math.max(fields.optInt("StartPos"), 0);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject drug : server.rows("Drug"))
				if (drug.optString("DrugName").toLowerCase().contains(search)
						|| drug.optString("PinYin").toLowerCase().contains(search))
					found.add(new JSONObject().put("DrugID", drug.optString("DrugID"))
							.put("DrugName", drug.optString("DrugName")));
			List<JSONObject> page = found.subList(Math.min(start, found.size()), Math.min(start + PAGE, found.size()));
			reply.table("DrugList", new ArrayList<JSONObject>(page), now());
		});
		server.on("getDrugManual", (req, fields, reply) ->
				reply.table("DrugManual", ofDrug(server, "Drug", fields), now()));
		for (final String table : new String[] {"DRContentList", "DrugContraindicationList",
				"DrugInteractList", "DrugTabooList"})
			server.on("get" + table, (req, fields, reply) ->
					reply.table(table, ofDrug(server, table, fields), now()));
	}

	/** The rows of the table that belong to the drug the request names in its Drug field. */
	static List<JSONObject> ofDrug(PitServer server, String table, JSONObject fields) {
		String drugId = fields.optString("Drug");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : server.rows(table))
			if (row.optString("DrugID").equals(drugId))
				found.add(row);
		return found;
	}
}
