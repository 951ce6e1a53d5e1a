/*
 * Builds the "mine" page, a list of three menu entries. Each entry is a map holding the Intent to
 * start, an icon resource id and a label. onInitData builds the maps and onInitListeners binds
 * them with a SimpleAdapter to a SlideListView inside a scroll view. A tap starts the stored
 * Intent with custom transition animations.
 */
package com.ralderel.pit.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.asker.QACoreActivity;
import com.ralderel.pit.ditorder.ServiceListActivity;
import com.ralderel.pit.favorite.FavoriteListActivity;
import com.ralderel.view.CompositeScrollView;
import com.ralderel.dp.view.SlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileName: UserCenterActivity.java
 * 
 * 作用：显示“我的”主页面，功能入口
 * 
 */
public class UserCenterActivity extends BaseActivity {
	/** 列表项 */
	private ListView listView;
	/** 菜单项数据 */
	private List<Map<String, Object>> menuItems;
	
	/** 点击事件处理 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// position indexes menuItems directly, so the order of entries in onInitData fixes
			// which row opens which screen.
			Intent intent = (Intent) menuItems.get(position).get("intent");
			if (intent != null) {				
				startActivity(intent);
				// The transition is applied right after startActivity, so it animates this switch.
				overridePendingTransition(com.ralderel.pitcsfy.R.anim.nsdk_anim_rg_routeinfo_slide_out_top, com.ralderel.pitcsfy.R.anim.nsdk_anim_rg_menu_enter);
			}
		}
	};
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		// 设置标题，隐藏右侧按钮
		titleText.setText(com.ralderel.pitcsfy.R.string.usercenter_lbl_title);
		// INVISIBLE hides the right title button while keeping its space in the title bar.
		okButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onInitData() {	
		menuItems = new ArrayList<Map<String, Object>>();
		// 我的问诊
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, QACoreActivity.class));
		// The icon is resolved by name through ThemeHelper, giving an int resource id that
		// SimpleAdapter sets on the ImageView.
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_asker"));
		map.put("txtLbl", getString(com.ralderel.pitcsfy.R.string.usercenter_item_mine_asker));
        menuItems.add(map);
        // 我的收藏
		map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, FavoriteListActivity.class));
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_favorite"));
		map.put("txtLbl", getString(com.ralderel.pitcsfy.R.string.usercenter_item_mine_favorite));
        menuItems.add(map);
        // 医疗服务
		map = new HashMap<String, Object>();
		map.put("intent", new Intent(this, ServiceListActivity.class));
		map.put("imgIcon", ThemeHelper.getDrawableId(this, "pic_service"));
		map.put("txtLbl", getString(com.ralderel.pitcsfy.R.string.usercenter_item_mine_service));
        menuItems.add(map);		
	}
	
	@Override
	protected void onInitListeners() {
		CompositeScrollView baseView = 
            (CompositeScrollView) inflater.inflate(
                com.ralderel.pitcsfy.R.layout.pub_scrolllist, 
                null);
		// The scroll layout must be attached before findViewById can reach the inner content
		// layout.
		contentLayout.addView(baseView);
		
		final CompositeScrollView baseScrollView = baseView;
		LinearLayout listLayout = (LinearLayout)findViewById(com.ralderel.pitcsfy.R.id.pub_scrolllist_content_ly);
		// 生成列表并加入布局
		listView = new SlideListView(this);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT, 
	    		LinearLayout.LayoutParams.WRAP_CONTENT);
		
	    // The list is added in code with WRAP_CONTENT height inside the scrolling layout.
	    listLayout.addView(listView, lp);
	    
	      //生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(this,menuItems,
                                        com.ralderel.pitcsfy.R.layout.usercenter_item,
                                        new String[] {"txtLbl","imgIcon"},
                                        new int[] {com.ralderel.pitcsfy.R.id.usercenter_name,com.ralderel.pitcsfy.R.id.usercenter_icon}
                                    );
        //添加并且显示
        listView.setAdapter(listItemAdapter);
        // The click listener reads the same menuItems list the adapter displays.
        listView.setOnItemClickListener(itemClickListener);
        
        // Posting defers the scroll until the list has been laid out, so the page opens at the top
        // rather than at a position shifted by the list's height.
        listView.post(new Runnable() {
			@Override
			public void run() {
				baseScrollView.scrollTo(0, 0);
			}
		});
	}			
}
