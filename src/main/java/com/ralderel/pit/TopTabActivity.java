/*
 * Hosts child activities as the pages of a ViewPager, with a row of text titles above them and a
 * sliding indicator image. A subclass calls initPage, adds TabInfo items with addTab and then
 * calls setupTabs or selectFirstTab. Each TabInfo starts its activity through the
 * LocalActivityManager when it is constructed and keeps that activity's decor view as the page.
 * setupTabs sizes the indicator, adds one placeholder TabHost tab and one title per TabInfo, and
 * selects the default page. Swiping moves the indicator through pageChangeListener, and tapping a
 * title changes the pager's page; both paths share currentIndex and tabWidth.
 */
package com.ralderel.pit;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;

public class TopTabActivity extends ActivityGroup 
{
	/**
	 * TabInfo is an inner class because it uses the outer activity's getString and
	 * activityManager. It can only be built after initPage has set activityManager.
	 */
	public class TabInfo
	{
		private String tag;
		private String title;
		private View view;
		private Intent content;
		
		public TabInfo(String tag,int title,Intent content)
		{
			this(tag,getString(title),content);
		}
		
		public TabInfo(String tag,String title,Intent content)
		{
			this.tag = tag;
			this.title = title;
			this.content = content;

			// The child activity starts as soon as the TabInfo is constructed, whether or not its
			// page is ever shown.
			this.view = TopTabActivity.this.activityManager.startActivity(tag, content).getDecorView();
		}
		
		public String getTag() {
			return tag;
		}
		public String getTitle() {
			return title;
		}
		public Intent getContent() {
			return content;
		}
		public View getView() {
			return view;
		}
	}
	
	protected ViewPager viewPager;
	protected TabHost tabHost;
	protected LinearLayout titleLayout;
	protected LayoutInflater inflater;
	protected ImageView indicatorImage;
	/**
	 * currentIndex is the selected page; slideIndicator animates from it and then updates it.
	 */
	protected int currentIndex;
	/**
	 * tabWidth is the screen width in pixels divided by the tab count, set in layoutIndicator; it
	 * stays 0 if there are no tabs.
	 */
	protected int tabWidth;
	protected ArrayList<TabInfo> tabs;
	protected Button okButton;
	protected View backButton;
	protected TextView titleView;

	protected TitleBar contentLoader;
	protected LocalActivityManager activityManager;
	/**
	 * The pages are the stored decor views, so instantiateItem and destroyItem add and remove the
	 * same view objects.
	 */
	class TabPagerAdapter extends PagerAdapter
	{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getTabView(position);

			if(view!=null)
				container.addView(view, 0);
			
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = getTabView(position);
			
			if(view != null)
				container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This matches because instantiateItem returns the view itself as the page key.
			return view==object;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}		
	}

	/**
	 * An out-of-range position yields null, and both adapter methods then skip the container
	 * change.
	 */
	private View getTabView(int position)
	{
		return (position<0||position>=tabs.size())?null:tabs.get(position).getView();
	}
	
	/**
	 * Returns the first tab whose tag matches, or -1; tag must not be null.
	 */
	protected int indexOfTab(String tag)
	{
		int count = tabs.size();
		int index = -1;
		
		for(int i=0;i<count;i++)
		{
			if(tag.equals(tabs.get(i).getTag()))
			{
				return i;
			}
		}
		
		return index;
	}
	

	protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
	{
		
		@Override
		public void onPageSelected(int position) {
			slideIndicator(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	/**
	 * The weight of 1.0 makes all titles share the row width equally. The view's tag holds the
	 * TabInfo tag, so the click can find its page.
	 */
	private void addTitleView(String tag,String title)
	{
		TextView tv = new TextView(this);
		
		tv.setClickable(true);
		tv.setTag(tag);
		tv.setText(title);
		tv.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT,1.0f);
		tv.setLayoutParams(params);
		
		tv.setGravity(Gravity.CENTER);
		
		tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				int index = indexOfTab(v.getTag().toString());
				// Tapping the title that is already selected does nothing.
				if(TopTabActivity.this.currentIndex != index)
				{
					viewPager.setCurrentItem(index);
					highlightTitle(index);
				}
			}
		});
		
		this.titleLayout.addView(tv);		
	}

	/**
	 * Looks up the title bar's views by name from contentLoader, then makes the back button leave
	 * with the closing animation.
	 */
	protected void bindViews() {
		this.titleView = (TextView)contentLoader.getView("TXT_TITLE");
		this.okButton = (Button)contentLoader.getView("BTN_OK");
		this.backButton = contentLoader.getView("BTN_BACK");
		
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});
	}
	
	/**
	 * layoutIndicator runs first and needs the tabs to be added already. The TabHost tabs get
	 * empty placeholder views because the real pages live in the ViewPager.
	 */
	protected void setupTabs(int defaultIndex)
	{
		layoutIndicator();
		int count = this.tabs.size();
		TabInfo info = null;
		TabHost.TabSpec spec;
		
		for(int i=0;i<count;i++)
		{
			info = this.tabs.get(i);
			spec = this.tabHost.newTabSpec(info.getTag()).setIndicator("").setContent(new TabHost.TabContentFactory()
			{
				@Override
				public View createTabContent(String tag) {
					return new View(TopTabActivity.this);
				}
			});
			this.tabHost.addTab(spec);
			addTitleView(info.getTag(),info.getTitle());
		}
		
		PagerAdapter adapter = viewPager.getAdapter();
		
		// The adapter was set in initViews before any tabs existed, so it must be told the count
		// has changed.
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(defaultIndex);
		// currentIndex and the highlight are set directly here instead of relying on the
		// page-change callback.
		this.currentIndex = defaultIndex;
		highlightTitle(this.currentIndex);
	}
	
	/**
	 * Must be called from onCreate, since it calls super.onCreate itself after applying the theme
	 * so that the theme takes effect. The tabs list and activityManager are created before
	 * bindViews, initViews and any TabInfo need them.
	 */
	protected void initPage(Bundle savedInstanceState,boolean hasTitleBar)
	{
		setTheme(ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme));
		super.onCreate(savedInstanceState);
		
		this.tabs = new ArrayList<TabInfo>();
		inflater = LayoutInflater.from(this);
		activityManager = getLocalActivityManager();
		
		if(hasTitleBar)
		{
			// With a title bar, the layout is set from TitleBar's initializer instead of directly.
			contentLoader = new TitleBar(this,hasTitleBar,new TitleBar.ContentInitializer()
			{
				@Override
				public void initContent() {
					setContentView(R.layout.toptabhost);
				}
			});			
		}
		else
		{
			setContentView(R.layout.toptabhost);
		}
		
		bindViews();		
		initViews();		
	}
	
	protected void addTab(TabInfo info)
	{
		this.tabs.add(info);
	}
	
	/**
	 * This is a hook for subclasses; returning false leaves touches to the ViewPager, while an
	 * override can return true to consume them.
	 */
	protected boolean onTabTouch(View v,MotionEvent e)
	{
		return false;
	}
	
	protected void initViews()
	{
		titleLayout = (LinearLayout)findViewById(R.id.toptabhost_title);
		viewPager = (ViewPager)findViewById(R.id.toptabhost_viewpager);
		tabHost = (TabHost)findViewById(R.id.toptabhost_tabhost);
		indicatorImage = (ImageView)findViewById(R.id.toptabhost_spider);
		
		// The TabHost must be set up with the LocalActivityManager before setupTabs adds tabs.
		tabHost.setup(activityManager);		
		viewPager.setAdapter(new TabPagerAdapter());
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return onTabTouch(v,e);
			}
		});
	}
	
	protected void slideIndicator(int to)
	{
		// The indicator moves from the old tab's x offset to the new one, e.g. with tabWidth 240
		// and a move from 0 to 2 it goes from 0 to 480 px. setFillAfter keeps it at the end
		// position.
		TranslateAnimation anim = new TranslateAnimation(currentIndex * tabWidth, to *tabWidth, 0, 0);
		currentIndex = to;
		anim.setFillAfter(true);
		anim.setDuration(200);
		
		highlightTitle(to);
		indicatorImage.startAnimation(anim);
	}

	protected void selectFirstTab()
	{
		setupTabs(0);
	}
	
	/**
	 * Colors the first tabs.size() children of titleLayout, so the titles must be its only
	 * children and be in tab order.
	 */
	protected void highlightTitle(int index)
	{
		int highlight = getResources().getColor(R.color.skyblue);
		int color = getResources().getColor(android.R.color.primary_text_light);
		int childCount = this.tabs.size();
		
		for(int i=0;i<childCount;i++)
		{	
			View view = this.titleLayout.getChildAt(i);
			if(view instanceof TextView)
			{
				((TextView)view).setTextColor(i==index?highlight:color);
			}
		}
	}
	
	/**
	 * Centers the indicator bitmap within the first tab, e.g. a 720 px screen with 3 tabs and a
	 * 100 px bitmap gives tabWidth 240 and offset 70. With no tabs the offset stays 0.
	 */
	protected void layoutIndicator() {
		Bitmap bmpIndicator = BitmapFactory.decodeResource(getResources(),R.drawable.pic_tabwidget_spider);
		int bmpwidth = bmpIndicator.getWidth();  

		DisplayMetrics metrics = new DisplayMetrics();   
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int offset = 0;
		if(!this.tabs.isEmpty())
		{
			tabWidth = metrics.widthPixels / this.tabs.size();
			offset = (tabWidth - bmpwidth)/2;
			offset = (metrics.widthPixels/this.tabs.size() - bmpwidth)/2;
		}

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		this.indicatorImage.setImageMatrix(matrix);
	}

	protected void finishWithAnimation()
	{
		// The pager is hidden before finishing and the closing transition is replaced with these
		// animations.
		this.viewPager.setVisibility(View.GONE);
		this.finish();
		overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
				R.anim.nsdk_anim_rg_slide_in_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.initPage(savedInstanceState,false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and leaves with the animation; every other key goes to the
		// default handling.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithAnimation();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	protected void onPause() {
		// The application holds this activity as the current one only between onResume and
		// onPause.
		super.onPause();
		((AppGlobal)this.getApplication()).setCurrentActivity(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((AppGlobal)this.getApplication()).setCurrentActivity(this);
	}	
}
