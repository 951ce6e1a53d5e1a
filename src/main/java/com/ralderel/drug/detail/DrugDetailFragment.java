/*
 * Shows one drug's detail as tabs over a swipeable pager, with an underline that slides to the
 * selected tab. newInstance stores the drug id and name. onActivityCreated reads them in
 * initFields, then initViews looks up the views, attaches DetailPagerAdapter and a page listener,
 * and calls buildTabs. Selection flows both ways. Checking a tab runs tabCheckListener, which
 * recolors the tabs, animates the underline and moves the pager. Swiping a page runs
 * DetailPageChangeListener, which clicks the matching tab. indicatorOffset holds the underline's
 * last left edge, which is the start point of the next animation.
 */
package com.ralderel.drug.detail;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralderel.drug.AppResources;
import com.ralderel.drug.base.BaseFragment;
import com.ralderel.drug.base.LoadingFragment;
import com.ralderel.drug.view.LazyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts five RadioButton tabs above a LazyViewPager. Tab i has view id tabIdBase + i and shows
 * page i, so tabTitles and the switch in getItem(int) must stay in the same order.
 */
public class DrugDetailFragment extends BaseFragment {
	
	/**
	 * Read from the arguments in initFields and passed to every page fragment that getItem builds.
	 */
	protected String drugId;
	protected String drugName;
	
	/** 当前偏移量 */
	private float indicatorOffset;
	
	private HorizontalScrollView titleScroll;
	private LinearLayout detailContainer;
	private ImageView indicatorLine;
	private RadioGroup tabGroup;
	private List<Map<String, Object>> tabItems;
	private LazyViewPager viewPager;
	private DetailPagerAdapter pagerAdapter;
	
	/** tab 基础 id */
	private int tabIdBase = 1000;
	
	/**
	 * Position here is both the tab index and the page index. getItem(int) only builds pages 0 to 4, so
	 * adding a title needs a matching case.
	 */
	private String[] tabTitles = {"说明书", "用药宣教", "禁忌症", "相互作用", "配伍禁忌"};
	
	/**
	 * Runs whenever the checked tab changes. All tabs are reset to gray before the checked one
	 * turns blue, so exactly one is highlighted.
	 */
	RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds tabs by id tabIdBase + i, which relies on buildTabs having assigned ids 1000
			// to 1004 in order.
			for (int i = 0; i < tabItems.size(); i++) {
				RadioButton r =  (RadioButton)getView().findViewById(tabIdBase + i);
				r.setTextColor(getResources().getColor(AppResources.ColorIds.drug_gray_text));
			}
			
			int radioButtonId = group.getCheckedRadioButtonId();
			// 即当前选择控件
			RadioButton rb = (RadioButton)getView().findViewById(radioButtonId);
			rb.setTextColor(getResources().getColor(AppResources.ColorIds.drug_blue_line));
			
			AnimationSet animationSet = new AnimationSet(true); 
            TranslateAnimation translateAnimation;
            // Animates from the previous left edge to the new one. For example, moving to a tab
            // whose left is 200 pixels from an underline at 0 animates 0 to 200. fillAfter keeps
            // the underline drawn at the end point.
            translateAnimation = new TranslateAnimation(indicatorOffset, rb.getLeft(), 0, 0);
            animationSet.addAnimation(translateAnimation); 
            animationSet.setFillAfter(true);
            animationSet.setDuration(100);
            indicatorLine.startAnimation(animationSet);
            
            // The tab id maps back to the page index; for example, id 1003 selects page 3.
            viewPager.setCurrentItem(radioButtonId - tabIdBase);
            // Saved after the animation starts, so the next switch animates from this tab.
            indicatorOffset = rb.getLeft();
            
            // 计算偏移宽度
            int pad = (int)getResources().getDimension(AppResources.DimenIds.drug_title_width); 
            // Scrolls the title strip so the selected tab sits pad pixels in from the left edge. A
            // tab at left 400 with pad 120 scrolls to 280.
            titleScroll.smoothScrollTo((int)indicatorOffset - pad, 0);
            // 根据文字长度计算下划线长度
            android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            		rb.getRight() - rb.getLeft(), 4);
            indicatorLine.setLayoutParams(lp);
		}
	};
	
	/***********************************************************
     * 生命周期事件
     ***********************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(AppResources.LayoutIds.fragment_drug_detail, container, false);
    	return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // initFields runs first so drugId and drugName are set before any page fragment is built.
        // initViews needs getView(), which exists once onCreateView has returned.
        this.initFields();
        this.initViews();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
    
    /***********************************************************
     * 初始化方法
     ***********************************************************/
    
    public static DrugDetailFragment newInstance(String drugId, String drugName) {
    	DrugDetailFragment f = new DrugDetailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones initFields reads.
        args.putString("DrugID", drugId);
        args.putString("DrugName", drugName);
        f.setArguments(args);
        return f;
    }
    
    private void initFields() {
    	Bundle bundle = this.getArguments();
    	// getArguments() is used without a null check, so the fragment must be created through
    	// newInstance.
    	this.drugId = bundle.getString("DrugID");
    	this.drugName = bundle.getString("DrugName");
    }
    
    private void initViews() {
    	detailContainer = (LinearLayout)this.getView().findViewById(AppResources.ViewIds.ll_detail_text);
    	indicatorLine = (ImageView)this.getView().findViewById(AppResources.ViewIds.iv_detail_line);
    	titleScroll = (HorizontalScrollView)this.getView().findViewById(AppResources.ViewIds.sv_detail_title);
    	viewPager = (LazyViewPager)this.getView().findViewById(AppResources.ViewIds.vp_drug_content);
    	
    	// The page fragments are children of this fragment, managed through its child
    	// FragmentManager.
    	pagerAdapter = new DetailPagerAdapter(this.getChildFragmentManager());
    	viewPager.setAdapter(pagerAdapter);
    	// Lets swipes update the tabs.
    	viewPager.setOnPageChangeListener(new DetailPageChangeListener());
    	
    	// Runs last because buildTabs needs detailContainer and indicatorLine from above.
    	this.buildTabs();
    }
    
    private void buildTabs() {
		// 根据标题列出 tab 数据
		this.tabItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < tabTitles.length; i++) {
			Map<String, Object> itemData = new HashMap<String, Object>();
			itemData.put("id", i);
			itemData.put("title", this.tabTitles[i]);
			this.tabItems.add(itemData);
		}
		// 创建容器
		this.tabGroup = new RadioGroup(this.getView().getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.tabGroup.setLayoutParams(lp);
		this.tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		this.detailContainer.addView(this.tabGroup);
		// 绘制 tab
		for (int i=0; i < this.tabItems.size(); i++) {
			Map<String, Object> itemData = this.tabItems.get(i);
			RadioButton radio = new RadioButton(this.getView().getContext());
			radio.setBackgroundResource(AppResources.DrawableIds.bg_radio_btn_selector);
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 17);
			radio.setLayoutParams(llp);
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(20, 15, 20, 15);
			// Ids start at tabIdBase, so tab i gets 1000 + i and the listener can turn an id back
			// into a page index.
			radio.setId(this.tabIdBase + i);
			radio.setText(itemData.get("title").toString());
			radio.setTextColor(getResources().getColor(AppResources.ColorIds.drug_gray_text));
			// The first tab starts checked and blue. Its underline width is the measured text
			// width plus the 20 pixel padding on each side; text 80 pixels wide gives 120.
			if (i==0) {
				radio.setChecked(true);
				radio.setTextColor(getResources().getColor(AppResources.ColorIds.drug_blue_line));
				// 根据文字长度计算下划线长度
				int widLen = (int)radio.getPaint().measureText("" + itemData.get("title"));
				android.widget.LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(
						widLen + radio.getPaddingLeft() + radio.getPaddingRight(), 4);
				indicatorLine.setLayoutParams(ilp);
			}
			this.tabGroup.addView(radio);
		}
		
		// Attached after the loop, so checking the first tab during setup does not run the
		// listener or start an animation.
		this.tabGroup.setOnCheckedChangeListener(this.tabCheckListener);
	}
    
    /***********************************************************
     * 控件事件
     ***********************************************************/
    
    public class DetailPageChangeListener implements LazyViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

		@Override
		public void onPageScrollStateChanged(int state) { }

		@Override
		public void onPageSelected(int position) {
			// The bounds check skips positions that have no tab. performClick checks the radio
			// button, which runs tabCheckListener. A button that is already checked stays checked,
			// and RadioGroup reports no change.
			if (tabGroup != null && tabGroup.getChildCount() > position) {
				((RadioButton)tabGroup.getChildAt(position)).performClick();
			}
		}
	}
	
	/**
	 * Supplies one page per title. Positions 0 to 4 pick the fragment class in the same order as
	 * tabTitles, and any other position returns null.
	 */
	public class DetailPagerAdapter extends FragmentPagerAdapter {
		
		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			LoadingFragment f = null;
			switch (position) {
			case 0:
				f = DrugManualFragment.newInstance(drugId, drugName);
				break;
			case 1:
				f = DrugContentFragment.newInstance(drugId, drugName);
				break;
			case 2:
				f = DrugContrasFragment.newInstance(drugId, drugName);
				break;
			case 3:
				f = DrugInteractFragment.newInstance(drugId, drugName);
				break;
			case 4:
				f = DrugTabooFragment.newInstance(drugId, drugName);
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}
		
	}
    
}
