/*
 * Wraps a list pull layout in a LinearLayout and forwards finishing, no-more-data, listener and
 * pull-support calls to it. The nested ListPullLayout inflates one of two list layouts, chosen by
 * the listType style attribute, and keeps the PullToRefreshListView found in it, whose PullChecker
 * answers decide when the base layout may start a pull.
 */
package com.ralderel.common.view.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralderel.common.ResourceIds;

public class PullToFreshLayoutList extends LinearLayout{
	private ListPullLayout pullLayout;
	
	public PullToFreshLayoutList(Context context) {
		super(context);
		init(context, null);
	}
	public PullToFreshLayoutList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public PullToFreshLayoutList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		pullLayout = new ListPullLayout(context, attrs);
		// Full width, with height wrapping the inner layout.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(pullLayout, params);
	}
	
	public void showNoMoreData(){
		pullLayout.showNoMoreData();
	}
	
	public void finishPulling(){
		pullLayout.finishPulling();
	}
	
	public BasePullToFreshLayout getBasePullToFreshLayout() {
		return pullLayout;
	}

	/**
	 * @return the refreshListView
	 */
	public PullToRefreshListView getRefreshListView() {
		return pullLayout.getListView();
	}
	
	public void setOnPullFreshListener(BasePullToFreshLayout.OnPullFreshListener l){
		pullLayout.setOnPullFreshListener(l);
	}
	
	public void setSupportPullDown(boolean supportPullDown){
		// Turning pull-down off on the list view makes its canPullDown return false, so the base
		// layout never starts a pull-down drag.
		pullLayout.setSupportPullDown2(supportPullDown);
	}
	
	public void setSupportPullUp(boolean supportPullUp){
		pullLayout.setSupportPullUp2(supportPullUp);
	}
	
	/**
	 * 同步内部布局的可见性
	 */
	@Override
	public void setVisibility(int visibility) {
		pullLayout.setVisibility(visibility);
		super.setVisibility(visibility);
	}
	
	static class ListPullLayout extends BasePullToFreshLayout{
		private PullToRefreshListView listView;
		
		public ListPullLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			initAttributes(context, attrs);
		}
		@Override
		public void initAttributes(Context context, AttributeSet attrs) {
			// With no attributes, as from the one-argument constructor, listType stays 0; 0
			// inflates the plain list layout and any other value the match variant.
			int listType = 0;
			if(attrs != null){
				TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.pull__listview);
				listType = array.getInt(ResourceIds.Styleable.pull__listview_listType, 0);
				array.recycle();
			}
			if(listType == 0)
				LayoutInflater.from(context).inflate(ResourceIds.Layout.pull__fresh_layout_list, this, true);
			else
				LayoutInflater.from(context).inflate(ResourceIds.Layout.pull__fresh_layout_list_match, this, true);
			// The inflated layout must hold a PullToRefreshListView under this id, or the cast
			// throws.
			listView = (PullToRefreshListView) findViewById(ResourceIds.Id.pull__fresh_list);
		}
		
		public void setSupportPullUp2(boolean b){
			// Any call also sets the list's footerCount to 1 and hides its no-more-data text.
			listView.setSupportPullUp(b);
		}
		
		public void setSupportPullDown2(boolean b){
			listView.setSupportPullDown(b);
		}
		/**
		 * @return the listView
		 */
		public PullToRefreshListView getListView() {
			return listView;
		}
		
		/**
		 * 显示"没有更多"footer
		 */
		public void showNoMoreData(){
			listView.showNoMoreFooter();
		}
	}

}
