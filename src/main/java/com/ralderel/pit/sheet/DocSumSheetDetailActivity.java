/*
 * Shows a horizontally scrolling sheet list in pages of 20 rows, and fetches a sheet from the
 * server when it is not held locally. onSheetMissing builds a JSON request for the sheet id and
 * sends it on a WorkThread under the task name from getTaskName. The worker stores the returned
 * list and detail rows in the sync service's cache repository, then posts message 21 to the
 * handler, which reopens the sheet on the UI thread. A failure posts message 2, which shows an
 * alert. The title bar's right button switches the screen between portrait and landscape.
 */
package com.ralderel.pit.sheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.ui.HScrollDataListActivity;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.model.TitleBar;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

public class DocSumSheetDetailActivity extends HScrollDataListActivity{

	protected TitleBar titleBar;
	protected Button orientationButton;
	private AppGlobal appGlobal;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Paging starts at zero loaded rows with pages of 20 in "morenext" mode, and these values
		// are set before the base initialisation runs.
		loadedCount=0;
		pageSize=20;
		pageMode="morenext";

		super.initViews(savedInstanceState);
		addLoadingFooter();

	}

    /**响应控件事件方法*/
    @Override
    protected void setupTitleBar() {
    	titleBar=new TitleBar(this,true,null,false);
    	
    	titleBar.getView("BTN_BACK").setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	orientationButton=(Button)titleBar.getView("BTN_OK");
    	orientationButton.setText(R.string.patexamine_titlebar_btn_h);
    	
    	orientationButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Any requested orientation other than landscape, including the default
				// unspecified one, counts as portrait here, so the first press switches to
				// landscape and sets the button label to match.
				if(DocSumSheetDetailActivity.this.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					//转换为垂直显示
					DocSumSheetDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					orientationButton.setText(R.string.patexamine_titlebar_btn_h);
				}else
				{
					//转换为水平显示
					DocSumSheetDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					orientationButton.setText(R.string.patexamine_titlebar_btn_v);
				}	
			}
		});
    }

    @SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
    {
    	public void handleMessage(Message msg) {
    		// A message can arrive after the download ends while the window is closing, and it is
    		// then dropped so no sheet or dialog opens on a finishing activity.
    		if(isFinishing() == true)
    		{
    			//现在窗口已经销毁，故不需要继续作了
    			AppLog.logDebug("DocSumSheetDetailActivity except finish");
    			return;
    		}
    		// Message 21 means the download succeeded; obj is the sheet id the worker passed as
    		// payload, and the sheet opens with the current sheetCode.
    		if(msg.what==21)
    		{
    	    	 hideLoading();
    	    	 openSheet( (String)msg.obj, sheetCode,false);
    		}else
    		if(msg.what==2)
    		{
    			hideLoading();
 	    		Dialog dialog;
 	    		String errmsg=(String)msg.obj;
				// obj is null when the worker caught an exception and sent an empty message 2, so
				// the generic download-error text is shown in place of a server message.
				if(StringUtils.isNullOrEmpty(errmsg)==true){
					errmsg=getString(R.string.sheetsum_i_download_error);
				}
 	    		dialog=MessageDialogs.createAlertDialogNoTitle(DocSumSheetDetailActivity.this, errmsg);
 	    		dialog.show();
    		}
    		
    	};
    };
    



	@Override
	protected String getTaskName() {
		return "PersonSvr";
	}


	@Override
	protected boolean onSheetMissing(final String id,final String modifyTime)
	{
    	// For id "A1" the body reads
    	// {"getSingleSheet":{"ID":"A1"},"getSingleSheetDetail":{"ID":"A1","LastTime":<minDateTime
    	// as JSON>}}, with one section for each requested operation.
    	StringBuilder jsonObject = new StringBuilder();
    	jsonObject.append("{");
    	jsonObject.append("\"getSingleSheet\":{")
				.append("\"ID\":\"").append(id).append("\"")
				.append("}");
			
			jsonObject.append(",\"getSingleSheetDetail\":{")
			.append("\"ID\":\"").append(id).append("\"")
			.append(",\"LastTime\":").append(ConvertUtils.Date2Json(ConvertUtils.minDateTime.longValue()))
			.append("}");
		jsonObject.append("}");
		
		showLoading(getString(R.string.sheetsum_download));
		
		// The JSON text goes in as the thread's name and the id as its payload, and run reads them
		// back through this.name and payload.
		new WorkThread(jsonObject.toString(),0,0,id){

			@Override
			public void run() {
				try
				{
				 //取得登陆用户
				 String 	userCode=appGlobal.getUserSession2().getUserCode();
				 String 	id=(String)payload;
				 TransDataResult result=null;
				 result=appGlobal.getUserSession2().request(getTaskName(), this.name);
				
				 // Only a Ret of 1 counts as success; the sheet list is stored before the detail
				 // rows, and the UI is told only after both writes.
				 if(result.getRet()==1){
					SheetRepository thisManager=appGlobal.getSyncService().getCacheHelper();
					//下载sheetlist
					thisManager.updateSheet(userCode,  result.getRows("SheetList"), "", 0);
			
					thisManager.updateSingleSheetDetail(id, cureNo, result.getRows("SheetDetail"), "");
					
					 Message msg = handler.obtainMessage(21, 0,0,
							 payload);
		    		 handler.sendMessage(msg);
				 }else
				 {
					Message msg = handler.obtainMessage(2, 0,0,
							result.getMsg());
		    		handler.sendMessage(msg);
				 }
				 result.close();
				 

				}catch(Exception e)
				{
					AppLog.logException(e);
					// This message has no obj, so the handler falls back to the generic error
					// string.
					handler.sendEmptyMessage(2);
				}


			}
			
		}.start();
		// Returns true at once, before the download finishes; the outcome reaches the UI only
		// through the handler.
		return true;
	}


    @Override
	protected Drawable createCellBackground() {
		return resources.getDrawable(R.drawable.listview_title_shape);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appGlobal is read later by the worker thread in onSheetMissing to get the user session
		// and the cache repository.
		appGlobal=(AppGlobal)this.getApplication();
	}

	@Override
	protected Intent getDetailIntent() {
		return new Intent(this,DocSubSheetActivity.class);
	}

	@Override
	protected Intent getEditIntent() {
		return new Intent(this,DocSheetDetailActivity.class);
	}	
}
