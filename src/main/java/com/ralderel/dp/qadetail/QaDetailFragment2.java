/*
 * Shows one question-and-answer thread: it reads the thread arguments, checks the local store,
 * then either renders from it or asks the server for the details, or for the details plus the
 * question record. Server replies come back through onMessageReceived, are synced into the local
 * store and re-read by loadFromDb, which sets isClosed and canReply before showDetail builds the
 * child fragments. Subclasses supply the list and sender fragments and the favorite row.
 * addFavorite saves locally and then syncs, and saveFavorites either clears the sync flags or
 * deletes the row, depending on whether that sync failed.
 */
package com.ralderel.dp.qadetail;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QaDetailFragment2 extends BaseFragment{
	/**问答列表容器*/
	protected QaDetailFragment listFragment=null;
	/**发送消息容器*/
	protected QaDetailFragment3 senderFragment=null;

	/**对方编码*/
	protected String otherCode="";
	/**
	 * An empty id makes loadData skip all lookups and go straight to showDetail.
	 */
	protected String qaId="";
	protected String category="";
	protected String otherName="";

	/**是否可回复*/
	protected boolean canReply=true;
	/**
	 * Set only from the IsClose column in loadFromDb, so it stays false until a stored record is
	 * read.
	 */
	protected boolean isClosed;
	
	/**数据管理类*/
	protected QaRepository dbHelper;
	/**
	 * Builds the request JSON, syncs server rows into the local store, and reads and writes
	 * favorite rows.
	 */
	protected DiagQADataSync favoriteDao;
	/**应用数据信息的获取*/
	protected DoctorPatientGlobal dataManager;
	/**保存的实例状态*/
	protected Bundle savedState=null;
	
	/**初始化传递的参数*/
	protected void initArguments(){
		// Must run before loadData, because the repositories used there stay null until the end of
		// this method.
		Bundle args=getArguments();
		qaId=args.getString("QA_ID");
		otherCode=args.getString("OtherCode");
		category=args.getString("Category");
		otherName=args.getString("OtherName");

		dataManager=DoctorPatientGlobal.getInstance();
		dbHelper=dataManager.getListService();
		favoriteDao=dataManager.getUserService();
	}
	/**加载数据*/
	protected void loadData(){
		if (!JsonHelper.isEmpty(qaId)){
			boolean exists=dbHelper.isQaExisting(qaId);
			if (exists){
				long createTime=dbHelper.getQaCreateTime(qaId);
				long detailTime=dbHelper.getFirstDetailTime(qaId);
				// When the stored create time is not positive, the question and its details are
				// requested again.
				if (createTime>0){
					// A positive create time with a zero first-detail time means only the messages
					// are missing, so just the details are fetched; when both are positive, the
					// thread is read from the database.
					if (detailTime==0){
						//获取对话
						requestDetail();
					}else loadFromDb();
				}else requestFullDetail();
			}else{
				//获取对话及问答信息
				requestFullDetail();
			}
		}else showDetail();
	}
	protected abstract QaDetailFragment createListFragment(String qaId,String doctorName,boolean isDoctor);
	protected abstract QaDetailFragment3 createSenderFragment(String qaId,String doctorId,String doctorName);
	/**是否可编辑*/
	protected boolean isEditable(){
		// Both conditions must hold: for example, a reply-able but closed thread gives false, and
		// the sender fragment is then hidden.
		return!isClosed&&canReply;
	}
	protected void loadFromDb(){
		Cursor qaCursor=dbHelper.queryQaById(qaId);
		if (qaCursor!=null){
			qaCursor.moveToFirst();
			// An empty cursor leaves isClosed and canReply at their previous values.
			if (!qaCursor.isAfterLast()){
				String myCode=dataManager.getUserName();

				int i=qaCursor.getColumnIndex("IsClose");
				isClosed=(1==qaCursor.getInt(i));

				i=qaCursor.getColumnIndex("Sender");
				String sender=qaCursor.getString(i);

				i=qaCursor.getColumnIndex("Receiver");
				String receiver=qaCursor.getString(i);

				// The user can reply only when their own code is the sender or the receiver of the
				// question; a null user name gives false.
				canReply=(myCode!=null&&(myCode.equals(sender)||myCode.equals(receiver)));
			}
			qaCursor.close();
		}
		// Runs even when the query returns null, so the thread is still shown with the current
		// flags.
		showDetail();
	}
	protected void showDetail(){
		FragmentManager fm=getActivity().getSupportFragmentManager();
		//传递更新的参数到对话列表
		listFragment=createListFragment(qaId,otherName,canReply);
		if (isEditable()){
			senderFragment=createSenderFragment(qaId,otherCode,otherName);
		}else{
			// When not editable, senderFragment stays null, so the transaction below replaces only
			// the list container.
			getActivity().findViewById(ResourceIds.ViewIds.qa_detail_sender_fragment).setVisibility(View.GONE);
		}
		FragmentTransaction ft=fm.beginTransaction();
		if (senderFragment!=null){
			ft.replace(ResourceIds.ViewIds.qa_detail_sender_fragment,senderFragment);
		}
		ft.replace(ResourceIds.ViewIds.qa_detail_list_fragment,listFragment).commit();

		if (isEditable()){
			//位置调整
			final View root=getActivity().findViewById(ResourceIds.ViewIds.qa_detail_root);
			if (root!=null){
				root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout(){
						Rect r=new Rect();
						root.getWindowVisibleDisplayFrame(r);
						// The window height minus the visible frame height. For example, 1920 -
						// 1000 = 920, which is over 100 and so counts as the keyboard being open.
						int heightDiff=root.getRootView().getHeight()-(r.bottom-r.top);

						//高度差超过100视为软键盘弹出
						if (heightDiff>100){
							//键盘弹出时列表滚动到底部
							if (!senderFragment.toolsPending)listFragment.scrollToBottom();
							// Set after the first scroll, so repeated layout passes while the
							// keyboard stays open do not scroll the list again.
							senderFragment.toolsPending=true;
						}else{
							senderFragment.toolsPending=false;
						}
						if(listFragment!=null){
							listFragment.showNumberPopup();
						}
					}
				});
			}
		}
	}
	protected void requestDetail(){
		showPage(ResourceIds.StringIds.dp__qadetail_prog_loading);
		StringBuilder actionBuilder=new StringBuilder();
		// The request body is the detail fragment wrapped in braces. Both request methods send
		// action 1054 to BusinessSvr.
		actionBuilder.append("{")
			.append(favoriteDao.buildDownDiagQADetailJson(qaId))
			.append("}");
		requestData(1054,"BusinessSvr",actionBuilder.toString());
	}
	protected void requestFullDetail(){
		showPage(ResourceIds.StringIds.dp__qadetail_prog_loading);
		StringBuilder actionBuilder=new StringBuilder();
		actionBuilder.append("{")
			.append(favoriteDao.buildDownDiagQADetailJson(qaId))
			.append(",")
			.append(favoriteDao.buildDownDiagQAJson(qaId))
			.append("}");
		requestData(1054,"BusinessSvr",actionBuilder.toString());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		savedState=savedInstanceState;
		initArguments();
		loadData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(ResourceIds.LayoutIds.qa_detail,container,false);
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);

		// Request code 181 goes to the list fragment; every other code goes to the sender
		// fragment.
		if (requestCode==181){
			if (listFragment!=null)listFragment.onActivityResult(requestCode,resultCode,data);
		}else{
			if (senderFragment!=null)senderFragment.onActivityResult(requestCode,resultCode,data);
		}
	}
	/**消息接收事件，适用于过程式的消息处理*/
	@Override
	protected void onMessageReceived(Message2 msg){
		super.onMessageReceived(msg);

		// Runs for every message, before the branch on its type.
		refresh();
		if (msg.what==2051){
			// 2051 is the favorite sync started by addFavorite; on success the saved rows get
			// their flags cleared.
			saveFavorites(msg.getStringInfo(),false);
		}else if (msg.what==1054){
			TransDataResult result=msg.getSendData();
			// Details are synced before question rows, and loadFromDb then re-reads the flags from
			// what was just stored.
			favoriteDao.syncDiagQADetailsDefault(result.getRows("DiagQADetail"));
			favoriteDao.syncDiagQAsDefault(result.getRows("DiagQA"));

			loadFromDb();
		}else if (msg.what==2){
			// On an error for the detail request, the fragment falls back to whatever is stored
			// locally. Any other error is treated as a failed favorite sync, so those rows are
			// deleted.
			if (msg.arg1==1054){
				loadFromDb();
			}else{
				saveFavorites(msg.getStringInfo(),true);
				showResult(msg.getErrorInfo());
			}
		}
	}
	protected void saveFavorites(String transData,boolean faulted){
		JSONArray favorites=JsonHelper.getNestedArray(transData,"saveMyFavorite","MyFavorite");
		if (favorites!=null){
			for (int i=0,j=favorites.length();i<j;i++){
				JSONObject favorite=favorites.optJSONObject(i);
				if (favorite!=null){
					String fid=favorite.optString("@ID");
					// "@ID" is preferred, and plain "ID" is used only when it is empty; entries
					// with neither are skipped.
					if (JsonHelper.isEmpty(fid))fid=favorite.optString("ID");
					if (!JsonHelper.isEmpty(fid)){
						//删除或修改标记位
						if (faulted){
							favoriteDao.deleteMyFavorite("ID = ?",new String[]{fid});
						}else{
							ContentValues values=new ContentValues();
							values.put("NewFlag",0);
							values.put("UpdateFlag",0);
							values.put("OP_Update",dataManager.getUserName());
							// The update time is stored in epoch milliseconds.
							values.put("TS_Update",System.currentTimeMillis());

							favoriteDao.saveMyFavorite(values,"ID = ?",new String[]{fid});
						}
					}
				}
			}
		}
	}
	protected abstract ContentValues buildFavoriteValues();
	protected abstract boolean isFavorited();
	/**未收藏时加入收藏并同步*/
	public void addFavorite(){
		if (!isFavorited()){
			ContentValues vs=buildFavoriteValues();
			if (vs!=null){
				String favoriteId=vs.getAsString("ID");
				//未收藏
				int favorites=favoriteDao.saveMyFavorite(vs,"ID = ?",new String[]{favoriteId});
				if (favorites>0){
					showPage(ResourceIds.StringIds.dp__favorite_prog_favoritting);
					requestData(2051,"SyncLocalData",favoriteDao.buildSaveMyFavoriteJson());
				}else{
					DialogHelper.showToast(getActivity(),getString(ResourceIds.StringIds.dp__favorite_hint_favorite_fail));
				}
			}
		}
	}
}
