/*
 * Shows one patient's details as tabs, and the set of tabs depends on the "Module" extra ("MJ",
 * "ZY" or "TJ"). Each tab lists rows that come either from the local database or from paged remote
 * "PersonSvr" calls. A tab change resets the list and runs a PageLoadTask, which calls loadPage
 * and fetchPage off the UI thread. onPostLoad then passes the result to appendRows, which builds
 * the tab's adapter through bindAdapter on the first page and keeps the rows per tab in
 * responseCache. Rows open further detail screens, or on the "Result" tab start file downloads
 * whose progress comes back through downloadHandler to onDownloadStatus.
 */
package com.ralderel.pit.mine;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.download.DownTask;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;
import com.ralderel.view.LoadingIndicator;
import com.ralderel.view.TabIndicator;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so the TabHost can be set up with getLocalActivityManager. Every tab
 * points at the same person_detail content, and only the list, header and panels change between
 * tabs.
 */
public class PersonDetailActivity extends ActivityGroup {

	private AppGlobal app;
	private TitleBar titleBar;
	private LoadingIndicator loadStateView;

	private HospitalDataAccess localDao;

	private PullToFreshLayoutList pullLayout;
	private ListView listView;
	private LinearLayout headerLayout;
	private LayoutInflater inflater;
	private TabHost tabHost;
	private RelativeLayout dateRangePanel;
	private RelativeLayout queryPanel;
	private Button queryButton;
	private View soundView;
	private View dateView;
	private View spiderView;

	private ImageView preDateButton;
	private ImageView nextDateButton;
	private TextView dateText;

	/**
	 * Rows shown for the current tab. Null means no page has been appended yet, and loadPage and
	 * appendRows use this to detect the first page.
	 */
	private JSONArray items;
	private JsonListAdapter adapter = null;
	/**
	 * Rows keyed by tab id. loadPage reuses an entry instead of fetching when a tab's first page
	 * is requested, and reload removes the current tab's entry so its data is fetched again.
	 */
	private HashMap<String, JSONArray> responseCache;
	/**
	 * Set at the end of onCreate to the cache path, tenant id and cureNo followed by "/Files/".
	 * The trailing slash lets file names be appended directly.
	 */
	private String filesDir;
	/**
	 * Created lazily by showProgress. hideProgress sets it back to null, so the next showProgress
	 * builds a new dialog.
	 */
	ProgressDialog progressDialog;

	private String module, patId, cureNo;
	private String tabType;

	private Date startDate, endDate;

	/**
	 * Offset of the next page to request. It is reset to 0 on a tab change and on reload, set by
	 * loadPage before each fetch, and advanced in appendRows by the number of rows received.
	 */
	private int startCount = 0;
	private String requestBody;

	/**
	 * fetchPage compares lastRequest with each new request body and skips the remote call when
	 * they match. reload sets it to "" so the next fetch is always sent. dataTable names the
	 * response table that rows are read from.
	 */
	private String lastRequest, dataTable;
	private PitTransService remoteService;

	/**
	 * Created as a field initializer during construction, so its messages are handled on the
	 * thread that built the activity. openOrDownload registers it with the cache helper and
	 * onDestroy unregisters it.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Status messages that arrive after finish() are dropped, because the progress and
			// alert dialogs cannot be shown on a finishing activity.
			if (isFinishing()) {
				Log.d("MobPIT", "PersonDetailActivity except finish");
				return;
			}
			switch (msg.what) {
			// download task status update
			case 8:
				onDownloadStatus(msg.arg1, (DownTask) msg.obj);
				break;

			}
		}

	};

	/**
	 * Captures the tab that was current when the task was created and discards its work if the tab
	 * has changed since. For example, if a load starts on "Charge" and the user switches to
	 * "Report" first, isStale() is true and those rows never reach the Report list.
	 */
	public class PageLoadTask extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Initialised when the task is constructed on the UI thread, before execute().
		 */
		private final String loadTab = tabType;

		private boolean isStale() {
			// Null-safe comparison: a null snapshot is stale only when tabType has since become
			// non-null.
			return loadTab == null ? tabType != null : !loadTab.equals(tabType);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			if (isStale()) {
				return null;
			}
			return doLoad(params);
		}

		/**
		 * Hook around loadPage. It runs on the background thread, so it must not touch views
		 * directly.
		 */
		protected JSONObject doLoad(Void... params) {
			return loadPage();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (isStale()) {
				return;
			}
			onLoaded(result);
		}

		/**
		 * Runs on the UI thread, where onPostLoad appends the rows and updates the pull layout.
		 */
		protected void onLoaded(JSONObject result) {
			onPostLoad(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * Adapter for the "Result" tab. Each row shows either a text value or a file button, depending
	 * on the row's "ValType".
	 */
	private class ResultRowAdapter extends JsonListAdapter {

		public ResultRowAdapter(Context context, int layout, JSONArray data, String[] fields, int[] ids) {
			super(context, layout, data, fields, ids);
		}

		@Override
		public void bindView(View view, Context aContext, JSONObject aMap, int index) {
			// The casts expect views[0] to be a TextView and views[1] a Button. This matches the
			// id order (person_tjresult_name, person_tjresult_btn) passed in bindAdapter.
			final View[] views = (View[]) view.getTag();
			// With the fields given in bindAdapter, fieldNames[0] is "Value2" (shown as text) and
			// fieldNames[1] is "Name" (used as the button label).
			String[] fieldNames = this.fieldNames;
			String fileType = aMap.optString("ValType");
			TextView txValue = (TextView) views[0];
			Button btFile = (Button) views[1];
			// For file rows, the row index is stored on the button so itemButtonListener can find
			// the row in items when the button is clicked.
			if ("File".equalsIgnoreCase(fileType)) {
				txValue.setVisibility(View.GONE);
				btFile.setVisibility(View.VISIBLE);
				btFile.setText(aMap.optString(fieldNames[1]));
				btFile.setTag(R.string.view_tag_id, Integer.valueOf(index));
				btFile.setOnClickListener(itemButtonListener);
			}
			else {
				txValue.setVisibility(View.VISIBLE);
				btFile.setVisibility(View.GONE);
				txValue.setText(aMap.optString(fieldNames[0]));
			}

		}

	}

	/**
	 * Reads the row index stored by ResultRowAdapter and opens that row's file under the "TJ"
	 * category.
	 */
	private View.OnClickListener itemButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int idx = ((Integer) v.getTag(R.string.view_tag_id)).intValue();
			openItemFile("TJ", idx);
		}
	};

	/**
	 * Called from downloadHandler for each status change of a download started by openOrDownload.
	 * It updates the progress dialog, and on success or error clears it and acts on the downloaded
	 * file.
	 */
	private void onDownloadStatus(int status, DownTask task) {
		if (status == DownTask.STATUS_RUNNING) {
			setProgressMessage("下载文件。。。");
		}
		else if (status == DownTask.STATUS_STEP) {
			// Progress steps show the bytes completed so far, formatted by
			// FileUtils.convertFileSize.
			String statusInfo = "下载文件。。。" + FileUtils.convertFileSize(task.completeSize);
			setProgressMessage(statusInfo);
		}
		else if (status == DownTask.STATUS_SUCCESS) {
			hideProgress();

			// strip the ".tmp" suffix
			String tempFileName = task.filePath;
			// Drops the four-character ".tmp" suffix added in openOrDownload. For example, a path
			// ending "TJ-A.pdf.tmp" becomes one ending "TJ-A.pdf".
			String fileName = tempFileName.substring(0, tempFileName.length() - 4);

			// rename
			File tmpFile = new File(tempFileName);
			// Once renamed, the file matches the name openOrDownload checks for, so a later tap
			// opens it without downloading.
			tmpFile.renameTo(new File(fileName));

			// open
			this.app.openFile(this, task.reserved2, fileName);

		}
		else if (status == DownTask.STATUS_PAUSE) {
			hideProgress();
		}
		else if (status == DownTask.STATUS_ERROR) {
			// On error the task is stopped and its partial temp file is deleted, so a retry starts
			// from nothing. The task's errMsg is then shown in an alert.
			hideProgress();
			task.stop();
			File f = new File(task.filePath);
			f.delete();

			MessageDialogs.createAlertDialogNoTitle(this, "下载失败\n" + task.errMsg).show();

		}

	}

	/**
	 * Looks up row idx in items, using "Category" as xx, "Value1" as the file extension yy and
	 * "Value2" as the extra request value. A "Status" below 1, including a missing one (optInt
	 * gives 0), forces a fresh download: the cached file is deleted and the row is marked "1",
	 * both through the sync service and in memory.
	 */
	private void openItemFile(String tabType, int idx) {
		JSONObject curItem = this.items.optJSONObject(idx);
		String xx = curItem.optString("Category");
		String yy = curItem.optString("Value1");
		String extra = curItem.optString("Value2");

		int status = curItem.optInt("Status");

		if (status < 1) {
			// Builds the same name scheme as openOrDownload, for example filesDir + "TJ-" + xx +
			// "." + yy.
			String tempFileName = this.filesDir + tabType + "-" + xx + "." + yy;
			File f = new File(tempFileName);
			f.delete();

			this.app.getSyncService().updateCureSummaryStatus(curItem.optString("ID"), "1");

			try {
				// Updating the in-memory row means a second tap in this list no longer deletes the
				// file just downloaded.
				curItem.put("Status", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		openOrDownload(tabType, yy, xx, extra);
	}

	/**
	 * Opens filesDir + tabType + "-" + xx + "." + fileType if that file exists. Otherwise it shows
	 * progress and starts or resumes a download into the same path plus ".tmp". The task id also
	 * includes cureNo, so the same item under different cures maps to different tasks.
	 */
	private void openOrDownload(String tabType, String fileType, String xx, String extra) {
		String tempFileName = this.filesDir + tabType + "-" + xx + "." + fileType;
		File f = new File(tempFileName);

		if (f.exists()) {
			this.app.openFile(this, fileType, tempFileName);
		}
		else {
			// The handler is registered before the task starts, so the first status messages reach
			// onDownloadStatus.
			this.app.getCacheHelper().addHandler(downloadHandler);
			this.showProgress("下载文件。。。");
			String taskId = cureNo + "-" + tabType + "-" + xx + "." + fileType;
			String tempFile = tempFileName + ".tmp";
			// An existing task with the same id is restarted rather than duplicated.
			DownTask task = this.app.getCacheHelper().findTask(taskId);
			if (task == null) {

				// The request is passed as a JSON "getUrl" object in sendMsg, with Category,
				// BizType, BizNo and Reserved1 taken from tabType, xx, cureNo and extra.
				String downUrl = this.app.getUserSession2().getBaseUrl() + "?method=Download" + "&appCode=" + app.getAppCode() + "&userCode=" + app.getToken() + "&sendMsg={\"getUrl\":{"
						+ "\"Category\":\"" + tabType + "\"" + ",\"BizType\":\"" + xx + "\"" + ",\"BizNo\":\"" + cureNo + "\"" + ",\"Reserved1\":\"" + extra + "\"" + "}}";

				task = new DownTask(taskId, downUrl, tempFile, cureNo + "-" + xx, tabType, cureNo, fileType);
				task.type = DownTask.TYPE_FILE_URL;
				task.tryCount = DownTask.STATUS_RESERVED;
				this.app.getCacheHelper().addTask(task);
			}
			else {
				task.type = DownTask.TYPE_FILE_URL;
				task.tryCount = DownTask.STATUS_RESERVED;
				// startTask is passed false when the found task is already running, and true for
				// any other status.
				if (task != null && task.status == DownTask.STATUS_RUNNING) {
					this.app.getCacheHelper().startTask(taskId, false);
				}
				else {
					this.app.getCacheHelper().startTask(taskId, true);
				}
			}
		}
	}

	/**
	 * Chooses the screen for a tapped row by module and current tab. Every "Report" tab opens
	 * ReportDetailActivity with the report's identifiers. ZY "Outline" and "Dayfee" and TJ
	 * "ItemList" and "Result" return without action. All other cases fall through to
	 * DataListActivity.
	 */
	private void openDetail(String tabType, JSONObject item) {
		if (item == null) {
			return;
		}

		Intent i = new Intent();
		Bundle b = new Bundle();
		String title = "";

		// The detail type defaults to the current tab id, and only the Charge tabs replace it.
		String type = this.tabType;

		if ("MJ".equals(module)) {
			if ("Charge".equals(this.tabType)) {
				type = "RecipeDetail";
				// MJ Charge rows open the recipe detail list, keyed by the row's RecipeNo.
				title = getString(R.string.persondetail_charge_detail);

				b.putString("RecipeNo", item.optString("RecipeNo"));

			}
			else if ("Report".equals(this.tabType)) {
				// The title is the report's ChargeDate, formatted as a date string, followed by a
				// space and the row's Name.
				String tim = ConvertUtils.getDate2Str(ConvertUtils.Json2Date(item.optString("ChargeDate")));
				title = tim + " " + item.optString("Name");

				b.putString("PatID", patId);
				b.putString("ID", item.optString("ID"));
				b.putString("RepType", item.optString("RepType"));
				b.putString("Category", item.optString("Category"));
				b.putString("RepNo", item.optString("RepNo"));
				b.putString("Title", title);
				i.putExtras(b);
				i.setClass(this, ReportDetailActivity.class);
				startActivity(i);
				return;
			}
		}
		else if ("ZY".equals(module)) {
			if ("Outline".equals(this.tabType)) {
				return;
			}
			else if ("Charge".equals(this.tabType)) {
				// ZY Charge rows open the per-category item summary, passing the row's "Code" as
				// Category and its Name as the title.
				type = "WardItemSum";
				title = item.optString("Name");

				b.putString("Category", item.optString("Code"));
			}
			else if ("Report".equals(this.tabType)) {
				String tim = ConvertUtils.getDate2Str(ConvertUtils.Json2Date(item.optString("ChargeDate")));
				title = tim + " " + item.optString("Name");

				b.putString("PatID", patId);
				b.putString("ID", item.optString("ID"));
				b.putString("RepType", item.optString("RepType"));
				b.putString("Category", item.optString("Category"));
				b.putString("RepNo", item.optString("RepNo"));
				b.putString("Title", title);
				i.putExtras(b);
				i.setClass(this, ReportDetailActivity.class);
				startActivity(i);
				return;

			}
			else if ("Dayfee".equals(this.tabType)) {
				return;
			}
		}
		else if ("TJ".equals(module)) {
			if ("ItemList".equals(this.tabType)) {
				return;
			}
			else if ("Report".equals(this.tabType)) {
				String tim = ConvertUtils.getDate2Str(ConvertUtils.Json2Date(item.optString("ChargeDate")));
				title = tim + " " + item.optString("Name");

				b.putString("PatID", patId);
				b.putString("ID", item.optString("ID"));
				b.putString("RepType", item.optString("RepType"));
				b.putString("Category", item.optString("Category"));
				b.putString("RepNo", item.optString("RepNo"));
				b.putString("Title", title);
				i.putExtras(b);
				i.setClass(this, ReportDetailActivity.class);
				startActivity(i);
				return;
			}
			else if ("Result".equals(this.tabType)) {
				return;
			}
		}
		// Extras common to every DataListActivity detail, including the type chosen above.
		b.putString("ID", item.optString("ID"));
		b.putString("PatID", patId);
		b.putString("CureNo", cureNo);

		b.putString("Type", type);
		b.putString("Module", module);
		b.putString("Title", title);
		i.putExtras(b);
		i.setClass(this, DataListActivity.class);
		startActivity(i);
	}

	/**
	 * Moves the shown date by the given number of days and requeries. A move is ignored when the
	 * new date falls strictly before startDate or strictly after endDate, so both bounds
	 * themselves can be reached.
	 */
	private void shiftDate(int forward) {
		String curDate = dateText.getText().toString();

		Date d = ThemeHelper.addDays(ConvertUtils.getStr2Date(curDate), forward);
		if (d.before(startDate) || d.after(endDate)) {
			return;
		}

		dateText.setText(ConvertUtils.getDate2Str(d));
		refreshQuery();

	}

	/**
	 * Runs on the PageLoadTask background thread. Tabs backed by the local database return their
	 * rows straight away. Remote tabs set fun and dataTable, build a JSON request and call
	 * remoteService. Any module and tab pair that no branch matches still sends a request with an
	 * empty function name.
	 */
	private JSONObject fetchPage(int startCount, int pageSize) {
		JSONObject result = null;

		// Without a selected hospital, an error result carrying the choice_hosp message is
		// returned and nothing is queried.
		if (ThemeHelper.isSet() == false) {
			result = new JSONObject();
			JsonResponses.writeError(result, getString(R.string.choice_hosp));
			return result;
		}

		result = new JSONObject();
		String fun = "";
		String date = "";
		// Reset on every call, so local branches leave dataTable empty.
		dataTable = "";
		String token = app.getToken();

		if ("MJ".equals(module)) {
			if ("Charge".equals(this.tabType)) {
				fun = "getPatMJRecipe";
				dataTable = "MJRecipe";
				String f = ConvertUtils.Date2Json(startDate);
				String t = ConvertUtils.Date2Json(endDate);
				// MJ Charge sends the whole FromTime/ToTime range taken from startDate and
				// endDate.
				date = ",\"FromTime\":" + f + ",\"ToTime\":" + t;
			}
			else if ("Report".equals(this.tabType)) {

				Cursor cs = localDao.queryExamReports(token, module, cureNo);
				JSONArray rows = localDao.cursorToJsonArray(cs, "");

				JsonResponses.writeList(result, rows);

				cs.close();
				return result;
			}
		}
		else if ("ZY".equals(module)) {
			if ("Outline".equals(this.tabType)) {

				Cursor cs = localDao.queryCureSummary(module, cureNo, "-1");
				if (cs != null) {
					cs.moveToFirst();

					// Scans every summary row of the cure and derives the date range that the
					// Dayfee tab and shiftDate use from the "InDate" and "OutDate" rows.
					while (cs.isAfterLast() == false) {
						String cat = cs.getString(cs.getColumnIndex("Category"));
						if ("InDate".equals(cat)) {
							try {
								String temse = cs.getString(cs.getColumnIndex("Value1"));
								// A value longer than 13 characters is parsed with its time part
								// ("yyyy-MM-dd HH:mm:ss"), and a shorter one as a date only.
								if (temse.length() > 13) {
									this.startDate = ConvertUtils.getStr2Date(temse, "yyyy-MM-dd HH:mm:ss");
								}
								else {
									this.startDate = ConvertUtils.getStr2Date(temse, "yyyy-MM-dd");
								}
								// The lower bound is set one day before the parsed admission
								// value.
								this.startDate = ThemeHelper.addDays(this.startDate, -1);

							} catch (Exception ignored) {
								AppLog.logException(ignored);
							}
						}
						else if ("OutDate".equals(cat)) {
							try {
								String temse = cs.getString(cs.getColumnIndex("Value1"));
								if (StringUtils.isNullOrEmpty(temse)) {
									// if not out day,set the date is current date
									this.endDate = new Date(ConvertUtils.addFieldDate(Calendar.DATE, -1).longValue());
								}
								else {
									if (temse.length() > 13) {
										this.endDate = ConvertUtils.getStr2Date(temse, "yyyy-MM-dd HH:mm:ss");
									}
									else {
										this.endDate = ConvertUtils.getStr2Date(temse, "yyyy-MM-dd");
									}
								}

								// The upper bound is moved one day past the parsed value, while
								// dateText shows that value minus one day, which is the parsed day
								// itself.
								this.endDate = ThemeHelper.addDays(this.endDate, 1);

								// Posted through the handler because fetchPage runs off the UI
								// thread and the TextView has to be changed on the main thread.
								downloadHandler.post(new Runnable() {
									public void run() {
										dateText.setText(ConvertUtils.getDate2Str(ThemeHelper.addDays(endDate, -1)));
									}
								});

							} catch (Exception ignored) {
								AppLog.logException(ignored);
							}
						}
						cs.moveToNext();
					}
				}

				JSONArray rows = cs != null ? localDao.cursorToJsonArray(cs, "") : null;
				JsonResponses.writeList(result, rows);

				if (cs != null) {
					cs.close();
				}
				return result;
			}
			else if ("Charge".equals(this.tabType)) {
				fun = "getPatZYChargeCategory";
				dataTable = "ZYChargeCategory";
				String t = ConvertUtils.Date2Json(ConvertUtils.minDateTime.longValue());
				// LastTime is set to minDateTime for this tab and for TJ ItemList.
				date = ",\"LastTime\":" + t;
			}
			else if ("Report".equals(this.tabType)) {
				Cursor cs = localDao.queryExamReports(token, module, cureNo);
				JSONArray rows = localDao.cursorToJsonArray(cs, "");

				JsonResponses.writeList(result, rows);
				cs.close();
				return result;
			}
			else if ("Dayfee".equals(this.tabType)) {
				fun = "getPatZYDayDetail";
				dataTable = "ZYDayDetail";
				// The Dayfee query uses the day currently shown in dateText, which shiftDate and
				// the picker change.
				String t = ConvertUtils.Date2Json(ConvertUtils.getStr2Date(this.dateText.getText().toString()));
				date = ",\"LastTime\":" + t;
			}
		}
		else if ("TJ".equals(module)) {
			if ("ItemList".equals(this.tabType)) {
				fun = "getPatTJDetail";
				dataTable = "TJDetail";
				String t = ConvertUtils.Date2Json(ConvertUtils.minDateTime.longValue());
				date = ",\"LastTime\":" + t;
			}
			else if ("Report".equals(this.tabType)) {
				Cursor cs = localDao.queryExamReports(token, module, cureNo);
				JSONArray rows = localDao.cursorToJsonArray(cs, "");
				JsonResponses.writeList(result, rows);
				cs.close();
				return result;
			}
			else if ("Result".equals(this.tabType)) {
				// Merges the "Result" and "CheckReport" summary rows into one list, with the
				// Result rows first.
				Cursor cs = localDao.queryCureSummary(module, cureNo, "Result");
				JSONArray rows = localDao.cursorToJsonArray(cs, "");
				cs.close();

				cs = localDao.queryCureSummary(module, cureNo, "CheckReport");
				JSONArray rows2 = localDao.cursorToJsonArray(cs, "");
				cs.close();

				for (int index = 0; index < rows2.length(); index++) {
					rows.put(rows2.optJSONObject(index));
				}
				JsonResponses.writeList(result, rows);
				return result;
			}

		}

		// Builds {"<fun>":{"StartCount":n,"RetCount":size,...}}. For example, the second page of
		// ItemList would carry StartCount 20 and RetCount 20, followed by the date fields chosen
		// above.
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"").append(fun).append("\":{") //
				.append("\"StartCount\":").append(startCount) //
				.append(",\"RetCount\":").append(pageSize) //
				.append(",\"TenantID\":").append(ThemeHelper.tenantId) //
				.append(",\"Module\":\"").append(module).append("\"") //
				.append(",\"CureNo\":\"").append(cureNo).append("\"") //
				.append(",\"UserCode\":\"").append(token).append("\"") //
				.append(",\"PatID\":\"").append(patId).append("\"") //
				.append(date);

		sb.append("}").append("}");

		requestBody = sb.toString();

		// A body identical to the previous one is not sent again, and an empty row list is written
		// instead.
		if (requestBody.equals(lastRequest) == false) {
			lastRequest = requestBody;

			TransDataResult ds = remoteService.transactTenant("PersonSvr", lastRequest);
			JSONArray rows = null;
			// Rows are read only when the result exists and getRet() is non-zero. Otherwise the
			// list is written with null rows.
			if (ds != null && ds.getRet() != 0) {
				rows = ds.getRows(dataTable);
			}

			JsonResponses.writeList(result, rows);
		}
		else {
			JsonResponses.writeList(result, null);
		}

		return result;
	}

	/**
	 * Computes the page offset and fetches 20 rows. For a tab's first page (items null) the offset
	 * is 0 and cached rows are returned without a fetch. Later pages start at items.length(), so
	 * after 40 rows the next request starts at 40.
	 */
	protected JSONObject loadPage() {
		JSONObject result;
		if (items == null) {
			startCount = 0;
			// first page of a tab: reuse the rows already loaded for it
			if (responseCache.containsKey(tabType)) {
				result = new JSONObject();
				JsonResponses.writeList(result, responseCache.get(tabType));
				return result;
			}
		}
		else {
			startCount = items.length();
		}
		result = fetchPage(startCount, 20);
		return result;
	}

	protected void setProgressMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * Appends the rows first, then ends the pull gesture. Pull-up paging is switched off when the
	 * result says "rsMore" is false (a missing key counts as true), or when the tab is ItemList,
	 * Dayfee or Charge.
	 */
	protected void onPostLoad(JSONObject result) {
		appendRows(result);

		pullLayout.finishPulling();
		boolean hasMore = false;
		if (result != null) {
			hasMore = result.optBoolean("rsMore", true);
		}

		if (hasMore == false || "ItemList".equals(tabType) || "Dayfee".equals(tabType) || "Charge".equals(tabType)) {
			pullLayout.setSupportPullUp(false);
		}
	}

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reuses the open dialog if there is one and only changes its message.
	 */
	protected void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = MessageDialogs.createProgressDialog(this, message);
		}
		else {
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate so the views inflated afterwards pick
		// it up.
		int styleId = ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme);
		this.setTheme(styleId);
		super.onCreate(savedInstanceState);
		app = (AppGlobal) PersonDetailActivity.this.getApplication();
		localDao = app.getPrefStore();
		remoteService = app.getUserSession2();
		// The initializer sets the content view, and every findViewById below depends on
		// person_detail_page having been set.
		this.titleBar = new TitleBar(this, true, new TitleBar.ContentInitializer() {
			public void initContent() {
				setContentView(R.layout.person_detail_page);
			}
		});

		// The intent must carry extras. Module, PatID, CureNo, Title, StartDate and EndDate are
		// read from them.
		Bundle b = this.getIntent().getExtras();
		// initial parameters;
		this.module = b.getString("Module");
		this.patId = b.getString("PatID");
		this.cureNo = b.getString("CureNo");

		String title = b.getString("Title");

		// This range bounds shiftDate and the MJ Charge query. The ZY Outline load replaces it
		// with the admission and discharge dates.
		this.startDate = ConvertUtils.getStr2Date(b.getString("StartDate"));
		this.endDate = ConvertUtils.getStr2Date(b.getString("EndDate"));

		((TextView) this.titleBar.getView("TXT_TITLE")).setText(title);

		// Must exist before setupTabs, because selecting the first real tab calls reload, which
		// removes this tab's entry from the cache.
		responseCache = new HashMap<String, JSONArray>();

		pullLayout = (PullToFreshLayoutList) this.findViewById(R.id.datalist_list);
		pullLayout.setSupportPullDown(false);

		listView = pullLayout.getRefreshListView();
		headerLayout = (LinearLayout) findViewById(R.id.datalist_header);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		loadStateView = new LoadingIndicator(this, findViewById(R.id.loadpage_ry), getString(R.string.load_loading), getString(R.string.load_empty));

		queryButton = (Button) findViewById(R.id.datalist_btn_qry);
		queryButton.setCompoundDrawables(null, null, null, null);
		queryButton.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		// The query button is restyled as a plain wrap-content blue button with no compound
		// drawables.
		queryButton.setBackgroundDrawable(this.getResources().getDrawable(ThemeHelper.getDrawableId(this, "bg_selector_btn_blue")));

		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshQuery();
			}
		});

		queryPanel = (RelativeLayout) findViewById(R.id.datalist_pnl_qry);
		TextView qryArgText = ((TextView) findViewById(R.id.datalist_txt_qryval));
		qryArgText.setVisibility(View.GONE);

		soundView = findViewById(R.id.datalist_sound);
		dateView = findViewById(R.id.datalist_txt_date);

		spiderView = findViewById(R.id.datalist_spider_1);
		spiderView.setVisibility(View.GONE);

		soundView.setVisibility(View.GONE);

		dateView.setVisibility(View.GONE);

		dateRangePanel = (RelativeLayout) findViewById(R.id.datalist_pnl_daterange);

		preDateButton = (ImageView) findViewById(R.id.datalist_img_PreDate);
		preDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftDate(-1);

			}
		});

		nextDateButton = (ImageView) findViewById(R.id.datalist_img_NextDate);
		nextDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftDate(1);
			}
		});

		dateText = (TextView) findViewById(R.id.datalist_txt_selDate);
		dateText.setText(ConvertUtils.getDate2Str(endDate));
		dateText.setTextSize(20);
		dateText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the picked start date is used. It becomes the shown day, and the query is
				// then rerun.
				DateRangePickerDialog dialog = new DateRangePickerDialog(PersonDetailActivity.this, new DateRangePickerDialog.OnRangeSelectedListener() {
					public void onConfirmed(DateRangePickerDialog dialog, int typeId, Date startDate, Date endDate) {
						dateText.setText(ConvertUtils.getDate2Str(startDate));
						refreshQuery();
					}

					public void onCancelled(DateRangePickerDialog dialog) {

					}
				});
				Date d = ConvertUtils.getStr2Date(dateText.getText().toString());
				dialog.setDate(d);
				dialog.show2();
			}
		});

		titleBar.getView("BTN_BACK").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});

		Button btn = (Button) titleBar.getView("BTN_OK");
		btn.setText(R.string.titlebar_home);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CLEAR_TOP returns to an existing HospMainActivity, closing the activities above
				// it.
				Intent intent = new Intent(PersonDetailActivity.this, HospMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		// setupTabs selects the first visible tab, and that triggers the first bindAdapter and
		// reload. This is why every view field has to be assigned above this line.
		setupTabs();

		setupItemClick();

		// Pull-down is disabled and its callback does nothing. Pull-up loads the next page.
		pullLayout.setOnPullFreshListener(new BasePullToFreshLayout.OnPullFreshListener() {

			public void onRefresh(BasePullToFreshLayout pullFreshLayout) {

			}

			public void onLoad(BasePullToFreshLayout pullFreshLayout) {
				new PageLoadTask().execute();
			}
		});
		this.filesDir = app.getCachePath() + ThemeHelper.tenantId + "/" + cureNo + "/Files/";

	}

	@Override
	protected void onDestroy() {
		if (loadStateView != null) {
			loadStateView.hideLoading();
		}

		// Unregistering stops the cache helper from sending download messages to this activity
		// after it is destroyed.
		this.app.getCacheHelper().removeHandler(downloadHandler);
		hideProgress();

		super.onDestroy();
	}

	/**
	 * On any "Report" tab the query button opens the all-reports list in DataListActivity instead
	 * of requerying. Every other tab reloads its own list.
	 */
	private void refreshQuery() {
		if ("Report".equals(this.tabType)) {

			Intent i = new Intent();
			Bundle b = new Bundle();
			String title = getString(R.string.c_allreport);

			b.putString("ID", "0");
			b.putString("Code", "");
			b.putString("Type", "AllReport");
			b.putString("Module", module);
			b.putString("Title", title);
			i.putExtras(b);
			i.setClass(this, DataListActivity.class);
			startActivity(i);
		}
		else {
			this.reload();
		}

	}

	/**
	 * Configures the panels, list clickability, adapter and header for the current module and tab.
	 * It runs on every tab change with items still null, and again from appendRows once the first
	 * page arrives, so the adapter wraps the new items array.
	 */
	private void bindAdapter() {
		if ("MJ".equals(this.module)) {
			if ("Charge".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.GONE);
				this.dateRangePanel.setVisibility(View.GONE);
				listView.setClickable(true);
				adapter = new JsonListAdapter(this, R.layout.person_item_recipe, this.items, new String[] { "Category", "Dept", "Doctor", "Amount" }, new int[] { R.id.person_recipe_name, R.id.person_recipe_dept, R.id.person_recipe_doctor, R.id.person_recipe_amount });
				showHeader(R.layout.person_item_recipe_header);
			}
			else if ("Report".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.VISIBLE);
				this.queryButton.setVisibility(View.VISIBLE);
				this.queryButton.setText(R.string.persondetail_allreport);
				this.dateRangePanel.setVisibility(View.GONE);
				listView.setClickable(true);
				adapter = new JsonListAdapter(this, R.layout.person_item_report, this.items, new String[] { "ChargeDate", "Name", "Doctor", "Status" }, new int[] { R.id.person_report_time, R.id.person_report_type, R.id.person_report_name, R.id.person_report_result });
				// Report rows use rowBinder, which hides the Status cell when it is empty.
				adapter.setViewBinder(this.rowBinder);
				showHeader(R.layout.person_item_report_header);
			}

		}
		else if ("ZY".equals(this.module)) {
			if ("Outline".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.GONE);
				this.dateRangePanel.setVisibility(View.GONE);

				soundView.setVisibility(View.GONE);
				dateView.setVisibility(View.GONE);
				spiderView.setVisibility(View.GONE);

				listView.setClickable(false);
				adapter = new JsonListAdapter(this, R.layout.person_item_outline, this.items, new String[] { "Name", "Value1" }, new int[] { R.id.person_outline_name, R.id.person_outline_content });
				headerLayout.setVisibility(View.GONE);
			}
			else if ("Charge".equals(this.tabType)) {
				soundView.setVisibility(View.GONE);
				dateView.setVisibility(View.GONE);
				spiderView.setVisibility(View.GONE);

				this.queryPanel.setVisibility(View.GONE);

				this.dateRangePanel.setVisibility(View.GONE);
				listView.setClickable(true);
				adapter = new JsonListAdapter(this, R.layout.person_item_category, this.items, new String[] { "Name", "Amount" }, new int[] { R.id.person_category_name, R.id.person_category_amount });
				showHeader(R.layout.person_item_category_header);
			}
			else if ("Report".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.VISIBLE);
				this.dateRangePanel.setVisibility(View.GONE);
				this.queryButton.setVisibility(View.VISIBLE);

				soundView.setVisibility(View.GONE);
				dateView.setVisibility(View.GONE);
				spiderView.setVisibility(View.GONE);

				this.queryButton.setText(R.string.persondetail_allreport);
				listView.setClickable(true);
				adapter = new JsonListAdapter(this, R.layout.person_item_report, this.items, new String[] { "ChargeDate", "Name", "Doctor", "Status" }, new int[] { R.id.person_report_time, R.id.person_report_type, R.id.person_report_name, R.id.person_report_result });
				adapter.setViewBinder(this.rowBinder);
				showHeader(R.layout.person_item_report_header);
			}
			else if ("Dayfee".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.GONE);
				this.spiderView.setVisibility(View.VISIBLE);
				this.dateRangePanel.setVisibility(View.VISIBLE);

				listView.setClickable(false);
				adapter = new JsonListAdapter(this, R.layout.person_item_dayfee, this.items, new String[] { "Name", "Qty", "Unit", "Amount" }, new int[] { R.id.person_dayfee_name, R.id.person_dayfee_qty, R.id.person_dayfee_unit, R.id.person_dayfee_amount });
				showHeader(R.layout.person_item_dayfee_header);
			}

		}
		else if ("TJ".equals(this.module)) {
			if ("ItemList".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.GONE);
				soundView.setVisibility(View.GONE);
				dateView.setVisibility(View.GONE);
				spiderView.setVisibility(View.GONE);

				this.dateRangePanel.setVisibility(View.GONE);
				listView.setClickable(false);
				adapter = new JsonListAdapter(this, R.layout.person_item_tjitem, this.items, new String[] { "ItemName" }, new int[] { R.id.person_tjitem_name });
				headerLayout.setVisibility(View.GONE);
			}
			else if ("Report".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.VISIBLE);
				this.dateRangePanel.setVisibility(View.GONE);
				this.queryButton.setVisibility(View.VISIBLE);
				this.queryButton.setText(R.string.c_allreport);

				listView.setClickable(true);
				adapter = new JsonListAdapter(this, R.layout.person_item_report, this.items, new String[] { "ChargeDate", "Name", "Doctor", "Status" }, new int[] { R.id.person_report_time, R.id.person_report_type, R.id.person_report_name, R.id.person_report_result });
				adapter.setViewBinder(this.rowBinder);
				showHeader(R.layout.person_item_report_header);
			}
			else if ("Result".equals(this.tabType)) {
				this.queryPanel.setVisibility(View.GONE);
				this.dateRangePanel.setVisibility(View.GONE);

				listView.setClickable(false);
				// Result rows use ResultRowAdapter, so file entries appear as buttons instead of
				// text.
				adapter = new ResultRowAdapter(this, R.layout.person_item_tjresult, this.items, new String[] { "Value2", "Name" }, new int[] { R.id.person_tjresult_name, R.id.person_tjresult_btn });
				headerLayout.setVisibility(View.GONE);
			}
		}

		// The list area is hidden while there are no rows, and showResult shows the empty state
		// instead.
		if (this.items != null && this.items.length() > 0) {
			this.pullLayout.setVisibility(View.VISIBLE);
		}
		else {
			this.pullLayout.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * Builds the tabs for the module, with an empty "Blank" tab first. TabHost makes the first
	 * added tab current, and the change listener is attached only afterwards, so setCurrentTab(1)
	 * is a real change that fires it and performs the first load.
	 */
	private void setupTabs() {
		tabHost = (TabHost) PersonDetailActivity.this.findViewById(R.id.person_tab_host);
		tabHost.setup(getLocalActivityManager());

		if ("MJ".equals(this.module)) {
			TabHost.TabSpec spec = tabHost.newTabSpec("Blank").setIndicator("").setContent(R.id.person_detail);
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("Charge").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_charge)).setContent(R.id.person_detail);
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("Report").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_report)).setContent(R.id.person_detail);
			tabHost.addTab(spec);

			this.tabType = "Charge";

		}
		else if ("ZY".equals(this.module)) {
			TabHost.TabSpec spec = tabHost.newTabSpec("Blank").setIndicator("").setContent(R.id.person_detail);
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("Outline").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_outline)).setContent(R.id.person_detail);
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("Charge").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_charge)).setContent(R.id.person_detail);
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("Report").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_report)).setContent(R.id.person_detail);
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("Dayfee").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_dayfee)).setContent(R.id.person_detail);
			tabHost.addTab(spec);

			this.tabType = "Outline";

		}
		else if ("TJ".equals(this.module)) {
			TabHost.TabSpec spec = tabHost.newTabSpec("Blank").setIndicator("").setContent(R.id.person_detail);
			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("Result").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_res)).setContent(R.id.person_detail);
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("ItemList").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_item)).setContent(R.id.person_detail);
			tabHost.addTab(spec);
			spec = tabHost.newTabSpec("Report").setIndicator(new TabIndicator(PersonDetailActivity.this, R.string.persondetail_tab_report)).setContent(R.id.person_detail);
			tabHost.addTab(spec);

			this.tabType = "Result";

		}

		// Hides the indicator of the placeholder tab so it cannot be selected.
		tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// State is cleared before bindAdapter and reload, so the new tab never shows or
				// appends to the previous tab's rows.
				tabType = tabId;
				startCount = 0;
				items = null;
				bindAdapter();
				reload();

			}
		});

		tabHost.setCurrentTab(1);

	}

	/**
	 * Only an rsCode of 200 changes the list. A null items array marks the first page: a new array
	 * is created, rows are appended, and the adapter is bound. responseCache stores the same array
	 * object, so later pages appended here also show up in the cache. Any other code leaves items
	 * as they were and is passed on to showResult.
	 */
	private void appendRows(JSONObject result) {
		int rsCode = result.optInt("rsCode");

		JSONArray rows = result.optJSONArray("rsDatas");

		boolean firstPage = false;
		if (200 == rsCode) {

			if (this.items == null) {
				firstPage = true;

				this.items = new JSONArray();
			}

			int rowCount = 0;
			if (rows != null) {
				rowCount = rows.length();

				// startCount advances by the rows received. For example, a first page of 20 rows
				// makes it 20.
				startCount += rowCount;

			}
			for (int index = 0; index < rowCount; index++) {
				this.items.put(rows.optJSONObject(index));
			}

			if (firstPage) {
				bindAdapter();
			}

			responseCache.put(tabType, items);
		}
		showResult(result);
	}

	private void showHeader(int header) {
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.removeAllViews();
		View view = inflater.inflate(header, null);
		headerLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows the list only when the load succeeded (rsCode 200), an adapter exists and items is
	 * non-empty. Otherwise it shows the empty state. For rsCode 201, the message of the
	 * AppException stored under "rsMsg" replaces the default empty text.
	 */
	private void showResult(JSONObject root) {
		if (isFinishing()) {
			return;
		}
		loadStateView.stopAnimation();
		String emptyMessage = getString(R.string.load_empty);

		boolean dataReady = false;
		if (root != null) {
			int rsCode = root.optInt("rsCode");
			if (rsCode == 201) {
				AppException ex = (AppException) root.opt("rsMsg");
				emptyMessage = ex.getMessage();
			}
			if (200 == rsCode && adapter != null) {
				if (items != null && items.length() > 0) {
					dataReady = true;
				}
			}

			if (dataReady) {
				adapter.notifyDataSetChanged();
			}
		}

		listView.setVisibility(dataReady ? View.VISIBLE : View.GONE);
		if (dataReady) {
			listView.setVisibility(View.VISIBLE);
			loadStateView.hideLoading();
		}
		else {
			listView.setVisibility(View.GONE);
			loadStateView.showEmptyState(emptyMessage);
		}
	}

	/**
	 * Clears lastRequest, this tab's cache entry and the loaded rows, so the fetch below always
	 * goes to its source again. It also re-enables pull-up, which onPostLoad may have turned off,
	 * and shows the loading state.
	 */
	private void reload() {
		this.lastRequest = "";
		this.responseCache.remove(tabType);
		startCount = 0;
		items = null;
		listView.setVisibility(View.GONE);
		pullLayout.setSupportPullUp(true);
		pullLayout.setSupportPullDown(false);

		loadStateView.setLoadingText(getString(R.string.load_loading));
		loadStateView.showLoading();
		new PageLoadTask().execute();
	}

	private void setupItemClick() {
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The adapter supplies each row as its JSONObject, and that row becomes the detail
				// target.
				JSONObject row = (JSONObject) listView.getItemAtPosition(position);
				if (row != null) {
					openDetail(tabType, row);
				}

			}
		});
	}

	/**
	 * For the "Status" field, an empty value makes the view invisible and returns true; a
	 * non-empty value makes it visible and returns false. Every other field returns false without
	 * touching the view.
	 */
	private JsonListAdapter.ViewBinder rowBinder = new JsonListAdapter.ViewBinder() {

		@Override
		public boolean onBindField(View view, Object aMap, String fieldName, String fieldValue) {
			boolean isBound = false;
			int visibility = View.VISIBLE;
			if ("Status".equals(fieldName)) {
				if (StringUtils.isNullOrEmpty(fieldValue)) {
					isBound = true;
					visibility = View.INVISIBLE;
				}
				view.setVisibility(visibility);
			}
			return isBound;
		}
	};
}
