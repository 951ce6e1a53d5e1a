/*
 * Adapts a list of groups and a parallel list of child lists to an expandable list, binding fields
 * of each item to views found by id in inflated layouts. Group and child layouts each have a
 * normal and a selected variant; newGroupView and newChildView inflate one and store the views for
 * the to ids as a View[] tag. bindViews then fills those views from values the subclass returns
 * from getValue, asking groupBinder first. getChildrenCount calls prepareChildren before reading a
 * group's child list, so a subclass can fill children on demand, and every returned row carries
 * its positions in two keyed tags.
 */
package com.ralderel.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.view.FmtTextView;
import com.ralderel.common.view.TextSettable;
import com.ralderel.common.view.ValButton;
import com.ralderel.common.view.ValImageView;
import com.ralderel.common.view.VisibilityTextView;

import java.util.List;

/**
 * T is the group item type and K the child item type.
 */
public abstract class ExpandableRowAdapter<T,K> extends BaseExpandableListAdapter{

	private int groupLayout;
	private int groupSelectedLayout;
	private int childLayout;
	private int childSelectedLayout;

	protected List<T> groups;
	/**
	 * children.get(i) is the child list of groups.get(i).
	 */
	protected List<? extends List<K>> children;
	private String[] groupFrom;
	private int[] groupTo;
	private String[] childFrom;
	private int[] childTo;
	
	protected LayoutInflater inflater;
	/**
	 * Null until set; when set, bindViews asks it first for every view of both group and child
	 * rows.
	 */
	protected ValueBinder groupBinder;

	
	public ExpandableRowAdapter(Context context, List<T> groups,
			int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<K>> children,
			int childLayout, String[] childFrom, int[] childTo) {
		// Passes the same layout for the normal and selected variants, so getGroupView can reuse
		// convert views.
		this(context,groups,groupLayout,groupLayout,groupFrom,groupTo,children,childLayout,childLayout,childFrom,childTo);
	}
	
	/**
	 * Argument order differs between the two pairs: the selected group layout comes before the
	 * normal one, but the normal child layout comes before the selected one.
	 */
	public ExpandableRowAdapter(Context context, List<T> groups,
			int groupSelectLayout, int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<K>> children,
			int childLayout, int childSelectLayout, String[] childFrom, int[] childTo) {
		this.groups = groups;
		this.groupSelectedLayout = groupSelectLayout;
		this.groupLayout = groupLayout;
		this.groupFrom = groupFrom;
		this.groupTo = groupTo;
		this.children = children;
		this.childLayout = childLayout;
		this.childSelectedLayout = childSelectLayout;
		this.childFrom = childFrom;
		this.childTo = childTo;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 查找各视图并以数组形式保存到视图Tag
	 * @param view
	 * @param to
	 */
	private View initHolder(View view, int[] to){
		// A slot stays null when the layout lacks that id, and bindViews skips null slots.
		View[] temp = new View[to.length];
		for(int i=0; i<temp.length; i++){
			temp[i] = view.findViewById(to[i]);
		}
		view.setTag(temp);
		return view;
	}

	public View newChildView(boolean isSelected,ViewGroup parent){
		View view = inflater.inflate(isSelected?childSelectedLayout:childLayout, parent, false);
		return initHolder(view, childTo);
	}
	
	/**
	 * item is a group when isChild is false and a child when it is true.
	 */
	protected abstract Object getValue(Object item, String field, boolean isChild);
	
	/**
	 * Called by getChildrenCount before it reads the group's list, on every count query, so it can
	 * fill children.get(position).
	 */
	protected abstract void prepareChildren(int position);
	
	/**
	 * 单元格赋值
	 * @param view
	 * @param group 数据对象
	 * @param from 字段列表
	 * @param to 视图Id列表
	 * @param isChild 是否子节点
	 */
	protected void bindViews(View view, Object group, String[] from, int[] to, boolean isChild){
        // from is read by the index of the tag array, so it must be at least as long.
        View[] views = (View[]) view.getTag();
        final int count = views.length;
        // 绑定自定义值
        ValueBinder binder = groupBinder;
        
        for (int i = 0; i < count; i++) {
            final View v = views[i];
            if (v != null) {
                Object o = getValue(group, from[i], isChild);
                // A null value and a value whose text is "null" both bind as empty.
                String text = (o==null?"":o.toString());
                if (text == null || "null".equals(text)) text = "";
                boolean bound = false;
                
                if (binder != null) {
                    // The binder gets both the raw value and its text; returning true skips the
                    // built-in binding for that view.
                    bound = binder.bindCustom(v, o, from[i], text);
                }
                
                if (!bound) {
                	if (v instanceof FmtTextView || v instanceof ValImageView 
                    		|| v instanceof ValButton || v instanceof VisibilityTextView){
                    	TextSettable tv = (TextSettable)v;
                    	tv.setText(text);
                    }else if (v instanceof Checkable) {
                    	// A Checkable takes a Boolean value; a CheckBox also takes the text "1" as
                    	// checked. Otherwise a TextView shows the text, and any other Checkable throws.
                    	if(o instanceof Boolean){
                    		((Checkable) v).setChecked((Boolean) o);
                    	}else if (v instanceof CheckBox) {
                    		((CheckBox) v).setChecked("1".equals(text));
                    	}else if (v instanceof TextView) {
                    		bindText((TextView)v, text);
                    	}else{
                    		throw new IllegalStateException(v.getClass().getName() +
                            " should be bound to a Boolean, not a " +
                            (o == null ? "<unknown type>" : o.getClass()));
                    	}
                    }else if (v instanceof CheckBox){
                    	CheckBox chk = (CheckBox)v;
                    	chk.setChecked("1".equals(text));
                    } else if (v instanceof TextView) {
                    	bindText((TextView)v, text);
                    } else if (!(v instanceof TextSettable)) {
                    	// 其它可设置文本的视图不做绑定
                    	if (v instanceof ImageView) {
                    		// An Integer value is used directly as a resource id; any other value
                    		// goes through bindImageValue as text.
                    		if (o instanceof Integer) {
                    			bindImageResource((ImageView)v,((Integer) o).intValue());
                    		} else {
                    			bindImageValue((ImageView)v,text);
                    		}
                    	} else {
                    		throw new IllegalStateException(v.getClass().getName() +
                    				" is not a  view that can be bounds by this SimpleAdapter");
                    	}
                    }
                }
            }
        }        
	}
	
	public void bindImageResource(ImageView view, int imageResource){
		view.setImageResource(imageResource);
	}
	
	public void bindImageValue(ImageView view, String value){
		 try {
			 // A decimal string is taken as a drawable resource id; anything else goes to
			 // setImageURI.
			 int temp = Integer.parseInt(value);
			 view.setImageResource(temp);
		 } 
		 catch (NumberFormatException nfe) {
			 view.setImageURI(Uri.parse(value));
		 }
	}
	
	public void bindText(TextView view, String text){
		view.setText(text);
	}
	
	public View newGroupView(boolean isSelected, ViewGroup parent){
		View view = inflater.inflate(isSelected?groupSelectedLayout:groupLayout, parent, false);
		return initHolder(view,this.groupTo);
	}
	
	@Override
	public K getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group.
        return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            // isLastChild selects the selected child layout; getChildType keeps the two layouts
            // apart when views are recycled.
            v = newChildView(isLastChild, parent);
        } else {
            v = convertView;
        }
        bindViews(v, getChild(groupPosition,childPosition),childFrom,childTo,true);
        // view_tag_id holds the child position and view_tag_col the group position; group rows
        // store -1 there, which tells them apart from child rows.
        v.setTag(ResourceIds.String.view_tag_id, childPosition);
        v.setTag(ResourceIds.String.view_tag_col, groupPosition);
        return v;
	}

	@Override
	public int getChildTypeCount() {
		// Type 1 is the last child of a group and type 0 every other child, matching the layout
		// getChildView picks from isLastChild.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// With 3 children, position 2 is type 1 and positions 0 and 1 are type 0; the call to
		// getChildrenCount also runs prepareChildren.
		return childPosition == getChildrenCount(groupPosition) - 1 ? 1 : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		prepareChildren(groupPosition);
		// The child list is read only after prepareChildren has run for this group.
		return children.get(groupPosition).size();
	}

	@Override
	public T getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
        // Group ids are group positions.
        return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        View v;
        if (convertView == null || groupSelectedLayout != groupLayout) {
            // isExpanded picks the layout, so a group view is inflated anew when the two differ.
            v = newGroupView(isExpanded, parent);
        } else {
            v = convertView;
        }
        bindViews(v, groups.get(groupPosition),groupFrom,groupTo,false);
        v.setTag(ResourceIds.String.view_tag_id, groupPosition);
        v.setTag(ResourceIds.String.view_tag_col, -1);
        return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are reported stable although they are positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
	}
	
	
	
	public static interface ValueBinder{
		/**
		 * 手工绑定字段取值
		 * @param view 视图
		 * @param value 值对象
		 * @param fieldName 字段
		 * @param valueTxt 文本
		 * @return 是否已处理(如否,则走内置处理流程)
		 */
		boolean bindCustom(View view, Object value, String fieldName, String valueTxt);
	}
}
