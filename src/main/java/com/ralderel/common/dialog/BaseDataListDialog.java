/*
 * Provides a full-screen, untitled dialog that shows a list with an optional title bar, query
 * panel and a footer of OK and Cancel buttons, for subclasses to fill in. onCreate sets the
 * content layout, creates the inflater, looks up the list and inflates the title bar, and only
 * then calls the onInitExtra hook, so subclasses can use inflater and listView there. Footer
 * clicks go to onOkClicked and onCancelClicked, list clicks go to onItemSelected once
 * initListeners has run, and show calls onShown afterwards. Key events go first to the application
 * object when key handling and the debug flag are both on, and otherwise to the default dialog
 * handling.
 */
package com.ralderel.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import com.ralderel.common.ResourceIds.Id;
import com.ralderel.common.ResourceIds.Layout;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.ui.BaseGlobal;

import java.io.Serializable;

public class BaseDataListDialog extends Dialog implements Serializable {

    /**
     * Context passed to the constructor; used for the inflater, the icons, and to reach the
     * application object during key dispatch.
     */
    protected Context context;
    /**
     * Null until onCreate creates it, so any init method that inflates views must run after that
     * point.
     */
    protected LayoutInflater inflater;
    /**
     * Bound in initListView; stays null if the layout has no list id, which initListView and
     * initListeners both check.
     */
    protected ListView listView;
    /**
     * Set by initFooter; initFooterColumns and subclasses that read it need initFooter to have run
     * first.
     */
    protected TableLayout buttonTable;
    protected ItemSelectListener itemSelectListener;
    protected int selectMode = 0;
    protected BaseGlobal appKeyHandler;
    /**
     * Defaults to false, so key events take the default dialog path until it is set.
     */
    protected boolean keyHandlingEnabled;

    public BaseDataListDialog(final Context context, final BaseGlobal keyHandler) {
        super(context);
        this.context = context;
        this.appKeyHandler = keyHandler;
    }

    /**
     * Called from onCreate before any findViewById, so an override can swap the layout as long as
     * the same ids exist.
     */
    protected void initContent() {
        setContentView(Layout.pub_datalist);
    }

    /**
     * Leaves the list unclickable until initListeners attaches the item listener.
     */
    protected void initListView() {
        this.listView = (ListView) findViewById(Id.datalist_list);
        if (listView != null) {
            listView.setClickable(false);
            listView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Inflates the shared title bar into the title panel and sets the default icon; skipped when
     * the layout has no title panel.
     */
    protected void initTitleBar() {
        LinearLayout pnlTitle = (LinearLayout) findViewById(Id.datalist_pnl_title);
        if (pnlTitle != null) {
            View view = inflater.inflate(Layout.dialog_titlebar, pnlTitle);
            pnlTitle.setVisibility(View.VISIBLE);
            ImageView imgTitle = (ImageView) view.findViewById(Id.title_img);
            imgTitle.setImageDrawable(DisplayUtils.getDefaultIcon(context));
        }
    }

    /**
     * Hook for the footer OK button; receives the button's label text and does nothing here.
     */
    protected void onOkClicked(String action) {
    }

    /**
     * Rebuilds the footer each time it is called: removeAllViews drops any earlier bar, so calls
     * from initListeners and initFooterColumns replace the bar instead of stacking a second one,
     * and the button listeners are attached to the new views.
     */
    protected void initFooter() {
        LinearLayout pnlFooter = (LinearLayout) findViewById(Id.datalist_pnl_footer);
        pnlFooter.removeAllViews();
        View view = inflater.inflate(Layout.dialog_footerbar, null, false);
        pnlFooter.setBackgroundColor(Color.parseColor("#EFEFF4"));
        android.widget.LinearLayout.LayoutParams re = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 4 dp top gap above the footer bar, converted to pixels for the current screen
        // density.
        re.topMargin = DisplayUtils.dpToPx(getContext(), 4.0F);
        pnlFooter.addView(view, re);

        ((Button) findViewById(Id.footer_btn_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        ((Button) findViewById(Id.footer_btn_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the button's visible label as the action string.
                onOkClicked(((Button) v).getText().toString());
            }
        });
        buttonTable = (TableLayout) findViewById(Id.footer_pnl_btn);
        pnlFooter.setVisibility(View.VISIBLE);
    }

    protected void onCancelClicked() {
        cancel();
    }

    /**
     * Rebuilds the footer and stretches columns 0 and 4 of the new button table, without hiding
     * OK. SearchableListDialog treats a stretchable column 0 as the sign of its multi-select
     * footer.
     */
    protected void initFooterColumns() {
        this.initFooter();
        buttonTable.setColumnStretchable(0, true);
        buttonTable.setColumnStretchable(4, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in initContent, because Android rejects window features
        // requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.initContent();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.initListView();
        this.initTitleBar();
        // Subclass hook; runs last, after the list, inflater and title bar exist.
        this.onInitExtra();
    }

    protected void onInitExtra() {
    }

    /**
     * Enables row clicks and rebuilds the footer with OK hidden, which leaves only Cancel. Because
     * the footer is rebuilt, buttonTable then points to a fresh table with no stretched columns.
     */
    protected void initListeners() {
        if (listView != null) {
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(parent, view, position, id);
                }
            });
        }
        this.initFooter();
        Button okButton = (Button) findViewById(Id.footer_btn_ok);
        okButton.setVisibility(View.GONE);
    }

    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    public void setItemSelectListener(final ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    /**
     * Returns true only when both flags are on and the application object consumes the key. The
     * application context must be a BaseGlobal, or the cast throws.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent e) {
        if (keyHandlingEnabled && DisplayUtils.debugMode) {
            BaseGlobal app = (BaseGlobal) context.getApplicationContext();
            return app.onDialogKeyDown(this, keyCode, e);
        }
        return false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent e) {
        if (keyHandlingEnabled && DisplayUtils.debugMode) {
            BaseGlobal app = (BaseGlobal) context.getApplicationContext();
            return app.onDialogKeyUp(this, keyCode, e);
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A consumed key stops here; otherwise normal Dialog handling runs, such as the back key
        // cancelling.
        if (this.dispatchKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        if (this.dispatchKeyUp(keyCode, e)) {
            return true;
        }
        return super.onKeyUp(keyCode, e);
    }

    protected void onShown() {
    }

    @Override
    public void show() {
        // onShown runs only after the window has been shown.
        super.show();
        this.onShown();
    }

    /**
     * Callback for a chosen item. What position means depends on the subclass: a row index, -1, or
     * the size of a list.
     */
    public interface ItemSelectListener {
        void onItemSelect(BaseDataListDialog dialog, Object item, int position);
    }
}
