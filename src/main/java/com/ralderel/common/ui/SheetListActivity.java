/*
 * An abstract Android list screen that shows either individual sheet rows from a Cursor or
 * per-sheet summary rows from a JSONArray, switched by a type filter. A filter panel with type,
 * category and sheet combo boxes feeds queryData, which passes the selected category and sheet
 * codes to the abstract query methods that subclasses implement. The isSummary flag decides which
 * adapter showData builds and which action a row tap takes. selectedPosition2 and itemCount are
 * shared by click, paging and scroll handling so a tapped row keeps its highlight after reloads.
 * setupFilterPanel must run before any query, because queryData reads the combo boxes it creates.
 */
package com.ralderel.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.R;
import com.ralderel.common.adapter.CursorRowAdapter;
import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.view.ComboBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

abstract public class SheetListActivity extends DataListActivity2 {
    /**
     * Filter identifiers passed to onFilterChanged to say which combo box changed.
     */
    protected static int FILTER_TYPE = 0, FILTER_CATEGORY = 1, FILTER_SHEET = 2;

    protected ComboBox typeComboBox, categoryComboBox, sheetComboBox;

    protected boolean isSummary;
    /**
     * Built by showData only in summary mode; onItemClicked and onPageLoaded use it only while
     * isSummary is true.
     */
    protected JsonListAdapter summaryAdapter; // JSONArray
    protected CursorRowAdapter sheetAdapter; // Cursor
    /**
     * selectedPosition2 is the last tapped row index, or -1 for none; itemCount is the adapter
     * count recorded in showData. A selection is only acted on when 0 <= selectedPosition2 <
     * itemCount.
     */
    protected int selectedPosition2 = -1, itemCount = -1;

	@Override
    protected Object fetchData(String queryKey, int start, int offset) {
	    // start and offset become queryData's offset and limit.
	    return queryData(queryKey, start, offset);
	}

	@Override
    protected void setupListView() {
        super.setupListView();
        listView.setPadding(5, 2, 0, 0);
    }
	
	protected void onFilterChanged(int filterType)
	{
		// Any filter change produces a different result set, so the remembered row index is
		// dropped.
		selectedPosition2 = -1;
		if(filterType == FILTER_TYPE) {
			queryData(queryKey);
			return;
		}
		
		if(filterType == FILTER_CATEGORY) {
			// The sheet list is rebuilt for the new category and reset to its "全部" entry before
			// requerying, so the sheet filter never names a sheet from the previous category.
			loadSheetCombo( categoryComboBox.getSelectedValue("Code") );
			queryData(queryKey);
			return;
		} 
		if(filterType == FILTER_SHEET) {
			queryData(queryKey);
			return;
		}
		
	}
    
    @Override
    protected void scrollToPosition(int position, int size) {
        // While a valid tapped row is remembered, the base scroll is skipped so the list stays
        // where the user left it.
        if (selectedPosition2 > -1 && selectedPosition2 < this.itemCount)
            return;
        
        super.scrollToPosition(position, size);
    }

    /**
     * category and sheetCode are "-1" when the "全部" entry is selected. onItemClicked reads the
     * rows by column index, and SheetListAdapter reads the Status column by name.
     */
    abstract protected Cursor querySheets(String queryKey, String category, String sheetCode, int offset, int limit);

    /**
     * Columns 1 and 2 of each row are read as the sheet's code and display name.
     */
    abstract protected Cursor querySheetsByCategory(String category);

    abstract protected Cursor querySummary(String queryKey, String category, String sheetCode, int offset, int limit);

    /**
     * Columns 1 and 2 of each row are read as the category's code and display name.
     */
    abstract protected Cursor queryCategories();

    abstract protected void reloadData();
    
    /**
     * Subclasses override this to send edits to a different screen.
     */
    protected Intent createSheetEditorIntent() {
        return new Intent(this, SubSheetActivity.class);
    }
    
    protected Intent createParentSheetIntent() {
        return new Intent(this, SheetDetailBase.class);
    }
    
    /**
     * Hook for subclasses to add extras. isNew is true from openSheetEditor and false from
     * openSheetEditorWithTotal, whatever addNew holds.
     */
    protected void prepareExtras(boolean isNew, Bundle extras) {
    	
    }

    /**
     * The keys shift by one: sheetCode is stored as "ID", sheetName as "SheetCode" and title as
     * "SheetName". bizTime is unboxed by putLong, so a null value throws.
     */
    public void openSheetEditor(int addNew, int parentId, String sheetCode, String sheetName, String title, Long bizTime, double totalValue,
            String updator, int status, String needCheck, String creator) {
        Intent intent = createSheetEditorIntent();
        Bundle extras = new Bundle();
        extras.putInt("AddNew", addNew);
        extras.putString("CallFrom", "SheetList");
        extras.putString("KeyValue", queryKey);
        extras.putString("ID", sheetCode);
        extras.putString("SheetCode", sheetName);
        extras.putString("SheetName", title);
        extras.putLong("BizTime", bizTime);
        extras.putString("OP_Update", updator);
        extras.putInt("Status", status);
        extras.putString("NeedCheck", needCheck);
        extras.putString("OP_Create", creator);
        
        prepareExtras(true, extras);

        intent.putExtras(extras);
        // Request code 1 makes onActivityResult requery when the editor returns RESULT_OK.
        startActivityForResult(intent, 1);
    }
    
    /**
     * Sends the same extras as openSheetEditor plus a fixed "AddParentNew" of 0, "ParentID" of
     * "-1" and the total value, to the parent-sheet screen.
     */
    public void openSheetEditorWithTotal(int addNew, int parentId, String sheetCode, String sheetName, String title, Long bizTime,
            double totalValue, String updator, int status, String needCheck, String creator) {
        Intent intent = createParentSheetIntent();
        Bundle extras = new Bundle();
        
        extras.putInt("AddParentNew", 0);
        extras.putInt("AddNew", addNew);
        extras.putString("CallFrom", "SheetList");
        extras.putString("KeyValue", queryKey);
        extras.putString("ParentID", "-1");
        extras.putString("ID", sheetCode);
        extras.putString("SheetCode", sheetName);
        extras.putString("SheetName", title);
        extras.putLong("BizTime", bizTime);
        extras.putDouble("TotalValue", totalValue);
        extras.putString("OP_Update", updator);
        extras.putInt("Status", status);
        extras.putString("NeedCheck", needCheck);
        extras.putString("OP_Create", creator);
        
        prepareExtras(false, extras);

        intent.putExtras(extras);
        startActivityForResult(intent, 1);
        
    }

    @Override
    protected void onItemClicked(AdapterView<?> arg0, View arg1, int position, long id) {
        super.onItemClicked(arg0, arg1, position, id);
        // Remembered so onPageLoaded can restore the highlight after the list reloads.
        selectedPosition2 = position;
        if (isSummary) {
            summaryAdapter.setSelectedPosition(position);
            // Invalidating forces every visible row to rebind with the new highlight.
            summaryAdapter.notifyDataSetInvalidated();
            JSONObject jsonObject = summaryAdapter.getItemObject(position);
            // Summary rows open a detail list for that sheet type, not an editor.
            openSheetDetail(jsonObject.optString("Code"), jsonObject.optString("Name"));
            return;
        }

        sheetAdapter.setSelectedPosition(position);
        sheetAdapter.notifyDataSetInvalidated();
        // The row is read by column position: 0 id, 1 code, 2 sheet code, 3 name, 4 time, 5 total,
        // 6 status, 7 updater, 9 mode flag, 10 check flag, 11 creator. Only a mode flag of exactly
        // "1" opens the single editor; any other value, null included, opens the parent-sheet
        // screen.
        Cursor cursor = (Cursor) this.listView.getItemAtPosition(position);
        if ("1".equals(cursor.getString(9)))
            openSheetEditor(0, cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4),
                    cursor.getDouble(5), cursor.getString(7), cursor.getInt(6), cursor.getString(10), cursor.getString(11));
        else {
        	openSheetEditorWithTotal(0, cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4),
                    cursor.getDouble(5), cursor.getString(7), cursor.getInt(6), cursor.getString(10), cursor.getString(11));
        }
    }

    @Override
    protected void showData(Object data, int pageSize) {
        if (isSummary) {
            // In summary mode data is a JSONArray; each object's Name and Count fill the two text
            // views of a row.
            this.summaryAdapter = new JsonListAdapter(this, R.layout.sheetsumtable_item, (JSONArray) data,
                    new String[] { "Name", "Count" }, new int[] { R.id.sheet_sumtab_item_name, R.id.sheet_sumtab_item_num });
            this.listView.setAdapter(this.summaryAdapter);
            // Recorded so selection restore and scroll skipping can check the remembered index
            // against the current row count.
            this.itemCount = this.listView.getAdapter().getCount();
            summaryAdapter.setBackgroundRes(R.drawable.pub_listitem_sharp_bg, 0);
        } else {

            // The subclass adapter adds status-based text coloring to the plain column binding.
            this.sheetAdapter = new SheetListAdapter(this, R.layout.sheetlist_item, (Cursor) data, new String[] { "BizTime",
            		"SheetName", "TotalValue", "Op_Name", "Create_Name" }, new int[] { R.id.sheet_item_time, R.id.sheet_item_sheetname,
                    R.id.sheet_item_total, R.id.sheet_item_opername, R.id.sheet_item_createname });
            this.listView.setAdapter(this.sheetAdapter);
            this.itemCount = this.listView.getAdapter().getCount();
            sheetAdapter.setSelectedBackgroundRes(R.drawable.pub_listitem_sharp_bg, 0);
        }

        this.listView.setVisibility(View.VISIBLE);
    }

    protected void openSheetDetail(String sheetCode, String sheetName) {
        Intent intent = createDetailIntent();
        Bundle extras = new Bundle();
        // The current query key travels as "CureNo". Request code 2 is not handled in
        // onActivityResult, so returning from the detail list does not requery.
        extras.putString("CureNo", queryKey);
        extras.putString("SheetCode", sheetCode);
        extras.putString("SheetName", sheetName);
        extras.putString("Title", wrapTitle(sheetName));
        intent.putExtras(extras);
        startActivityForResult(intent, 2);
    }

    protected void openNewSheet(String sheetCode, String sheetName, boolean isSingle, String needCheck) {
    	// A new sheet starts with addNew 1, an empty ID, the server time, a zero total, status 0
    	// and the current user as both updater and creator. isSingle picks the screen the way
    	// column 9 does in onItemClicked.
    	if(isSingle)
    		openSheetEditor(1, 0, "", sheetCode, sheetName, DisplayUtils.serverTimeMillis(), 0,
                app.getUserSession().getUserCode(), 0, needCheck, app.getUserSession().getUserCode());
    	else
    		openSheetEditorWithTotal(1, 0, "", sheetCode, sheetName, DisplayUtils.serverTimeMillis(), 0,
                    app.getUserSession().getUserCode(), 0, needCheck, app.getUserSession().getUserCode());
    }


    protected Intent createDetailIntent() {
        return new Intent(this, HScrollDataListActivity.class);
    }

    protected Cursor queryData(String queryKey, int offset, int limit) {
        // Both branches query with the field this.queryKey and with the current category and sheet
        // codes, which are still read in summary mode while those combos are hidden.
        return this.isSummary ? querySummary(this.queryKey, categoryComboBox.getSelectedValue("Code"), sheetComboBox.getSelectedValue("Code"), offset, limit) : querySheets(
        		this.queryKey, categoryComboBox.getSelectedValue("Code"), sheetComboBox.getSelectedValue("Code"), offset, limit);
    }

    protected void setupFilterPanel() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) findViewById(R.id.datalist_pnl_qry);

        // The filter layout is inflated into the query panel container, which is then made
        // visible.
        layoutInflater.inflate(R.layout.sheetlist_pnl_filter, layout);
        layout.setVisibility(View.VISIBLE);

        typeComboBox = (ComboBox) findViewById(R.id.sheet_cbxsum);
        // Index 0 is the sheet list and index 1 the summary, matching the position check in the
        // listener.
        String[] arr = { "表单", "汇总" };
        typeComboBox.setSuggestionSource(arr);
        typeComboBox.setSelectIndex(0);
        typeComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	isSummary = position == 1;
            	// INVISIBLE hides the category and sheet combos but keeps their space in the
            	// layout.
            	categoryComboBox.setVisibility(isSummary ? ComboBox.INVISIBLE : ComboBox.VISIBLE);
            	sheetComboBox.setVisibility( isSummary ? ComboBox.INVISIBLE : ComboBox.VISIBLE);
            	onFilterChanged(FILTER_TYPE);
            }

        });

        ArrayList<Map<String, String>> categories = new ArrayList<Map<String, String>>();
        // A "全部" entry with code "-1" always comes first, so a category list with no rows still
        // offers one choice.
        HashMap<String, String> all = new HashMap<String, String>();
        all.put("Code", "-1");
        all.put("Name", "全部");
        categories.add(all);
        Cursor cursor = queryCategories();
        // An empty cursor is already after last, so the loop closes it at once and adds nothing.
        cursor.moveToFirst();
        while (true) {
            if (cursor.isAfterLast()) {
                cursor.close();

                break;
            }

            HashMap<String, String> category = new HashMap<String, String>();
            category.put("Code", cursor.getString(1));
            category.put("Name", cursor.getString(2));
            categories.add(category);
            cursor.moveToNext();
        }
        categoryComboBox = ((ComboBox) findViewById(R.id.sheet_cbxcategory));
        categoryComboBox.setDataSource(categories, "Name");
        categoryComboBox.setSelectIndex(0);
        
        categoryComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onFilterChanged(FILTER_CATEGORY);
            }

        });
        
        sheetComboBox = ((ComboBox) findViewById(R.id.sheet_cbxsheet));
        
        // Fill the sheet combo only after the category combo has its data and selection, because
        // the call reads the selected category code.
        loadSheetCombo( categoryComboBox.getSelectedValue("Code") );
        sheetComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onFilterChanged(FILTER_SHEET);
            }

        });
        
        Button btnsheet = (Button) this.findViewById(R.id.sheet_btnsheet);
        // The button is hidden when the tenant has permission "01C"; its click listener is
        // attached either way.
        if (app.getDatabase().hasTenantPermission("01C")) {
        	btnsheet.setVisibility(View.GONE);
        }
        btnsheet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // Clear the remembered row before reloading so no stale highlight is restored.
                selectedPosition2 = -1;
                reloadData();
            }
        });
    }
    
    /**
     * Refills the sheet combo with a leading "全部" entry (code "-1") followed by the sheets of the
     * given category, then selects the first entry.
     */
    protected void loadSheetCombo(String category) {
        ArrayList<Map<String, String>> sheets = new ArrayList<Map<String, String>>();
        HashMap<String, String> all = new HashMap<String, String>();
        all.put("Code", "-1");
        all.put("Name", "全部");
        sheets.add(all);
        
        Cursor cursor = querySheetsByCategory( category);
        cursor.moveToFirst();
        while (true) {
            if (cursor.isAfterLast()) {
                cursor.close();
                break;
            }
            HashMap<String, String> sheet = new HashMap<String, String>();
            sheet.put("Code", cursor.getString(1));
            sheet.put("Name", cursor.getString(2));
            sheets.add(sheet);
            cursor.moveToNext();
        }
        
        // Resetting to index 0 makes "全部" the sheet filter after every category change.
        sheetComboBox.setDataSource(sheets, "Name");
        sheetComboBox.setSelectIndex(0);
    }
    
    @Override
    protected void onPageLoaded(int size) {
        super.onPageLoaded(size);

        if (selectedPosition2 <= -1 || selectedPosition2 >= this.itemCount)
            return;

        this.listView.setSelection(selectedPosition2);
        if (isSummary) {
            this.summaryAdapter.setSelectedPosition(selectedPosition2);
            this.summaryAdapter.notifyDataSetInvalidated();
        } else {
            this.sheetAdapter.setSelectedPosition(selectedPosition2);
            this.sheetAdapter.notifyDataSetInvalidated();
        }

    }
    
    protected String wrapTitle(String title) {
        // Wraps the title in corner brackets, so "Daily" becomes "【Daily】".
        return "【" + title + "】";
    }

    @Override
    public void clearAdapter() {
        if (this.adapterData != null) {
            if (this.adapterData instanceof Cursor) {
                Cursor cursor = (Cursor) this.adapterData;
                cursor.close();
            }
        }

        this.adapterData = null;
    }

    @Override
    protected void loadMore() {
        // A new page changes the rows, so the remembered selection is cleared before loading.
        this.selectedPosition2 = -1;
        super.loadMore();
        return;
    }

    /**
     * Colors one text view of each sheet row by the row's Status value.
     */
    private static class SheetListAdapter extends CursorRowAdapter {
        public SheetListAdapter(Context ctx, int layout, Cursor cursor, String[] from, int[] to) {
            super(ctx, layout, cursor, from, to);
        }

        @Override
        public void bindView(View view, Context contex, Cursor cursor) {
            super.bindView(view, contex, cursor);
            // The row's tag is the View array set up by CursorRowAdapter; its fourth entry is the
            // view that gets colored.
            View[] views = (View[]) view.getTag();
            TextView status = (TextView) views[3];
            int value = cursor.getInt(cursor.getColumnIndex("Status"));
            // Rows are recycled, so the color is reset before choosing. Status below 1 stays
            // black, 1, 2 and 3 each get their own color, and any value above 3 shares one more
            // color.
            status.setTextColor(Color.BLACK);
            if (value < 1) {
                status.setTextColor(Color.BLACK);
            } else if (value == 1) {
                status.setTextColor(0xff7fb0d9);
            } else if (value == 2) {
                status.setTextColor(0xff52c98b);
            } else if (value == 3) {
                status.setTextColor(0xffd8c3a4);
            } else {
                status.setTextColor(0xff7cddd2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only editor launches (request code 1) that return RESULT_OK trigger a requery.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	// 刷新列表.
            queryData(queryKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, false);
    }

    @Override
    protected void onDestroy() {
        // Closes any open cursor before the base class tears the screen down.
        clearAdapter();
        super.onDestroy();
        return;
    }
}
