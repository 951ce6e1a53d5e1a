/*
 * Part of the server stand-in (see PitServer): departments, doctors, schedules and bookings,
 * answered from seed/tenant.json (Dept, Doctor), seed/booking.json (the weekly Schedule of each
 * department and doctor with its slots, the queues) and from the bookings the app makes.
 */
package server;

import static server.PitServer.first;
import static server.PitServer.now;
import static server.PitServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Departments and doctors (CommonSvr): getDeptInfo and getDoctorInfo give a page of the hospital's
 * departments or doctors matching FilterValue by name, pinyin or tag, ordered by pinyin;
 * getDeptDetail and getDoctorDetail one of them. Schedules: each Schedule row is a department's
 * (Type 0x) or doctor's (Type 1x) clinic in one period (Period code, PeriodName AM/PM/Night) on
 * the weekdays it lists (1 Monday .. 7 Sunday), with Slots numbers from StartTime to EndTime; a
 * day's Status is 1 while a number is free, 9 when all are booked, 8 when Stopped.
 * getWorkSchedule gives a department's or doctor's week, getWorkScheduleDept the clinics of one
 * cell, qryScheduleListByDate the clinics of a day at the hospital whose address is called
 * (BookSvr; the action names no hospital). getSchedulePeriodTimeRange and getSchedulePeriodTimes
 * give the free hours and numbers of a clinic. Bookings (Book):
 * buildScheduleBook takes a free number (the one asked for, else the first), buildPayOrder makes
 * the pay order of an unpaid booking, cancelScheduleBook frees the number; getBookList gives the
 * user's bookings changed after LastTime. No booking is ever paid here: every payment channel is
 * a stand-in that pays nothing. Queues (PersonSvr): getMZQueueByPat the user's places (PatQueue),
 * getMZQueueByCategory the queues of a category or of one of its entries (MJQueue by Parent).
 */
class BookingActions {

	/** Rows of a list page (the app asks for 20). */
	static final int PAGE = 20;

	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	private static final Random RANDOM = new Random();

	static void register(final PitServer server) {
		// departments and doctors
		server.on("getDeptInfo", (req, f, reply) -> reply.table("DeptInfo",
				page(search(server, "Dept", f), f.optInt("StartCount"), f.optInt("RetCount", PAGE)), now()));
		server.on("getDeptDetail", (req, f, reply) ->
				reply.table("DeptDetail", server.select("Dept", f, "Code", "TenantID"), now()));
		server.on("getDoctorInfo", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject doctor : search(server, "Doctor", f))
				if (f.optString("DeptCode").isEmpty() || f.optString("DeptCode").equals(doctor.optString("DeptCode")))
					rows.add(copy(doctor).put("DeptName", nameOf(server, "Dept", doctor.optString("DeptCode"))));
			reply.table("DoctorInfo", page(rows, f.optInt("StartCount"), f.optInt("RetCount", PAGE)), now());
		});
		server.on("getDoctorDetail", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject doctor : server.select("Doctor", f, "Code", "TenantID"))
				rows.add(copy(doctor).put("PhotoPath", photoPath(doctor)));
			reply.table("DoctorDetail", rows, now());
		});

		// schedules
		server.on("getWorkSchedule", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			LocalDate to = day(f.optString("ToDate"));
			for (LocalDate d = day(f.optString("FromDate")); d != null && !d.isAfter(to); d = d.plusDays(1))
				for (JSONObject s : schedulesOf(server, f.optString("Type"), f.optString("Code")))
					if (worksOn(s, d))
						rows.add(clinic(server, s, d));
			reply.table("WorkSchedule", rows, now());
		});
		server.on("getWorkScheduleDept", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			LocalDate d = day(f.optString("BizDate"));
			for (JSONObject s : schedulesOf(server, f.optString("Type"), f.optString("Code")))
				if (inPeriod(s, f.optString("Period")) && worksOn(s, d))
					rows.add(clinic(server, s, d));
			reply.table("WorkScheduleDept", rows, now());
		});
		server.on("qryScheduleListByDate", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			LocalDate d = day(f.optString("BizDate"));
			String kind = f.optString("Type").isEmpty() ? "" : f.optString("Type").substring(0, 1);
			for (JSONObject s : server.rows("Schedule")) {
				JSONObject row = clinic(server, s, d);
				if (worksOn(s, d) && s.optString("TenantID").equals(req.hospital)
						&& s.optString("Type").startsWith(kind)
						&& row.optString("DeptName").contains(f.optString("DepKey"))
						&& row.optString("Name").contains(f.optString("DocKey")))
					rows.add(row);
			}
			reply.table("GetScheduleDate", page(rows, f.optInt("StartPos"), PAGE), now());
		});
		server.on("getSchedulePeriodTimeRange", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			LocalDate d = day(f.optString("BizDate"));
			JSONObject s = schedule(server, f.optString("Dept"), f.optString("Doctor"), f.optString("Period"), d);
			List<String> hours = new ArrayList<String>();
			for (JSONObject slot : freeSlots(server, s, d, "")) {
				String hour = slot.getString("Time").substring(0, 2);
				if (!hours.contains(hour)) {
					hours.add(hour);
					rows.add(new JSONObject().put("Time", hour + ":00-" + LocalTime.parse(hour + ":00").plusHours(1)));
				}
			}
			reply.table("ScheduleTimeRanges", rows, now());
		});
		server.on("getSchedulePeriodTimes", (req, f, reply) -> {
			LocalDate d = day(f.optString("DateStart"));
			JSONObject s = schedule(server, f.optString("DeptCode"), f.optString("DoctorCode"), f.optString("Period"), d);
			reply.result(new JSONObject().put("RetCode", s == null ? "1" : "0")
					.put("ScheduleTime", new JSONArray(freeSlots(server, s, d, f.optString("RangeTime")))));
		});

		// bookings
		server.on("buildScheduleBook", (req, f, reply) -> {
			LocalDate d = day(f.optString("BizDate"));
			JSONObject s = schedule(server, f.optString("DeptCode"), f.optString("DoctorCode"), f.optString("Period"), d);
			String user = f.optString("UserCode");
			if (user.isEmpty()) {
				reply.fail("请先登录！");
				return;
			}
			if (s == null || !d.isAfter(LocalDate.now(ZONE))) {
				reply.fail("该日没有可预约的排班！");
				return;
			}
			if (s.optInt("Stopped") == 1) {
				reply.fail("该时段已停诊！");
				return;
			}
			for (JSONObject b : active(server, s, d))
				if (b.optString("UserCode").equals(user) && b.optString("Name").equals(f.optString("PatName"))) {
					reply.fail("您已预约过该时段的号，不能重复预约！");
					return;
				}
			List<JSONObject> free = freeSlots(server, s, d, "");
			JSONObject slot = free.isEmpty() ? null : free.get(0);
			if (!f.optString("SerialNo").isEmpty()) {
				slot = null;
				for (JSONObject x : free)
					if (x.optString("SerialNo").equals(f.optString("SerialNo")))
						slot = x;
			}
			if (slot == null) {
				reply.fail(free.isEmpty() ? "该时段已约满，请另选时段！" : "该号已被预约，请另选时间！");
				return;
			}
			String id = "B" + (1000 + server.rows("Book").size() + 1);
			JSONObject book = new JSONObject().put("ID", id).put("TenantID", s.optString("TenantID"))
					.put("UserCode", user).put("PatAccountID", f.optString("PatAccountID"))
					.put("ScheduleID", s.optString("ID")).put("BizDate", f.optString("BizDate"))
					.put("Period", s.optString("Period")).put("Type", s.optString("Type"))
					.put("Dept", s.optString("Dept")).put("Doctor", s.optString("Doctor"))
					.put("SerialNo", slot.optString("SerialNo")).put("Time", slot.optString("Time"))
					.put("Amount", s.optString("Price")).put("Status", 1)
					.put("PassWord", String.format("%06d", RANDOM.nextInt(1000000)))
					.put("Name", f.optString("PatName")).put("Sex", f.optString("PatSex"))
					.put("Phone", f.optString("PatPhone")).put("PersonID", f.optString("PatPersonID"))
					.put("Address", f.optString("PatAddress")).put("Description", f.optString("Desc"))
					.put("Extra", "请于" + d + " " + slot.optString("Time") + "前凭取号密码到挂号窗口取号")
					.put("TS_Update", now());
			server.rows("Book").add(book);
			JSONObject result = new JSONObject().put("BookID", id).put("SerialNo", book.optString("SerialNo"))
					.put("ExtraInfo", book.optString("Extra"))
					.put("RetInfo", "预约成功，就诊序号" + book.optString("SerialNo") + "，取号密码" + book.optString("PassWord"));
			payOrder(server, reply, result, book, f.optString("Channel"));
		});
		server.on("buildPayOrder", (req, f, reply) -> {
			JSONObject book = first(server.select("Book", new JSONObject().put("ID", f.optString("BizNo")), "ID"));
			if (f.optString("BizNo").isEmpty() || book == null || book.optInt("Status") != 1) {
				reply.fail("该预约无需支付！");
				return;
			}
			payOrder(server, reply, new JSONObject(), book, f.optString("Channel"));
		});
		server.on("cancelScheduleBook", (req, f, reply) -> {
			JSONObject book = first(server.select("Book", new JSONObject().put("ID", f.optString("ID")), "ID"));
			if (f.optString("ID").isEmpty() || book == null) {
				reply.fail("预约不存在！");
			} else if (!book.optString("PassWord").equals(f.optString("PassWord"))) {
				reply.fail("取号密码不正确！");
			} else if (book.optInt("Status") != 1 && book.optInt("Status") != 2) {
				reply.fail("该预约已取消！");
			} else if (!day(book.optString("BizDate")).isAfter(LocalDate.now(ZONE))) {
				reply.fail("就诊当天及以前的预约不能取消！");
			} else {
				book.put("Status", 4).put("TS_Update", now());
				reply.msg = "预约已取消";
			}
		});
		server.on("getBookList", (req, f, reply) -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			long since = PitServer.millis(f.optString("LastTime"));
			for (JSONObject b : server.select("Book", f, "UserCode"))
				if (PitServer.millis(b.optString("TS_Update")) > since)
					rows.add(b);
			reply.table("BookList", rows, now());
		});

		// queues
		server.on("getMZQueueByPat", (req, f, reply) ->
				reply.table("MJQueue", server.select("PatQueue", f, "UserCode"), now()));
		server.on("getMZQueueByCategory", (req, f, reply) -> {
			JSONObject wanted = new JSONObject().put("Category", f.optString("Category"))
					.put("Parent", f.optString("Code", "-1"));
			reply.table("MJQueue", server.select("MJQueue", wanted, "Category", "Parent"), now());
		});
	}

	/** The enabled rows of Dept or Doctor of the hospital sent, matching FilterValue, by pinyin. */
	private static List<JSONObject> search(PitServer server, String table, JSONObject f) {
		String key = f.optString("FilterValue").toLowerCase();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : server.select(table, f, "TenantID"))
			if (row.optInt("Enabled", 1) != 0 && (row.optString("Name").contains(key)
					|| row.optString("PY").toLowerCase().startsWith(key) || row.optString("Tags").contains(key)))
				rows.add(row);
		Collections.sort(rows, (a, b) -> a.optString("PY").compareTo(b.optString("PY")));
		return rows;
	}

	/** The path of a doctor's photo from the server's root (the list gives the file name only). */
	private static String photoPath(JSONObject doctor) {
		String photo = doctor.optString("PhotoPath");
		return photo.isEmpty() ? "" : doctor.optString("TenantID") + "/Images/doctor/" + photo;
	}

	/** The schedules of a doctor (Type 1x) or of a department (every clinic held in it). */
	private static List<JSONObject> schedulesOf(PitServer server, String type, String code) throws Exception {
		String column = type.startsWith("1") ? "Doctor" : "Dept";
		return server.select("Schedule", new JSONObject().put(column, code), column);
	}

	/** The schedule of a clinic (department, doctor, period code or name) held on the day. */
	private static JSONObject schedule(PitServer server, String dept, String doctor, String period, LocalDate d) {
		for (JSONObject s : server.rows("Schedule"))
			if (s.optString("Dept").equals(dept) && s.optString("Doctor").equals(doctor) && inPeriod(s, period) && worksOn(s, d))
				return s;
		return null;
	}

	private static boolean inPeriod(JSONObject s, String period) {
		return s.optString("Period").equals(period) || s.optString("PeriodName").equals(period);
	}

	private static boolean worksOn(JSONObject s, LocalDate d) {
		return d != null && s.optString("Weekdays").contains(String.valueOf(d.getDayOfWeek().getValue()));
	}

	/** A clinic of the day as the schedule replies give it, with its Status. */
	private static JSONObject clinic(PitServer server, JSONObject s, LocalDate d) throws Exception {
		String deptName = nameOf(server, "Dept", s.optString("Dept"));
		String name = s.optString("Doctor").isEmpty() ? deptName : nameOf(server, "Doctor", s.optString("Doctor"));
		int status = s.optInt("Stopped") == 1 ? 8 : freeSlots(server, s, d, "").isEmpty() ? 9 : 1;
		return new JSONObject().put("BizDate", d == null ? "" : PitServer.jsonDate(millis(d)))
				.put("Type", s.optString("Type")).put("Period", s.optString("Period"))
				.put("PeriodName", s.optString("PeriodName")).put("Dept", s.optString("Dept"))
				.put("Doctor", s.optString("Doctor")).put("Name", name).put("OpName", name)
				.put("DeptName", deptName).put("Expert", s.optString("RegistTitle"))
				.put("LevName", s.optString("RegistTitle")).put("RegistTitle", s.optString("RegistTitle"))
				.put("Price", s.optString("Price")).put("Status", status);
	}

	/** The bookings of a clinic on a day that hold a number (booked or paid). */
	private static List<JSONObject> active(PitServer server, JSONObject s, LocalDate d) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : server.rows("Book"))
			if (b.optString("ScheduleID").equals(s.optString("ID")) && d.equals(day(b.optString("BizDate")))
					&& (b.optInt("Status") == 1 || b.optInt("Status") == 2))
				found.add(b);
		return found;
	}

	/** The numbers of a clinic on a day nobody holds, within the range "HH:mm-HH:mm" when one is given. */
	private static List<JSONObject> freeSlots(PitServer server, JSONObject s, LocalDate d, String range) throws Exception {
		List<JSONObject> free = new ArrayList<JSONObject>();
		if (s == null || d == null)
			return free;
		List<String> taken = new ArrayList<String>();
		for (JSONObject b : active(server, s, d))
			taken.add(b.optString("SerialNo"));
		int slots = s.optInt("Slots");
		LocalTime start = LocalTime.parse(s.optString("StartTime"));
		long minutes = java.time.Duration.between(start, LocalTime.parse(s.optString("EndTime"))).toMinutes();
		for (int i = 1; i <= slots; i++) {
			String time = start.plusMinutes(minutes * (i - 1) / slots).toString();
			boolean inRange = range.length() < 11 || (time.compareTo(range.substring(0, 5)) >= 0
					&& time.compareTo(range.substring(6, 11)) < 0);
			if (!taken.contains(String.valueOf(i)) && inRange)
				free.add(new JSONObject().put("SerialNo", String.valueOf(i)).put("Time", time));
		}
		return free;
	}

	/**
	 * The pay order of a booking when a channel is chosen and there is something to pay: a
	 * PaidOrder row (Module BOOK) and, as the reply's message, what the channel's SDK is given.
	 */
	private static void payOrder(PitServer server, PitServer.Reply reply, JSONObject result, JSONObject book,
			String channel) throws Exception {
		String amount = book.optString("Amount");
		if (channel.isEmpty() || "None".equals(channel) || Double.parseDouble("0" + amount) <= 0) {
			reply.result(result);
			return;
		}
		String orderNo = "BO" + book.optString("ID") + "-" + (server.rows("PaidOrder").size() + 1);
		String pay;
		if ("AliPay".equals(channel)) {
			pay = "partner=\"2088000000000000\"&out_trade_no=\"" + orderNo + "\"&subject=\"预约挂号\"&total_fee=\""
					+ amount + "\"";
		} else if ("UnionPay".equals(channel)) {
			pay = "<cupMobile application=\"UPPay.Req\" version=\"1.0\"><transaction type=\"Purchase\"><order id=\""
					+ orderNo + "\">" + amount + "</order></transaction></cupMobile>";
			result.put("sysprovider", "00000001");
		} else {
			reply.fail("不支持的支付方式: " + channel);
			return;
		}
		server.rows("PaidOrder").add(new JSONObject().put("OrderNo", orderNo).put("UserCode", book.optString("UserCode"))
				.put("Module", "BOOK").put("BizNo", book.optString("ID")).put("Channel", channel)
				.put("Subject", "预约挂号").put("Amount", amount).put("BizTime", now())
				.put("Status", 0).put("StatusName", "未支付"));
		reply.result(result.put("OrderNo", orderNo));
		reply.msg = pay;
	}

	private static String nameOf(PitServer server, String table, String code) throws Exception {
		JSONObject row = first(server.select(table, new JSONObject().put("Code", code), "Code"));
		return row == null ? "" : row.optString("Name");
	}

	/** A day sent as "yyyy-MM-dd" or as a /Date(ms+08)/ value; null for anything else. */
	static LocalDate day(String value) {
		if (value.matches("\\d{4}-\\d{2}-\\d{2}.*"))
			return LocalDate.parse(value.substring(0, 10), DateTimeFormatter.ISO_LOCAL_DATE);
		long ms = PitServer.millis(value);
		return ms == 0 ? null : Instant.ofEpochMilli(ms).atZone(ZONE).toLocalDate();
	}

	static long millis(LocalDate d) {
		return d.atStartOfDay(ZONE).toInstant().toEpochMilli();
	}

	private static JSONObject copy(JSONObject row) throws Exception {
		return new JSONObject(row.toString());
	}
}
