package com.ralderel.pit.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.ralderel.pit.AppTests.list;
import static com.ralderel.pit.AppTests.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.ShadowTabActivity;
import com.ralderel.pit.find.DoctorDetailActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabActivity.class)
public class BookingJobsTest {

	private static final LocalDate TOMORROW = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1);

	private PitServer server;
	private AppGlobal app;

	@Before
	public void setUp() throws Exception {
		ShadowTabActivity.allowTabs();
		server = AppTests.server();
		SeedSession.loggedIn();
		app = (AppGlobal) RuntimeEnvironment.getApplication();
	}

	/** The bookings the server holds for a doctor, by status. */
	private List<JSONObject> bookings(String doctor, int status) throws Exception {
		return server.select("Book", new JSONObject().put("Doctor", doctor).put("Status", String.valueOf(status)), "Doctor", "Status");
	}

	/** A booking for tomorrow, made with the call the booking screen makes. */
	private void book(String user, String doctor, String name, String dept, String period) throws Exception {
		long day = TOMORROW.atStartOfDay(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
		assertTrue(app.getUserSession2().transactPit("BookSvr", "{\"buildScheduleBook\":{\"UserCode\":\"" + user
				+ "\",\"PatName\":\"" + user + "\",\"BizDate\":\"" + PitServer.jsonDate(day) + "\",\"Period\":\"" + period
				+ "\",\"DeptCode\":\"" + dept + "\",\"DoctorCode\":\"" + doctor + "\",\"Desc\":\"" + name + "\"}}").getRet() != 0);
	}

	/** A tab's activity, started from the tab's intent (Robolectric's TabHost starts none). */
	private static <T extends Activity> T tab(Class<T> type, TabHost tabs, String tag) {
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(tag));
		return Robolectric.buildActivity(type, spec.getContentAsIntent()).setup().get();
	}

	private static AlertDialog dialog() throws Exception {
		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The dialog shown last once its title is the given text. */
	private static AlertDialog dialog(final String title) throws Exception {
		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits for an alert whose message holds the given text. */
	private static void alert(final String text) throws Exception {
		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(text));
	}

	/** Picks the position-th time of the time dialog shown last and confirms it. */
	private static void pickTime(int position) throws Exception {
		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.schedule_time_gv) != null);
		AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
		((AdapterView<?>) times.findViewById(R.id.schedule_time_gv)).performItemClick(null, position, 0);
		times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The position of a doctor in the day's list. */
	private static int rowOf(ListView doctors, String name) {
		int row = 0;
		while (!(doctors.getItemAtPosition(row) instanceof Map) || !name.equals(((Map<?, ?>) doctors.getItemAtPosition(row)).get("name")))
			row++;
		return row;
	}

	/** ScheduleNewActivity opened from the day's list on a doctor's period button. */
	private ScheduleNewActivity openBooking(String doctor, int period) throws Exception {
		ScheduleMainActivity main = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		ScheduleListActivity day = tab(ScheduleListActivity.class, (TabHost) main.findViewById(R.id.tabbottom_host), "EXP");
		ListView doctors = list(day);
		int row = rowOf(doctors, doctor);
		doctors.getAdapter().getView(row, null, doctors).findViewById(period).performClick();
		return next(day);
	}

	/** Chooses the hour and then the number of the booking. */
	private static void chooseTime(ScheduleNewActivity booking, int hour, int number) throws Exception {
		booking.findViewById(R.id.schedule_detail_btnchoicerange).performClick();
		pickTime(hour);
		booking.findViewById(R.id.schedule_detail_btnchoice).performClick();
		pickTime(number);
	}

	/** Pays with Alipay and confirms the booking. */
	private static void confirm(ScheduleNewActivity booking) throws Exception {
		payWithAlipay(booking);
		dialog(booking.getString(R.string.schedulenew_confirm_book)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		agreeToPayHint(booking);
	}

	/** Alipay chosen and the screen's button pressed. */
	private static void payWithAlipay(Activity screen) {
		((RadioGroup) screen.findViewById(R.id.schedule_detail_rgpay)).check(R.id.schedule_detail_rbalipay);
		screen.findViewById(R.id.schedule_detail_btnregister).performClick();
	}

	/** The hospital's hint before paying, agreed to. */
	private static void agreeToPayHint(Activity screen) throws Exception {
		dialog(screen.getString(R.string.dialog_title_info)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The seed user's booking list, on the booking home's second tab, and the first booking opened. */
	private ScheduleDetailActivity openMyBooking() throws Exception {
		Intent home = new Intent(app, ScheduleMainActivity.class).putExtra("TabIndex", 1);
		ScheduleMainActivity main = Robolectric.buildActivity(ScheduleMainActivity.class, home).setup().get();
		ListView mine = list(main);
		mine.performItemClick(null, mine.getHeaderViewsCount(), 0);
		return next(main);
	}

	@Test
	public void weekOfADoctorLeadsToANewBooking() throws Exception {
		Intent intent = new Intent(app, DoctorDetailActivity.class).putExtra("DoctorCode", "1001001")
				.putExtra("DoctorId", "13900000001").putExtra("DeptCode", "NK").putExtra("Name", "王建国").putExtra("TabIndex", 1);
		DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
		final ScheduleActivity week = (ScheduleActivity) detail.getLocalActivityManager().getActivity("schedule");
		AppTests.idleUntil(() -> week.cellMap.size() == 8 && week.findViewById(R.id.schedule_content).findViewWithTag(week.cellMap
				.get(TOMORROW.toString().substring(5)).get("AM")) != null);
		View tomorrowMorning = week.findViewById(R.id.schedule_content).findViewWithTag(week.cellMap.get(TOMORROW.toString().substring(5)).get("AM"));
		tomorrowMorning.performClick();
		AppTests.idleUntil(() -> week.popupList != null && week.popupList.getAdapter() != null && !week.requesting);
		assertEquals("王建国", ((JSONObject) week.popupList.getItemAtPosition(0)).optString("OpName"));
		week.popupList.performItemClick(null, 0, 0);
		ScheduleNewActivity booking = next(detail);
		assertEquals("1001001", booking.getIntent().getStringExtra("DoctorCode"));
		assertEquals("1", booking.getIntent().getStringExtra("Period"));
	}

	@Test
	public void bookingHomeListsTheDayMyBookingsAndTheQueue() throws Exception {
		book(SeedSession.USER, "1001001", "王建国", "NK", "1");
		ScheduleMainActivity main = Robolectric.buildActivity(ScheduleMainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(R.id.tabbottom_host);
		ScheduleListActivity day = tab(ScheduleListActivity.class, tabs, "EXP");
		ListView doctors = list(day);
		// the stopped clinic shows as stopped
		assertEquals("8", ((Map<?, ?>) doctors.getItemAtPosition(rowOf(doctors, "赵敏"))).get("AM_status"));
		// the day of this hospital only: 孙正 works at the other one
		for (int row = 0; row < doctors.getCount(); row++)
			if (doctors.getItemAtPosition(row) instanceof Map)
				assertNotEquals("孙正", ((Map<?, ?>) doctors.getItemAtPosition(row)).get("name"));

		tabs.setCurrentTabByTag("BOOK");
		ListView mine = list(main);
		assertEquals("王建国", ((JSONObject) mine.getItemAtPosition(mine.getHeaderViewsCount())).optString("Desc"));
		assertEquals(TOMORROW.toString(), AppTests.rowText(mine, 0, R.id.schedulelist_book_item_me_date));

		RegQueueActivity queue = tab(RegQueueActivity.class, tabs, "RegQueue");
		final ListView places = (ListView) queue.findViewById(R.id.datalist_list);
		AppTests.idleUntil(() -> places.getAdapter() != null);
		assertEquals("15", ((JSONObject) places.getItemAtPosition(0)).optString("OrdNo"));
		AdapterView<?> categories = (AdapterView<?>) queue.findViewById(R.id.datalist_gridview);
		categories.performItemClick(null, 0, 0);
		RegQueueActivity outpatient = next(queue);
		assertFalse(outpatient.findViewById(R.id.title_btn_common).isShown());
		final ListView depts = (ListView) outpatient.findViewById(R.id.datalist_list);
		AppTests.idleUntil(() -> depts.getAdapter() != null);
		depts.performItemClick(null, 0, 0);
		RegQueueActivity internal = next(outpatient);
		final ListView doctorQueues = (ListView) internal.findViewById(R.id.datalist_list);
		AppTests.idleUntil(() -> doctorQueues.getAdapter() != null);
		assertEquals(2, doctorQueues.getAdapter().getCount());
	}

	@Test
	public void newBookingTakesTheChosenNumberAndEndsInMyBookings() throws Exception {
		ScheduleNewActivity booking = openBooking("王建国", R.id.schedulelist_book_item_am);
		assertEquals("张三", ((TextView) booking.findViewById(R.id.schedule_detail_etname)).getText().toString());
		chooseTime(booking, 1, 0);
		confirm(booking);
		// booked with the 09:00 number; the Alipay stand-in pays nothing, so it stays unpaid
		AlertDialog booked = dialog(booking.getString(R.string.schedulenew_dialog_title_booking_succ));
		assertTrue(String.valueOf(shadowOf(booked).getMessage()).contains("就诊序号2"));
		List<JSONObject> rows = bookings("1001001", 1);
		assertEquals("2", rows.get(0).optString("SerialNo"));
		assertEquals("支付失败", server.select("PaidOrder", new JSONObject().put("BizNo", rows.get(0).optString("ID")), "BizNo").get(0).optString("StatusName"));
		booked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScheduleMainActivity main = next(booking);
		ListView mine = list(main);
		assertEquals("09:00", ((JSONObject) mine.getItemAtPosition(mine.getHeaderViewsCount())).optString("TimePire"));
	}

	@Test
	public void aBlankCellTappedKeepsTheChosenNumber() throws Exception {
		ScheduleNewActivity booking = openBooking("王建国", R.id.schedulelist_book_item_am);
		booking.findViewById(R.id.schedule_detail_btnchoicerange).performClick();
		pickTime(1);
		booking.findViewById(R.id.schedule_detail_btnchoice).performClick();
		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.schedule_time_gv) != null);
		AdapterView<?> times = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.schedule_time_gv);
		times.performItemClick(null, 0, 0);
		// the grid's last cell only fills the row
		assertEquals("", ((Map<?, ?>) times.getItemAtPosition(times.getCount() - 1)).get("Time"));
		pickTime(times.getCount() - 1);
		confirm(booking);
		dialog(booking.getString(R.string.schedulenew_dialog_title_booking_succ));
		assertEquals("2", bookings("1001001", 1).get(0).optString("SerialNo"));
	}

	@Test
	public void anIdTypedWithALeadingSpaceShowsItsBirthDate() throws Exception {
		ScheduleNewActivity booking = openBooking("王建国", R.id.schedulelist_book_item_am);
		((TextView) booking.findViewById(R.id.schedule_detail_etpersonid)).setText(" 330102199001011234");
		chooseTime(booking, 1, 0);
		payWithAlipay(booking);
		AlertDialog order = dialog(booking.getString(R.string.schedulenew_confirm_book));
		assertEquals("1990-01-01", ((TextView) order.findViewById(R.id.schedule_order_detail_patBirthDay)).getText().toString());
	}

	@Test
	public void aPeriodTakenMeanwhileIsRefused() throws Exception {
		ScheduleNewActivity booking = openBooking("陈刚", R.id.schedulelist_book_item_pm);
		chooseTime(booking, 0, 0);
		book("13800000001", "1001003", "陈刚", "WK", "2");
		confirm(booking);
		alert("约满");
		assertEquals(1, server.select("Book", new JSONObject().put("Doctor", "1001003"), "Doctor").size());
	}

	@Test
	public void bookingDetailPaysCancelsAndBooksAgain() throws Exception {
		book(SeedSession.USER, "1001001", "王建国", "NK", "1");
		ScheduleDetailActivity detail = openMyBooking();
		// pay: the order is made, the stand-in pays nothing
		payWithAlipay(detail);
		agreeToPayHint(detail);
		AppTests.idleUntil(() -> !server.select("PaidOrder", new JSONObject().put("StatusName", "支付失败").put("Module", "BOOK"), "StatusName", "Module").isEmpty());
		// cancel frees the number
		detail.findViewById(R.id.schedule_detail_btncancel).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> bookings("1001001", 4).size() == 1);
		AppTests.idleUntil(() -> detail.findViewById(R.id.schedule_detail_btncancel).getVisibility() == View.GONE);
		book("13800000001", "1001001", "王建国", "NK", "1");
		assertEquals("1", bookings("1001001", 1).get(0).optString("SerialNo"));
		// book again: the doctor's week from the date picked
		detail.findViewById(R.id.schedule_detail_btnregister).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DoctorDetailActivity doctor = next(detail);
		assertEquals(TOMORROW.toString(), doctor.getIntent().getStringExtra("StartDate"));
		assertEquals(1, doctor.getIntent().getIntExtra("TabIndex", 0));
	}

	@Test
	public void aCancelTheServerRejectsKeepsTheBooking() throws Exception {
		book(SeedSession.USER, "1001001", "王建国", "NK", "1");
		ScheduleDetailActivity detail = openMyBooking();
		bookings("1001001", 1).get(0).put("Status", 4);
		detail.findViewById(R.id.schedule_detail_btncancel).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("已取消");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.schedule_detail_btncancel).getVisibility());
	}
}
