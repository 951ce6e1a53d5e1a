package com.ralderel.pit.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.calendar.CalendarDialog;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.dp.view.SuspendListView;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.tj.bag.BagItem;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pit.tj.bag.BagPrimary;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.CalendarView;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	/** Taps the text once it shows: its list row, or the nearest clickable view holding it. */
	static void click(final Activity activity, final String text) throws Exception {
		AppTests.idleUntil(() -> AppTests.visibleTexts(activity.getWindow().getDecorView()).contains(text));
		AppTests.clickText(activity, text);
	}

	/** The list's own rows, without its header and footer views. */
	static ListAdapter data(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row of the list, as the list shows it. */
	static View row(ListView list, int position) {
		return data(list).getView(position, null, list);
	}

	/**
	 * The result the screen gave back as it returns (finishing, or cleared by its CLEAR_TOP intent
	 * back to the caller), handed to the screen that asked for it.
	 */
	static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The cart holding the basic package, as the package page leaves it. */
	static OrderConfirmationActivity cart() {
		BagPrimary primary = new BagPrimary("280", "基础体检套餐", "血液、尿液与胸部检查", "P001", "PkgAdult");
		primary.getItems().add(new BagItem("P001", "I01", "血常规", "25"));
		BagManager.getInstance().setPrimary(primary);
		return Robolectric.buildActivity(OrderConfirmationActivity.class).setup().get();
	}

	/** The days of the calendar, once the holidays have come. */
	static GridView openCalendar(OrderConfirmationActivity cart) throws Exception {
		// the calendar is the screen's managed dialog 0, which the holidays' arrival shows
		final CalendarDialog calendar = (CalendarDialog) SeedSession.managedDialog(cart, 0);
		cart.findViewById(R.id.phyexamine_orderconfirmation_tv_time).performClick();
		AppTests.idleUntil(() -> calendar.isShowing());
		SeedSession.prepareManagedDialog(cart, 0, calendar);
		return (GridView) calendar.findViewById(R.id.view_calendar_sv_view);
	}

	/** Picks the first day the calendar offers. */
	static void pickFirstDay(OrderConfirmationActivity cart) throws Exception {
		GridView days = openCalendar(cart);
		CalendarDialog calendar = (CalendarDialog) SeedSession.managedDialog(cart, 0);
		int first = 0;
		while (!((CalendarView.DayInfo) days.getAdapter().getItem(first)).enabled)
			first++;
		days.getAdapter().getView(first, null, days).performClick();
		calendar.findViewById(R.id.dialog_btn).findViewById(R.id.view_iconview_tv_click).performClick();
	}

	/** The rows of a server table whose column has the value. */
	static List<JSONObject> serverRows(String table, String column, String value) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : PitServer.start().rows(table))
			if (value.equals(row.optString(column)))
				found.add(row);
		return found;
	}

	@Test
	public void packagesFromTheHomeMenuToTheCart() throws Exception {
		HospMainActivity home = SeedSession.home();
		click(home, "体检预约");
		PkgCategoryListActivity categories = SeedSession.next(home, PkgCategoryListActivity.class);
		click(categories, "成人健康体检");
		PkgListActivity packages = SeedSession.next(categories, PkgListActivity.class);
		click(packages, "全面体检套餐");
		PkgDetailActivity detail = SeedSession.next(packages, PkgDetailActivity.class);
		AppTests.idleUntil(() -> ((TextView) detail.findViewById(R.id.phyexamine_pkgdetail_tv_items)).getText().toString()
				.equals("血常规\n肝功能\n肾功能\n腹部B超"));
		detail.findViewById(R.id.phyexamine_pkgdetail_btn_add).performClick();
		OrderConfirmationActivity cart = SeedSession.next(detail, OrderConfirmationActivity.class);

		assertEquals("全面体检套餐", ((TextView) cart.findViewById(R.id.phyexamine_orderconfirmation_tv_name)).getText().toString());
		assertEquals("P002", BagManager.getInstance().getPrimary().getKey());
		assertEquals(4, BagManager.getInstance().getPrimary().getItems().size());
		assertEquals("P002", BagManager.getInstance().getPrimary().getItems().get(0).getCategory());

		// the featured item under the categories opens its page
		click(categories, "无痛胃肠镜");
		ItemSpecDetailActivity spec = SeedSession.next(categories, ItemSpecDetailActivity.class);
		assertTrue(AppTests.visibleTexts(spec.getWindow().getDecorView()).contains("无痛胃肠镜"));
		assertTrue(shadowOf((WebView) spec.findViewById(R.id.phyexamine_itemspecdetail_webview))
				.getLastLoadDataWithBaseURL().data.contains("静脉麻醉"));
	}

	@Test
	public void bookingFromTheCart() throws Exception {
		SeedSession.loggedIn();
		final OrderConfirmationActivity cart = cart();
		pickFirstDay(cart);
		final String day = ((TextView) cart.findViewById(R.id.phyexamine_orderconfirmation_tv_time)).getText().toString();
		assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));

		// an optional item
		cart.findViewById(R.id.phyexamine_orderconfirmation_tv_additem).performClick();
		ItemListActivity items = SeedSession.next(cart, ItemListActivity.class);
		final ListView itemList = ((PullToFreshLayoutList) items.findViewById(R.id.phyexamine_itemlist_list)).getRefreshListView();
		AppTests.idleUntil(() -> itemList.getAdapter() != null && data(itemList).getCount() == 10);
		row(itemList, 1).findViewById(R.id.phyexamine_itemlist_item_cbxselect).performClick();
		items.findViewById(R.id.phyexamine_itemlist_btnadd).performClick();
		returnResult(cart, items);

		// a person
		cart.findViewById(R.id.phyexamine_orderconfirmation_btn_addpeople).performClick();
		PeopleListActivity people = SeedSession.next(cart, PeopleListActivity.class);
		ListView peopleList = ((SuspendListView) people.findViewById(R.id.phyexamine_peoplelist_suslist)).getListView();
		row(peopleList, 0).findViewById(R.id.phyexamine_peoplelist_item_cbx).performClick();
		people.findViewById(R.id.phyexaminee_peoplelist_footer_btn_ok).performClick();
		returnResult(cart, people);
		assertEquals("340.0", ((TextView) cart.findViewById(R.id.phyexamine_orderconfirmation_tv_allprice)).getText().toString());

		cart.findViewById(R.id.phyexamine_orderconfirmation_btnbook).performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OrderDetailActivity detail = SeedSession.next(cart, OrderDetailActivity.class);

		String groupNo = detail.getIntent().getStringExtra("GroupNo");
		JSONObject order = serverRows("ExamineOrder", "GroupNo", groupNo).get(0);
		assertEquals("340.0", order.getString("Fee"));
		assertEquals(2, serverRows("ExamineOrderSub", "GroupNo", groupNo).size());
		assertEquals(2, serverRows("ExamineOrderSubDetail", "GroupNo", groupNo).size());
		assertEquals("EA0001", serverRows("OrderAccount", "GroupNo", groupNo).get(0).getString("AccountId"));
		// stored locally: the detail page reads the order back
		assertEquals(day, ((TextView) detail.findViewById(R.id.phyexamine_orderpay_detail_tv_booktime)).getText().toString());
		assertEquals("￥340", ((TextView) detail.findViewById(R.id.phyexamine_orderpay_detail_tv_price)).getText().toString());
	}

	@Test
	public void bookingDaysEndWhereTheHospitalSays() throws Exception {
		AppGlobal app = (AppGlobal) SeedSession.loggedIn().getApplication();
		// bookings open on the 1st of next month (TimeStart days on), and close two days later (TimeEnd)
		Calendar end = Calendar.getInstance(Locale.CHINA);
		int start = 0;
		do {
			end.add(Calendar.DATE, 1);
			start++;
		} while (end.get(Calendar.DAY_OF_MONTH) != 1);
		end.add(Calendar.DATE, 2);
		app.getDatabaseHelper().getWritableDatabase().execSQL("update basicinfo set Reserved1 = case Code when 'TimeStart' then ? else ? end"
				+ " where Category = 'TJ/Check'", new Object[] { start, start + 2 });

		GridView days = openCalendar(cart());
		int offered = 0;
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			CalendarView.DayInfo day = (CalendarView.DayInfo) days.getAdapter().getItem(i);
			if (day.enabled) {
				offered++;
				assertTrue(day.date.toString(), day.date.before(end.getTime()));
			}
		}
		assertTrue(offered > 0);
	}

	@Test
	public void personSavedThroughTheServer() throws Exception {
		SeedSession.loggedIn();
		PeopleDetailActivity person = Robolectric.buildActivity(PeopleDetailActivity.class).setup().get();
		((EditText) person.findViewById(R.id.phyexamine_peopledetail_et_name)).setText("李四");
		((RadioGroup) person.findViewById(R.id.phyexamine_peopledetail_rg_sex)).check(R.id.phyexamine_peopledetail_rb_woman);
		((EditText) person.findViewById(R.id.phyexamine_peopledetail_et_personid)).setText("330102198505052345");
		((EditText) person.findViewById(R.id.phyexamine_peopledetail_et_phone)).setText("13900000000");
		person.findViewById(R.id.phyexamine_peopledetail_btn_save).performClick();
		AppTests.idleUntil(() -> person.isFinishing());

		JSONObject saved = serverRows("Account", "Name", "李四").get(0);
		assertEquals("女", saved.getString("Sex"));
		assertEquals(SeedSession.USER, saved.getString("UserCode"));
		Cursor local = ((AppGlobal) person.getApplication()).getPrefStore().queryExamineAccountById(saved.getString("ID"));
		assertTrue(local.moveToFirst());
		assertEquals("13900000000", local.getString(local.getColumnIndex("TelPhone")));
		local.close();
	}

	@Test
	public void bookingRefusedWithoutDateOrPerson() throws Exception {
		SeedSession.loggedIn();
		OrderConfirmationActivity cart = cart();
		cart.findViewById(R.id.phyexamine_orderconfirmation_btnbook).performClick();
		assertEquals("体检日期不正确，请重新选择！", message(SeedSession.dialog()));
		ShadowDialog.getLatestDialog().dismiss();

		pickFirstDay(cart);
		cart.findViewById(R.id.phyexamine_orderconfirmation_btnbook).performClick();
		assertEquals("请选择体检人！", message(SeedSession.dialog()));
		assertTrue(serverRows("ExamineOrder", "OP_Update", SeedSession.USER).size() == 1);
	}

	@Test
	public void personWithOrdersIsNotDeleted() throws Exception {
		SeedSession.loggedIn();
		Intent intent = new Intent().putExtra("AccountId", "EA0001");
		PeopleDetailActivity person = Robolectric.buildActivity(PeopleDetailActivity.class, intent).setup().get();
		person.findViewById(R.id.phyexamine_peopledetail_btn_del).performClick();
		assertEquals("有相关联的订单，不能删除!", message(SeedSession.dialog()));
		assertEquals(0, serverRows("Account", "ID", "EA0001").get(0).getInt("IsDeleted"));
	}

	@Test
	public void examOrderPaidUnpaidThenCancelled() throws Exception {
		AppGlobal app = (AppGlobal) SeedSession.loggedIn().getApplication();
		// another hospital's notice for the package's category, kept on the phone beside this one's
		ContentValues other = new ContentValues();
		other.put("TenantID", "1002");
		other.put("ID", "N901");
		other.put("Category", "PkgAdult");
		other.put("PkgCode", "*");
		other.put("Reserved1", "成人体检须知");
		other.put("Reserved2", "请携带身份证。");
		app.getDatabaseHelper().getWritableDatabase().insert("ExamineNotices", null, other);
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = ((PullToFreshLayoutList) orders.findViewById(R.id.phyexamine_orderlist_pulllist)).getRefreshListView();
		View first = row(list, 0);
		assertEquals("基础体检套餐", ((TextView) first.findViewById(R.id.phyexamine_orderlist_item_tv_desc)).getText().toString());
		assertEquals("未支付", ((TextView) first.findViewById(R.id.phyexamine_orderlist_item_tv_paystatus)).getText().toString());
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		OrderDetailActivity detail = SeedSession.next(orders, OrderDetailActivity.class);
		assertTrue(((TextView) detail.findViewById(R.id.phyexamine_orderpay_detail_tv_notices)).getText().toString().startsWith("体检须知"));

		// its contents, with an item's description from the server
		detail.findViewById(R.id.phyexamine_orderpay_detail_ly_detail).performClick();
		OrderContentDetailActivity contents = SeedSession.next(detail, OrderContentDetailActivity.class);
		click(contents, "胸部X线");
		assertEquals("胸部正位片", message(SeedSession.dialog()));

		// paying reaches the payment stand-in, which leaves the order unpaid
		detail.findViewById(R.id.phyexamine_orderpay_detail_btn_pay).performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> message(ShadowDialog.getLatestDialog()).contains("用户中途取消"));
		JSONObject paid = serverRows("PaidOrder", "BizNo", "G0001").get(0);
		assertEquals("PITTJService", paid.getString("BizType"));
		assertEquals("支付失败", paid.getString("StatusName"));

		detail.findViewById(R.id.phyexamine_orderpay_detail_btn_cancel).performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> "4".equals(shadowOf(detail).getResultIntent() == null ? null
				: shadowOf(detail).getResultIntent().getStringExtra("PayStatus")));
		assertEquals(4, serverRows("ExamineOrder", "GroupNo", "G0001").get(0).getInt("PayStatus"));
		shadowOf(orders).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("已取消", ((TextView) row(list, 0).findViewById(R.id.phyexamine_orderlist_item_tv_paystatus)).getText().toString());
	}

	@Test
	public void orderDetailOpensWithoutItsOrderAndAfterRotation() throws Exception {
		SeedSession.loggedIn();
		// an order not stored here shows the page without status controls
		Intent missing = new Intent().putExtra("GroupNo", "G9999").putExtra("Title", "基础体检套餐");
		OrderDetailActivity empty = Robolectric.buildActivity(OrderDetailActivity.class, missing).setup().get();
		assertEquals(View.GONE, empty.findViewById(R.id.phyexamine_orderpay_detail_btn_pay).getVisibility());
		// a stored order's page turned and rebuilt from its saved state
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = ((PullToFreshLayoutList) orders.findViewById(R.id.phyexamine_orderlist_pulllist)).getRefreshListView();
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		OrderDetailActivity rebuilt = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().recreate().get();
		assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.phyexamine_orderpay_detail_btn_cancel).getVisibility());
	}

	/** The message a dialog shows. */
	static String message(Dialog dialog) {
		TextView text = (TextView) dialog.findViewById(android.R.id.message);
		return text == null ? "" : text.getText().toString();
	}
}
