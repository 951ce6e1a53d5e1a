/*
 * Lists bulletin entries from the local basic-info store under category headers, with each group
 * first collapsed to its first previewCount entries. onCreate reads Category and Title. onInitData
 * loads rows into itemsByCategory and flattens them into items, a header followed by its entries.
 * onInitListeners builds the list, whose adapter draws from items. A header's more button inserts
 * or removes the rest of its group in items and refreshes the adapter. Tapping an entry opens
 * either a nested list or a detail page, depending on the entry's stored PropCount.
 */
package com.ralderel.pit.bbs;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSListActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyView;
    private String category, title;
    /**
     * Maps a group key (counter, dot, Reserved1 value) to that group's entries in cursor order.
     */
    private Map<String, ArrayList<Map<String, String>>> itemsByCategory;
    /**
     * Number of entries shown per group while it is collapsed; a group with more entries than this
     * gets a more button.
     */
    private int previewCount = 3;
    /**
     * Flat rows shown by the adapter: header maps with IsCategory "true" and a HasMore flag, each
     * followed by its visible entry maps.
     */
    private List<Map<String, String>> items;
    /**
     * Toggles one header's group. HasMore "1" means collapsed with hidden entries, "-1" means
     * expanded and "0" means nothing is hidden. The header position and group key come from the
     * view tags set in bindItemView.
     */
    private android.view.View.OnClickListener moreClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.string.app_key);
            String title = v.getTag(R.string.app_key2).toString();
            List<Map<String, String>> list = itemsByCategory.get(title);
            if ("1".equals(items.get(position).get("HasMore"))) {
                items.get(position).put("HasMore", "-1");
                // The hidden entries go right after the header and its previews. For example, a
                // header at position 5 with previewCount 3 gets its group's entries from index 3
                // onward inserted at 9. The sublist starts at the literal 3, which equals
                // previewCount's value.
                items.addAll(position + previewCount + 1, itemsByCategory.get(title).subList(3, list.size()));

            } else {
                items.get(position).put("HasMore", "1");
                // Collapsing removes the group's hidden entries from items by map equality, which
                // leaves the header and its previews in place.
                items.removeAll(itemsByCategory.get(title).subList(3, list.size()));
            }
            GuideListAdapter adapter = (GuideListAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Adapter over items. Each recycled row keeps its child views in a View array tag, so binding
     * does not have to look them up again.
     */
    class GuideListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        protected View createItemView(int position, ViewGroup parent) {
            View convertView = inflater.inflate(R.layout.health_guidelist_item, parent, false);
            // Holder slots are 0 header layout, 1 entry layout, 2 header text, 3 more button and 4
            // entry text; bindItemView depends on this order.
            View[] holder = new View[5];
            holder[0] = convertView.findViewById(R.id.health_guidelist_item_category_ly);
            holder[1] = convertView.findViewById(R.id.health_guidelist_item_content_ly);
            holder[2] = convertView.findViewById(R.id.health_guidelist_item_category);
            holder[3] = convertView.findViewById(R.id.health_guidelist_item_more);
            holder[4] = convertView.findViewById(R.id.health_guidelist_item_name);
            convertView.setTag(holder);
            return convertView;
        }

        protected void bindItemView(View convertView, int position) {
            Map<String, String> item = items.get(position);
            if (item != null) {
                View[] holder = (View[]) convertView.getTag();
                String title = item.get("Title");
                String isCategory = item.get("IsCategory");
                String moreTag = item.get("HasMore");
                if ("true".equals(isCategory)) {
                    ((TextView) holder[2]).setText(title);
                    holder[0].setVisibility(View.VISIBLE);
                    holder[1].setVisibility(View.GONE);
                    // The listener is cleared first because a recycled row may still carry the
                    // listener of an earlier header.
                    holder[3].setOnClickListener(null);
                    if ("1".equals(moreTag) || "-1".equals(moreTag)) { //有更多
                        holder[3].setTag(R.string.app_key, position);
                        holder[3].setTag(R.string.app_key2, title);
                        holder[3].setOnClickListener(moreClickListener);
                        holder[3].setVisibility(View.VISIBLE);
                        // Expanded headers show the up icon and collapsed ones the down icon.
                        // Bounds are set explicitly because setCompoundDrawables draws with the
                        // drawable's current bounds.
                        int moreIcon1 = R.drawable.pic_bbs_up;
                        if ("1".equals(moreTag)) { //更多
                            moreIcon1 = R.drawable.pic_bbs_down;
                        }
                        int iconSize = getResources().getDimensionPixelSize(R.dimen.btn_img_size);
                        Drawable moreIcon = getResources().getDrawable(moreIcon1);
                        moreIcon.setBounds(0, 0, iconSize, iconSize);
                        ((TextView) holder[3]).setCompoundDrawables(moreIcon, null, null, null);
                    } else {
                        holder[3].setVisibility(View.GONE);
                    }
                } else {
                    holder[0].setVisibility(View.GONE);
                    holder[1].setVisibility(View.VISIBLE);
                    ((TextView) holder[4]).setText(title);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView(position, parent);
            }
            bindItemView(convertView, position);
            return convertView;
        }
    }

    /**
     * Reads the rows for sqlClause and groups them by Reserved1, appending each new group key to
     * categories in order. Each entry keeps Title, Content and PropCount, with PropCount stored
     * under the empty-string key that openItem reads.
     */
    private void loadCategories(String sqlClause, List<String> categories) {
        int i = 0;
        Cursor cursor = settings.queryBasicInfo(ThemeHelper.tenantId, sqlClause, "-1", "1");
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String title = cursor.getString(cursor.getColumnIndex("Name"));
                // Builds the candidate key with the current counter. A miss means the group has
                // changed, so the counter is increased and the key rebuilt. Only consecutive rows
                // share a group: rows with Reserved1 values A, A, B, A give the keys "1.A", "1.A",
                // "2.B", "3.A".
                String category = i + "." + cursor.getString(cursor.getColumnIndex("Reserved1"));
                String content = cursor.getString(cursor.getColumnIndex("Reserved2"));
                String prop = cursor.getString(cursor.getColumnIndex("PropCount"));
                if (!AppTextUtils.isNullOrEmpty(category)) {
                    if (!itemsByCategory.containsKey(category)) {
                        category = ++i + "." + cursor.getString(cursor.getColumnIndex("Reserved1"));
                        categories.add(category);
                        itemsByCategory.put(category, new ArrayList<Map<String, String>>());
                    }
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("Title", title);
                    item.put("Content", content);
                    item.put("", prop);
                    itemsByCategory.get(category).add(item);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * An entry whose PropCount is "-1" opens a nested list with its Content as the category; any
     * other value opens the detail page with its Title and Content.
     */
    private void openItem(Map<String, String> item) {
        if ("-1".equals(item.get(""))) {
            Intent intent = new Intent(this, BBSListActivity.class);
            intent.putExtra("Title", item.get("Title"));
            intent.putExtra("Category", item.get("Content"));
            startActivity(intent);
        } else {

            Intent intent = new Intent(this, BBSDetailActivity.class);
            intent.putExtra("Title", item.get("Title"));
            intent.putExtra("Content", item.get("Content"));
            startActivity(intent);
        }
    }

    /**
     * Shows the empty view when there are no rows; otherwise installs a new adapter over items.
     */
    protected void updateView() {
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new GuideListAdapter());
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        List<String> categories = new ArrayList<String>();
        itemsByCategory = new HashMap<String, ArrayList<Map<String, String>>>();
        items = new ArrayList<Map<String, String>>();
        // With no category given, HospGuide is tried first, and BullitBoard is used if HospGuide
        // yields no groups.
        if (AppTextUtils.isNullOrEmpty(category)) {
            category = "HospGuide";
            loadCategories(category, categories);
            if (categories.isEmpty())
                category = "BullitBoard";
        }
        // Loads the given category, or BullitBoard after the fallback; this is skipped when
        // HospGuide has already produced groups.
        if (categories.isEmpty())
            loadCategories(category, categories);
        if (!categories.isEmpty()) {
            for (String category : categories) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("Title", category);
                item.put("Content", "");
                item.put("IsCategory", "true");
                items.add(item);
                List<Map<String, String>> itemsByCategory1 = itemsByCategory.get(category);
                // A group longer than previewCount starts collapsed, with only its first
                // previewCount entries in items. HasMore can be set after the header is added
                // because items holds that same map.
                boolean hasMore = itemsByCategory1.size() > previewCount;
                item.put("HasMore", hasMore ? "1" : "0");
                if (hasMore) {
                    items.addAll(itemsByCategory1.subList(0, previewCount));
                } else {
                    items.addAll(itemsByCategory1);
                }
            }
        }
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        okButton.setVisibility(View.INVISIBLE);
        titleText.setText(AppTextUtils.isNullOrEmpty(title) ? getString(R.string.bbs_title) : title);
        inflater.inflate(R.layout.health_guidelist, contentLayout);
        emptyView = (TextView) findViewById(R.id.health_guidelist_empty);
        listView = (ListView) findViewById(R.id.health_guidelist_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header rows are ignored; only entry rows open something.
                Map<String, String> item = items.get(position);
                if (item != null && !"true".equals(item.get("IsCategory")))
                    openItem(item);
            }
        });
        updateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the launching intent, so a re-created list keeps its
        // category and title; both are read before init.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getString("Category");
            title = bundle.getString("Title");
        }
        super.init(savedInstanceState, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the same list.
        outState.putString("Category", category);
        outState.putString("Title", title);
    }
}
