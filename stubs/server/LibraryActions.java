/*
 * Part of the server stand-in (see PitServer): the medical knowledge library (qryMD* actions),
 * the smart triage's symptom and disease queries, the price list and the search words the lists
 * send. The records come from seed/library.json.
 */
package server;

import static server.PitServer.now;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists {FilterValue (Filter, QryKey), StartPos}: the rows whose Name or PY holds the text, a page
 * of PAGE rows from StartPos. Details {Code}: the row of that code. Relations (DiseaseSymptom,
 * DiseaseExamine, DiseaseDrug, DiseaseOperation, DiseaseDept) link a disease to the other
 * records; the vaccination plan dates each VaccinationProcess row from the Birthday sent.
 */
class LibraryActions {

	static final int PAGE = 20;

	static void register(final PitServer server) {
		list(server, "qryMDDiseaseList", "DiseaseList", "DiseaseList", "FilterValue");
		list(server, "qryMDSymptomList", "SymptomList", "SymptomList", "FilterValue");
		list(server, "qryMDDrugList", "DrugList", "DrugList", "FilterValue");
		list(server, "qryMDExamineList", "ExamineList", "ExamineList", "FilterValue");
		list(server, "qryMDFirstAidList", "FirstAidList", "FirstAidList", "FilterValue");
		list(server, "qryMDVaccinationList", "VaccinationList", "VaccinationList", "Filter");
		list(server, "qryMDPregnancyList", "PregnancyList", "PregnancyList", "FilterValue");
		detail(server, "qryMDDiseaseDetail", "DiseaseList", "DiseaseGet");
		detail(server, "qryMDSymptomDetail", "SymptomList", "SymptomGet");
		detail(server, "qryMDDrugDetail", "DrugList", "DrugGet");
		detail(server, "qryMDExamineDetail", "ExamineList", "ExamineGet");
		detail(server, "qryMDFirstAidDetail", "FirstAidList", "FirstAidGet");
		detail(server, "qryMDVaccinationGet", "VaccinationList", "VaccinationGet");
		detail(server, "qryMDPregnancyDetail", "PregnancyList", "PregnancyGet");

		related(server, "qryMDDiseaseRListSymptom", "DiseaseRListSymptom", "DiseaseSymptom", "Disease", "Symptom", "SymptomList");
		related(server, "qryMDDiseaseRListExamine", "DiseaseRListExamine", "DiseaseExamine", "Disease", "Examine", "ExamineList");
		related(server, "qryMDDiseaseRListDrug", "DiseaseRListDrug", "DiseaseDrug", "Disease", "Drug", "DrugList");
		related(server, "qryMDSymptomRListDisease", "SymptomRListDisease", "DiseaseSymptom", "Symptom", "Disease", "DiseaseList");
		server.on("qryMDDiseaseRListOperation", (req, fields, reply) -> reply.table("DiseaseRListOperation",
				page(match(server.rows("DiseaseOperation"), "Disease", fields.optString("Code")), fields), now()));
		server.on("qryMDDiseaseRListDept", (req, fields, reply) -> reply.table("DiseaseRListDept",
				page(match(server.rows("DiseaseDept"), "Disease", fields.optString("Code")), fields), now()));

		server.on("qryMDSymptomListByBodyPart", (req, fields, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject row : match(server.rows("SymptomList"), "BodyPart", fields.optString("BodyPart")))
				if (holds(row, fields.optString("QryKey")))
					found.add(row);
			reply.table("SymptomListByBodyPart", page(found, fields), now());
		});
		// the diseases linked to any of the symptoms sent, those sharing the most first
		server.on("qryMDDiseaseListBySymptoms", (req, fields, reply) -> {
			Map<JSONObject, Integer> hits = new LinkedHashMap<JSONObject, Integer>();
			for (String key : new String[] {"Symptom1", "Symptom2", "Symptom3"})
				for (JSONObject link : match(server.rows("DiseaseSymptom"), "Symptom", fields.optString(key)))
					for (JSONObject disease : match(server.rows("DiseaseList"), "Code", link.optString("Disease")))
						hits.put(disease, hits.containsKey(disease) ? hits.get(disease) + 1 : 1);
			List<JSONObject> found = new ArrayList<JSONObject>(hits.keySet());
			Collections.sort(found, (a, b) -> hits.get(b) - hits.get(a));
			reply.table("DiseaseListBySymptoms", page(found, fields), now());
		});

		server.on("qryMDVaccinationProcessList", (req, fields, reply) -> {
			Matcher day = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(fields.optString("Birthday"));
			if (!day.matches()) {
				reply.fail("出生日期格式不正确");
				return;
			}
			List<JSONObject> plan = new ArrayList<JSONObject>();
			for (JSONObject step : server.rows("VaccinationProcess")) {
				Calendar date = Calendar.getInstance();
				date.clear();
				date.set(Integer.parseInt(day.group(1)), Integer.parseInt(day.group(2)) - 1, Integer.parseInt(day.group(3)));
				date.add(Calendar.MONTH, step.optInt("Month"));
				for (JSONObject vaccine : match(server.rows("VaccinationList"), "Code", step.optString("Code")))
					plan.add(new JSONObject().put("Code", vaccine.optString("Code"))
							.put("Name", vaccine.optString("Name") + " " + step.optString("ProcessName"))
							.put("Age", step.optString("Age")).put("Date", PitServer.jsonDate(date.getTimeInMillis())));
			}
			reply.table("VaccinationProcessList", page(plan, fields), now());
		});
		server.on("qryMDVaccinationRListProcess", (req, fields, reply) -> {
			List<JSONObject> steps = new ArrayList<JSONObject>();
			for (JSONObject step : match(server.rows("VaccinationProcess"), "Code", fields.optString("Code")))
				steps.add(new JSONObject().put("ProcessName", step.optString("ProcessName"))
						.put("Date", step.optString("Age")).put("Comment", step.optString("Comment")));
			reply.table("VaccinationRListProcess", steps, now());
		});

		server.on("qryMDPregnancyMonth", (req, fields, reply) ->
				reply.table("PregnancyMonth", server.rows("PregnancyMonth"), now()));
		// QryType "0": DayNum is the day of the pregnancy counted from 0; "1": it is the week
		server.on("qryMDPregnancyDayInfo", (req, fields, reply) -> {
			int num = fields.optInt("DayNum");
			boolean byDay = "0".equals(fields.optString("QryType"));
			int week = byDay ? num / 7 + 1 : num;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject month : server.rows("PregnancyMonth"))
				if (month.optInt("StartWeek") <= week && week <= month.optInt("EndWeek"))
					found.add(new JSONObject().put("Memo", month.optString("Memo"))
							.put("Week", byDay ? "孕" + (week - 1) + "周+" + (num % 7) + "天" : "孕" + week + "周"));
			reply.table("PregnancyDayInfo", found, now());
		});

		// the hospital's price list: {FilterValue, StartCount, RetCount, OrderField, TenantID}
		server.on("getChargeItem", (req, fields, reply) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject row : server.select("ChargeItem", fields, "TenantID"))
				if (holds(row, fields.optString("FilterValue")))
					found.add(row);
			final String order = fields.optString("OrderField", "Name");
			Collections.sort(found, (a, b) -> a.optString(order).compareTo(b.optString(order)));
			int start = Math.min(Math.max(fields.optInt("StartCount"), 0), found.size());
			int count = fields.optInt("RetCount", PAGE);
			reply.table("ChargeItem", new ArrayList<JSONObject>(found.subList(start, Math.min(start + count, found.size()))), now());
		});

		// a word searched in a list: kept once per category
		server.on("addTagToTabs", (req, fields, reply) -> {
			if (server.select("Tag", fields, "Category", "Tag").isEmpty() && !fields.optString("Tag").isEmpty())
				server.rows("Tag").add(new JSONObject().put("Category", fields.optString("Category"))
						.put("Tag", fields.optString("Tag")));
		});
	}

	static void list(final PitServer server, String action, final String table, final String reply, final String filter) {
		server.on(action, (req, fields, r) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject row : server.rows(table))
				if (holds(row, fields.optString(filter)))
					found.add(row);
			r.table(reply, page(found, fields), now());
		});
	}

	static void detail(final PitServer server, String action, final String table, final String reply) {
		server.on(action, (req, fields, r) ->
				r.table(reply, match(server.rows(table), "Code", fields.optString("Code")), now()));
	}

	/** The records of the target table linked to the Code sent through the link table. */
	static void related(final PitServer server, String action, final String reply, final String links,
			final String from, final String to, final String target) {
		server.on(action, (req, fields, r) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject link : match(server.rows(links), from, fields.optString("Code")))
				found.addAll(match(server.rows(target), "Code", link.optString(to)));
			r.table(reply, page(found, fields), now());
		});
	}

	static List<JSONObject> match(List<JSONObject> rows, String column, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows)
			if (row.optString(column).equals(value))
				found.add(row);
		return found;
	}

	/** Whether the row's Name or PY holds the text (any row for an empty text). */
	static boolean holds(JSONObject row, String text) {
		text = text.toLowerCase();
		return row.optString("Name").toLowerCase().contains(text) || row.optString("PY").contains(text);
	}

	static List<JSONObject> page(List<JSONObject> rows, JSONObject fields) {
		int start = Math.min(Math.max(fields.optInt("StartPos"), 0), rows.size());
		return new ArrayList<JSONObject>(rows.subList(start, Math.min(start + PAGE, rows.size())));
	}
}
