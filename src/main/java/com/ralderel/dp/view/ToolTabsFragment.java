/*
 * Hosts child fragments behind a row of tab headers and shows one fragment at a time. addTab
 * records each fragment under its tag in tools and rebuilds the row. buildTabs adds each fragment
 * to the content container only once, makes the first one added current and hides the rest, then
 * recreates all headers. Tab clicks and selectTab set currentTag, swap visibility with one hide
 * and one show, and refresh the headers' selected state. Activity results are forwarded to every
 * child fragment.
 */
package com.ralderel.dp.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.media.DataCache;
import com.ralderel.media.StringUtils2;

import java.util.Map;

public class ToolTabsFragment extends Fragment {
	
	private LinearLayout toolbar = null;
	private Fragment currentFragment = null;
	private String currentTag = null;
	private Map<String, Map<String, Object>> tools;
	/**
	 * Headers carry their tag as the view tag; dividers have none, so clicks come only from
	 * headers.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Object obj = arg0.getTag();
			if (obj != null) {
				currentTag = obj.toString();
				switchToCurrentTab();
				updateTabSelection();
			}
		}
		
	};
	
	public static ToolTabsFragment newInstance() {
		return new ToolTabsFragment();
	}
	
	private void reset() {
		
	}
	
	private void findToolbar() {
		toolbar = (LinearLayout) getActivity().findViewById(ResourceIds.ViewIds.tool_handler);
	}	
	
	private void buildTabs() {
		// Tabs added before the fragment is attached are only recorded here; onActivityCreated
		// builds them once the toolbar is found.
		if (tools == null || tools.size() <= 0) return;
		if (getActivity() == null) return;
		
		int index = 0;
		FragmentManager fm = getChildFragmentManager();
		// Headers are recreated on every build, so the row always mirrors the whole tools map.
		toolbar.removeAllViews();
		for (String key : tools.keySet()) {
			Map<String, Object> item = tools.get(key); 
			Fragment fragment = (Fragment) item.get("Fragment");
			int res = (Integer) item.get("Res");
			String text = item.get("Text").toString();
			// The Added flag stops a fragment from being added twice when the row is rebuilt after
			// each addTab.
			if (item.get("Added") == null) {
				FragmentTransaction trans = fm.beginTransaction();
				trans.add(ResourceIds.ViewIds.tool_content, fragment, key);
				// Only the first fragment built becomes current; every later one is hidden.
				if (currentFragment == null) {
					currentFragment = fragment;
					currentTag = key;
				} else {
					trans.hide(fragment);
				}			
				
				trans.commit();
				item.put("Added", Boolean.TRUE);
			}
			
			View tab = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutIds.tool_handler, null);
			TextView txt = (TextView) tab.findViewById(ResourceIds.ViewIds.tool_handler_txt);
			ImageView icon = (ImageView) tab.findViewById(ResourceIds.ViewIds.tool_handler_icon);
			
			tab.setTag(key);
			tab.setOnClickListener(tabClickListener);

			if (!StringUtils2.isEmpty(text)) {
				txt.setVisibility(View.VISIBLE);
				txt.setText(text);			
			}
			
			if (res > 0) {
				icon.setImageResource(res);
				icon.setVisibility(View.VISIBLE);						
			} 			
			
			// A 1 dp white divider goes before every header except the first, so n tabs give 2n -
			// 1 toolbar children.
			if (index > 0) {
				View div = new View(getActivity());
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(EmotionHelper.dipToPx(getActivity(), 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
				div.setBackgroundColor(0xffffffff);
				toolbar.addView(div, para);					
			}
			
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Equal weights give every header the same width.
			para.weight = 1;			
			toolbar.addView(tab, para);
			
			index ++;						
		}
		
		updateTabSelection();		
	}
	
	private void updateTabSelection() {
		if (toolbar == null) return;
		
		int count = toolbar.getChildCount();
		// The bar stays hidden unless there are at least two tabs: one tab gives a single child,
		// and two tabs give three.
		toolbar.setVisibility(count > 1? View.VISIBLE : View.GONE);
		
		if (StringUtils2.isEmpty(currentTag)) return; 
		
		for (int i = 0; i < count; i ++) {
			View item = toolbar.getChildAt(i);
			Object obj = item.getTag();
			if (obj != null) {
				boolean selected = currentTag.equals(obj.toString());
				item.setSelected(selected);
				// Relies on the header layout holding the icon first and the text second; the text
				// is marked selected only when an icon is shown.
				ImageView icon = (ImageView) ((LinearLayout)item).getChildAt(0);
				TextView txt = (TextView) ((LinearLayout)item).getChildAt(1);
				if (icon.getVisibility() == View.VISIBLE) {
					icon.setSelected(selected);
					txt.setSelected(selected);					
				}
				
			}
		}		
	}
	
	private void switchToCurrentTab() {
		if (getActivity() == null) return;
		if (StringUtils2.isEmpty(currentTag)) return;
		
		FragmentManager fm = getChildFragmentManager();
		// An unknown tag leaves the visible fragment unchanged, while currentTag still takes the
		// new value.
		Fragment fragment = fm.findFragmentByTag(currentTag);
		if (fragment != null) {
			FragmentTransaction trans = fm.beginTransaction();
			if (currentFragment != null) {
				trans.hide(currentFragment);	
			}			
			trans.show(fragment).commit();			
			currentFragment = fragment;
		}		
	}
	
	public void addTab(Fragment fragment, String text, int res, String tag) {
		// A null fragment or empty tag is ignored. A tag already present keeps its first fragment,
		// though the row is still rebuilt.
		if (fragment != null && !StringUtils2.isEmpty(tag)) {
			if (tools == null) {
				tools = DataCache.newMap();
			}
			
			if (!tools.containsKey(tag)) {
				Map<String, Object> item = DataCache.newMap();
				item.put("Fragment", fragment);
				item.put("Text", StringUtils2.isEmpty(text)? "" : text);
				item.put("Res", res);	
				item.put("Tag", tag);
				tools.put(tag, item);				
			}
			
			buildTabs();				
		}
	}
	
	public void selectTab(String tag) {
		currentTag = tag;
		switchToCurrentTab();
		updateTabSelection();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reset();
		findToolbar();		
		buildTabs();		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each child gets every result whatever the request code, and must ignore codes it did not
		// start.
		for (Map<String, Object> item : tools.values()) {
			Object obj = item.get("Fragment");
			if (obj != null) {
				((Fragment)obj).onActivityResult(requestCode, resultCode, data);
			}
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.tool, container, false);
	}
}
