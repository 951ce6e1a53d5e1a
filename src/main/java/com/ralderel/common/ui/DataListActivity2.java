/*
 * Pages rows from a subclass's data source into a ListView, with either a Cursor or a JSONArray as
 * the row container. queryData resets the list and calls loadPage. loadPage fetches from offset
 * loadedCount, merges the page into adapterData, hands it to showData, then updates paging state
 * in onPageLoaded. pageMode sets the layout: "morenext" appends pages and uses a footer, "morepre"
 * prepends them and uses a header, and other modes replace the data. Tapping the footer or header
 * loads the next page while loadingFlag is clear.
 */
package com.ralderel.common.ui;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.R;

import org.json.JSONArray;

public abstract class DataListActivity2 extends BaseActivity
{
	protected BaseGlobal app;
	
	/**
	 * Accumulated rows of every page loaded so far, as a Cursor or JSONArray; mergeData decides
	 * how each new page joins it.
	 */
	protected Object adapterData;
	protected String pageMode;
	protected int pageSize;
	protected boolean lastPage;
	/**
	 * Total rows fetched since the last reset, used as the offset for the next fetch.
	 */
	protected int loadedCount;
	protected int selectedPosition = 0;
	protected ListView listView;
	protected String queryKey;
	protected TextView loadingText;
	protected View footerView;
	protected View loadingBar;
	/**
	 * Gates footer taps: set while a page loads or once setNoMoreData(false) marks the end.
	 */
	private boolean loadingFlag;
	private int itemMinHeight;

	/**
	 * Row count of a Cursor or JSONArray; null or any other type counts as 0.
	 */
	protected int countItems(Object data)
	{
		int nCnt = 0;
		if (data != null)
		{
			if (data instanceof Cursor)
				nCnt = ((Cursor)data).getCount();
			else if (data instanceof JSONArray)
				nCnt = ((JSONArray)data).length();
		}
		return nCnt;
	}
	
	protected Object mergeCursors(Cursor cursor1, Cursor cursor2)
	{
		// MergeCursor exposes cursor1's rows followed by cursor2's rows without copying them.
		return new MergeCursor(new Cursor[]{cursor1, cursor2});
	}
	
	protected Object mergeJsonArrays(JSONArray jsa1, JSONArray jsa2)
	{
		// Builds a new array with jsa1's elements first, then jsa2's, and leaves both inputs
		// unchanged.
		JSONArray jsaResult = new JSONArray();
		for(int i = 0; i < jsa1.length(); i++)
		{     
			jsaResult.put(jsa1.optJSONObject(i));
		}
		for(int i = 0; i < jsa2.length(); i++)
		{     
			jsaResult.put(jsa2.optJSONObject(i));
		}
		return jsaResult;
	}
	
	protected Object mergeData(Object oldData, Object newData)
	{
		Object mergedData = newData;
		if (oldData != null && newData != null)
		{
			// The order of arguments to the merge decides where the new page goes: after the old
			// rows for "morenext", before them for "morepre". Any other pageMode keeps only
			// newData.
			if (newData instanceof Cursor)
			{
				if ("morenext".equals(pageMode))
					mergedData = mergeCursors((Cursor)oldData, (Cursor)newData);
				else if ("morepre".equals(pageMode))
					mergedData = mergeCursors((Cursor)newData, (Cursor)oldData);
			}
			else if (newData instanceof JSONArray)
			{
				if ("morenext".equals(pageMode))
					mergedData = mergeJsonArrays((JSONArray)oldData, (JSONArray)newData);
				else if ("morepre".equals(pageMode))
					mergedData = mergeJsonArrays((JSONArray)newData, (JSONArray)oldData);
			}
		}
		else if (oldData != null)
			mergedData = oldData;
		
		return mergedData;
	}
	
	protected abstract Object fetchData(String queryKey, int offset, int limit);
	protected abstract void showData(Object data, int size);
	public abstract void clearAdapter();
	protected abstract void onQueryChanged();
	protected abstract boolean hasMore();

	protected void setupListView()
	{
		// CHOICE_MODE_SINGLE lets the clicked row stay checked; onItemClicked records its
		// position.
		listView = (ListView) findViewById(R.id.datalist_list);
		listView.setClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(parent, view, position, id);
			}
		});
		loadedCount = 0;
	}
	
	protected void scrollToPosition(int position, int size)
	{
		// Scrolls only when the target is outside the visible range, and selects one row earlier
		// so the previous row stays in view; position 0 maps to 0.
		if (listView.getFirstVisiblePosition() > position || listView.getLastVisiblePosition() <= position)
		{
			listView.setSelection(0 == position ? 0 : position - 1);
		}
	}
	
	public void initLayout(Bundle savedInstanceState, boolean hasTitleBar)
	{
		// Window features must be requested before setContentView, so the title bar request has to
		// run between these two calls.
		super.onCreate(savedInstanceState);

		if (hasTitleBar)
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pub_datalist);
		
		app = (BaseGlobal)getApplication();
		
		setupListView();
	}

	protected void onItemClicked(AdapterView<?> parent, View view, int position, long id)
	{
		selectedPosition = position;
	}
	
	public void setLoading(boolean isLoading)
	{
		loadingFlag = isLoading;
		// loadingText is null until addLoadingFooter runs, so before that only the flag changes.
		if (loadingText != null)
		{
			if (isLoading)
			{
				loadingBar.setVisibility(View.VISIBLE);
				loadingText.setText("读取中，请稍候...");
			}
			else
			{
				loadingBar.setVisibility(View.INVISIBLE);
				loadingText.setText("");
			}
		}
	}
	
	protected void setNoMoreData(boolean _b)
	{
		// true clears the gate so taps work again; false sets it and shows the end-of-data text,
		// so further footer taps are ignored.
		if (_b)
			this.loadingFlag = false;
		else
		{
			loadingFlag = true;
			if (loadingText != null)
			{
				loadingBar.setVisibility(View.INVISIBLE);
				loadingText.setText("没有再多的信息");
			}
		}
	}
	
	protected void onPageLoaded(int size)
	{
		loadedCount += size;
		// With pageSize 20, a page of 7 gives 7 % 20 = 7, so hasMore() decides between more
		// loading and end of data. A page of 20 gives 0 and takes the else branch. An empty page
		// or pageSize 0 always asks hasMore().
		if (size == 0 || pageSize == 0 || size % pageSize > 0)
		{
			if (hasMore())
				setLoading(false);
			else
				setNoMoreData(false);
		}
		else
		{
			lastPage = true;
			setLoading(false);
		}
		
		if (size > 0 && loadedCount > 0)
		{
			//刷新显示
			if ("morenext".equals(pageMode))
				scrollToPosition(loadedCount - size, size);
			else if ("morepre".equals(pageMode))
				scrollToPosition(size - 1, size);
		}
	}
	
	public void queryData(final String key)
	{
		// The reset clears the adapter and loadedCount before the key changes, so the first fetch
		// for the new key starts at offset 0.
		resetList();
		queryKey = key;
		onQueryChanged();
		loadPage();
	}

	protected void addLoadingFooter()
	{
		//添加底部 "正在加载中"
		footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.itemloading_indicator, listView, false);
		
		itemMinHeight = (int) getResources().getDimension(R.dimen.pub_listitem_minheight);
		footerView.getLayoutParams().height = itemMinHeight;
		
		loadingBar = footerView.findViewById(R.id.loadingbar);
		loadingText = (TextView)footerView.findViewById(R.id.loadingaction);
		
		attachLoadingView();
		setLoading(false);
		
		// In any mode other than "morenone" the footer acts as a button; loadingFlag stops a
		// second tap while a page is still loading.
		if (!"morenone".equals(pageMode))
		{
			footerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					if (!loadingFlag)
					{
						setLoading(true);
						loadMore();
					}
				}
			});
		}
	}

    protected void loadMore()
    {
    	loadPage();
    }

	@Override
	protected void onDestroy()
	{
		// The adapter is cleared before the superclass teardown.
		clearAdapter();
	    super.onDestroy();
	}
	
	public void resetList()
	{
		// The list stays hidden until loadPage gets non-null data.
		listView.setVisibility(View.GONE);
		
		setNoMoreData(true);
		setLoading(false);
		clearAdapter();
		loadedCount = 0;
	}

	protected void attachLoadingView()
	{
		if (footerView != null)
		{
			// The same view becomes a footer for appended pages or a header for prepended ones,
			// and is added at most once.
			if ("morenext".equals(pageMode))
			{
				if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(footerView);
			}
			else if ("morepre".equals(pageMode))
			{
				if (listView.getHeaderViewsCount() == 0)
					listView.addHeaderView(footerView);
			}
		}
	}
	
	protected void loadPage()
	{
		// With no data held, the offset restarts at 0. Otherwise, after two pages of 20, the fetch
		// starts at offset 40.
		if (adapterData == null)
			loadedCount = 0;
		
		Object data = fetchData(queryKey, loadedCount, pageSize);
		if (data != null)
		{
			// nCnt counts only the new page, so showData receives all merged rows plus the size of
			// the latest page.
			int nCnt = countItems(data);
			adapterData = mergeData(adapterData, data);
			showData(adapterData, nCnt);
			onPageLoaded(nCnt);
			
			listView.setVisibility(View.VISIBLE);
		}
	}
}
