/*
 * Extends the list dialog into a picker with a search box, keypad buttons and optional
 * multi-select over cursor rows, JSON objects or maps. onInitExtra builds the search panel and row
 * width during onCreate. A caller then loads data with setCursorData or setJsonData, which switch
 * the footer between single-select, where a row tap picks and closes, and multi-select, with check
 * boxes, check-all and an OK that returns every checked row. With search on, checking a row copies
 * its Text field into the search box. Search requests go to a SearchListener, which is also called
 * with null on dismissal.
 */
package com.ralderel.common.dialog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds.Dimen;
import com.ralderel.common.ResourceIds.Id;
import com.ralderel.common.ResourceIds.Layout;
import com.ralderel.common.adapter.CursorRowAdapter;
import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchableListDialog extends BaseDataListDialog {
    /**
     * Created in onInitExtra; anything that uses it needs onCreate to have run.
     */
    protected EditText searchInput;
    /**
     * Controls whether the query panel stays visible after a data load and whether checking a row
     * copies text; set it before calling a data setter.
     */
    protected boolean searchEnabled;
    /**
     * Fixed row width given to the adapters; set in onInitExtra, so it is 0 if data is loaded
     * before onCreate.
     */
    protected int listWidth;
    /**
     * True only when the caller passed a cursor with closeOnStop; loading JSON data resets it to
     * false.
     */
    protected boolean closeCursorOnStop;
    protected Cursor cursor;
    // 1 = cursor rows, 2 = JSON objects, 3 = maps
    public int dataType;
    public Object extra;
    /**
     * Checked states taken from the current adapter; check-all writes to it and onOkClicked reads
     * it.
     */
    protected SparseBooleanArray checkedItems;
    private SearchListener searchListener;
    /**
     * Row count of the loaded data, used as the upper bound for check-all.
     */
    private int itemCount;
    protected boolean multiSelect;
    /**
     * Held as Object; notifyAdapter tests its concrete class before notifying.
     */
    private Object adapter;

    public SearchableListDialog(final Context context, final BaseGlobal keyHandler) {
        super(context, keyHandler);
        this.appKeyHandler = keyHandler;
    }

    /**
     * Uses the horizontally scrolling layout, which must provide the same view ids as the base
     * layout.
     */
    protected void initContent() {
        setContentView(Layout.pub_hscrolldatalist);
    }

    /**
     * Acts only when a row is checked and search is enabled. It reads the row's Text value in the
     * form that matches dataType and inserts it into the search box. Unchecking, or a row without
     * Text, leaves the box unchanged.
     */
    protected void onItemChecked(int pos, boolean checked) {
        if (checked && searchEnabled) {
            Object columnValue = listView.getItemAtPosition(pos);
            if (dataType == 1) {
                Cursor cursor = (Cursor) columnValue;
                int index = cursor.getColumnIndex("Text");
                if (index != -1) {
                    this.insertText(cursor.getString(index));
                }
            } else if (dataType == 2) {
                JSONObject json = (JSONObject) columnValue;
                if (json.has("Text")) {
                    this.insertText(json.optString("Text"));
                }
            } else if (dataType == 3) {
                @SuppressWarnings("unchecked")
                Map<String, ?> map = (Map<String, ?>) columnValue;
                if (map.containsKey("Text")) {
                    this.insertText((String) map.get("Text"));
                }
            }
        }
    }

    /**
     * Inserts at the selection start and moves the caret to just after the inserted text. Example:
     * with "ab" and the caret at 1, inserting "XY" gives "aXYb" with the caret at 3.
     */
    private void insertText(final String value) {
        if (!searchEnabled) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(value)) {
            int curpos = searchInput.getSelectionStart();
            searchInput.getText().insert(searchInput.getSelectionStart(), value);
            searchInput.setSelection(curpos + value.length(), curpos + value.length());
        }
    }

    /**
     * Order matters: multiSelect and checkedItems must be set before resetSearch, which picks the
     * footer from multiSelect, and the footer must exist before setupCheckAll looks up
     * footer_chkall. In multi-select the first id in viewId is used as the check-box view;
     * otherwise 0 means no check column. A null cursor gives zero items.
     */
    public void setCursorData(Cursor cursor, int mrlViewId, String[] columnName, int[] viewId, boolean closeOnStop, boolean acceptCheck) {
        this.closeCursorOnStop = closeOnStop;
        this.cursor = cursor;
        this.itemCount = cursor == null ? 0 : this.cursor.getCount();
        this.dataType = 1;
        CursorRowAdapter adapter = new CursorRowAdapter(context, mrlViewId, cursor, columnName, viewId);
        this.multiSelect = acceptCheck;
        this.checkedItems = adapter.getCheckedStates();
        this.resetSearch();
        adapter.setCheckListener(new CursorRowAdapter.OnCheckChangedListener() {

            @Override
            public void onChecked(int pos, boolean checked) {
                onItemChecked(pos, checked);
            }
        });
        adapter.setFixedWidth(this.listWidth);
        adapter.setHideIfMissing(true);
        adapter.setCheckColumn(this.multiSelect ? viewId[0] : 0);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        this.adapter = adapter;
        this.setupCheckAll();
    }

    public void setSearchEnabled(Boolean value) {
        this.searchEnabled = value;
    }

    /**
     * Returns null when search is disabled, even if text was typed.
     */
    public String getSearchText() {
        return !searchEnabled ? null : searchInput.getText().toString();
    }

    /**
     * Puts the caret at the end; text must not be null, because its length is read.
     */
    public void setSearchText(String text) {
        searchInput.setText(text);
        searchInput.setSelection(text.length(), text.length());
    }

    /**
     * Clears the search box, shows or hides the query panel and switches the footer. A stretchable
     * column 0 marks the multi-select footer from initFooterColumns, while initListeners rebuilds
     * an unstretched footer with OK hidden. Example: a multi-select load after a single-select one
     * finds column 0 unstretched and calls initFooterColumns, which rebuilds the footer without
     * hiding OK.
     */
    private void resetSearch() {
        searchInput.setText("");
        findViewById(Id.datalist_pnl_qry).setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
        if (multiSelect) {
            if (!buttonTable.isColumnStretchable(0)) {
                this.initFooterColumns();
            }
        } else if (buttonTable.isColumnStretchable(0)) {
            this.initListeners();
        }
    }

    /**
     * Applies only in multi-select. Checking the box marks positions 0 to itemCount-1 and runs
     * onItemChecked for each, so with search on, every row's Text is inserted into the box in
     * turn. Unchecking clears all marks. Either way, the adapter is then told to redraw.
     */
    private void setupCheckAll() {
        if (this.multiSelect) {
            final CheckBox checkAll = (CheckBox) findViewById(Id.footer_chkall);
            checkAll.setVisibility(View.VISIBLE);
            checkAll.setChecked(false);
            checkAll.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    if (checkAll.isChecked()) {
                        for (int pos = 0; pos < itemCount; pos++) {
                            checkedItems.append(pos, true);
                            onItemChecked(pos, true);
                        }
                        notifyAdapter();
                    } else {
                        checkedItems.clear();
                        notifyAdapter();
                    }
                }
            });
        }
    }

    /**
     * Refreshes whichever of the three adapter kinds is current; any other value, including null,
     * is ignored.
     */
    private void notifyAdapter() {
        if (adapter instanceof MapListAdapter) {
            ((MapListAdapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof JsonListAdapter) {
            ((JsonListAdapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof CursorRowAdapter) {
            ((CursorRowAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected void onInitExtra() {
        TextView tvTitle = (TextView) findViewById(Id.title_text);
        tvTitle.setText("");
        tvTitle.setTextSize(20);
        listView.setBackgroundColor(Color.WHITE);
        // Keeps the list hidden until a data setter shows it.
        listView.setVisibility(View.GONE);
        listWidth = getContext().getResources().getDimensionPixelSize(Dimen.pub_dialogwidth_min);
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Example: a 600 px minimum and a 1080 px display give a row width of 1080 px.
        listWidth = Math.max(listWidth, width);
        LinearLayout panel = (LinearLayout) findViewById(Id.datalist_pnl_qry);
        inflater.inflate(Layout.dialog_edittext, panel);
        panel.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // -2 is WRAP_CONTENT, so the panel sizes to the inflated search row.
        params.height = -2;
        searchInput = (EditText) findViewById(Id.edittext);
        ((Button) findViewById(Id.btn0)).setOnClickListener(searchClickListener);
        ((Button) findViewById(Id.btn1)).setOnClickListener(keyPadClickListener);
        ((Button) findViewById(Id.btn2)).setOnClickListener(keyPadClickListener);
        ((Button) findViewById(Id.btn3)).setOnClickListener(keyPadClickListener);
        // Starts in single-select footer mode with OK hidden; the data setters may switch it.
        this.initListeners();
    }

    private View.OnClickListener keyPadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Inserts the button's label at the caret; a button with empty text inserts a space.
            Button btn = (Button) v;
            String value = btn.getText().toString();
            if (StringUtils.isNullOrEmpty(value)) {
                value = " ";
            }
            searchInput.getText().insert(searchInput.getSelectionStart(), value);
        }
    };

    public void setSearchClickListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (searchListener != null) {
                // Passes the EditText itself, and the listener reads the text from it.
                searchListener.onSearch(searchInput);
            }
        }
    };

    /**
     * Mirrors setCursorData for a JSON array: a null array gives zero items, in multi-select
     * rowfiedls[0] is the check-box view id, and nothing is closed on stop.
     */
    public void setJsonData(JSONArray array, int textViewId, String[] textView, int[] rowfiedls, boolean acceptCheck) {
        this.closeCursorOnStop = false;
        this.dataType = 2;
        this.itemCount = array == null ? 0 : array.length();
        JsonListAdapter adapter = new JsonListAdapter(context, textViewId, array, textView, rowfiedls);
        this.multiSelect = acceptCheck;
        this.checkedItems = adapter.getCheckedStates();
        this.resetSearch();
        adapter.setCheckChangeListener(new JsonListAdapter.CheckChangeListener() {

            @Override
            public void onChecked(int pos, boolean checked) {
                onItemChecked(pos, checked);
            }
        });
        adapter.setFixedWidth(this.listWidth);
        adapter.setHideMissing(true);
        adapter.setCheckboxId(this.multiSelect ? rowfiedls[0] : 0);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        this.adapter = adapter;
        this.setupCheckAll();
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignored in multi-select, where rows are toggled by check boxes and OK returns them. In
        // single-select the row object goes to the listener with position -1, and then the dialog
        // cancels.
        if (!multiSelect) {
            if (itemSelectListener != null) {
                itemSelectListener.onItemSelect(this, parent.getItemAtPosition(position), -1);
            }
            this.cancel();
        }
    }

    @Override
    protected void onOkClicked(String action) {
        // Collects the rows whose checked value is true, in checkedItems key order. Cursor rows
        // are turned into JSON with the cursor's column names; JSON and map rows are added as they
        // are. The listener gets the list with its size as the position, so checking rows 0 and 2
        // gives a two-element list and 2.
        ArrayList<Object> list = new ArrayList<Object>();
        String[] columnName = dataType == 1 ? cursor.getColumnNames() : null;
        for (int i = 0; i < checkedItems.size(); ++i) {
            if (checkedItems.valueAt(i)) {
                if (dataType == 1) {
                    list.add(appKeyHandler.getDatabase().cursorRowToJson((Cursor) listView.getItemAtPosition(checkedItems.keyAt(i)), columnName));
                } else {
                    list.add(listView.getItemAtPosition(checkedItems.keyAt(i)));
                }
            }
        }
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(this, list, list.size());
        }
        this.cancel();
    }

    /**
     * Overloads Dialog.setTitle for String arguments and writes to the custom title bar, not the
     * window title; needs onCreate to have run.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(Id.title_text)).setText(title);
    }

    public interface SearchListener {
        void onSearch(EditText editText);
    }

    @Override
    public void dismiss() {
        // Calls the search listener with null before dismissing, which tells a close apart from a
        // search.
        if (searchListener != null) {
            searchListener.onSearch(null);
        }
        super.dismiss();
    }

    @Override
    public void onStop() {
        // Closes the cursor only when the caller handed it over with closeOnStop, then clears the
        // field so it cannot be closed twice.
        if (closeCursorOnStop && cursor != null) {
            this.cursor.close();
            cursor = null;
        }
        super.onStop();
    }
}
