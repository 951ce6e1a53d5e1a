/*
 * Shows a paged list of question threads read from the local cache. qaIds and items are parallel
 * lists kept index-aligned, so a thread id's index in qaIds is also its map's index in items.
 * loadMore appends the next older page from queryCachedPage, while loadFromLocal merges the newest
 * rows from queryCachedList into the top, moving or replacing threads already shown.
 * Pull-to-refresh only starts QAService; its 1050 or 1051 messages then trigger loadFromLocal.
 * Loading waits until the fragment is visible: loadIfVisible runs from onResume, and from
 * setUserVisibleHint after the first resume.
 */
package com.ralderel.dp.qadetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.adapter.BaseListAdapter;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.service.QAService;
import com.ralderel.media.DataCache;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class QaListFragment extends BaseFragment{
	/**待加载的列表*/
	protected List<Map<String,String>> items;
	/**已加载的QAID列表*/
	protected List<String> qaIds;
	/**列表项数量*/
	protected int loadedCount=0;

	/**DiagQAs列表的数据库管理*/
	protected QaRepository dbHelper;
	/**DiagQAs最后同步时间*/
	protected long lastSyncTime=0;
	/**应用数据信息的获取*/
	protected DoctorPatientGlobal dataManager;
	/**加载图片的信息获取帮助类*/
	protected FilePaths imagePaths;
	/**默认的用户图标*/
	protected Bitmap defaultAvatar=null;
	/**
	 * Pixel size read from a dimension resource and passed to every avatar image load.
	 */
	protected int avatarWidth=0;

	/**
	 * Stays true until the first onResume has run, so visibility changes before then do not
	 * trigger a load.
	 */
	protected boolean resumed=true;
	/**
	 * The first visible load pages from the cache; every later load merges the newest rows
	 * instead.
	 */
	protected boolean needsLoad=true;

	/**Listview分页加载部分*/
	protected boolean hasMore=true;
	/**UI部件相关的属性*/
	protected TextView emptyView;
	protected PullToFreshLayoutList pullLayout;
	protected ListView listView;
	protected BaseListAdapter adapter=null;

	/**初始化UI*/
	protected void initViews(){
		emptyView=(TextView)getView().findViewById(ResourceIds.ViewIds.tv_empty);
		pullLayout=(PullToFreshLayoutList)getView().findViewById(ResourceIds.ViewIds.pull_fresh_layout_list);
		listView=pullLayout.getRefreshListView();
		listView.setOnScrollListener(scrollListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// Positions at or beyond items.size() have no data map and are ignored.
				if (position<items.size())onItemSelected(position,items);
			}
		});

		pullLayout.setOnPullFreshListener(new BasePullToFreshLayout.OnPullFreshListener(){
			@Override
			public void onLoad(BasePullToFreshLayout view){
				loadMore();
			}
			@Override
			public void onRefresh(BasePullToFreshLayout view){
				requestRefresh();
			}
		});
	}
	@Override
	protected BasePullToFreshLayout getPullView(){
		return pullLayout.getBasePullToFreshLayout();
	}
	/**事件回调*/
	protected abstract void onItemSelected(int position,List<Map<String,String>> items);

	/**初始化页面数据相关属性*/
	protected void initData(){
		// Used as the placeholder avatar and recycled in onDestroy.
		defaultAvatar=BitmapFactory.decodeResource(getResources(),ResourceIds.DrawableIds.icon_user_default);
		avatarWidth=(int)getResources().getDimension(ResourceIds.DimenIds.dp__width_user);

		dataManager=DoctorPatientGlobal.getInstance();
		dbHelper=dataManager.getListService();
		imagePaths=dataManager.getMainService();

		// Both lists are created together and must stay the same length for the indexOf lookups to
		// line up.
		qaIds=DataCache.newList();
		items=DataCache.newList();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		initViews();
		initData();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(ResourceIds.LayoutIds.x_pulllist,container,false);
	}
	@Override
	public void onResume(){
		super.onResume();

		loadIfVisible();
		resumed=false;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if (!resumed)loadIfVisible();
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);

		// Request code 100 with RESULT_OK and a known QA_ID marks that thread as read: UnRead "0"
		// hides its badge.
		if (requestCode==100&&resultCode==Activity.RESULT_OK&&data!=null){
			String qaID=data.getStringExtra("QA_ID");
			if (!JsonHelper.isEmpty(qaID)){
				int idx=qaIds.indexOf(qaID);
				if (idx>=0){
					items.get(idx).put("UnRead","0");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**释放占用的资源*/
	@Override
	public void onDestroy(){
		qaIds.clear();
		items.clear();

		if (defaultAvatar!=null&&!defaultAvatar.isRecycled()){
			defaultAvatar.recycle();
		}
		super.onDestroy();
	}
	/**消息接收事件，适用于过程式的消息处理*/
	@Override
	protected void onMessageReceived(Message2 msg){
		super.onMessageReceived(msg);

		// 1050 and 1051 are the sync replies, and both merge fresh rows from the cache.
		if (msg.what==1050||msg.what==1051){
			loadFromLocal();
		}else if (msg.what==2){
			showMessage(msg.getErrorInfo().getMessage());
		}
	}
	/**显示错误消息，显示列表或显示提示文字*/
	protected void showMessage(String message){
		// With nothing loaded, the message becomes the empty-view text; an empty message falls
		// back to the default "no questions" string.
		if (items.isEmpty()){
			String hint=message;
			if (JsonHelper.isEmpty(hint))hint=getString(ResourceIds.StringIds.dp__qa_txt_empty);
			emptyView.setText(hint);

			pullLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			pullLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if (!JsonHelper.isEmpty(message))DialogHelper.showToast(getActivity(),message);

			adapter.notifyDataSetChanged();
		}
		// Always called, so both the refresh and the load-more indicators stop on every path here.
		pullLayout.finishPulling();

		//没有更多数据时显示提示
		if (!hasMore)pullLayout.showNoMoreData();
	}
	protected void requestRefresh(){
		Intent refreshIntent=new Intent(getActivity(),QAService.class);
		refreshIntent.putExtra("action","QA_REFRESH");
		refreshIntent.putExtra("sendKey",getErrorMessage());
		//命令QAService同步，由同步服务同步最新的问答
		getActivity().startService(refreshIntent);
	}
	protected void loadMore(){
		if (hasMore){
			// A null cursor ends paging; hasMore becomes false and the no-more-data footer
			// appears.
			Cursor c=queryCachedPage();
			if (c!=null){
				JSONArray qaItems=dbHelper.cursorToJson(c,"");
				appendQaItems(qaItems);
				c.close();
				// Returns early because appendQaItems already ends in showList and showMessage.
				return;
			}else hasMore=false;
		}
		showMessage("");
	}
	protected void loadFromLocal(){
		Cursor si=queryCachedList();
		if (si!=null){
			JSONArray qaItems=dbHelper.cursorToJson(si,"");
			mergeQaItems(qaItems);
			si.close();
		}else{
			pullLayout.finishPulling();
		}
	}
	protected void mergeQaItems(JSONArray qaItems){
		if (qaItems!=null&&qaItems.length()>0){
			String tsLast=dbHelper.getConfig("lastdoctorqadetailtime");
			lastSyncTime=dbHelper.getLongConfig(tsLast);

			// Walks from the last row to the first, inserting each at index 0, so the cursor order
			// is kept: rows A, B, C are inserted as C, B, A and end up as A, B, C.
			for (int i=qaItems.length()-1;i>=0;i--){
				Map<String,String> item=ResponseMapper.toQAMap(getActivity(),qaItems.optJSONObject(i));
				if (item!=null){
					String qaID=item.get("QA_ID");
					String isClose=item.get("IsClose");

					int idx=qaIds.indexOf(qaID);
					if (idx==-1){
						// A new thread is added only when it is open (IsClose "0"); new closed
						// threads are not shown.
						if ("0".equals(isClose)){
							qaIds.add(0,qaID);
							items.add(0,item);

							loadedCount++;
						}
					}else{
						// An open thread already in the list is moved to the top of both lists.
						if ("0".equals(isClose)){
							qaIds.remove(idx);
							qaIds.add(0,qaID);

							items.remove(idx);
							items.add(0,item);
						}else{
							loadedCount--;

							// A closed thread already in the list is updated in place: inserting
							// at idx shifts the old map to idx + 1, which is then removed.
							items.add(idx,item);
							items.remove(idx+1);
						}
					}
				}
			}
			showList();
		}else pullLayout.finishPulling();
	}
	protected void appendQaItems(JSONArray qaItems){
		if (qaItems!=null&&qaItems.length()>0){
			String tsLast=dbHelper.getConfig("lastdoctorqadetailtime");
			lastSyncTime=dbHelper.getLongConfig(tsLast);

			for (int i=0,j=qaItems.length();i<j;i++){
				Map<String,String> item=ResponseMapper.toQAMap(getActivity(),qaItems.optJSONObject(i));
				if (item!=null){
					String qaID=item.get("QA_ID");
					qaIds.add(qaID);
					items.add(item);
				}
			}
		}
		// Counts every row in the page, including rows that toQAMap turned into null.
		loadedCount+=(qaItems==null?0:qaItems.length());
		// Only a full page means more may follow: with a page size of 20, 20 rows keep paging and
		// 7 rows stop it.
		hasMore=(qaItems!=null&&qaItems.length()==AppConfig.pageSize);
		showList();
	}
	protected void showList(){
		if (adapter==null){
			// Built once, over the same items list, so later changes only need
			// notifyDataSetChanged.
			adapter=new QaIngAdapter(getActivity(),
				items,
				ResourceIds.LayoutIds.qa_ing,
				new String[]{"OtherName","Content","Score","DateStr","UnRead"},
				new int[]{ResourceIds.ViewIds.qa_ing_sendername,ResourceIds.ViewIds.qa_ing_content,ResourceIds.ViewIds.qa_ing_score,ResourceIds.ViewIds.qa_ing_datetime,ResourceIds.ViewIds.qa_ing_msgcount});

			listView.setAdapter(adapter);
		}
		showMessage("");
	}
	/**从缓存取最新的问答列表，用于往最顶端添加*/
	protected abstract Cursor queryCachedList();
	/**从缓存取最久的问答列表，用于往最底端添加*/
	protected abstract Cursor queryCachedPage();
	/**启动加载数据*/
	public void loadIfVisible(){
		if (getUserVisibleHint()){
			if (needsLoad){
				needsLoad=false;
				loadMore();
			}else{
				loadFromLocal();
			}
		}
	}
	/**回调：记录该项头像加载出错*/
	@Override
	protected void onImageLoaded(ImageView view,Bitmap bmp){
		if (view!=null){
			Integer pos=(Integer)view.getTag(ResourceIds.StringIds.dp__app_key1);
			// The position tag set in getView finds the row, and the LoadError flag is passed to
			// setImageFromCache on later binds.
			if ((pos!=null)&&(getActivity()!=null&&!getActivity().isFinishing()))items.get(pos).put("LoadError","true");
		}
	}
	private class QaIngAdapter extends BaseListAdapter{
		//表情数据
		private Map<String,Object> emojiCache;

		public QaIngAdapter(Context context,
		List<Map<String,String>> data,int layoutResID,String[] from,int[] to){
			super(context,data,layoutResID,from,to);

			// The emoticon map is loaded once per adapter and reused for every row.
			emojiCache=EmotionHelper.getEmotionMap(context);
		}
		/**创建项视图并缓存头像控件*/
		@Override
		public View newView(int position,int layoutResID,Map<String,?> data,ViewGroup parent){
			View item=super.newView(position,layoutResID,data,parent);

			// The avatar view is stored on the row so that each bind avoids findViewById.
			item.setTag(ResourceIds.StringIds.dp__app_key2,item.findViewById(ResourceIds.ViewIds.qa_ing_usericon));
			return item;
		}
		/**获取指定项的视图*/
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			View view=super.getView(position,convertView,parent);
			ImageView icon=(ImageView)view.getTag(ResourceIds.StringIds.dp__app_key2);
			// Records the row position so that onImageLoaded can find the matching map.
			icon.setTag(ResourceIds.StringIds.dp__app_key1,position);

			Map<String,String> item=items.get(position);
			// childViews[4] is used as the unread badge, [1] as the content text and [2] as the
			// score view, matching their positions in the to array given in showList.
			View[] childViews=(View[])view.getTag(ResourceIds.StringIds.dp__app_key1);

			String content=item.get("Content");
			String isClose=item.get("IsClose");
			String UnRead=item.get("UnRead");
			String otherCode=item.get("OtherCode");
			String localPath=item.get("LocalPath");
			String urlPath=item.get("UrlPath");

			//未读信息
			childViews[4].setVisibility("0".equals(UnRead)?View.INVISIBLE:View.VISIBLE);
			//大于 99 显示成 99+
			if((Integer.parseInt(UnRead))>99){
				TextView unreadView = (TextView)childViews[4];
				unreadView.setText("99+");
			}

			//将表情符号变成图片
			((TextView)childViews[1]).setText(EmotionHelper.replaceEmoticons(getActivity(),content,emojiCache));
			//已关闭则去掉背景
			if ("1".equals(isClose))childViews[2].setBackgroundColor(0);
			else childViews[2].setBackgroundResource(ResourceIds.DrawableIds.dp__bg_sharp_rect_ing);

			//头像加载
			if (JsonHelper.isEmpty(localPath)){
				// The image path and URL are resolved once and stored back into the map, so later
				// binds of the row reuse them.
				localPath=imagePaths.getImagePath(dataManager.getOppositeRole(),otherCode);
				item.put("LocalPath",localPath);
			}
			if (JsonHelper.isEmpty(urlPath)){
				urlPath=imagePaths.resolvePath(otherCode);
				item.put("UrlPath",urlPath);
			}

			icon.setTag(urlPath);
			// Passes the scrolling state and the earlier load-error flag along with the default
			// avatar.
			setImageFromCache(icon,localPath,urlPath,avatarWidth,true,scrolling,"true".equals(item.get("LoadError")),defaultAvatar);
			return view;
		}
	}
}
