/*
 * Lists stored messages for the current token and opens a chosen one in MsgDetailActivity.
 * onInitData loads rows from the settings store into the messages array: all messages, or only
 * Status "0" ones when the screen is started with Invoke "NewMsg". refreshList binds that array to
 * the list or shows the empty view. Opening a message marks its in-memory row as read, and
 * onActivityResult either redraws the list when the message was marked read or reloads and
 * rebuilds it when the message was deleted.
 */
package com.ralderel.pit.msg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.media2.AppLog;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息列表活动窗口
 */
public class MsgListActivity  extends BaseActivity {
	/**
	 * 是否做为新消息发送箭头显示进入
	 */
	private boolean newMsgMode;
	
	/**
	 * 消息Json数组
	 */
	private JSONArray messages;
	
	/**
	 * 空内容界面，当msg的JSONArray长度为0时显示。
	 */
	private TextView emptyView;
	
	/**
	 * msg内容list
	 */
	private ListView listView;
	
	/**
	 * 页面跳转返回代码，主要是判断阅读完信息后是否为返回结果
	 */
	private final int requestCode=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the exact value "NewMsg" turns on new-message mode; a missing extra leaves it
		// false.
		this.newMsgMode = "NewMsg".equals(getIntent().getStringExtra("Invoke"));
		super.init(savedInstanceState, true);
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleText.setText(this.newMsgMode ? R.string.msg_title_newmsg : R.string.msg_title);
		okButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
		
        // 从数据库读取记录，然后放到messages对象
        Cursor cursor = settings.queryMessages(appGlobal.getToken(), this.newMsgMode ? "0" : "");
        if (cursor != null) {
    	    messages = settings.cursorToJsonArray(cursor, "");
    	    cursor.close();
        }
        // Falls back to an empty array when nothing was loaded, so refreshList can call length()
        // on it.
        if (messages == null){
        	messages = new JSONArray();
        }
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		// The page is inflated straight into contentLayout, so emptyView and listView can be
		// looked up right after.
		inflater.inflate(R.layout.message_list_page, contentLayout);
		emptyView = (TextView)findViewById(R.id.msg_empty);
		listView = (ListView)findViewById(R.id.msg_list);
		
		refreshList();
	}
	
	/**
	 * 根据messages的值刷新列表
	 */
	@SuppressWarnings("unchecked")
	protected void refreshList() {
		// An empty result hides the list and shows the empty text; the adapter and click listener
		// are then not set.
		if (messages == null || messages.length() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
	        // 使用自定义的Adapter来构造数据，这样可以控制界面显示
	        JsonListAdapter adapter = new JsonListAdapter(this, R.layout.message_list_item,
	        		this.messages, new String[]{"Subject", "Content", "Sender", "TS_Create", "Status"}, 
	        		new int[]{R.id.msg_item_title, R.id.msg_item_content, R.id.msg_item_creator, R.id.msg_item_date, R.id.msg_item_unread});
	        
	        // 设置视图绑定器，因为有一些需要特殊处理
	        adapter.setViewBinder(new JsonListAdapter.ViewBinder(){
				@Override
				public boolean onBindField(View view, Object data,
						String fieldName, String textRepresentation) {
					// Returns true only for a non-null Status field; every other field, and a null
					// Status, yields false.
					boolean isOk = false;
					if ("Status".equals(fieldName)){
						ImageView iv = (ImageView)view;
						if (data != null){
							// The unread marker shows only for Status "0"; any other value, such
							// as "1", hides it.
							iv.setVisibility("0".equals(textRepresentation) ? View.VISIBLE : View.GONE);
							isOk = true;
						}
					}
					return isOk;
				}
	        });

	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> adapter, View container, int position, long id) {
					// The clicked position is used directly as an index into messages, the same
					// array the adapter was built over.
					JSONObject jo = messages.optJSONObject(position);
					openMessage(jo);
				}
	        });        
		}
	}
	
	/**
	 * 弹出某个消息的详情窗口
	 * @param jo 消息JSONObject，需要有Subject、Content、Sender、TS_Create、Status和ID等字段
	 */
	protected void openMessage(JSONObject jo) {
		if (jo != null) {
	        // 得到界面上展现的Msg内容，传到MsgDetailActivity中显示
	        String title = jo.optString("Subject");
	        String content = jo.optString("Content");
	        String sender = jo.optString("Sender");
	        String date = jo.optString("TS_Create");
	        String status = jo.optString("Status");
	        String id = jo.optString("ID");
	        Intent intent = new Intent(MsgListActivity.this, MsgDetailActivity.class);
	        intent.putExtra("Title", title);
	        intent.putExtra("Content", content);
	        intent.putExtra("Sender", sender);
	        intent.putExtra("TS_Create", date);
	        intent.putExtra("Status", status);
	        intent.putExtra("ID", id);
	        intent.putExtra("MsgType", jo.optString("MsgType"));
	        try{
		        // The in-memory row is set to read before the detail screen opens; on RESULT_OK
		        // only notifyDataSetChanged runs, with no new query to the store.
		        jo.put("Status", "1");
	        } catch(Exception ex){
	        	AppLog.logException(ex);
	        }
	        startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The incoming code is compared with the field value 100; results for any other request
		// code are ignored.
		if (requestCode == this.requestCode){
			if (resultCode == Activity.RESULT_OK){
		        JsonListAdapter adapter = (JsonListAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();
			}
			else if (resultCode == 1){
				// 消息已被删除
				onInitData();
				refreshList();
			}
		}
	}
}
