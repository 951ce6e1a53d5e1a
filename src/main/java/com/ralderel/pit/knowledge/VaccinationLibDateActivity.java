/*
 * Lists vaccination process entries for a birth date chosen in a date picker. onInitData seeds
 * year, month and day from today. onInitListeners writes that date into queryText through execute2
 * and starts the first load with clearResults, which runs a ListLoadTask. fetchData sends the
 * field's text as "Birthday" with pageCount as "StartPos". processItem and showList flag each
 * record "MoreThan" when its "Date" is after today, and DateAdapter colors the age column by that
 * flag. Picking a different date in the dialog stores it, rewrites the field and reloads.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaccinationLibDateActivity extends BaseDataListActivity {

	/**
	 * The date shared by the picker, the query field and the request; month is zero-based as
	 * Calendar.MONTH returns it, so January is 0.
	 */
	private int year;
	private int month;
	private int day;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, false);
	}
		
	@Override
	protected void onInitData() {
		// Seeds the date with today so the first query runs for the current day.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		dateText.setVisibility(View.VISIBLE);
		soundButton.setVisibility(View.GONE);
		dateText.setText(R.string.vaccinate_date_qry_lbl);
		
		// Not focusable, so a tap opens the date dialog instead of a keyboard; the text changes
		// only through execute2.
		queryText.setClickable(true);
		queryText.setFocusable(false);
		
		// Must run before the initial clearResults below, because fetchData reads the Birthday
		// from queryText.
		this.execute2();
		
		queryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is ignored by both dialog callbacks, so any value opens the same date
				// picker.
				showDialog(0);				
			}
		});		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The detail screen is keyed by the tapped record's Name and Code.
				Intent intent = new Intent(appGlobal, VaccinationDetailActivity.class);
				JSONObject obj = (JSONObject) listAdapter.getItem(position);
				intent.putExtra("Name", obj.optString("Name"));
				intent.putExtra("Code",obj.optString("Code"));
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);										
			}			
		});
		
		this.clearResults(null);
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
				// Only a changed date reloads; confirming the same day keeps the current list.
				if (year != selectedYear ||
					month != monthOfYear ||
					day != dayOfMonth ) {
					year = selectedYear;
					month = monthOfYear;
					day = dayOfMonth;
					refresh();					
				} 
			}
		};
		
	/**
	 * Called for the first showing only; later showings reuse this dialog instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(this, dateSetListener, year, month, day);
	}
		
	/**
	 * Runs before every showing of the reused dialog, resetting it to the stored date so a
	 * cancelled pick does not stay on screen.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog)dialog).updateDate(year, month, day);		
	}

	// Writes the selected date as yyyy-MM-dd into the query field
	private void execute2() {
		// Pads month and day to two digits: month 2 (March, zero-based) becomes "03", day 15 stays
		// "15".
		StringBuffer buf = new StringBuffer();
		buf.append(year).append("-")
		   .append(month + 1 < 10 ? "0" + (month + 1) : month + 1).append("-")
		   .append(day       < 10 ? "0" +  day        : day);
		queryText.setText(buf.toString());
		queryText.setSelection(buf.length());		
	}

	@Override
	protected void showList() {	
		// Dates are compared as yyyy-MM-dd strings; with fixed-width fields ordered from year
		// down, string order equals date order, so "…-03-09" sorts before "…-03-10".
		String currentDate = ConvertUtils.getDate2Str(new Date(), "yyyy-MM-dd");
		int total = records.length();
		for (int i = 0; i < total; i ++) {
			JSONObject record = records.optJSONObject(i);
			Date d = ConvertUtils.Json2Date(record.optString("Date"));
			try {
				if (currentDate.compareTo(ConvertUtils.getDate2Str(d, "yyyy-MM-dd")) < 0) {	
					record.put("MoreThan", true);
				} else {
					record.put("MoreThan", false);
				}				
			}
			catch (JSONException ex) {
				AppLog.logException(ex);
			}
		}
		// A fresh adapter is built on every showList; it binds Name and Age, and DateAdapter adds
		// the Date text and the color.
		listAdapter = new DateAdapter(this, 
									  records, 
									  R.layout.vaccination_item_date, 
									  new String[] {"Name", "Age"}, 
									  new int[] {R.id.vaccination_name, R.id.vaccination_day});
		
		listView.setAdapter(listAdapter);
		// The pull list is shown only when rows came back.
		if (records.length() > 0) {
			pullList.setVisibility(View.VISIBLE);
		}
	}
	
	class DateAdapter extends JsonListAdapter {

		/**
		 * Created per adapter and used from getView on the UI thread.
		 */
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
		public DateAdapter(Context context, JSONArray array,
				int itemLayoutResource, String[] from, int[] to) {
			super(context, array, itemLayoutResource, from, to);
		}	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			JSONObject obj = this.getItemObject(position);
			// optBoolean yields false when the flag is absent, so such rows show blue.
			boolean moreThan = obj.optBoolean("MoreThan");
			Date date = ConvertUtils.Json2Date(obj.optString("Date"));
			TextView vaccinationDate  = (TextView)view.findViewById(R.id.vaccination_date);
			TextView vaccinationDay = (TextView)view.findViewById(R.id.vaccination_day);
			vaccinationDay.setTextColor(moreThan ? Color.RED : Color.BLUE);
			vaccinationDate.setText(sdf.format(date));
			
			return view;
		}
	}

	/**
	 * Applies the same future-date rule as showList to one record.
	 */
	@Override
    protected void processItem(JSONObject obj) {
		
		@SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = sdf.format(new Date());
		Date d = ConvertUtils.Json2Date(obj.optString("Date"));
		
		try {
			obj.put("MoreThan", (currentDate.compareTo(sdf.format(d)) < 0) ? true : false);
        }
        catch( JSONException ex ) {
        	AppLog.logException(ex);
        }
    }
	
	@Override
	protected JSONObject fetchData() {
		// The Birthday text is appended unescaped, as written by execute2.
		StringBuffer data = new StringBuffer("{");
		data.append("\"qryMDVaccinationProcessList\":{");
		data.append("\"Birthday\":\"").append(queryText.getText().toString()).append("\"");
		data.append(",\"StartPos\":").append(pageCount).append("}");
		data.append("}");
		
		JSONObject result = new JSONObject();
		try {
			TransDataResult dataResult = appGlobal.getUserSession2().request("qryMDVaccinationProcessList", data.toString());
			if (dataResult != null) {
				// A non-zero ret is the success path, with rows read from
				// "VaccinationProcessList"; zero reports the server message.
				if (dataResult.getRet() != 0)
					JsonResponses.writeList(result, dataResult.getRows("VaccinationProcessList"));
				else
					JsonResponses.writeError(result, dataResult.getMsg());
			} else {
				JsonResponses.writeError(result, getString(R.string.load_empty));
			}						
		}
		catch( Exception ex ) {
			// Any failure, including from the request, is written into the result instead of being
			// thrown.
			JsonResponses.writeException(result, ex);
		}		
		
		return result;
	}
	
	@Override
	protected void onDataLoaded(JSONObject data) {
		handleResponse(data);
		this.pullList.finishPulling();		
		// Pull-up is turned off after each load, so no further pages are fetched by pulling.
		this.pullList.setSupportPullUp(false);
	}
    
	@Override
	protected void clearResults(final View button) {
		// Shows the loading indicator before the base class clears, then starts a new load task on
		// every call.
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		super.clearResults(button);
		new ListLoadTask().execute();
	}
	
	private void refresh() {
		this.execute2();
		this.clearResults(queryButton);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is reported as unhandled and skips the base handler.
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
