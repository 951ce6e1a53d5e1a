/*
 * Shows a calendar in an untitled, white, top-aligned dialog and reports back to a
 * DateSelectListener. onCreate sets up the window, inflates the layout and then binds the views,
 * so the calendar and OK button exist only after the dialog has been created. Month changes go to
 * onSelectionChanged while the dialog is open. Pressing OK passes the calendar's current selected
 * day to onConfirm and then hides the dialog.
 */
package com.ralderel.calendar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralderel.common.view.IconTextView;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.CalendarView;

import java.util.Date;

public class CalendarDialog extends Dialog {

  /**
   * Null until setListener is called; both callbacks check it, so a dialog without a listener
   * still opens and closes.
   */
  private DateSelectListener listener = null;
  
  private IconTextView okButton;
  private CalendarView calendar;
  
  public CalendarDialog(Context context) {
    super(context);
  }
  
  /**
   * Must run after setContentView, because findViewById looks up the views in the inflated
   * dialog_calendar layout.
   */
  private void bindViews(){
    okButton = (IconTextView) findViewById(R.id.dialog_btn);
    calendar = (CalendarView) findViewById(R.id.dialog_calendar);
    calendar.setOnCalendarViewListener(new CalendarView.OnCalendarViewListener() {
      
      @Override
      public void onMonthChanged(CalendarView calendarView, int year, int month,
          CalendarView.SelectMode selectMode, Date[] selectedDates, Date currentDate) {
        if (listener != null) {
          listener.onSelectionChanged(calendarView, year, month, selectMode, selectedDates, currentDate);
        }
      }
      
      // Day clicks are ignored here; a selection only reaches the listener through a month change
      // or the OK button.
      @Override
      public void onDayClick(View view, CalendarView.DayInfo dayInfo) {
        
      }
    });
    
    okButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onConfirm(calendar.getCurrentSelectDay());
        }
        // hide() runs whether or not a listener is set, so OK always closes the dialog.
        hide();
      }
    });
    
  }
  
  /**
   * Returns null until onCreate has bound the views.
   */
  public CalendarView getCalendar() {
    return calendar;
  }
  
  public void setListener(DateSelectListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Window features have to be requested before setContentView, so this order must be kept.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    
    // A fresh LayoutParams replaces the window's attributes, so every field except gravity takes
    // the LayoutParams defaults.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.gravity = Gravity.TOP;
    getWindow().setAttributes(params);
    
    setContentView(R.layout.dialog_calendar);
    // Touches outside the dialog do not cancel it.
    this.setCanceledOnTouchOutside(false);
    
    bindViews();
  }
  
  public interface DateSelectListener {
    public void onSelectionChanged(CalendarView calendarView, int year, int month,
        CalendarView.SelectMode selectMode, Date[] selectedDates, Date currentDate);
    
    public void onConfirm(Date date);
  }
}
