/*
 * Drives the screen for booking one doctor's schedule slot. onInitData reads the intent extras and
 * the tenant and reservation config, and onInitListeners binds the views and prefills the patient
 * fields from the current account. The register button runs a chain of checks and the optional
 * time-range and time-point pickers, then shows a confirm dialog whose button calls submitBooking,
 * which hands the order and its payment to PayBookingClient. Replies from DataLoader and from the
 * pay client, which is given the same handler, are handled on one Handler that dispatches on
 * msg.what and arg1. Shared fields such as busy, bookId, serialNo and payStatus carry the
 * booking's state across these callbacks; an empty bookId means nothing is booked yet.
 */
package com.ralderel.pit.schedule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.TextDrawableUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.AppException.ErrorLevel;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.PayBookingClient;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleNewActivity extends BaseActivity
{
	private Button switchButton;
	private Button registerButton;
	private Button timePointButton;
	private Button timeRangeButton;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText personIdEdit;
	private TextView bizDateText;
	private TextView periodText;
	private TextView timeText;
	private TextView timeRangeText;
	private TextView deptText;
	private TextView doctorText;
	private TextView expertText;
	/** 编号. **/
	private TextView noText;
	/** 价格. **/
	private TextView priceText;
	private TextView payStatusText;
	private TextView extraText;
	private RadioGroup payMethodGroup;
	private RadioGroup sexGroup;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;

	/** 时间网格的列数. **/
	private int timeColumns = 2;
	/** 时间点选择框. **/
	private AlertDialog timeDialog;
	/**
	 * Maps Code to Val for every "Reservation" app-config row loaded in onInitData; only the
	 * TimePoint, TimeRange and ShowPrice entries are read, each counting as on only when its value
	 * is exactly "1".
	 */
	private Map<String, String> settings2;
	private View pricePanel;
	private View splitPricePanel;
	private View payPanel;
	private View splitPayPanel;
	private View timePanel;
	private View timeRangePanel;

	private boolean showPrice;
	private boolean payEnabled;
	private boolean timePointEnabled;
	private boolean timeRangeEnabled;
	/**
	 * Set to true when a booking is submitted and cleared by the handler on errors, pay results
	 * and a few status messages; checkBusy reads it to refuse a second submit while one is
	 * pending.
	 */
	private boolean busy;
	private PayBookingClient payHelper;
	private DataLoader requester;
	/**
	 * Sent as "Type" in the time-range request and passed to the booking call; fillDetails tags
	 * doctorText "10" when it starts with "1", otherwise "00".
	 */
	private String requestType;
	private String doctorName;
	private String deptName;
	private String registTitle;
	private String deptCode;
	private String doctorCode;
	private String dateStr;
	private String periodName;
	private String period;
	/**
	 * Parsed from the "Price" extra and set to 0 if parsing fails; a zero price forces the pay
	 * type to "None" and hides the pay-status text.
	 */
	private float price;
	/**
	 * Booking date in epoch milliseconds from the "BizDate" extra; it feeds dateStr, the JSON
	 * requests and the today check in validateForm.
	 */
	private long bizDate;
	/**
	 * 是否包含当天.
	 */
	private boolean includeToday;
	private AlertDialog accountDialog;
	/** 账户列表. **/
	private ListView accountList;
	private JSONArray accountArray;
	/**
	 * Empty until onBookCreated stores the server's BookID; once set, submitBooking requests
	 * payment for this booking instead of creating a new one, and checkBusy changes its message.
	 */
	private String bookId;
	/**
	 * Holds the OrdNo of the chosen time-point cell before booking, and is replaced by the
	 * server's SerialNo once the booking is created; formatSerialNo renders it.
	 */
	private String serialNo = "";

	/**
	 * 支付状态.
	 */
	private int payStatus = 0;

	/**
	 * Used both as the DataLoader request type and as the handler's msg.what, because
	 * resultCallback posts each reply with what equal to its request type; a reply therefore lands
	 * in showTimePointResult.
	 */
	private int timePointMsg = 100;
	/**
	 * Same round trip as timePointMsg, routing the time-range reply to showTimeRangeResult.
	 */
	private int timeRangeMsg = 101;
	/**
	 * Bit set of the pay-method radio buttons to show: 1, 2, 4, 8, 16 and 32 each enable one
	 * button in onInitListeners; for example 6 shows the second and third buttons only.
	 */
	private int payMask = 0;
	/**
	 * The handler only clears busy for this code, and errorCallback raises errors for request type
	 * 1000 to alert level.
	 */
	private final int messageBase = 1000;
	/**
	 * ID of the patient account that prefills the form; an empty string means no account, and
	 * fillFromAccount then leaves every field blank.
	 */
	private String accountId = "";

	/**
	 * One listener is shared by the four buttons and picks the action by comparing the clicked
	 * view's identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == registerButton)
			{
				validateAndOrder();
			}
			else if (v == timePointButton)
			{
				requestTimePoint();
			}
			else if (v == switchButton)
			{
				showAccountPicker();
			}
			else if (v == timeRangeButton)
			{
				requestTimeRange();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Drops messages that arrive after finish() has started, so no dialog is shown on a
			// closing activity; hideProgress is skipped in that case too.
			if (isFinishing())
			{
				return;
			}

			// An error that arrives while busy first clears busy and then re-posts itself; the
			// copy arrives with busy false and falls into the next branch, which shows it.
			if (msg.what == 2 && busy)
			{
				busy = false;

				if (msg.obj != null)
				{
					handler.obtainMessage(2, msg.obj).sendToTarget();
				}
			}
			else if (msg.what == 2 || msg.what == 2008)
			{
				busy = false;

				if (msg.obj != null)
				{
					AppException exp = (AppException) msg.obj;

					if (exp.getLevel() == ErrorLevel.ALERT)
					{
						MessageDialogs.showAlert(ScheduleNewActivity.this, exp.getMessage());
					}
					else if (exp.getLevel() == ErrorLevel.PROMPT)
					{
						MessageDialogs.showMessage(ScheduleNewActivity.this, exp.getMessage());
					}

					// arg1 2008 marks a failed payment, so the booking is shown as kept but
					// unpaid, using the last RetInfo.
					if (msg.arg1 == 2008)
					{
						handlePayResult("fail", retInfo);
					}
				}
			}
			else if (msg.what == 21)
			{
				handleBookListMessage(msg);
			}
			else if (msg.what == messageBase)
			{
				busy = false;
			}
			else if (msg.what == timePointMsg)
			{
				showTimePointResult(msg.obj);
			}
			else if (msg.what == timeRangeMsg)
			{
				showTimeRangeResult(msg.obj);
			}
			else if (msg.what == 2007)
			{
				TransDataResult tdr = (TransDataResult) msg.obj;
				JSONObject ret = tdr.getResult();

				if (ret != null)
				{
					onBookCreated(ret);
				}
			}
			else if (msg.what == 18 && msg.arg1 != 2001)
			{
				// For arg1 2004, arg2 holds the pay outcome: 1 gives "success", 0 "cancel", and -1
				// or any other value "fail".
				if (msg.arg1 == 2004)
				{
					String status = "fail";

					if (msg.arg2 == 1)
					{
						status = "success";
					}
					else if (msg.arg2 == -1)
					{
						status = "fail";
					}
					else if (msg.arg2 == 0)
					{
						status = "cancel";
					}

					handlePayResult(status, (String) msg.obj);
				}
				else if (msg.arg1 == 2002)
				{
					TransDataResult tdr = (TransDataResult) msg.obj;
					JSONObject ret = tdr.getResult();

					if (ret != null)
					{
						onBookCreated(ret);
					}

					if ("None".equals((String) tdr.obj2))
					{
						refreshAfterBooking();
					}
				}
				else if (msg.arg1 == 2005)
				{
					busy = false;
				}
				else if (msg.arg1 == 2006)
				{
					refreshAfterBooking();
				}
			}

			// Runs for every message not dropped by the finishing check, including codes that no
			// branch above handles.
			hideProgress();
		}
	};

	/**
	 * Server RetInfo text shown in the success and payment-failure dialogs; submitBooking resets
	 * it, and onBookCreated fills it.
	 */
	String retInfo = "";
	/**
	 * Maps a failed request's type to an error level (1000 and 21 alert, 20 hint, all others
	 * prompt) and posts it as what 2, so all failures go through the same branch of the handler.
	 */
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener()
	{
		@Override
		public void onError(int reqtype, Exception exp)
		{
			ErrorLevel level = ErrorLevel.PROMPT;

			switch (reqtype)
			{
				case 1000:
				case 21:
				{
					level = ErrorLevel.ALERT;
					break;
				}
				case 20:
				{
					level = ErrorLevel.HINT;
					break;
				}
				default:
			}

			handler.obtainMessage(2, new AppException(exp, level)).sendToTarget();
		}
	};

	/**
	 * Posts each reply with what set to its request type, so the handler routes it by the code
	 * that was used to fetch it.
	 */
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener()
	{
		@Override
		public void onResult(int reqtype, TransDataResult data)
		{
			handler.obtainMessage(reqtype, data).sendToTarget();
		}
	};

	/**
	 * 时间点.
	 */
	private List<Map<String, String>> timePointList = null;
	/**
	 * 时间段.
	 */
	private List<Map<String, String>> timeRangeList = null;
	/**
	 * Rebuilt on every showTimeGridDialog; the grid's item-click listeners call
	 * notifyDataSetChanged on it to repaint the selection.
	 */
	private TimeSlotAdapter timeAdapter = null;
	/**
	 * Built once on first use and then reused; orderView is refilled by fillOrderDetail before
	 * each show.
	 */
	private AlertDialog orderDialog = null;
	private View orderView = null;

	/**
	 * 预约确认框.
	 */
	private void toggleOrderDialog()
	{
		// Inflating and building the dialog only once keeps the same orderView instance that
		// fillOrderDetail looks its labels up in.
		if (orderDialog == null)
		{
			orderView = LayoutInflater.from(this).inflate(R.layout.schedule_order_detail, null);

			orderDialog = new AlertDialog.Builder(this)
					.setIcon(ThemeHelper.getAppIconResId(this))
					.setTitle(R.string.schedulenew_confirm_book)
					.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
					.setPositiveButton(R.string.scheduledetail_l_booking, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Mode 0 tells submitBooking to show the pre-payment hint when a real
							// pay type is chosen.
							submitBooking(0);
						}
					}).setView(orderView).create();
		}

		if (orderDialog.isShowing())
		{
			orderDialog.cancel();
		}
		else
		{
			// Refilled just before show so the dialog reflects the form's current contents, not
			// those from the last time it was opened.
			fillOrderDetail();
			orderDialog.show();
		}
	}

	/**
	 * 显示支付前提示, 返回是否可直接继续.
	 */
	private boolean showPayHint()
	{
		// "1" is stored when the user ticked the checkbox below, so the hint is skipped and the
		// booking may proceed directly.
		String useHint = settings.getCachedConfig("PayBook/Hint");

		if ("1".equals(useHint))
		{
			return true;
		}

		// Returns true when the caller may continue at once; when the hint dialog is shown it
		// returns false, and the agree button resubmits with mode 2, which skips this hint.
		boolean ret = false;
		String info = settings.getTenantValue("PIT/AppHint", "BeforePay", "");

		if (!TextUtils.isEmpty(info))
		{
			View view = inflater.inflate(R.layout.lib_statement, null);
			TextView hint = (TextView) view.findViewById(R.id.statement_hint);
			hint.setText(info);
			CheckBox check = (CheckBox) view.findViewById(R.id.statement_checkbox);
			check.setTextColor(Color.WHITE);
			hint.setTextColor(Color.WHITE);
			check.setVisibility(View.VISIBLE);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Saved as soon as the box changes, whichever button then closes the dialog.
					settings.setCachedConfig("PayBook/Hint", isChecked ? "1" : "0");
				}
			});

			AlertDialog dlg = new AlertDialog.Builder(this).setView(view).setIcon(ThemeHelper.getAppIconResId(this)).setTitle(R.string.dialog_title_info)
					.setPositiveButton(R.string.dialog_btn_agree, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							submitBooking(2);
						}
					}).setNegativeButton(R.string.dialog_btn_exit, null).create();

			dlg.show();

			ret = false;
		}
		else
		{
			ret = true;
		}

		return ret;
	}

	/**
	 * 请求时段.
	 */
	private void requestTimeRange()
	{
		showProgress(R.string.schedulenew_i_get_timerange);
		// Builds the request JSON by string concatenation; BizDate goes in unquoted through
		// Date2Json, and Period here is periodName, while requestTimePoint sends period.
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"getSchedulePeriodTimeRange\":{").append("\"Dept\":\"").append(deptCode).append("\",\"Doctor\":\"").append(doctorCode)
		.append("\"").append(",\"BizDate\":").append(ConvertUtils.Date2Json(bizDate))
		.append(",\"Period\":\"").append(periodName).append("\",\"Type\":\"").append(requestType).append("\"}").append("}");
		// The reply comes back as what timeRangeMsg and is shown by showTimeRangeResult.
		requester.fetchData(timeRangeMsg, "BookSvr", sb.toString(), resultCallback, errorCallback, true);
	}

	/**
	 * 请求时间点数据.
	 */
	private void requestTimePoint()
	{
		// When ranges are enabled and none is chosen yet, the user is told to pick one first and
		// the range list is fetched instead of the points.
		if (timeRangeEnabled && timeRangeButton.getTag(R.string.app_key) == null)
		{
			MessageDialogs.showAlertDialog(this, "提示", getString(R.string.schedulenew_i_choice_timerange_first), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					requestTimeRange();
				}
			});
			return;
		}

		showProgress(R.string.schedulenew_i_get_timepoint);
		// The shown range text and the tag set by the range dialog narrow the point query; a
		// missing tag becomes an empty RangeCode.
		String range = timeRangeText.getText().toString();
		Object obj = timeRangeText.getTag();
		String rangeCode = obj == null ? "" : obj.toString();
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"getSchedulePeriodTimes\":{").append("\"DeptCode\":\"").append(deptCode).append("\",\"DoctorCode\":\"").append(doctorCode)
		.append("\",\"DateStart\":\"").append(dateStr).append("\",\"DateEnd\":\"").append(dateStr).append("\",\"Period\":\"").append(period)
		.append("\",\"RangeTime\":\"").append(range).append("\",\"RangeCode\":\"").append(rangeCode).append("\"}").append("}");
		requester.fetchData(timePointMsg, "BookSvr", sb.toString(), resultCallback, errorCallback, true);
	}

	/**
	 * 填充网格的slots数据, 用空格子补满.
	 * 
	 * @param cellWidth
	 *            单元格宽度(像素), 为0时只有一列
	 * @return gridview的容量, 即高度(像素).
	 */
	private int fillGridSlots(List<Map<String, String>> slots, int cellWidth)
	{
		// Pads the list with filler cells to fill the screen; for example a 1600 px high screen
		// with minheight 80 px gives height 1120-80=1040 and 13 rows, so 5 ranges in one column
		// get 8 fillers.
		int count = slots.size();
		int[] screenSize = appGlobal.getScreenSize(this);
		int screenHeight = screenSize[1];
		int dpiSize = (int) getResources().getDimension(R.dimen.minheight);
		int height = (int) (screenHeight * 0.7);
		height -= dpiSize;

		int screenWidth = screenSize[0];
		int width = ThemeHelper.dipToPixels(this, 20F);
		// Column count from the usable width; for time points, 80 dp cells on a 1080 px screen at
		// 3x density give (1080-60)/240 = 4 columns, and a cellWidth of 0 means one column.
		timeColumns = cellWidth == 0 ? 1 : (screenWidth - width) / cellWidth;

		if (count > 0)
		{
			int allPages = height / dpiSize;
			// Rounds a partial last row up to a whole row.
			allPages = allPages + (height % dpiSize > 0 ? 1 : 0);

			int allCount = timeColumns * allPages;
			int need2Fill = allCount - count;

			// When the items overflow the screen, only the last row is padded; 58 items in 4
			// columns get 4-58%4=2 fillers, and an exact multiple gets a full extra row.
			if (need2Fill < 0)
			{
				need2Fill = timeColumns - count % timeColumns;
			}

			AppLog.logDebug("ALL: " + allPages);
			AppLog.logDebug("Cur: " + count);
			AppLog.logDebug("CurEmp: " + need2Fill);

			// Fillers carry Empty "1" so the click listeners ignore them, and blank Time so they
			// render as empty cells.
			for (int i = 0; i < need2Fill; i++)
			{
				Map<String, String> empty = new HashMap<String, String>();
				empty.put("OrdNo", "0");
				empty.put("Time", "");
				empty.put("Choice", "0");
				empty.put("Empty", "1");
				slots.add(empty);
			}
		}

		// An empty list gets no fillers and stays empty, so showTimeGridDialog shows its "empty"
		// alert instead of a grid.
		return height;
	}

	/**
	 * 请求时段数据的反回.
	 */
	private void showTimeRangeResult(Object obj)
	{
		// The list object is kept and cleared rather than replaced, because the click listeners
		// from earlier dialogs read the same field.
		if (this.timeRangeList == null)
		{
			this.timeRangeList = new ArrayList<Map<String, String>>();
		}

		this.timeRangeList.clear();

		if (obj != null)
		{
			TransDataResult tdr = (TransDataResult) obj;
			JSONArray rows = tdr.getRows("ScheduleTimeRanges");

			// Rows are read only when the result's ret is positive; otherwise the list stays empty
			// and the empty alert appears.
			if (tdr.getRet() > 0 && rows != null)
			{
				int count = rows.length();

				for (int i = 0; i < count; i++)
				{
					JSONObject jo = rows.optJSONObject(i);
					String time = jo.optString("Time");
					Map<String, String> item = new HashMap<String, String>();
					item.put("Time", time);
					item.put("Choice", "0");
					this.timeRangeList.add(item);
				}
			}
		}

		// Width 0 selects the one-column layout for ranges.
		int height = fillGridSlots(this.timeRangeList, 0);
		showTimeGridDialog(timeRangeList, -1, height, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, String> item = timeRangeList.get(position);

				// Filler cells are ignored; clearing all choices and then toggling this one keeps
				// at most one selected, and a second click on the selected cell deselects it.
				if (!"1".equals(item.get("Empty")))
				{
					String chosen = item.get("Choice");
					// 先清除其它的选中状态
					clearChoices(timeRangeList);
					item.put("Choice", "1".equals(chosen) ? "0" : "1");
					timeAdapter.notifyDataSetChanged();
				}
			}
		}, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Range items have no "OrdNo" key, so the tag becomes null and requestTimePoint
				// later sends an empty RangeCode.
				Map<String, String> c = findChosen(timeRangeList);
				String time = getString(R.string.c_choice);
				String ordNo = "";

				if (c != null)
				{
					time = c.get("Time");
					ordNo = c.get("OrdNo");
				}

				timeRangeText.setText(time);
				timeRangeText.setTag(ordNo);
				// With no choice the button tag is null, which makes needTimeRange and
				// requestTimePoint ask for a range again.
				timeRangeButton.setTag(R.string.app_key, getString(R.string.c_choice).equals(time) ? null : time);
			}
		});
	}

	private void handlePayResult(String status, String info)
	{
		// Status comparisons ignore case, so "SUCCESS" from the pay result extras also matches.
		if (status.equalsIgnoreCase("success"))
		{
			busy = false;
			noText.setText(formatSerialNo());
			noText.setVisibility(View.VISIBLE);
			// Records payment locally, then refreshes the list and the UI, and locks every
			// pay-method button so the paid booking cannot be paid again.
			payStatus = 2;
			appGlobal.getSyncService().updateBookStatus(bookId, payStatus);
			refreshAfterBooking();
			updateRegisterText();
			updatePayStatus(true);
			payMethodGroup.setEnabled(false);
			findViewById(R.id.schedule_detail_rbnone).setEnabled(false);
			findViewById(R.id.schedule_detail_rbalipay).setEnabled(false);
			findViewById(R.id.schedule_detail_rbunion).setEnabled(false);
			findViewById(R.id.schedule_detail_rbweixinpay).setEnabled(false);
			findViewById(R.id.schedule_detail_rbcscbpay).setEnabled(false);
			findViewById(R.id.schedule_detail_rbccbpay).setEnabled(false);
		}
		else if (status.equalsIgnoreCase("fail"))
		{
			// Failed or cancelled payment keeps the booking: the dialog says so, appends RetInfo
			// or the default success text, and marks the button as pay failed.
			String ret = this.retInfo;

			if (StringUtils.isNullOrEmpty(ret))
			{
				ret = getString(R.string.schedulenew_i_info_succ);
			}

			showBookedDialog(getString(R.string.scheduledetail_i_pay_failcontinue) + "\n" + ret);
			updatePayStatus(false);
			registerButton.setText(R.string.scheduledetail_i_pay_fail);
		}
		else if (status.equalsIgnoreCase("cancel"))
		{
			String ret = this.retInfo;

			if (StringUtils.isNullOrEmpty(ret))
			{
				ret = getString(R.string.schedulenew_i_info_succ);
			}

			showBookedDialog(getString(R.string.scheduledetail_i_pay_cancel) + "\n" + ret);
			updatePayStatus(false);
			registerButton.setText(R.string.scheduledetail_i_pay_fail);
		}
		else
		{
			// Any other status only releases busy so the user can try again.
			busy = false;
		}
	}

	private void clearChoices(List<Map<String, String>> items)
	{
		for (Map<String, String> item : items)
		{
			item.put("Choice", "0");
		}
	}

	private void showTimeGridDialog(List<Map<String, String>> times, int width, int height, AdapterView.OnItemClickListener clickListener, DialogInterface.OnClickListener selectListener)
	{
		// A null or empty list shows an alert instead of a dialog.
		if (times == null || times.isEmpty())
		{
			MessageDialogs.showAlert(this, getString(R.string.schedulenew_i_info_empty));
		}
		else
		{
			// Dismisses any earlier picker, so only one time dialog is open at a time.
			if (this.timeDialog != null)
			{
				this.timeDialog.dismiss();
			}

			View v = LayoutInflater.from(this).inflate(R.layout.schedule_times, null);
			GridView timeGrid = (GridView) v.findViewById(R.id.schedule_time_gv);
			// A width of -1 is MATCH_PARENT; the height comes from fillGridSlots.
			timeGrid.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			timeAdapter = new TimeSlotAdapter(this, times, new String[] { "Time" }, new int[] { R.id.schedule_time_item_time }, R.layout.schedule_time_item);
			timeGrid.setAdapter(timeAdapter);
			timeGrid.setNumColumns(timeColumns);
			timeGrid.setOnItemClickListener(clickListener);
			// A transparent selector leaves the selected look to bindView's Choice highlight.
			timeGrid.setSelector(new ColorDrawable(0));
			this.timeDialog = new AlertDialog.Builder(this)
					.setIcon(ThemeHelper.getAppIconResId(this))
					.setTitle(dateStr + "( " + periodLabel() + ")")
					.setNegativeButton(R.string.dialog_btn_negative, null)
					.setPositiveButton(R.string.dialog_btn_positive, selectListener)
					.setView(v).create();

			if (this.timeDialog.isShowing())
			{
				this.timeDialog.cancel();
			}
			else
			{
				this.timeDialog.show();
			}
		}
	}

	/**
	 * Returns the first item whose Choice is "1", or null when nothing is chosen.
	 */
	private Map<String, String> findChosen(List<Map<String, String>> items)
	{
		for (Map<String, String> item : items)
		{
			if ("1".equals(item.get("Choice")))
			{
				return item;
			}
		}

		return null;
	}

	/**
	 * 提交预约信息.
	 */
	private void submitBooking(int mode)
	{
		String userCode = appGlobal.getUserCode();
		int payId = payMethodGroup.getCheckedRadioButtonId();
		String timePoint = timeText.getText().toString();

		// Placeholder text or a disabled time-point feature sends an empty time; only a value
		// containing ":" counts as a chosen time.
		if (StringUtils.isNullOrEmpty(timePoint) || !timePoint.contains(":") || !timePointEnabled)
		{
			timePoint = "";
		}

		String name = nameEdit.getText().toString();
		int sexId = sexGroup.getCheckedRadioButtonId();
		// Anything other than the female button, including no choice, is sent as the male string;
		// validateForm rejects no choice before this point.
		String sex = getString(sexId == femaleRadio.getId() ? R.string.c_girl : R.string.c_boy);
		String phone = phoneEdit.getText().toString();
		String pid = personIdEdit.getText().toString();
		String address = addressEdit.getText().toString();
		String payType = "None";

		// The pay type stays "None" when payment is disabled or no method is checked.
		if (payEnabled && payId != -1)
		{
			switch (payId)
			{
				case R.id.schedule_detail_rbnone:
				{
					payType = "None";
					break;
				}
				case R.id.schedule_detail_rbalipay:
				{
					payType = "AliPay";
					break;
				}
				case R.id.schedule_detail_rbunion:
				{
					payType = "UnionPay";
					break;
				}
				case R.id.schedule_detail_rbweixinpay:
				{
					payType = "WX_APP";
					break;
				}
				case R.id.schedule_detail_rbcscbpay:
				{
					payType = "CSCBPay";
					break;
				}
				case R.id.schedule_detail_rbccbpay:
				{
					payType = "CCBPay";
					break;
				}
			}
		}

		retInfo = "";
		// 如果是免费的挂号,则设为不需要支付
		if (price == 0)
		{
			payType = "None";
		}

		if (payHelper.checkPayAvailable(payType))
		{
			// Proceeds in mode 2, for a "None" pay type, or when showPayHint returns true;
			// otherwise the hint dialog will call back with mode 2.
			if (mode != 0 || "None".equals(payType) || showPayHint())
			{
				// No booking yet: create it together with its payment; busy stays true until the
				// handler or a pay result clears it.
				if (StringUtils.isNullOrEmpty(bookId))
				{
					busy = true;
					payHelper.submitScheduleBook(payType, userCode, accountId, serialNo, name, sex, phone, pid, address, bizDate, period, periodName, timePoint, requestType,
							deptCode, doctorCode, price, doctorName);
				}
				else if (payEnabled)
				{
					if (price == 0)
					{
						MessageDialogs.showMessage(this, getString(R.string.scheduledetail_l_pay_cantpay));
					}
					else
					{
						payHelper.requestPayOrder(payType, "BOOK", bookId, price, userCode, "BookSvr");
					}
				}
			}
		}
	}

	/**
	 * 请求时间点数据的返回.
	 */
	private void showTimePointResult(Object obj)
	{
		// Same reuse of the list object as showTimeRangeResult, since the click listeners read
		// this field.
		if (this.timePointList == null)
		{
			this.timePointList = new ArrayList<Map<String, String>>();
		}

		this.timePointList.clear();

		if (obj != null)
		{
			JSONObject ret = ((TransDataResult) obj).getResult();

			// Only a RetCode of "0" fills the list; the server's SerialNo becomes each cell's
			// OrdNo.
			if (ret != null && "0".equals(ret.optString("RetCode")))
			{
				JSONArray times = ret.optJSONArray("ScheduleTime");

				if (times != null && times.length() > 0)
				{
					int count = times.length();

					for (int i = 0; i < count; i++)
					{
						JSONObject jo = times.optJSONObject(i);

						if (jo != null)
						{
							String ordNo = jo.optString("SerialNo");
							String time = jo.optString("Time");
							Map<String, String> item = new HashMap<String, String>();
							item.put("OrdNo", ordNo);
							item.put("Time", time);
							item.put("Choice", "0");
							this.timePointList.add(item);
						}
					}
				}
			}
		}

		// Point cells are 80 dp wide, so several columns fit across the screen.
		int height = fillGridSlots(this.timePointList, ThemeHelper.dipToPixels(this, 80F));
		showTimeGridDialog(timePointList, -1, height, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, String> item = timePointList.get(position);

				if (!"1".equals(item.get("Empty")))
				{
					String chosen = item.get("Choice");
					// 先清除其它的选中状态
					clearChoices(timePointList);
					item.put("Choice", "1".equals(chosen) ? "0" : "1");
					timeAdapter.notifyDataSetChanged();
					// serialNo follows the chosen cell and is cleared when the click deselects it.
					serialNo = "1".equals(item.get("Choice")) ? item.get("OrdNo") : "";
				}
			}
		}, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// serialNo has already been set by the cell clicks; this button only writes the
				// chosen time text and the button tag.
				Map<String, String> c = findChosen(timePointList);
				String time = getString(R.string.c_choice);

				if (c != null)
				{
					time = c.get("Time");
				}

				timeText.setText(time);
				timePointButton.setTag(R.string.app_key, getString(R.string.c_choice).equals(time) ? null : time);
			}
		});
	}

	private void showBookedDialog(String mesg)
	{
		// Locks the register button in its booked state and sets the global "BOOK" flag.
		registerButton.setEnabled(false);
		registerButton.setClickable(false);
		registerButton.setText(R.string.schedulenew_dialog_title_booking_succ);
		registerButton.setSelected(true);
		appGlobal.putFlag("BOOK", true);

		new AlertDialog.Builder(this)
				.setIcon(ThemeHelper.getAppIconResId(this))
				.setTitle(R.string.schedulenew_dialog_title_booking_succ)
				.setMessage(mesg)
				.setPositiveButton(R.string.schedulenew_dialog_btn_goto, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Opens the schedule main screen at tab index 1.
						Intent i = new Intent(ScheduleNewActivity.this, ScheduleMainActivity.class);
						i.putExtra("TabIndex", 1);
						startActivity(i);
					}
				}).setNegativeButton(R.string.schedulenew_dialog_btn_know, null).create().show();
	}

	/**
	 * 填充详情信息.
	 */
	private void fillDetails()
	{
		bizDateText.setText(dateStr);
		periodText.setText(periodName);
		deptText.setText(deptName);
		doctorText.setText(doctorName);
		expertText.setText(registTitle);
		// Overrides the "10" tag set in onInitListeners according to requestType.
		doctorText.setTag(requestType.startsWith("1") ? "10" : "00");
		expertText.setText(registTitle);
		// Float concatenation prints, for example, 12.0 for a price of 12.
		priceText.setText(price + "");
		registerButton.setClickable(true);
		registerButton.setSelected(false);
	}

	private String formatSerialNo()
	{
		// Pads a single character and appends "#": "5" gives "05#", "12" gives "12#"; null or
		// empty is returned unchanged.
		String ret = serialNo;

		if (!StringUtils.isNullOrEmpty(serialNo))
		{
			if (serialNo.length() == 1)
			{
				ret = "0" + serialNo + "#";
			}
			else
			{
				ret = serialNo + "#";
			}
		}

		return ret;
	}

	/**
	 * 检查重复订约.
	 * 
	 * @return 是否重复.
	 */
	private boolean checkDuplicateBooking()
	{
		String userCode = appGlobal.getUserCode();
		boolean ret = false;

		if (settings.hasBookingOnDate(userCode, "-1", doctorCode, bizDate))
		{
			ret = true;
			MessageDialogs.showAlert(this, String.format(getString(R.string.scheduledetail_l_booking_exists), doctorName));
		}

		return ret;
	}

	/**
	 * 检查登录账户.
	 * 
	 * @return 是否未登录.
	 */
	private boolean checkLogin()
	{
		String userCode = appGlobal.getUserCode();
		boolean ret = false;

		if (StringUtils.isNullOrEmpty(userCode))
		{
			ret = true;
			MessageDialogs.showAlert(this, "登录账户信息不正确，请重新登录!");
		}

		return ret;
	}

	/**
	 * 检查是否有操作在进行中.
	 * 
	 * @return 是否处于进行中.
	 */
	private boolean checkBusy()
	{
		boolean ret = false;

		if (busy)
		{
			ret = true;
			String mesg = "正在支付中，请稍候...";

			if (StringUtils.isNullOrEmpty(bookId))
			{
				mesg = "正在预约中，请稍候...";
			}

			MessageDialogs.showToast(this, mesg);
		}

		return ret;
	}

	/**
	 * 检查有否选择支付方式.
	 */
	private boolean checkPayChoice()
	{
		boolean ret = false;

		if (payEnabled)
		{
			if (payMethodGroup.getCheckedRadioButtonId() == -1)
			{
				ret = true;
				payMethodGroup.requestFocus();
				MessageDialogs.showToast(this, getString(R.string.scheduledetail_i_choice_paystyle));
			}
		}

		return ret;
	}

	/**
	 * 检查填充的表单资料是否ok.
	 */
	private boolean validateForm()
	{
		boolean ret = false;

		String uname = nameEdit.getText().toString().trim();
		int sexId = sexGroup.getCheckedRadioButtonId();
		String phone = phoneEdit.getText().toString().trim();
		String personid = personIdEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		
		// Compares yyyy-MM-dd strings, which sort like dates; without includeToday, today or any
		// earlier date is rejected.
		if (!includeToday && ConvertUtils.getDate2Str(new Date(bizDate),"yyyy-MM-dd").compareTo(ConvertUtils.getDate2Str(new Date(),"yyyy-MM-dd"))<=0)
		{
			ret = true;
			MessageDialogs.showToast(this, "只能预约明天以后的号，请另选时间预约！");
		}
		else if (StringUtils.isNullOrEmpty(uname))
		{
			ret = true;
			MessageDialogs.showToast(this, getString(R.string.registsucc_i_check_name_empty));
			nameEdit.requestFocus();
		}
		else if (-1 == sexId)
		{
			ret = true;
			MessageDialogs.showToast(this, getString(R.string.registsucc_i_check_choice_sex));
			sexGroup.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(phone))
		{
			ret = true;
			MessageDialogs.showToast(this, getString(R.string.registsucc_i_check_phone_empty));
			phoneEdit.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(personid))
		{
			ret = true;
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_personid_empty));
			personIdEdit.requestFocus();
		}
		else if (personid.length() != 15 && personid.length() != 18)
		{
			ret = true;
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_personid_incorrect));
			personIdEdit.requestFocus();
		}
		else if (StringUtils.isNullOrEmpty(address))
		{
			ret = true;
			MessageDialogs.showToast(this, getString(R.string.registsucc_i_check_address_empty));
			addressEdit.requestFocus();
		}

		return ret;
	}

	/**
	 * 是否需要请求时段.
	 */
	private boolean needTimeRange()
	{
		boolean ret = false;

		if (timeRangeEnabled && timeRangeButton.getTag(R.string.app_key) == null)
		{
			ret = true;
			requestTimeRange();
		}

		return ret;
	}

	/**
	 * Same as needTimeRange for time points; requestTimePoint itself asks for a range first when
	 * one is still missing.
	 */
	private boolean needTimePoint()
	{
		boolean ret = false;

		if (timePointEnabled && timePointButton.getTag(R.string.app_key) == null)
		{
			ret = true;
			requestTimePoint();
		}

		return ret;
	}

	/**
	 * 更新预约按钮的文本.
	 */
	private void updateRegisterText()
	{
		// payStatus 1 with payment on and a non-zero price shows the pay label, 2 shows pay
		// success, and anything else shows booked.
		registerButton
				.setText(
						1 == payStatus && payEnabled && price > 0 ? R.string.scheduledetail_l_pay
								: 2 == payStatus ? R.string.scheduledetail_i_pay_succ : R.string.schedulenew_dialog_title_booking_succ);
	}

	/**
	 * 显示预约成功.
	 */
	private void showBookingSuccess()
	{
		// Falls back to the default success text when the server sent no RetInfo.
		if (StringUtils.isNullOrEmpty(retInfo))
		{
			retInfo = getString(R.string.schedulenew_i_info_succ);
		}

		showBookedDialog(retInfo);
	}

	/**
	 * 请求预约列表.
	 */
	private void requestBookList()
	{
		// Request type 21 routes the reply to handleBookListMessage, and errorCallback raises its
		// errors to alert level.
		String json = buildBookListRequest();
		requester.fetchData(21, "BookSvr", json, resultCallback, errorCallback, true);
	}

	/**
	 * 构造获取预约列表的请求数据JSON串.
	 */
	private String buildBookListRequest()
	{
		String userCode = appGlobal.getUserCode();
		StringBuilder sb = new StringBuilder("{");
		// LastTime is the stored "lastbookregist" time, which limits the list to what changed
		// since then.
		sb.append("\"getBookList\":{").append("\"UserCode\":\"").append(userCode).append("\",\"LastTime\":")
		.append(ConvertUtils.Date2Json(settings.getTenantTime(userCode, "lastbookregist").longValue())).append("}").append("}");
		return sb.toString();
	}

	private String periodLabel()
	{
		// Maps "AM", "PM" and "Night" to localized labels; any other value gives an empty label.
		String ret = "";

		if (!StringUtils.isNullOrEmpty(periodName))
		{
			if ("AM".equals(periodName))
			{
				ret = getString(R.string.c_am);
			}
			else if ("PM".equals(periodName))
			{
				ret = getString(R.string.c_pm);
			}
			else if ("Night".equals(periodName))
			{
				ret = getString(R.string.c_night);
			}
		}

		return ret;
	}

	/**
	 * 检查验证后,显示预约确认框.
	 */
	private void validateAndOrder()
	{
		// Short-circuit order matters: login, busy, duplicate, form and pay choice come before the
		// range and point fetches, so a fetch only starts once everything else passes, and a range
		// is asked for before a point.
		if (!checkLogin() && !checkBusy() && !checkDuplicateBooking() && !validateForm() && !checkPayChoice() && !needTimeRange() && !needTimePoint())
		{
			toggleOrderDialog();
		}
	}

	protected void fillFromAccount()
	{
		// Clears every field first so an account with no row, or no account, leaves nothing from
		// the previous one.
		nameEdit.setText("");
		phoneEdit.setText("");
		personIdEdit.setText("");
		addressEdit.setText("");
		sexGroup.clearCheck();

		if (!StringUtils.isNullOrEmpty(accountId))
		{
			Cursor cr = settings.queryPatAccounts(appGlobal.getUserCode(), accountId, -1, null);

			if (cr != null)
			{
				// Uses only the first matching row.
				cr.moveToFirst();

				if (!cr.isAfterLast())
				{
					String name = cr.getString(cr.getColumnIndex("Name"));
					String sex = cr.getString(cr.getColumnIndex("Sex"));
					String pid = cr.getString(cr.getColumnIndex("PersonID"));
					String address = cr.getString(cr.getColumnIndex("Address"));
					String phone = cr.getString(cr.getColumnIndex("Phone"));

					// Sex is stored as the localized string, so it is matched against the same
					// string resources; any other value leaves both buttons unchecked.
					if (getString(R.string.c_boy).equals(sex))
					{
						sexGroup.check(this.maleRadio.getId());
					}
					else if (getString(R.string.c_girl).equals(sex))
					{
						sexGroup.check(this.femaleRadio.getId());
					}

					nameEdit.setText(name);
					personIdEdit.setText(pid);
					addressEdit.setText(address);
					phoneEdit.setText(phone);
				}

				cr.close();
			}
		}
	}

	/**
	 * 保存预约列表的数据.
	 */
	protected void handleBookListMessage(Message msg)
	{
		if (msg.obj != null)
		{
			TransDataResult tdr = (TransDataResult) msg.obj;

			// Passes the rows and the list's LastTime attribute to the sync service.
			if (tdr != null)
			{
				appGlobal.getSyncService().syncBooklist(tdr.getRows("BookList"), tdr.getTabAttr("BookList", "LastTime"));
			}
		}
	}

	public void onBookCreated(JSONObject obj)
	{
		// Stores only the first BookID received, so when both the 2007 reply and the 18/2002 event
		// deliver the booking, the second one is ignored.
		if (obj != null && StringUtils.isNullOrEmpty(bookId) && !StringUtils.isNullOrEmpty(obj.optString("BookID")))
		{
			bookId = obj.optString("BookID");
			serialNo = obj.optString("SerialNo");
			String info = obj.optString("ExtraInfo");
			retInfo = obj.optString("RetInfo");
			// The server's SerialNo replaces any OrdNo chosen from the time grid, so the shown
			// number follows the server.
			noText.setText(formatSerialNo());

			if (!StringUtils.isNullOrEmpty(info))
			{
				extraText.setText(Html.fromHtml(info));
			}

			payStatusText.setText(Html.fromHtml(getString(R.string.schedulenew_l_unpay)));
			// Resyncs the local booking list once the booking exists.
			requestBookList();
		}
	}

	/**
	 * 更新支付状态.
	 */
	protected void updatePayStatus(boolean turnRed)
	{
		if (payEnabled)
		{
			// Does nothing when payment is disabled; the status text is hidden for free bookings.
			boolean isPay = payStatus == 2 || payStatus == 3;
			payStatusText.setText(payStatus == 2 || payStatus == 3 || payStatus == 9 ? R.string.scheduledetail_l_pay_pay : R.string.scheduledetail_l_pay_unpay);
			payStatusText.setTextColor(isPay ? Color.BLUE : Color.RED);
			payStatusText.setVisibility(price > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onInitViews()
	{
		super.onInitViews();
		titleText.setText(R.string.schedule_l_detail);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData()
	{
		// Config is read here before onInitListeners, which uses the flags and payMask to set
		// visibility.
		requester = DataLoader.getInstance(appGlobal);
		payHelper = new PayBookingClient(this, handler, true);
		settings2 = new HashMap<String, String>();
		Cursor cursor = settings.queryAppConfig("Reservation", null, ThemeHelper.tenantId);

		if (cursor != null)
		{
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				String code = cursor.getString(cursor.getColumnIndex("Code"));
				String val = cursor.getString(cursor.getColumnIndex("Val"));
				settings2.put(code, val);
			}

			cursor.close();
		}

		timePointEnabled = "1".equals(settings2.get("TimePoint"));
		timeRangeEnabled = "1".equals(settings2.get("TimeRange"));
		showPrice = "1".equals(settings2.get("ShowPrice"));
		this.includeToday=("1".equals(settings.getTenantValue("Regist", "IncludeToday","0")));
		// A true "Payment" setting fixes the mask to 6; otherwise a numeric tenant "Payment" value
		// is used as the mask and turns payment on when positive.
		payEnabled = settings.needsConfigRefresh("Payment", false);

		if (payEnabled)
		{
			payMask = 6;
		}
		else
		{
			// 根据Payment判断
			String pment = settings.getTenantValue("MenuPIT/Phone", "Payment", "false");

			if (StringUtils.isNumber(pment))
			{
				payMask = Integer.parseInt(pment);
				payEnabled = payMask > 0;
			}
		}

		// A false "PayBooking" setting turns payment off whatever the steps above decided.
		if (!settings.needsConfigRefresh("PayBooking", false))
		{
			payEnabled = false;
			payMask = 0;
		}

		Bundle bundle = getIntent().getExtras();
		bizDate = bundle.getLong("BizDate");
		period = bundle.getString("Period");
		periodName = bundle.getString("PeriodName");
		deptCode = bundle.getString("DeptCode");
		doctorCode = bundle.getString("DoctorCode");
		requestType = bundle.getString("RequestType");
		doctorName = bundle.getString("Name");
		deptName = bundle.getString("DeptName");
		registTitle = bundle.getString("RegistTitle");
		// Every text extra is normalised to an empty string, so the string code below never meets
		// a null.
		doctorName = StringUtils.isNullOrEmpty(doctorName) ? "" : doctorName;
		deptName = StringUtils.isNullOrEmpty(deptName) ? "" : deptName;
		registTitle = StringUtils.isNullOrEmpty(registTitle) ? "" : registTitle;
		periodName = StringUtils.isNullOrEmpty(periodName) ? "" : periodName;
		period = StringUtils.isNullOrEmpty(period) ? "" : period;
		deptCode = StringUtils.isNullOrEmpty(deptCode) ? "" : deptCode;
		doctorCode = StringUtils.isNullOrEmpty(doctorCode) ? "" : doctorCode;
		requestType = StringUtils.isNullOrEmpty(requestType) ? "" : requestType;
		dateStr = ConvertUtils.getDate2Str(new Date(bizDate), "yyyy-MM-dd");

		try
		{
			// A missing or non-numeric "Price" extra yields 0, which makes the booking free.
			price = Float.parseFloat(bundle.getString("Price"));
		}
		catch (Exception e)
		{
			price = 0F;
		}

		// Alerts early if nobody is logged in; the same check runs again on register.
		checkLogin();
	}

	@Override
	protected void onInitListeners()
	{
		super.onInitListeners();
		View view = inflater.inflate(R.layout.schedule_detail, null);
		addContent(view);
		bizDateText = (TextView) findViewById(R.id.schedule_detail_tvbizdate);
		noText = (TextView) findViewById(R.id.schedule_detail_tvno);
		periodText = (TextView) findViewById(R.id.schedule_detail_tvperiod);
		timeText = (TextView) findViewById(R.id.schedule_detail_tvtime);
		doctorText = (TextView) findViewById(R.id.schedule_detail_tvdoctor);
		expertText = (TextView) findViewById(R.id.schedule_detail_tvexpert);
		deptText = (TextView) findViewById(R.id.schedule_detail_tvdept);
		priceText = (TextView) findViewById(R.id.schedule_detail_tvprice);
		payStatusText = (TextView) findViewById(R.id.schedule_detail_tvpaystatus);
		extraText = (TextView) findViewById(R.id.schedule_detail_tvextra);
		timeRangeText = (TextView) findViewById(R.id.schedule_detail_tvtimerange);
		payMethodGroup = (RadioGroup) findViewById(R.id.schedule_detail_rgpay);
		sexGroup = (RadioGroup) findViewById(R.id.schedule_detail_rgsex);
		switchButton = (Button) findViewById(R.id.schedule_detail_btnswitch);
		timePointButton = (Button) findViewById(R.id.schedule_detail_btnchoice);
		timeRangeButton = (Button) findViewById(R.id.schedule_detail_btnchoicerange);
		registerButton = (Button) findViewById(R.id.schedule_detail_btnregister);
		nameEdit = (EditText) findViewById(R.id.schedule_detail_etname);
		phoneEdit = (EditText) findViewById(R.id.schedule_detail_etphone);
		addressEdit = (EditText) findViewById(R.id.schedule_detail_etaddress);
		personIdEdit = (EditText) findViewById(R.id.schedule_detail_etpersonid);
		payPanel = findViewById(R.id.schedule_detail_pnlpay);
		splitPayPanel = findViewById(R.id.schedule_detail_vsplitpnlpay);
		pricePanel = findViewById(R.id.schedule_detail_pnlprice);
		splitPricePanel = findViewById(R.id.schedule_detail_vsplitpnlprice);
		timePanel = findViewById(R.id.schedule_detail_pnltime);
		timeRangePanel = findViewById(R.id.schedule_detail_pnltimerange);
		maleRadio = (RadioButton) findViewById(R.id.schedule_detail_rbmale);
		femaleRadio = (RadioButton) findViewById(R.id.schedule_detail_rbfmale);
		int size = getResources().getDimensionPixelSize(R.dimen.btn_img_size);
		TextDrawableUtils.setCompoundDrawableBounds(this, (TextView) findViewById(R.id.schedule_detail_lblbooktitle), size, size);
		TextDrawableUtils.setCompoundDrawableBounds(this, (TextView) findViewById(R.id.schedule_detail_lblpattitle), size, size);
		deptText.setTag("00");
		doctorText.setTag("10");
		registerButton.setOnClickListener(clickListener);
		switchButton.setOnClickListener(clickListener);
		// The register button stays inert until fillDetails enables it at the end of this method.
		registerButton.setClickable(false);
		registerButton.setSelected(true);
		payPanel.setVisibility(payEnabled ? View.VISIBLE : View.GONE);
		splitPayPanel.setVisibility(payEnabled ? View.VISIBLE : View.GONE);
		payStatusText.setVisibility(payEnabled ? View.VISIBLE : View.GONE);

		if (payEnabled)
		{
			// Each pay-method button is shown only when its bit is set in payMask.
			findViewById(R.id.schedule_detail_rbnone).setVisibility((payMask & 1) == 1 ? View.VISIBLE : View.GONE);
			findViewById(R.id.schedule_detail_rbalipay).setVisibility((payMask & 2) == 2 ? View.VISIBLE : View.GONE);
			findViewById(R.id.schedule_detail_rbunion).setVisibility((payMask & 4) == 4 ? View.VISIBLE : View.GONE);
			findViewById(R.id.schedule_detail_rbweixinpay).setVisibility((payMask & 8) == 8 ? View.VISIBLE : View.GONE);
			findViewById(R.id.schedule_detail_rbcscbpay).setVisibility((payMask & 16) == 16 ? View.VISIBLE : View.GONE);
			findViewById(R.id.schedule_detail_rbccbpay).setVisibility((payMask & 32) == 32 ? View.VISIBLE : View.GONE);
		}

		pricePanel.setVisibility(showPrice ? View.VISIBLE : View.GONE);
		splitPricePanel.setVisibility(showPrice ? View.VISIBLE : View.GONE);
		timePanel.setVisibility(timePointEnabled ? View.VISIBLE : View.GONE);
		timeRangePanel.setVisibility(timeRangeEnabled ? View.VISIBLE : View.GONE);
		timePointButton.setOnClickListener(clickListener);
		timeRangeButton.setOnClickListener(clickListener);
		payStatusText.setVisibility(payEnabled ? View.VISIBLE : View.GONE);
		// An account ID from the global state prefills the patient fields; null becomes an empty
		// string.
		accountId = appGlobal.getPatAccountId();

		if (StringUtils.isNullOrEmpty(accountId))
		{
			accountId = "";
		}

		fillFromAccount();
		fillDetails();
	}

	protected void showAccountPicker()
	{
		ActivityHelper.hideKeyboard(this);

		// The account list is read from the store once and cached for the activity's life.
		if (accountArray == null)
		{
			Cursor cr = settings.queryPatAccountsLimited(appGlobal.getUserCode(), -1);

			if (cr != null)
			{
				accountArray = settings.cursorToJsonArray(cr, "");
				cr.close();
			}
		}

		// With no accounts, the form is cleared instead of showing an empty picker.
		if (accountArray == null || accountArray.length() == 0)
		{
			this.accountId = "";
			this.fillFromAccount();
			return;
		}

		// The dialog and its adapter are built once around the cached array.
		if (accountDialog == null)
		{
			accountList = new ListView(this);
			accountList.setDivider(null);
			accountList.setCacheColorHint(0);
			accountList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Picking a row loads that account's fields and closes the picker; the clean
					// button clears the form instead.
					JSONObject jo = accountArray.optJSONObject(position);
					accountId = jo.optString("ID");
					fillFromAccount();
					accountDialog.dismiss();
				}
			});

			JsonListAdapter adapter = new JsonListAdapter(this, R.layout.schedule_account_item, accountArray, new String[] { "Name" }, new int[] { R.id.schedule_account_item_tvname });
			accountList.setAdapter(adapter);
			accountDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.schedulemain_dialog_title).setIcon(ThemeHelper.getAppIconResId(this)).setView(accountList)
					.setPositiveButton(R.string.dialog_btn_clean, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							accountId = "";
							fillFromAccount();
						}
					}).setNegativeButton(R.string.dialog_btn_negative, null).create();
		}

		accountDialog.show();
	}

	public void refreshAfterBooking()
	{
		// Resyncs the list first and then shows the booked dialog using retInfo.
		requestBookList();
		this.showBookingSuccess();
	}

	protected void fillOrderDetail()
	{
		TextView timeLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_time);
		TextView docNameLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_docName);
		TextView docTypeLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_docType);
		TextView docDeptLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_docDept);
		TextView patNameLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_patName);
		TextView patSexLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_patSex);
		TextView patBirthDayLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_patBirthDay);
		TextView patPhoneLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_patPhone);
		TextView patPersonIdLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_patPersonId);
		TextView patAddressLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_patAddress);
		TextView priceLabel = (TextView) orderView.findViewById(R.id.schedule_order_detail_price);

		orderView.findViewById(R.id.schedule_order_detail_price_ly).setVisibility(showPrice ? View.VISIBLE : View.GONE);
		priceLabel.setText(price + "");

		// The time line adds the chosen time text only when time points are enabled.
		String timeStr = dateStr + periodLabel() + (timePointEnabled ? " " + timeText.getText().toString() : "");
		timeLabel.setText(timeStr);

		docNameLabel.setText(doctorName);
		docTypeLabel.setText(registTitle);
		docDeptLabel.setText(deptName);

		String sex = "";

		if (sexGroup.getCheckedRadioButtonId() == femaleRadio.getId())
		{
			sex = getString(R.string.c_girl);
		}
		else if (sexGroup.getCheckedRadioButtonId() == maleRadio.getId())
		{
			sex = getString(R.string.c_boy);
		}

		patNameLabel.setText(nameEdit.getText());
		patSexLabel.setText(sex);
		// The birth date is derived by AppTextUtils from the ID number typed in the form.
		patBirthDayLabel.setText(AppTextUtils.getBirthDate(personIdEdit.getText().toString()));
		patPhoneLabel.setText(phoneEdit.getText());
		patPersonIdLabel.setText(personIdEdit.getText());
		patAddressLabel.setText(addressEdit.getText());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes 1 and 10 carry a "pay_result" extra that goes to handlePayResult; code 2
		// with RESULT_OK does nothing, and any other result releases busy.
		if (requestCode == 2 && RESULT_OK == resultCode)
		{
			return;
		}
		else if ((requestCode == 1 || requestCode == 10) && RESULT_OK == resultCode)
		{
			AppLog.logDebug(requestCode + "," + resultCode);

			if (data != null && data.getExtras() != null)
			{
				Bundle extras = data.getExtras();
				String result = extras.getString("pay_result");
				handlePayResult(result, "");
			}
			else
			{
				AppLog.logDebug("empty result");
				busy = false;
			}
		}
		else
		{
			busy = false;
		}
	}

	@Override
	public void onDestroy()
	{
		// Releases the pay client and removes the handler from the global message sender before
		// the activity is destroyed.
		payHelper.release();
		appGlobal.getMessageSender().removeHandler(handler);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Dismisses open dialogs on pause so they are not left attached to a window that is going
		// away.
		if (timeDialog != null)
		{
			timeDialog.dismiss();
		}

		if (orderDialog != null)
		{
			orderDialog.dismiss();
		}

		super.onPause();
	}

	/**
	 * Grid adapter over the time maps; it renders each cell's Time and highlights cells whose
	 * Choice is "1".
	 */
	class TimeSlotAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private List<Map<String, String>> items;
		private int layoutRes;
		private int[] viewIds;

		/**
		 * 构造函数.
		 * 
		 * @param context
		 *            上下文
		 * @param items
		 *            入参-数据数组
		 * @param columns
		 *            入参-列投射
		 * @param viewIds
		 *            入参-组件ID数组
		 * @param layoutRes
		 *            入参-布局
		 */
		public TimeSlotAdapter(Context context, List<Map<String, String>> items, String[] columns, int[] viewIds, int layoutRes)
		{
			inflater = LayoutInflater.from(context);
			this.items = items;
			this.layoutRes = layoutRes;
			this.viewIds = viewIds;
		}

		/**
		 * 创建视图.
		 */
		private View createView(View v, ViewGroup parent)
		{
			// Inflates the cell and caches the views for viewIds in its tag, so recycled cells
			// skip findViewById.
			View view = inflater.inflate(layoutRes, parent, false);
			View[] ret = new View[viewIds.length];

			for (int i = 0; i < viewIds.length; i++)
			{
				ret[i] = view.findViewById(viewIds[i]);
			}

			view.setTag(ret);
			return view;
		}

		/**
		 * 填充绑定视图.
		 */
		private void bindView(int position, View view)
		{
			Map<String, String> item = getItemAt(position);
			View[] views = (View[]) view.getTag();
			// Only the first view id is bound; text, colour and background are reset first because
			// cells are recycled and may still show an old selection.
			TextView ret = (TextView) views[0];
			ret.setTag(position);
			ret.setText("");
			ret.setTextColor(Color.BLACK);
			ret.setBackgroundColor(Color.WHITE);

			if ((item != null))
			{
				ret.setText(item.get("Time"));

				if ("1".equals(item.get("Choice")))
				{
					ret.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector_night));
					ret.setTextColor(Color.BLUE);
				}
			}
		}

		public Map<String, String> getItemAt(int position)
		{
			return items == null ? null : items.get(position);
		}

		@Override
		public int getCount()
		{
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Inflates only when there is no convertView to reuse, and then always rebinds.
			if (view == null)
			{
				view = createView(view, parent);
			}

			bindView(position, view);
			return view;
		}
	}
}
