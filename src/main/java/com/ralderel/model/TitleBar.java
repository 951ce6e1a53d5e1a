/*
 * Sets up an activity's custom window title bar and collects its views in a map under fixed keys
 * such as BTN_BACK and TXT_TITLE, unless a customizer fills the map itself. When customWindowTitle
 * is true, the constructor requests the custom title feature and then lets the caller's
 * ContentInitializer set the content. For that reason it must run before the activity sets its
 * content. A message view in the bar, when present, opens MsgListActivity on click.
 */
package com.ralderel.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralderel.pit.msg.MsgListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;

public class TitleBar {
    protected HashMap<String, View> views;
    protected Activity activity;

    protected View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent it = new Intent(TitleBar.this.activity, MsgListActivity.class);
            TitleBar.this.activity.startActivity(it);
        }
    };

    public interface ContentInitializer {
        public void initContent();
    }

    public interface TitleBarCustomizer {
        public boolean customize(HashMap<String, View> addTo);
    }

    /**
     * Uses the default app title layout and requests the custom title feature, so initContent must
     * not be null.
     */
    public TitleBar(Activity refActivity, boolean customTitleBar, ContentInitializer initContent) {
        this(refActivity, customTitleBar, initContent, null, true, R.layout.titlebar_app);
    }

    public TitleBar(Activity refActivity, boolean customTitleBar,
            ContentInitializer initContent, boolean customWindowTitle) {
        this(refActivity, customTitleBar, initContent, null, customWindowTitle, R.layout.titlebar_app);
    }

    public TitleBar(Activity refActivity, boolean customTitleBar,
            ContentInitializer initContent,
            TitleBarCustomizer customizer,
            boolean customWindowTitle,
            int customTitleLayout) {
        // The feature request needs an initializer to set the content afterwards, so asking for it
        // without one is rejected.
        if(customWindowTitle && initContent == null)
            throw new RuntimeException("requestWindowFeature is call but ContentViewInterface is null !");

        // With customTitleBar false nothing is set up and views stays null, so getView cannot be
        // used.
        if(customTitleBar) {
            this.activity = refActivity;
            views = new HashMap<String, View>();
            if(customWindowTitle)
                refActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
            // The content is set only after requestWindowFeature, because Android requires the
            // feature request to come first.
            if(initContent != null)
                initContent.initContent();
            //title
            refActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayout);
            boolean notSuccess = true;
            // A customizer that returns true has filled views itself, and the default lookups are
            // skipped.
            if(customizer != null)
                notSuccess = !customizer.customize(views);
            if(notSuccess) {
                // findViewById returns null for an id the layout lacks, so map entries can be
                // null.
                views.put("BTN_BACK", refActivity.findViewById(R.id.title_btn_back));
                views.put("BTN_OK", refActivity.findViewById(R.id.title_btn_common));
                views.put("BTN_REF", refActivity.findViewById(R.id.title_btn_refresh));
                views.put("TXT_TITLE", refActivity.findViewById(R.id.title_text));
                View v_msg = refActivity.findViewById(R.id.title_msg);
                // The message view carries the title_bag view as its tag.
                if(v_msg != null)
                    v_msg.setTag(refActivity.findViewById(R.id.title_bag));
                views.put("TXT_BAG", v_msg);
                if(v_msg != null)
                    v_msg.setOnClickListener(titleClickListener);
            }
            // The soft keyboard starts hidden for the activity.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    public View getView(String name) {
        return views.get(name);
    }
}
