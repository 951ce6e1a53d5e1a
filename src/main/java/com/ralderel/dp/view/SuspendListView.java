/*
 * ListView inside a FrameLayout, with two overlay rows pinned to the top and bottom that float
 * above the list. Callers put content in them through addHeaderView and addFooterView. The list's
 * scroll listener shows or hides each overlay according to its SuspendType and then forwards
 * scroll events to an optional SuspendScrollListener. A one-shot global-layout listener handles
 * the Always types: it gives the list's own placeholder header and footer the overlay height minus
 * padding, keeping them invisible, shows the overlays, and posts an initial visibility pass.
 */
package com.ralderel.dp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.media.AndroidUtils;

public class SuspendListView extends FrameLayout {
	
	private ListView listView;
	private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    /**
     * Defaults are Header_Always and Footer_None. The Always sizing runs only at the first layout,
     * so setters must be called before then to affect it.
     */
    private SuspendType headerSuspendType;
    private SuspendType footerSuspendType;
    private TextView headerView;
    private TextView footerView;
    
    // When footer shall display
    private int footerThreshold = 14;
    /**
     * At 1 the hide branch in updateHeaderVisibility is skipped, so Header_Sus keeps the header
     * shown.
     */
    private int headerVisibleIndex = 1;
    /**
     * Both heights are 60 dp converted to pixels in initView.
     */
    private int headerHeight = 0;
    private int footerHeight = 0;
    /**
     * 10 dp subtracted from the placeholder height in the Always case.
     */
    private int suspendPadding = 0;
    
    private SuspendScrollListener scrollListener;
    
    /**
     * Header values are only compared with headerSuspendType and footer values with
     * footerSuspendType. None turns updates off, Sus toggles on scroll, and Always pins the
     * overlay with a placeholder.
     */
    public enum SuspendType {
    	Header_None,
    	Header_Sus,
    	Header_Always,
    	Footer_None,
    	Footer_Sus,
    	Footer_Always,
    }
    
    /**
     * Receives the list's scroll callbacks after the overlays have been updated.
     */
    public interface SuspendScrollListener {
    	void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    	void onScrollStateChanged2(AbsListView view, int scrollState);
    }

	public SuspendListView(Context context) {
		super(context);
		initView(context);
	}
	
	public SuspendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
    public SuspendListView(Context context, AttributeSet attrs, int defStyleAttr) {
    	super(context, attrs, defStyleAttr);
    	initView(context);
    }

    /**
     * Each placeholder TextView sits in its own local LinearLayout added as a list header or
     * footer. These wrappers are separate from the overlay fields of the same names.
     */
    private void addHeaderFooterViews(){
    	headerView = new TextView(getContext());
        footerView = new TextView(getContext());
        LinearLayout headerLayout = new LinearLayout(this.getContext());
        LinearLayout footerLayout = new LinearLayout(this.getContext());
        headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerLayout.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerLayout);
        listView.addFooterView(footerLayout);
        // Placeholders start GONE so they take no space unless the Always case makes them
        // INVISIBLE with a fixed height.
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }
    
    private void updateFooterVisibility(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (footerSuspendType == SuspendType.Footer_Sus)
        {
	        // Footer_Sus acts only on lists of at least footerThreshold rows; shorter lists keep
	        // their current footer visibility. The count comes from the ListView, so it includes
	        // its header and footer rows.
	        if(footerThreshold <= totalItemCount)
	        {
	    		// The footer shows while the visible rows end near the top. With threshold 14,
	    		// first 0 and 10 visible gives 10 ≤ 15, so it is shown; first 8 and 10 visible
	    		// gives 18, so it is hidden.
	    		if (firstVisibleItem + visibleItemCount <= footerThreshold + 1){
		             if(footerLayout.getVisibility() != View.VISIBLE)
		                 footerLayout.setVisibility(View.VISIBLE);
		         } 
	    		else {
		        	if(footerLayout.getVisibility() != View.GONE)
		        		footerLayout.setVisibility(View.GONE);       
		        }
	        }
        }
    }

    private void initView(Context context){
    	// Padding and overlay heights in pixels for this display.
    	suspendPadding = AndroidUtils.dipToPx(getContext(), 10.0F);
    	headerHeight = AndroidUtils.dipToPx(getContext(), 60.0F);
    	footerHeight = AndroidUtils.dipToPx(getContext(), 60.0F);
    	
    	// 创建View
    	listView = new ListView(context);
        footerLayout = new LinearLayout(context);
        headerLayout = new LinearLayout(context);
        
        // Overlays stay hidden until the Always case or a Sus update shows them.
        footerLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
    	
        // 设置初始值
        footerSuspendType = SuspendType.Footer_None;
        headerSuspendType = SuspendType.Header_Always;
        
        // 添加至Frame Layout view
        addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        
        // The list is added first, so the overlays added after it are drawn on top of it.
        FrameLayout.LayoutParams headerparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headerparams.gravity = Gravity.TOP;
        addView(headerLayout, headerparams);
        
        FrameLayout.LayoutParams bottomparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bottomparams.gravity = Gravity.BOTTOM;
        addView(footerLayout, bottomparams);
        
        //构造header、footer
        addHeaderFooterViews();
        
        // Overlay updates run before the external listener sees the event.
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		if(headerSuspendType != SuspendType.Header_None)
        			updateHeaderVisibility(firstVisibleItem, visibleItemCount, totalItemCount);
        		if(footerSuspendType != SuspendType.Footer_None)
        			updateFooterVisibility(firstVisibleItem, visibleItemCount, totalItemCount);
        		
        		if(scrollListener != null)
        			scrollListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
        	}
        	
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		if(scrollListener != null)
        			scrollListener.onScrollStateChanged2(view, scrollState);
        	 }
        });
        
        // Removed again on its first call, so the placeholder sizing happens once.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    private void updateHeaderVisibility(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only Header_Sus toggles the overlay here; Header_Always is handled once in
        // layoutListener.
        if(headerSuspendType == SuspendType.Header_Sus) {
    		// 设置header显示或隐藏
    		if(firstVisibleItem < headerVisibleIndex && headerVisibleIndex != 1 ) {
	             if(headerLayout.getVisibility() != View.GONE)
	            	 headerLayout.setVisibility(View.GONE);
	         } 
    		else {
	        	if(headerLayout.getVisibility() != View.VISIBLE)
	        		headerLayout.setVisibility(View.VISIBLE);     
	        }
    	}
    }

    /**
     * 首次布局完成后触发，只执行一次
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
		public void onGlobalLayout(){
        	// Unregistering first keeps later layout passes, including the one triggered below,
        	// from running this again.
        	SuspendListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        	
        	final int firstVisibleItem = listView.getFirstVisiblePosition();
        	// The visible count is derived from the first and last visible positions. For example,
        	// positions 0 to 9 give 10.
        	final int visibleItemCount = listView.getLastVisiblePosition() - firstVisibleItem + 1;
        	final int totalItemCount = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();

        	if(headerSuspendType == SuspendType.Header_Always)
        	{
            	ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            	lp.height = headerHeight - suspendPadding;
            	// Passing the mutated params back requests a new layout with the reduced height.
            	headerView.setLayoutParams(headerView.getLayoutParams());
        		// INVISIBLE keeps the placeholder's space, so the first row is not covered by the
        		// pinned overlay.
        		headerView.setVisibility(View.INVISIBLE);
        		headerLayout.setVisibility(View.VISIBLE);
        	}
        	
        	if(footerSuspendType == SuspendType.Footer_Always)
        	{
            	ViewGroup.LayoutParams lp = footerView.getLayoutParams();
            	lp.height = footerHeight - suspendPadding;
            	footerView.setLayoutParams(footerView.getLayoutParams());
        		footerView.setVisibility(View.INVISIBLE);
        		footerLayout.setVisibility(View.VISIBLE);
        	}
        	// Posted so the initial visibility pass runs after the current layout pass has
        	// finished.
        	listView.post(new Runnable(){
                @Override
                public void run() {
                	if(headerSuspendType != SuspendType.Header_None)
                		updateHeaderVisibility(firstVisibleItem, visibleItemCount, totalItemCount);
                	if(footerSuspendType != SuspendType.Footer_None)
                		updateFooterVisibility(firstVisibleItem, visibleItemCount, totalItemCount);
                }
        	});
        }
    };
    
    
    /**
     * Adds to the floating overlay, not to the ListView's own header.
     */
    public void addHeaderView(View v)
    {
    	headerLayout.addView(v);
    }
    
    public void addFooterView(View v)
    {
    	footerLayout.addView(v);
    }
    
    /**
     * Callers set the adapter and other list options on this inner ListView.
     */
    public ListView getListView()
    {
    	return listView;
    }
    
    public void setFooterSuspendType(SuspendType suspendType)
    {
    	this.footerSuspendType = suspendType;
    }
    
    public void setHeaderSuspendType(SuspendType suspendType)
    {
    	this.headerSuspendType = suspendType;
    }
    
    public void setSuspendScrollListener(SuspendScrollListener scrollListener)
    {
    	this.scrollListener = scrollListener;
    }
}
