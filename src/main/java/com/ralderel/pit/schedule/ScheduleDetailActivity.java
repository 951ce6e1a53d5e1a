/*
 * Shows one saved booking, looked up by the ID in the starting Intent, and lets the user pay for
 * it, cancel it, or book again through a date picker. onInitData loads the booking row, the
 * Reservation config and the payment switches, and onInitListeners builds the layout from those
 * flags before calling bindDetail, which fills the views and sets status. Payment runs through
 * PayBookingClient and cancellation through DataLoader. Both report back by posting Messages to
 * messageHandler, which routes them by what to handlePayResult or handleCancelResult. The paying
 * flag blocks a second payment request until a result, an error or an activity result clears it.
 */
package com.ralderel.pit.schedule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.TextDrawableUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.PayBookingClient;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.find.DeptDetailActivity;
import com.ralderel.pit.find.DoctorDetailActivity;
import com.ralderel.pitcsfy.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleDetailActivity extends BaseActivity
{	
	/**
	 * Code to Val pairs read from the Reservation app config in onInitData. Only TimePoint and
	 * ShowPrice are read, and each counts as on only when its value is "1".
	 */
	private Map<String, String> reservationConfig;	
   	private boolean showTimePoint=false,showPrice=false;
   	
	private String deptName = "", doctorCode, deptCode, bookType, desc = "", serialNo, bookNo;
   	protected String bookId = "";
	private JSONObject detailJson;
	protected float price = 0;
	private ImageView statusImage;
	private TextView bizDateView, bookNoView, periodView, timeView, doctorView, expertView, deptView, priceView, payStatusView;
	private TextView extraView;
	protected PayBookingClient payHelper;
	private RadioGroup payMethodGroup,sexGroup;
	private Button registerButton, cancelButton;
	/**
	 * Booking status as this class uses it. 1 is the only status that can be paid, 2 means paid, 3
	 * is written locally after a successful cancel, 4 shows the cancel image, and 9 also counts as
	 * paid in the status text.
	 */
	protected int status = 0;
	/**
	 * paying is set just before a payment order is requested and cleared by any payment result or
	 * error. expired comes from the IsExpire extra and hides both the pay path and the cancel
	 * button.
	 */
	protected boolean paying,expired;
	private EditText nameEdit,phoneEdit,personIdEdit,addressEdit;
	private View timeRowPanel,pricePanel,payPanel,splitPayPanel,splitPricePanel;
	private long bizDate;
	/**
	 * True only between a tap on the picker's own positive button and onDateSet. Without it,
	 * onDateSet calls from any other path would start a new booking screen.
	 */
	private boolean dateConfirmed;
	private String refundDenyHint;
	private Calendar calendar;
	/**
	 * Bit set of visible payment choices: 1 None, 2 Alipay, 4 UnionPay, 8 WeChat, 0x10 CSCB, 0x20
	 * CCB. For example, 34 (0x22) shows Alipay and CCB.
	 */
	private int payMethodMask;
	private boolean paymentEnabled;
	/**
	 * Booking day as yyyy-MM-dd. Because the format is fixed, plain string comparison with today's
	 * text finds same-day bookings.
	 */
	private String bizDateText="";
	/**
	 * Taken from the booking row only so they can be sent back in the cancel request.
	 */
	private String passWord="",periodCode="";
	private DataLoader bookService;	
	
    //按钮点击事件监听器
    View.OnClickListener clickListener = new View.OnClickListener() {       
        @Override
        public void onClick(View v) {
            // The register button has three paths: warn when there is no booking number, pay when
            // the button currently reads "pay" (the same condition as in updateButtons), or open
            // the rebooking date picker.
            if (v == registerButton)
            {
            	if ( StringUtils.isNullOrEmpty(bookNo))
            	{
            		MessageDialogs.createAlertDialogNoTitle(ScheduleDetailActivity.this, "预约号为空，请重新预约！").show();
            	}
            	else if ( status==1 && paymentEnabled && !expired && price > 0)
            	{
            		payNow();
            	}
            	else if ( !StringUtils.isNullOrEmpty(bookType))
            	{
	            	// Cleared first so the picker's onDateSet acts only after the user presses its
	            	// positive button.
	            	dateConfirmed = false;	            	 
	            	showDialog(0);
            	}
            } 
            else if (v == cancelButton)
            {
            	confirmCancel();
            } 
        }
    };
    
	/**
	 * monthOfYear is zero-based as DatePicker gives it, so month index 0 with dayOfMonth 5 yields
	 * "-01-05" after the year. Single digits are zero-padded.
	 */
	private String formatDate(int year, int monthOfYear, int dayOfMonth)
	{
		return new StringBuffer().append(year+ "").append((monthOfYear + 1) < 10 ? "-0" + (monthOfYear + 1) : "-" + (monthOfYear + 1))
				.append((dayOfMonth < 10) ? "-0" + dayOfMonth : "-" + dayOfMonth).toString();
	}
	
	private String getDateRangeText()
	{
		// Builds the MM-dd range from today to seven days ahead, used both as the error text and
		// as the picker title when a date is out of range.
		String startDate = ConvertUtils.getDate2Str(new Date(), "MM-dd");
        String endDate = ConvertUtils.getDate2Str(new Date(ConvertUtils.addFieldDate(Calendar.DATE, 7).longValue()), "MM-dd");
        return String.format(getString(R.string.scheduledetail_l_booking_date_range), startDate, endDate);
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Ignores calls not preceded by the custom positive button, which sets dateConfirmed.
			if (!dateConfirmed)
			{
				return;
			}
			
			if (isDateInvalid(year, monthOfYear, dayOfMonth) )
			{
				MessageDialogs.createAlertDialogNoTitle(ScheduleDetailActivity.this, getDateRangeText()).show();
				return;
			}
			Intent i = new Intent();
			Bundle data = new Bundle();			
			data.putString("DeptCode", deptCode);
			data.putString("DoctorCode", doctorCode);		
			data.putString("Name", deptName);		
			data.putString("StartDate", formatDate(year, monthOfYear, dayOfMonth));		
			data.putInt("TabIndex",1);
			// A Type starting with "1" opens the doctor screen and passes the booking's Desc as
			// the name. Any other type opens the department screen with the department name.
			if ( bookType.startsWith("1"))
			{
				data.putString("DeptName", deptName);
				data.putString("Name", desc);
			}			

			i.putExtras(data);
			i.setClass(ScheduleDetailActivity.this, bookType.startsWith("1") ? DoctorDetailActivity.class : DeptDetailActivity.class);
			startActivity(i);
		}
	};
	
	/**
	 * Reuses the shared calendar, so only year, month and day change. A date not after
	 * ConvertUtils.getNowDay() is rejected, as is a date later than seven days from now, so
	 * rebooking starts tomorrow at the earliest.
	 */
	private boolean isDateInvalid(int year, int monthOfYear, int dayOfMonth)
	{
		calendar.set(year, monthOfYear, dayOfMonth);
		boolean isBeforeNow = calendar.getTime().compareTo(ConvertUtils.getNowDay()) <= 0;
		boolean isAfterLimit = calendar.getTime().compareTo(new Date(ConvertUtils.addFieldDate(Calendar.DATE, 7).longValue())) > 0;
		return isBeforeNow || isAfterLimit;
	}
	
	private void payNow()
	{
		launchPayment(0);
	}
	
	/**
	 * hintStatus 0 comes from the pay button and runs the pre-payment hint. Any other value, here
	 * 2 from the hint dialog's agree button, skips the hint so agreeing does not show the dialog
	 * again.
	 */
	private void launchPayment(int hintStatus)
	{
        int selId = payMethodGroup.getCheckedRadioButtonId();
        String payMethod;
        if (selId == -1)
        {
			MessageDialogs.createAlertDialogNoTitle(ScheduleDetailActivity.this, getString(R.string.scheduledetail_i_choice_paystyle)).show();
			return;
        }
        else if(paying)
        {
			MessageDialogs.createMessageDialogNoTitle(ScheduleDetailActivity.this, getString(R.string.scheduledetail_i_paying)).show();
			return;     
        }
        
        // Default method when the checked button matches none of the known IDs.
        payMethod = "UnionPay";
	    if (selId == R.id.schedule_detail_rbalipay)
	    {
	    	payMethod = "AliPay";
	    }
	    else if (selId == R.id.schedule_detail_rbweixinpay)
	    {
	    	payMethod = "WX_APP";
	    }
	    else if (selId == R.id.schedule_detail_rbcscbpay)
	    {
	    	payMethod = "CSCBPay";
	    }
	    else if (selId == R.id.schedule_detail_rbccbpay)
	    {
	    	payMethod = "CCBPay";
	    }
	    else if (selId == R.id.schedule_detail_rbunion)
	    {
	    	payMethod = "UnionPay";
	    }
	    else if (selId == R.id.schedule_detail_rbnone)
	    {
	    	payMethod = "None";
	    }

		if (payHelper.checkPayAvailable(payMethod) )
		{
		    // The "None" method never shows the pay hint.
		    if( hintStatus != 0 || "None".equals(payMethod)  || checkPayHint())
		    {
				// Set before the request so a second tap while the order is in flight only shows
				// the "paying" message.
				paying = true;
		        payHelper.requestPayOrder(payMethod, "BOOK", bookId, price, appGlobal.getUserCode(), "BookSvr");
		    }
		}

	}
	
	/**
	 * Marks the booking as status 3 in local storage after the server accepted the cancel. The
	 * screen and the BOOK flag change only when that local update succeeds. Otherwise the server's
	 * message is shown with a failure alert.
	 */
	private void saveCancelStatus(String msg)
	{
		ContentValues cv = new ContentValues();
		cv.put("Status", Integer.valueOf(3));
		if (settings.updateBooking(bookId, cv) )
    	{
    		 status = 3;
    		 updateButtons();
    		 appGlobal.putFlag("BOOK", Boolean.valueOf(true));
    	}
    	else
    	{
    		MessageDialogs.showAlertWithTitle(this, getString(R.string.scheduledetail_dialog_tilte), getString(R.string.scheduledetail_dialog_msg) + "\n" + msg);   			
    	}
	}
	
	private void confirmCancel()
	{
		// A paid booking (status 2) can be cancelled only when the tenant's Refund setting is the
		// string "true". Otherwise the configured refund-denied hint is shown.
		if (status==2 && !"true".equals(settings.getTenantValue("MenuPIT/Phone", "Refund", "false")) )
		{
			MessageDialogs.createAlertDialogNoTitle(ScheduleDetailActivity.this,refundDenyHint).show();
			return;
		}

  		MessageDialogs.createConfirmDialog(this, getString(R.string.scheduledetail_confirm_booking_cancel),	
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					sendCancelBooking();
				}
			},			
			new DialogInterface.OnClickListener()
			{			
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}		
		).show();		
	}
	
    /**
     * Receives the cancel reply that the success callback posts with what 400. A ret of 0 means
     * the server refused, and its message (or a default text when it is empty) is shown. Any other
     * ret value is saved as a local cancel. A Message with no obj does nothing beyond the progress
     * hide done by the handler.
     */
    private void handleCancelResult(Message msg)
    {
    	String cancelFailText = getString(R.string.scheduledetail_i_booking_cancel_fail);
		 String errMsg = "";
    	 if (msg.obj != null)
    	 {
    		TransDataResult ret = (TransDataResult) msg.obj;
    		if (ret != null)
    		{
    			if (ret.getRet() == 0)
    			{
    				errMsg = ret.getMsg();
    				MessageDialogs.createAlertDialogNoTitle(this, StringUtils.isNullOrEmpty(errMsg) ? cancelFailText : errMsg).show();		   				
    			}
    			else
    			{
    				errMsg = ret.getMsg();
    				saveCancelStatus(errMsg);
    			}
    		}
    		else
    		{
    			saveCancelStatus(errMsg);
    		}
    	 }    	 
    }

	private void sendCancelBooking()
    {
    	showProgress(R.string.scheduledetail_i_booking_cancel);		  
        // Builds the request JSON by hand. Strings go through JSONObject.quote so quotes in them
        // are escaped, while BizTime is inserted as Date2Json gives it.
        String cancelBookPara = "{"+			 
  		"\"cancelScheduleBook\":{"+
  			 	"\"BizTime\":"+ConvertUtils.Date2Json(bizDate) +
  			 	",\"PassWord\":"+JSONObject.quote(passWord)+
  			 	",\"DoctorCode\":"+JSONObject.quote(doctorCode)+
  			 	",\"Period\":"+JSONObject.quote(periodCode)+
  			 	",\"SerialNo\":"+JSONObject.quote(serialNo)+
  			 	",\"ID\":"+JSONObject.quote(bookId)+
  		"}"+
  	"}";
        // Uses API id 400. The success callback echoes that id as the Message's what, which is how
        // messageHandler finds the cancel reply.
        bookService.fetchData(400,"BookSvr", cancelBookPara,successCallback,errorCallback,true);
    }
    
	  private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener()
	  {    	
			@Override
			public void onError(int apiID, Exception err)
			{
				// Network errors are posted as what 2 with arg1 400 and shown by the handler's
				// error branch, which also clears paying.
				messageHandler.obtainMessage(2, 400, 0, new AppException(err)).sendToTarget();
			}
	  };
	  private DataLoader.ResultListener successCallback = new DataLoader.ResultListener()
	  {
		  @Override
		  public void onResult(int apiID,TransDataResult result) {
				messageHandler.obtainMessage(apiID, 200, 0, result).sendToTarget();
			}
	  };	
	
	/**
	 * Returns true when payment may go ahead now. That happens when the user earlier ticked "don't
	 * show again" (cached PayBook/Hint is "1") or when the tenant has no BeforePay hint. Otherwise
	 * it shows the hint dialog and returns false, and the agree button resumes through
	 * launchPayment(2).
	 */
	private boolean checkPayHint()
	{
		if ( "1".equals(settings.getCachedConfig("PayBook/Hint")))
		{
			return true;
		}
		String msg = settings.getTenantValue("PIT/AppHint", "BeforePay", "");
		if ( !TextUtils.isEmpty(msg))
		{
			View checkView = inflater.inflate(R.layout.lib_statement, null);
			TextView tv = (TextView)checkView.findViewById(R.id.statement_hint);
  			tv.setText(msg);
  			CheckBox cb = (CheckBox)checkView.findViewById(R.id.statement_checkbox);
  			cb.setTextColor(Color.WHITE);
  			tv.setTextColor(Color.WHITE);
  			cb.setVisibility(View.VISIBLE);
  			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
  			{
	  			@Override
	  			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	  			{
					// Saved on every change, so ticking the box and then pressing exit still stops
					// the hint from appearing next time.
					settings.setCachedConfig("PayBook/Hint", isChecked ? "1" : "0");
	  			}
  			});
			(new AlertDialog.Builder(this))
		     .setView(checkView)
		     .setIcon(ThemeHelper.getDefaultIcon(this))
		     .setTitle(R.string.dialog_title_info)
		     .setPositiveButton(R.string.dialog_btn_agree, new DialogInterface.OnClickListener()
		     {
			      @Override
			      public void onClick(DialogInterface dialog, int whichButton)
			      {
			    	 launchPayment(2);
			      }
		     })
		     .setNegativeButton(R.string.dialog_btn_exit,null)
		     .create()
		     .show();
		     return false;
		}
		return true;
	}
	
    /**
     * Does nothing when no local booking row was found for bookId. Otherwise it copies the row
     * into fields and views, then runs updateButtons and refreshPayStatus, which depend on status,
     * price and bizDateText being set here first.
     */
    private void bindDetail()
    {
        if (detailJson != null)
        {    
        	desc = detailJson.optString("Desc");
        	deptName = detailJson.optString("DeptName");
        	price = (float)detailJson.optDouble("Price");
        	bizDate = detailJson.optLong("BizDate");
        	bizDateText = ConvertUtils.getDate2Str(ConvertUtils.Json2Date(detailJson.optString("BizDate")), "yyyy-MM-dd");
        	passWord = detailJson.optString("PassWord");
        	periodCode = detailJson.optString("Period");
        	serialNo = detailJson.optString("SerialNo");
        	String extra = detailJson.optString("Extra");
        	if ( !StringUtils.isNullOrEmpty(extra) )
        	{
        		extraView.setText(Html.fromHtml(extra));
        	} 
        	String no = detailJson.optString("BookNo");
        	// Only a non-empty booking number is shown, with "#" appended.
        	if ( !StringUtils.isNullOrEmpty(no))
        	    bookNoView.setText(no+"#");
            bizDateView.setText(bizDateText);
        	periodView.setText(detailJson.optString("PeriodName"));
            deptView.setText(deptName);
            
            doctorView.setText(desc);
        	timeView.setText(detailJson.optString("TimePire"));
            expertView.setText(detailJson.optString("ExpertName"));
            nameEdit.setText(detailJson.optString("PatName"));
            priceView.setText(price + "");

            doctorCode = detailJson.optString("DoctorCode");
            deptCode = detailJson.optString("DeptCode");
            bookType = detailJson.optString("Type");
            // The tag records the kind as "00" for a Type starting with "0" and "10" for anything
            // else.
            doctorView.setTag(bookType.startsWith("0") ? "00":"10");
            status = detailJson.optInt("Status", 0);
            bookNo = detailJson.optString("BookNo");
            String sex = detailJson.optString("Sex");
            if ( "女".equals(sex) )
           		sexGroup.check(R.id.schedule_detail_rbfmale);
            else
            if ( "男".equals(sex) )
            	sexGroup.check(R.id.schedule_detail_rbmale);
            
            phoneEdit.setText(detailJson.optString("Phone"));
            personIdEdit.setText(detailJson.optString("PersonID"));
            addressEdit.setText(detailJson.optString("Address"));

            updateButtons();
            refreshPayStatus(2 == status);
            // A booking past status 1 hides the payment choices. Otherwise the visibility chosen
            // in onInitListeners stays.
            payPanel.setVisibility(status > 1  ? View.GONE : payPanel.getVisibility());
        }
    }
    
    private void updateButtons()
    {
       	// diff is 0 when the booking day is today.
       	int diff = bizDateText.compareTo(ConvertUtils.getDate2Str(new Date(),"yyyy-MM-dd")); 
       	registerButton.setText(1==status && paymentEnabled && !expired && price > 0 ? R.string.scheduledetail_l_pay : R.string.scheduledetail_l_booking_again);
    	// Cancel is offered only for status 1 or 2, and is hidden when expired or on the booking
    	// day itself. For example, a status 1 booking for today shows no cancel button.
    	cancelButton.setVisibility(status==1 ||status==2 ? (expired || diff==0 ? View.GONE : View.VISIBLE) : View.GONE);
    	// The expired badge is skipped for same-day bookings. Status 3 or 4 then replaces any
    	// badge with its own image.
    	if ( expired && diff!=0)
    	{
    		statusImage.setVisibility(View.VISIBLE); 
	    	statusImage.setImageResource(R.drawable.pic_schedule_expire);
    	}
    	if ( status == 4  || status == 3)
    	{
    		statusImage.setVisibility(View.VISIBLE); 
    		statusImage.setImageResource(status==3? R.drawable.pic_schedule_reqcancel : R.drawable.pic_schedule_cancel);
    	}
    }
    
    /**
     * Fills the fields that onInitListeners reads (paymentEnabled, payMethodMask, showPrice,
     * showTimePoint, detailJson), so it has to run before that method. The booking is looked up by
     * user code and the ID extra, and only the first match is used.
     */
    @Override
    protected void onInitData()
    {
    	Bundle data = getIntent().getExtras();		
		bookId = data.getString("ID");
		expired = data.getBoolean("IsExpire");
		calendar = ConvertUtils.getCalendar();
		
        JSONArray jsonArr = settings.queryBookings(appGlobal.getUserCode(), bookId);
        if ( jsonArr != null && jsonArr.length()>0)
        {
	        detailJson = jsonArr.optJSONObject(0);
        }
        bookService = DataLoader.getInstance(appGlobal);	        
   	    payHelper = new PayBookingClient(this, messageHandler, true);
        reservationConfig = new HashMap<String,String>();
        Cursor c = settings.queryAppConfig("Reservation",null,ThemeHelper.tenantId);
        if ( c != null )
        {
        	// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped. A
        	// repeated Code keeps the last Val read.
        	c.moveToFirst();
        	while(!c.isAfterLast())
        	{
        		String code = c.getString(c.getColumnIndex("Code"));
        		String val = c.getString(c.getColumnIndex("Val"));
        		reservationConfig.put(code, val);
        		c.moveToNext();
        	}
        	c.close();
        }
    	showTimePoint = "1".equals(reservationConfig.get("TimePoint"));
    	showPrice = "1".equals(reservationConfig.get("ShowPrice"));
    	
        // When the Payment check is on, the mask is fixed at 6 (Alipay and UnionPay). Otherwise a
        // numeric tenant Payment value becomes the mask, and any positive value turns payment on.
        paymentEnabled = settings.needsConfigRefresh("Payment",false);
        if ( paymentEnabled )
        	payMethodMask = 6;
        else
        {
        	String payment = settings.getTenantValue("MenuPIT/Phone","Payment","false");
        	if ( StringUtils.isNumber(payment))
        	{
        		payMethodMask = Integer.parseInt(payment);
        		paymentEnabled = payMethodMask > 0;
        	}
        }

  	    // A false PayBooking check turns payment off whatever was decided above.
  	    if( !settings.needsConfigRefresh("PayBooking", false))
		{
  	  	    paymentEnabled = false;
  	  	    payMethodMask = 0;
		}
	 }
    
    @Override
    protected void onInitListeners()
   {
		
        titleText.setText(R.string.scheduledetail_title);
        okButton.setVisibility(View.INVISIBLE);
        View view = inflater.inflate(R.layout.schedule_detail,null);
        contentLayout.addView(view,new LinearLayout.LayoutParams(
                		   LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //init components ids
        bizDateView = (TextView)findViewById(R.id.schedule_detail_tvbizdate);
        bookNoView = (TextView)findViewById(R.id.schedule_detail_tvno);
        periodView = (TextView)findViewById(R.id.schedule_detail_tvperiod);
        timeView = (TextView)findViewById(R.id.schedule_detail_tvtime);
        doctorView = (TextView)findViewById(R.id.schedule_detail_tvdoctor);
        expertView = (TextView)findViewById(R.id.schedule_detail_tvexpert);
        deptView = (TextView)findViewById(R.id.schedule_detail_tvdept);
        priceView = (TextView)findViewById(R.id.schedule_detail_tvprice);
        payStatusView = (TextView)findViewById(R.id.schedule_detail_tvpaystatus);
        extraView = (TextView)findViewById(R.id.schedule_detail_tvextra);
        payMethodGroup = (RadioGroup)findViewById(R.id.schedule_detail_rgpay);
        sexGroup = (RadioGroup)findViewById(R.id.schedule_detail_rgsex);
        registerButton = (Button)findViewById(R.id.schedule_detail_btnregister);
        nameEdit = (EditText)findViewById(R.id.schedule_detail_etname);
        phoneEdit = (EditText)findViewById(R.id.schedule_detail_etphone);
        addressEdit = (EditText)findViewById(R.id.schedule_detail_etaddress);
        personIdEdit = (EditText)findViewById(R.id.schedule_detail_etpersonid);
        payPanel = (View)findViewById(R.id.schedule_detail_pnlpay);
        splitPayPanel = (View)findViewById(R.id.schedule_detail_vsplitpnlpay);
        pricePanel = (View)findViewById(R.id.schedule_detail_pnlprice);
        splitPricePanel = (View)findViewById(R.id.schedule_detail_vsplitpnlprice);
    	timeRowPanel = (View)findViewById(R.id.schedule_detail_pnltime);
        statusImage = (ImageView)findViewById(R.id.schedule_detail_imgstatus);
        cancelButton = (Button)findViewById(R.id.schedule_detail_btncancel);
        
        registerButton.setText(R.string.scheduledetail_l_booking_again);
        
        int wh = getResources().getDimensionPixelSize(R.dimen.btn_img_size);
        TextView lbl = (TextView)findViewById(R.id.schedule_detail_lblbooktitle);
        TextDrawableUtils.setCompoundDrawableBounds(this, lbl, wh, wh);
        lbl = (TextView)findViewById(R.id.schedule_detail_lblpattitle);
        TextDrawableUtils.setCompoundDrawableBounds(this, lbl, wh, wh);
        
        nameEdit.setEnabled(false);
        personIdEdit.setEnabled(false);
        addressEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        sexGroup.setEnabled(false);
        sexGroup.setClickable(false);
        
        // Time rows, the switch and the choice button are hidden by default. timeRowPanel is the
        // same view as schedule_detail_pnltime, so it is shown again below when TimePoint is on.
        findViewById(R.id.schedule_detail_pnltime).setVisibility(View.GONE);
        findViewById(R.id.schedule_detail_pnltimerange).setVisibility(View.GONE);
        findViewById(R.id.schedule_detail_btnswitch).setVisibility(View.GONE);
        findViewById(R.id.schedule_detail_rbfmale).setEnabled(false);
        findViewById(R.id.schedule_detail_rbmale).setEnabled(false);
        findViewById(R.id.schedule_detail_btnswitch).setVisibility(View.GONE);
        findViewById(R.id.schedule_detail_btnchoice).setVisibility(View.GONE);
        refundDenyHint = settings.getTenantValue("PIT/AppHint", "NotAllowRefund", getResources().getString(R.string.scheduledetail_i_notallowrefund));
        
		//显示重要提醒
        String msg = settings.getTenantValue("PIT/AppHint", "PatBooked", "");
		if ( !TextUtils.isEmpty(msg) )
		{
			LinearLayout hintLayout = (LinearLayout)findViewById(R.id.schedule_detail_pnlhint);
	        hintLayout.setVisibility(View.VISIBLE);
	        View hintView = inflater.inflate(R.layout.user_pnl_tip,hintLayout);
	        if (!TextUtils.isEmpty(msg))
	        {
	        	TextView tv = (TextView)hintView.findViewById(R.id.tip_txt);
	        	tv.setText(msg);
	        }
		}
		
        payStatusView.setVisibility(paymentEnabled ? View.VISIBLE : View.GONE);
        payPanel.setVisibility(paymentEnabled ? View.VISIBLE : View.GONE);
        splitPayPanel.setVisibility(paymentEnabled ? View.VISIBLE : View.GONE);
        timeRowPanel.setVisibility(showTimePoint? View.VISIBLE : View.GONE);
        splitPricePanel.setVisibility(showPrice? View.VISIBLE : View.GONE);
        pricePanel.setVisibility(showPrice? View.VISIBLE : View.GONE);
        
        if ( paymentEnabled )
        {
	        // Each payment radio button is shown only when its bit is set in payMethodMask.
	        findViewById(R.id.schedule_detail_rbnone).setVisibility((payMethodMask&1)==1 ? View.VISIBLE : View.GONE);
	        findViewById(R.id.schedule_detail_rbalipay).setVisibility((payMethodMask&2)==2 ? View.VISIBLE : View.GONE);
	        findViewById(R.id.schedule_detail_rbunion).setVisibility((payMethodMask&4)==4 ? View.VISIBLE : View.GONE);
	        findViewById(R.id.schedule_detail_rbweixinpay).setVisibility((payMethodMask&8)==8 ? View.VISIBLE : View.GONE);
	        findViewById(R.id.schedule_detail_rbcscbpay).setVisibility((payMethodMask&0x10)==0x10 ? View.VISIBLE : View.GONE);
	        findViewById(R.id.schedule_detail_rbccbpay).setVisibility((payMethodMask&0x20)==0x20 ? View.VISIBLE : View.GONE);
        }
        //set listeners
        registerButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        //bind entity to ui
        bindDetail();
   }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 10 with RESULT_OK (-1) carries a pay_result extra for handlePayResult.
        // Every other outcome just clears paying.
        if (requestCode == 10 && resultCode == -1)
        {
        	paying = false;
			if ( data != null && data.getExtras() != null )
			{
				String payResult =  data.getExtras().getString("pay_result");
				handlePayResult(payResult, "");
			}
        }
        else
        {
        	paying = false;
        }
    }
    
    /**
     * Does nothing unless payment is enabled. The text reads paid for status 2, 3 or 9, the colour
     * is blue only for 2 or 3, and the label shows only when price is above zero.
     */
    protected void refreshPayStatus( boolean payed)
    {
    	if ( paymentEnabled )
    	{
        	payed = (status==2 || status==3);
        	payStatusView.setText(status==2 || status==3 || status==9 ? 
        			R.string.scheduledetail_l_pay_pay : R.string.scheduledetail_l_pay_unpay);
        	payStatusView.setTextColor(payed ? Color.BLUE : Color.RED);
        	payStatusView.setVisibility(price > 0 ? View.VISIBLE : View.GONE );  
    	}
    }
    
    /**
     * "success" stores status 2 through the sync service, refreshes the buttons and locks the
     * payment choices. "fail" and "cancel" are posted as PROMPT errors with what 2, so the handler
     * shows a message dialog and clears paying. Any other value is ignored.
     */
    protected void handlePayResult(String payResult, String payCode)
    {
        if (payResult.equalsIgnoreCase("success"))
        {
            appGlobal.getSyncService().updateBookStatus(bookId, 2);
            status = 2;
        	updateButtons();
        	refreshPayStatus(true);
        	findViewById(R.id.schedule_detail_rbnone).setEnabled(false);
	        findViewById(R.id.schedule_detail_rbalipay).setEnabled(false);
	        findViewById(R.id.schedule_detail_rbunion).setEnabled(false);
	        findViewById(R.id.schedule_detail_rbweixinpay).setEnabled(false);
	        findViewById(R.id.schedule_detail_rbcscbpay).setEnabled(false);
	        findViewById(R.id.schedule_detail_rbccbpay).setEnabled(false);
            appGlobal.putFlag("BOOK", Boolean.valueOf(true));
        }
        else if (payResult.equalsIgnoreCase("fail"))
        {
        	messageHandler.obtainMessage(2,
    				new AppException(getString(R.string.scheduledetail_i_pay_fail) + "\n" + payCode, AppException.ErrorLevel.PROMPT)).sendToTarget();
        }
        else if (payResult.equalsIgnoreCase("cancel"))
        {
        	messageHandler.obtainMessage(2,
    				new AppException(getString(R.string.scheduledetail_i_pay_cancel) + "\n" + payCode, AppException.ErrorLevel.PROMPT)).sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	// Messages that arrive while the activity is finishing are dropped. Otherwise the
        	// progress indicator is hidden before routing.
        	if ( !isFinishing() )
        	{
	    		hideProgress();
	            // what 2 or 2008 carries an AppException whose level picks an alert dialog, a
	            // message dialog or a long toast. These errors always end any payment in progress.
	            if (2 == msg.what || msg.what==2008)
	            {
	            	paying = false;
	            	if ( msg.obj != null)
	            	{
	            		AppException appEx = (AppException)msg.obj;
	            		if ( appEx.getLevel() == AppException.ErrorLevel.ALERT)
	                   		MessageDialogs.createAlertDialogNoTitle(ScheduleDetailActivity.this,appEx.getMessage()).show();
	            		else if (appEx.getLevel() == AppException.ErrorLevel.PROMPT)
	                    	MessageDialogs.createMessageDialogNoTitle(ScheduleDetailActivity.this,appEx.getMessage()).show();
	            		else if ( appEx.getLevel() == AppException.ErrorLevel.HINT)
	                   	    MessageDialogs.showLongToast(ScheduleDetailActivity.this, appEx.getMessage());
	            	}
	            }
	            else if (msg.what == 400)
	            {
	            	handleCancelResult(msg);
	            }
	            else if (msg.what == 18)
	            {
	                switch (msg.arg1)
	                {
		                case 2004:
		                {
		                    String payResult = "fail";
		                    if (msg.arg2 == 1)
		                    {
		                        payResult = "success";
		                    }
		                    else if (msg.arg2 == -1)
		                    {
		                        payResult = "fail";
		                    }
		                    else if (msg.arg2 == 0)
		                    {
		                        payResult = "cancel";
		                    }
		                    handlePayResult(payResult, (String)msg.obj);
		                    break;
		                }
		                case 2005:
		                {
		                    paying = false;
		                    break;
		                }	                
	            	}
	            }
        	}
        }
    };
	
	/**
	 * date picker dialog
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Starts the picker on tomorrow, the earliest date isDateInvalid accepts.
		Calendar c = ConvertUtils.getCalendar();
		c.add(Calendar.DATE, 1);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day)
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day)
			{
				// Re-checks each date the user scrolls to. An invalid date makes the positive
				// button unclickable with white text and puts the allowed range in the title.
				boolean isInvalid = isDateInvalid(year, month, day);
				Button okButton = getButton(DialogInterface.BUTTON_POSITIVE);// 确定按钮
				okButton.setText(R.string.scheduledetail_l_booking);
				okButton.setClickable(!isInvalid);
				okButton.setTextColor(isInvalid ? Color.WHITE : Color.BLACK);
				setTitle(R.string.scheduledetail_l_booking_again_date);
				if (isInvalid)
				{
					setTitle(getDateRangeText());
				}
			}
		};
		datePickerDialog.setTitle(R.string.scheduledetail_l_booking_again_date);
		datePickerDialog.setIcon(ThemeHelper.getDefaultIcon(this));
		
		datePickerDialog.setButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Set before forwarding to DatePickerDialog.onClick, which passes the picked date
				// on to onDateSet.
				dateConfirmed = true;
				((DatePickerDialog) dialog).onClick(dialog, which);
			}
		});

		datePickerDialog.setButton2("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Clears the flag so a later onDateSet without a confirm does nothing.
				dateConfirmed = false;
			}
		});

		return datePickerDialog;
	} 
	@Override
	public void onDestroy()
	{
	  	// Releases the payment client and detaches messageHandler from the app's message sender so
	  	// it is no longer a target once the activity is gone.
	  	payHelper.release();	  	
	    appGlobal.getMessageSender().removeHandler(messageHandler);
		super.onDestroy();
	}
}
