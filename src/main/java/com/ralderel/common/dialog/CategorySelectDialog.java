/*
 * Shows records from a cached table with a row of category buttons above them, so the user can
 * narrow the list by category and pick one record. onInitExtra builds an "all" button tagged "-1"
 * and one button per category row, loads the unfiltered records and enables row clicks. Tapping a
 * category button moves the selected background to it, queries the records for its code again and
 * replaces the adapter. Tapping a row passes its JSON object to the listener and cancels the
 * dialog.
 */
package com.ralderel.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.ResourceIds.Dimen;
import com.ralderel.common.ResourceIds.Drawable2;
import com.ralderel.common.ResourceIds.Id;
import com.ralderel.common.ResourceIds.Layout;
import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.ui.BaseGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySelectDialog extends BaseDataListDialog {

    /**
     * Passed unchanged to every cache query; the "-1" defaults are always overwritten by the
     * constructor.
     */
    private String filterCode = "-1";
    private String tableName = "-1";
    private String parentCode = "-1";
    private Resources resources;
    /**
     * Current list contents; the row position in onItemSelected indexes into this array, so it
     * must always match the adapter shown.
     */
    JSONArray items;
    /**
     * Button with the selected background. The click listener needs it to be non-null, which
     * onInitExtra ensures by setting it to the "all" button before any click can happen.
     */
    private Button selectedButton;
    private BaseGlobal appContext;
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedButton.setBackgroundDrawable(resources.getDrawable(Drawable2.pub_selector_unselected));
            selectedButton = (Button) v;
            selectedButton.setBackgroundDrawable(resources.getDrawable(Drawable2.pub_selector_selected));
            // Category code stored in the button's tag; "-1" for the "all" button.
            String categoryCode = v.getTag(ResourceIds.String.view_tag_code).toString();
            items = queryItems(categoryCode, filterCode, parentCode);
            refreshList();
        }
    };

    public CategorySelectDialog(final Context context, final BaseGlobal appContext, String filterCode, String tableName, String parentCode) {
        super(context, appContext);
        this.appContext = appContext;
        this.filterCode = filterCode;
        this.tableName = tableName;
        this.parentCode = parentCode;
    }

    /**
     * Creates a new adapter on each refresh, showing only the Name field of each JSON object.
     */
    private void refreshList() {
        JsonListAdapter adapter = new JsonListAdapter(context, Layout.simple_combobox_item, items, new String[] { "Name" }, new int[] { Id.cbx_text });
        listView.setAdapter(adapter);
    }

    /**
     * Turns each cursor row into a JSON object, reading columns 1, 2, 3 and 5 as Code, Name,
     * HasSub and NeedCheck and skipping column 4. For example, a row with "A01", "Bolts", "0" in
     * columns 1 to 3 and "1" in column 5 becomes {Code:A01, Name:Bolts, HasSub:0, NeedCheck:1}.
     * putOpt leaves a key out when its column is null, and a JSONException ends the loop and
     * returns the rows built so far.
     */
    public JSONArray queryItems(String categoryCode, String filterCode, String parentCode) {
        JSONArray array = new JSONArray();
        Cursor cursor = appContext.getDataSync().getCacheHelper().querySheetList(tableName, categoryCode, parentCode, filterCode);
        try {
            // With an empty cursor, moveToFirst fails and isAfterLast is already true, so the
            // method returns an empty array.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                json.putOpt("Code", cursor.getString(1));
                json.putOpt("Name", cursor.getString(2));
                json.putOpt("HasSub", cursor.getString(3));
                json.putOpt("NeedCheck", cursor.getString(5));
                array.put(json);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        cursor.close();
        return array;
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Sends the row's JSON object and its index to the listener; the dialog closes whether or
        // not a listener is set.
        if (itemSelectListener != null)
            itemSelectListener.onItemSelect(this, items.optJSONObject(position), position);
        this.cancel();
    }

    @Override
    protected void onInitExtra() {
        // Runs from onCreate after the title bar is inflated, so title_text already exists.
        resources = context.getResources();
        TextView tvTitle = (TextView) findViewById(Id.title_text);
        tvTitle.setText("");
        tvTitle.setTextSize(20);
        LinearLayout pnlFilter = (LinearLayout) findViewById(Id.datalist_pnl_qry);
        listView.setBackgroundColor(Color.WHITE);
        // Inflates the category row into the query panel; select_pnl_category can only be found
        // after this.
        inflater.inflate(Layout.select_header_tablerow_filter, pnlFilter);
        pnlFilter.setVisibility(View.VISIBLE);

        // Size in pixels, so setTextSize with COMPLEX_UNIT_PX applies it without further scaling.
        int textSize = resources.getDimensionPixelSize(Dimen.pub_btn_textSize);
        TableRow tablerow = (TableRow) this.findViewById(Id.select_pnl_category);
        {
            Button btnCategory = new Button(context);
            btnCategory.setOnClickListener(categoryClickListener);
            btnCategory.setTextColor(Color.WHITE);
            btnCategory.setText("");
            btnCategory.setTag(ResourceIds.String.view_tag_code, "-1");
            btnCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            btnCategory.setBackgroundDrawable(resources.getDrawable(Drawable2.pub_selector_selected));
            // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
            tablerow.addView(btnCategory, -2, -1);
            selectedButton = btnCategory;
        }
        // For category rows, column 2 is the button text and column 1 is the code stored in the
        // tag.
        Cursor cursor = appContext.getDataSync().getCacheHelper().queryBasicInfoByCategory(parentCode);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Button btnCategory = new Button(context);
            btnCategory.setTextColor(Color.WHITE);
            btnCategory.setBackgroundDrawable(resources.getDrawable(Drawable2.pub_selector_unselected));
            btnCategory.setOnClickListener(categoryClickListener);
            btnCategory.setText(cursor.getString(2));
            btnCategory.setTag(ResourceIds.String.view_tag_code, cursor.getString(1));
            btnCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tablerow.addView(btnCategory, -2, -1);
        }
        cursor.close();
        // Starts on category "-1", matching the "all" button selected above.
        items = queryItems("-1", filterCode, parentCode);
        refreshList();
        // Enables row clicks and rebuilds the footer with OK hidden, so a row tap is the only way
        // to choose.
        this.initListeners();
    }

}
