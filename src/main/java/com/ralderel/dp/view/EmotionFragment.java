/*
 * Emoji picker panel, built from a map of named emoji groups. onActivityCreated runs initData,
 * initViews, loadGroups and then showGroup(null), in that order. initData loads the group map and
 * derives the column count from the screen width. initViews finds the group toolbar, the ViewPager
 * and the page-dot row in the activity layout. loadGroups adds one tab per group that has a
 * drawable of the same name. showGroup splits one group into grid pages, each with a trailing
 * delete cell, and renderPages turns those pages into GridViews with matching dots. Tapping a cell
 * reports that item's Action and Name to the OnEmotionClickListener, and paging keeps the dots in
 * step.
 */
package com.ralderel.dp.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.doctorpatient.ResourceIds.DimenIds;
import com.ralderel.doctorpatient.ResourceIds.DrawableIds;
import com.ralderel.doctorpatient.ResourceIds.LayoutIds;
import com.ralderel.doctorpatient.ResourceIds.StringIds;
import com.ralderel.doctorpatient.ResourceIds.ViewIds;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图文混排表情
 */
public class EmotionFragment 
	extends Fragment
{
    private static final String TAG = EmotionFragment.class.getSimpleName();

	// Class members
	private int columnCount = 0;
	/**
	 * Row of group tabs; child index equals the tab index stored on each tab.
	 */
	private LinearLayout toolLayout = null;
	/**
	 * Row of page dots, one per page of the current group, shown only when there is more than one
	 * page.
	 */
	private LinearLayout tagLayout = null;
	private ViewPager viewPager = null;
	/**
	 * Group name to emoji items; keys ending in "$Source" are never used as groups.
	 */
	private Map<String, ArrayList<Map<String, Object>>> emotionGroups = null;
	/**
	 * Pages of the group currently shown; showGroup clears and refills it, and cell clicks index
	 * into it by pager position and cell position.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> pages = null;
	
	/**
	 * A tab's plain tag holds its group name, and its keyed tag holds its position, both set in
	 * loadGroups.
	 */
	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Object group = v.getTag();
			if (group != null)
			{
				showGroup(group.toString());
				Object tagIndex = v.getTag(StringIds.dp__app_key1);
				// Both tags are set together in loadGroups, so any tab with a group tag also
				// carries the index.
				Integer index = (Integer)tagIndex;
				selectToolItem(index.intValue());
			}
		}
	};

	public static EmotionFragment newInstance()
    {
    	return new EmotionFragment();
    }
	
    /**
     * The cell's tag is its grid position (set in EmotionGridAdapter). Combined with the pager's
     * current page, it locates the item map.
     */
    private View.OnClickListener emotionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(listener != null){
        		int index = viewPager.getCurrentItem();
        		Integer tag = (Integer)v.getTag();
        		Map<String, Object> page = pages.get(index).get(tag.intValue());
        		Object value = page.get("Name");
        		Object id = page.get("Action");
        		// Filler and delete cells carry no "Name", so the listener receives "Empty" or
        		// "Del" with empty text instead of null.
        		if(id == null)
        			id = "";
        		if(value == null)
        			value = "";
        		listener.onItemClick(id.toString(), value.toString());
        	}
        }
    };
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Keeps the highlighted dot matching the page the user swiped to.
			updateTagSelection(position);
		}
	};

    public void setOnEmotionClickListener(OnEmotionClickListener listener) {
        this.listener = listener;
    }
    
    /**
     * Public and also settable through setOnEmotionClickListener; while it is null, cell taps do
     * nothing.
     */
    public OnEmotionClickListener listener = null;

    public interface OnEmotionClickListener {
        public void onItemClick(String tag, String text);
    }
    
	/**
	 * Grid adapter that casts each item view's tag to a View array. It makes the first element
	 * clickable, tags it with its position and routes its clicks to emotionClickListener.
	 */
	private class EmotionGridAdapter 
		extends MapListAdapter{

		public EmotionGridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			View[] viewHolders = (View[])view.getTag();
			// Set on every getView call so a recycled cell reports its new position.
			viewHolders[0].setTag(Integer.valueOf(position));
			viewHolders[0].setClickable(true);
			// 作为容器，focus也不应该为true
			viewHolders[0].setFocusable(false);
			viewHolders[0].setFocusableInTouchMode(false);
			viewHolders[0].setOnClickListener(emotionClickListener);
			return view;
		}
	}
	
	/**
	 * 选中当前页
	 * @param index
	 */
	private void updateTagSelection(int index)
	{
		// Selects only the dot at index. It does nothing while the dots are hidden or there is
		// just one.
		if(tagLayout.getVisibility() == View.VISIBLE)
		{
			int count = tagLayout.getChildCount();
			if(count > 1)
			{
				for(int i = 0; i < count; i++)
				{
					TextView child = (TextView)tagLayout.getChildAt(i);
					child.setSelected( index == i);
				}
			}
		}
	}
	
	/**
	 * Pager adapter over a fixed list of prebuilt grid views. Each view is its own key object,
	 * hence the identity check in isViewFromObject.
	 */
	private class EmotionPagerAdapter 
		extends android.support.v4.view.PagerAdapter{

		private List<View> pageViews;
		
		// 重写Adapter的构造函数
		public EmotionPagerAdapter(List<View> pageViews) {
			super();
			this.pageViews = pageViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}
		
	}
	
	/**
	 * 显示分组的表情页
	 * @param group
	 */
	private void showGroup(String group)
	{
		// Pages are rebuilt from scratch on every call.
		pages.clear();
		// With no group given, the first tab's group is used. When there are no tabs, the first
		// non-"$Source" key in the map's iteration order is used instead.
		if(StringUtils2.isEmpty(group) && toolLayout.getChildCount() > 0)
		{
			group = toolLayout.getChildAt(0).getTag().toString();
		}
		
		// 跳过以$Source结尾的键
		if(StringUtils2.isEmpty(group) && emotionGroups != null && !emotionGroups.isEmpty())
		{
			for(String key : emotionGroups.keySet()){
				if(!key.endsWith("$Source"))
				{
					group = key;
					break;
				}
			}
		}
		
		// If no group is found, pages stays empty and renderPages leaves the pager as it was.
		if(!StringUtils2.isEmpty(group))
		{
			List<Map<String, Object>> list = emotionGroups.get(group);
			// One slot per page is kept for the delete key. For example, with 7 columns that gives
			// 27 emoji plus delete, filling 4 rows of 7.
			paginate(list, columnCount * 4 - 1);
		}
		
		renderPages();
	}
	
	/**
	 * 分页
	 * @param list
	 * @param pageSize
	 */
	private void paginate(List<Map<String, Object>> list, int pageSize){
		// Recursive split: each call emits one page and recurses on the rest. With 60 items and
		// pageSize 27, the pages hold 27, 27, and 6 items plus 21 "Empty" fillers, each followed
		// by a "Del" cell.
		ArrayList<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		int size = list.size();
		page.addAll(pageSize >= size ? list : list.subList(0, pageSize));
		// Padding keeps the delete key in the last slot even on a short final page; an empty list
		// yields one page of fillers plus delete.
		int expand = pageSize - page.size();
		for(int i = 0; i < expand; i++){
			 Map<String, Object> item = new HashMap<String, Object>();
			 item.put("SrcId", DrawableIds.icon_emution_empty);
			 item.put("Action", "Empty");
			page.add(item);
		}
		// 添加删除键
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("Action", "Del");
		item.put("SrcId", DrawableIds.icon_emution_del);
		page.add(item);
		
		pages.add(page);
		// A list of exactly pageSize items gives one page and no recursion.
		if(pageSize < size)
			paginate(list.subList(pageSize, size), pageSize);
	}
	
	private void initData() {
        pages = new ArrayList<ArrayList<Map<String, Object>>>();
        emotionGroups = EmotionHelper.loadEmotionMap(this.getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int space = (int)(getResources().getDimension(DimenIds.dp__width_emution) + getResources().getDimension(DimenIds.dp__width_emution_space));
        // Columns are the whole number of emoji-plus-spacing widths that fit the screen; for
        // example, 1080 px over a 120 px sum gives 9.
        columnCount = dm.widthPixels / space;
    }
	
	/**
	 * 选中当前页
	 * @param index
	 */
	private void selectToolItem(int index)
	{
		// Highlights only the tab at index, and only when the tab row is visible and holds more
		// than one tab.
		if(toolLayout.getVisibility() == View.VISIBLE)
		{
			int count = toolLayout.getChildCount();
			if(count > 1)
			{
				for(int i = 0; i < count; i++)
				{
					View child = toolLayout.getChildAt(i);
					child.setSelected(i == index);
				}
			}
		}
	}
	
	private void initViews(){
		// These views are looked up in the activity, so this must run after the fragment's layout
		// is attached, which onActivityCreated guarantees.
		toolLayout = (LinearLayout)getActivity().findViewById(ViewIds.emutions_tool);
		viewPager = (ViewPager)getActivity().findViewById(ViewIds.emution_pager);
		tagLayout = (LinearLayout)getActivity().findViewById(ViewIds.emutions_tags);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	private void renderPages(){
        if(!pages.isEmpty()){
        	LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        	List<View> views = new ArrayList<View>();
	        for(ArrayList<Map<String, Object>> page : pages){
	        	// Builds one GridView per page, binding each item's "SrcId" drawable to the cell
	        	// icon.
	        	GridView gv = (GridView)inflater.inflate(LayoutIds.tool_emutions_grid, null);
		        EmotionGridAdapter adapter = new EmotionGridAdapter(
		        		getActivity(), 
		        		page, 
		        		LayoutIds.tool_enumtion_item, 
		        		new String[] {"SrcId"}, 
		        		new int[] {ViewIds.enumtion_icon});
		        gv.setAdapter(adapter);
	        	views.add(gv);
	        }
	        
	        // Dots are hidden first and shown again only for multi-page groups, so a single-page
	        // group clears any dots left from a previous group.
	        tagLayout.setVisibility(View.GONE);
	        if(pages.size() > 1){
	        	tagLayout.removeAllViews();
	        	int marginSize = (int)getResources().getDimension(DimenIds.dp__margin);
	        	int size = (int)getResources().getDimension(DimenIds.dp__width_tag_oval);
	        	for(int i = 0; i < pages.size(); i ++ )
	        	{
	        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
	        		// Only the first dot has no left margin, so the spacing appears only between
	        		// dots.
	        		params.leftMargin = i == 0 ? 0 : marginSize;
	        		TextView child = new TextView(getActivity());
	        		child.setBackgroundResource(DrawableIds.dp__bg_selector_emution_tagoval);
	        		tagLayout.addView(child, params);
	        	}
	        	tagLayout.setVisibility(View.VISIBLE);
	        	updateTagSelection(0);
	        }
	        // A fresh adapter is set on each render, replacing the previous group's pages.
	        viewPager.setAdapter(new EmotionPagerAdapter(views));
        }
	}
	
	private void loadGroups()
	{
		toolLayout.setVisibility(View.GONE);
        // The key count includes "$Source" keys, so the tab row needs more than two keys of any
        // kind.
        if(!emotionGroups.isEmpty() && emotionGroups.keySet().size() > 2){
        	toolLayout.setVisibility(View.VISIBLE);
        	LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        	String packageName = getActivity().getPackageName();
        	int marginSize = (int)getResources().getDimension(DimenIds.dp__margin);
        	int tagHandlerIndex = 0;
	        for(String group: emotionGroups.keySet()){
	        	if(!group.endsWith("$Source")){
	        		LogUtils.debug(TAG, group);
	        		// Only groups with a drawable resource of the same name get a tab; others are
	        		// silently skipped.
	        		int res = getResources().getIdentifier(group, "drawable", packageName);
	        		if(res > 0){
	        			View itemView = (View)inflater.inflate(LayoutIds.tool_handler, null);
	        			ImageView icon = (ImageView)itemView.findViewById(ViewIds.tool_handler_icon);
	        			icon.setVisibility(View.VISIBLE);
	        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        			icon.setImageResource(res);
	        			itemView.setTag(group);
	        			itemView.setTag(StringIds.dp__app_key1, Integer.valueOf(tagHandlerIndex));
	        			// The counter rises only for tabs actually added, so a stored index always
	        			// equals the tab's child position, which selectToolItem relies on.
	        			tagHandlerIndex ++;
	        			
	        			// The counter has already been incremented here, so 1 means the first tab,
	        			// which gets no left margin; weight 1 shares the width evenly.
	        			params.leftMargin = tagHandlerIndex == 1 ? 0 : marginSize;
	        			params.weight = 1;
	        			itemView.setOnClickListener(groupClickListener);
	        			toolLayout.addView(itemView, params);
	        		}
	        	}
	        }
	        selectToolItem(0);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.tool_emutions, container, false);
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initViews();
		loadGroups();
		// Null makes showGroup pick the default group as described there.
		showGroup((String)null);
	}

}
