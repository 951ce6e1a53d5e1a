/*
 * Shows one message passed in through Intent extras and lets the user delete it. onInitData copies
 * the extras into fields and, for a message whose Status is not "1", marks it read in the sync
 * store and sets RESULT_OK. onInitListeners fills the detail layout from those fields and wires
 * the delete button, which removes the record and returns result code 1. For messages of type
 * PayReceipt, an extra title-bar button opens PersonActivity after a login check.
 */
package com.ralderel.pit.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.common.view.FmtTextView;
import com.ralderel.core.entity.HndMsgData;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.mine.PersonActivity;
import com.ralderel.pitcsfy.R;

/**
 * 信息查看页，只有点开查看过的信息才能被删除掉。
 * 
 */
public class MsgDetailActivity extends BaseActivity{
	protected String title;
	protected String content;
	protected String date;
	protected String sender;
	protected String msgId;
	protected String msgType;
	protected String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, true);
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();

		// 获取从MsgListActivity传递过来的参数
        Intent intent = getIntent();
        
        this.title = intent.getStringExtra("Title");
        this.content = intent.getStringExtra("Content");
        this.sender = intent.getStringExtra("Sender");
        this.date = intent.getStringExtra("TS_Create");
        this.msgId = intent.getStringExtra("ID");
        // Status is used only to decide whether to mark the message read; it is not kept in a
        // field.
        String status = intent.getStringExtra("Status");
        
        this.from = intent.getStringExtra("From");
        
        titleText.setText(this.title);
        
	    this.msgType = intent.getStringExtra("MsgType");
        
        // 标志这条msg为已查看状态.
        if(!"1".equals(status)){
	        this.appGlobal.getSyncService().updateOrderStatus(msgId, "1");
	        this.appGlobal.getMessageCenter().post(new HndMsgData(182, "HospMain_ExitApp", ""));
	        setResult(Activity.RESULT_OK);
        }
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		// The views below show the content, date and sender captured in onInitData, so those
		// fields must already be filled when this runs.
		addContent(inflater.inflate(R.layout.message_detail_page, null));

		TextView msgContent = (TextView) this.findViewById(R.id.msg_detail_content);
		FmtTextView date = (FmtTextView) this.findViewById(R.id.msg_detail_date);
		TextView creator = (TextView) this.findViewById(R.id.msg_detail_creator);
		
		msgContent.setText(this.content);
		date.setText(this.date);
		creator.setText(this.sender); 
		
		okButton.setText(R.string.titlebar_del);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // 删除掉这条msg
		        appGlobal.getSyncService().deleteRecord(msgId);
		        // Result code 1 tells MsgListActivity to reload its messages from the store rather
		        // than only redraw them.
		        setResult(1);
		        exit();
			}
		});
		
		// The type test ignores case, so "payreceipt" also shows the button.
		if("PayReceipt".equalsIgnoreCase(msgType)){
			Button button = (Button) titleBar.getView("BTN_REF");
			button.setVisibility(View.VISIBLE);
			button.setText(R.string.titlebar_go);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openPersonActivity();
				}
			});
		}   
	}

  	private void openPersonActivity(){
		// The type is checked again here, so the method does nothing for any other message type.
		if ("PayReceipt".equalsIgnoreCase(msgType)){
			DataSyncManager dsm = DataSyncManager.getInstance(this.appGlobal);
			dsm.ensureLoggedIn(this, new DataSyncManager.LoginCallback(){
				@Override
				public void onLoggedIn() {
					Intent intent = new Intent(MsgDetailActivity.this, PersonActivity.class);
					intent.putExtra("From", "PayReceipt");
					startActivityForResult(intent, 1001);
			        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			});
		}
  	}
}
