/*
 * Binds a list of group maps and a parallel list of child-map lists to an expandable list, copying
 * the map value named by each from-key into the subview whose id sits at the same index of the
 * matching to-id array. Each new row looks up its target subviews once and caches them as a View[]
 * tag, and every later bind walks that array. getGroupView and getChildView both create or reuse a
 * row, fill it through bindViewValues, then add keyed position tags. Group rows can use separate
 * expanded and collapsed layouts, and the last child of a group can use its own layout.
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

import com.ralderel.common.R;
import com.ralderel.common.view.FmtTextView;
import com.ralderel.common.view.TextSettable;
import com.ralderel.common.view.ValButton;
import com.ralderel.common.view.ValImageView;
import com.ralderel.common.view.VisibilityTextView;

import java.util.List;
import java.util.Map;

/**
 * 用于从配适将Map的list填充到视图上，并以可展开形式显示，类似于基于Map的SimpleAdapter
 */
@SuppressWarnings("rawtypes")
public class MapExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * When the expanded and collapsed layouts differ, getGroupView inflates a new row on every
     * call instead of reusing convertView.
     */
    private int expandedGroupLayout;
    private int collapsedGroupLayout;
    private int childLayout;
    private int lastChildLayout;
    protected String[] groupFromKeys;
    protected int[] groupToIds;
    protected String[] childFromKeys;
    protected int[] childToIds;
    protected LayoutInflater inflater;
    /**
     * childData.get(g) must hold the children of groups.get(g), because counts and lookups index
     * both lists by the same group position.
     */
    protected List<? extends Map<String, ?>> groups;
    protected List<? extends List<? extends Map<String, ?>>> childData;
    /**
     * Stays null unless a subclass assigns it; while it is null, every view goes through the
     * built-in binding in bindViewValues.
     */
    protected ItemViewBinder viewBinder;
	
	public interface ItemViewBinder {
		/**
		 * 将在控件与数据绑定设置数据时调用，仅适用于值需要二次处理的情况
		 * @param view 用于明确显示的控件；
		 * @param data 是实际数据，当视图是数字型的值时，可以是数字；
		 * @param textRepresentation 数据的不带格式的字符窜表示，是对data调用toString()的结果，通常用于摘要显示；
		 * @return 如果已在本方法中对数据进行绑定处理，则返回true，否则返回false
		 */
		public abstract boolean setViewValue(View view, Object data, String fromKey, String textRepresentation);
	}

	/**
	 * Stores the arrays as given; groupFrom and childFrom must be at least as long as groupTo and
	 * childTo, since binding reads from[i] for each cached view i.
	 */
	@SuppressWarnings("unchecked")
	public MapExpandableAdapter(Context context, List<? extends Map<String, ?>> groups, int expandedGroupLayout,
            int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
            int lastChildLayout, String[] childFrom, int[] childTo) {
        this.groups = groups;
        this.expandedGroupLayout = expandedGroupLayout;
        this.collapsedGroupLayout = collapsedGroupLayout;
        this.groupFromKeys = groupFrom;
        this.groupToIds = groupTo;

        this.childData = childData;
        this.childLayout = childLayout;
        this.lastChildLayout = lastChildLayout;
        this.childFromKeys = childFrom;
        this.childToIds = childTo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Passes childLayout as both the normal and the last-child layout, so every child row uses the
	 * same layout.
	 */
	public MapExpandableAdapter(Context context, List<? extends Map<String, ?>> groups, int expandedGroupLayout,
            int collapsedGroupLayout, String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
            String[] childFrom, int[] childTo) {
	    this(context, groups, expandedGroupLayout, collapsedGroupLayout, groupFrom, groupTo, childData, childLayout,
	            childLayout, childFrom, childTo);
	} 

	/**
	 * Builds the holder array that bindViewValues reads: slot i gets the subview with toIds[i], or
	 * null if the layout lacks that id, and null slots are skipped when binding. The holder goes
	 * in the unkeyed tag, so the keyed position tags set later do not replace it.
	 */
	private View tagViews(View result, int[] toIds) {
        // 将所有需要显示数据的控件对象放入tag中
        View[] holder = new View[toIds.length];
        final int len = toIds.length;
        for (int i = 0; i < len; i++) {
            holder[i] = result.findViewById(toIds[i]);
        }
        result.setTag(holder);
        
        return result;
	}
	
	/**
	 * 创建新的子视图，并将需显示数据的子控件保存在视图的tag中。
	 * 数据填充已在getChildView()中默认实现，一般情况下不需重载本方法。
	 * 
	 * @param isLastChild
	 *            是否是最后一个子项目
	 * @param parent
	 *            父容器
	 * @return 返回新的视图
	 */
    public View newChildView(boolean isLastChild, ViewGroup parent) {
        // The layout is chosen only when a view is created; getChildType keeps last-child views
        // apart when views are recycled.
        return tagViews(inflater.inflate((isLastChild) ? this.lastChildLayout : this.childLayout, 
                parent, false), childToIds);
    }
    
    /**
     * 返回给定的组与子项目位置的数据
     */
    public Map<String, ?> getChildData(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

	/**
	 * Expects itemView's tag to be the View[] from tagViews. For each non-null slot, a missing or
	 * null value becomes an empty string, and so does a value whose toString is "null". The binder
	 * runs first, and only when it returns false does the type chain run; its order matters
	 * because check boxes and many other widgets are also TextViews. View types the chain does not
	 * handle throw IllegalStateException.
	 */
	protected void bindViewValues(View itemView, Map<String, ?> dataSet, String[] from, int[] to, boolean isChild) {
		View[] holderViews = (View[]) itemView.getTag();
		final int holderLen = holderViews.length;
		final ItemViewBinder binder = viewBinder;

		for (int i = 0; i < holderLen; i++) {
			final View vv = holderViews[i];

			if (vv != null) {
				final Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();
				if (text == null || "null".equals(text))
					text = "";

				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(vv, data, from[i], text);
				}

				if (!bound) {
					if (vv instanceof FmtTextView
							|| vv instanceof ValImageView
							|| vv instanceof ValButton
							|| vv instanceof VisibilityTextView) {
						((TextSettable) vv).setText(text);
					} else if (vv instanceof Checkable) {
						// CheckBox implements Checkable, so check boxes are handled here. A
						// Boolean sets the state, "1" or "0" sets a CheckBox's state, and other
						// values become the text.
						if (data instanceof Boolean) {
							((Checkable) vv).setChecked((Boolean) data);
						} else if (vv instanceof CheckBox && ("1".equals(text) || "0".equals(text))) {
							((Checkable) vv).setChecked("1".equals(text));
						} else if (vv instanceof TextView) {
							// Note: keep the instanceof TextView check
							// at the bottom of these
							// ifs since a lot of views are TextViews
							// (e.g. CheckBoxes).
							setTextValue((TextView) vv, text);
						} else {
							throw new IllegalStateException(vv.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ (data == null ? "<unknown type>"
											: data.getClass()));
						}
					} else if (vv instanceof CheckBox) {
						CheckBox cb = (CheckBox) vv;
						cb.setChecked("1".equals(text));
					} else if (vv instanceof TextView) {
						// Note: keep the instanceof TextView check at
						// the bottom of these
						// ifs since a lot of views are TextViews (e.g.
						// CheckBoxes).
						setTextValue((TextView) vv, text);
					} else if (vv instanceof TextSettable) {
						// 其它TextSettable视图在此不作绑定
					} else if (vv instanceof ImageView) {
						// An Integer is taken as a drawable resource id and passed to setImage;
						// any other value goes through setImageFromString as text.
						if (data instanceof Integer) {
							setImage((ImageView) vv, (Integer) data);
						} else {
							setImageFromString((ImageView) vv, text);
						}
					} else {
						throw new IllegalStateException(vv.getClass().getName()
								+ " is not a "
								+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * 填充视图中的图片数据，可由具体的类继承
	 * 
	 * @param vv
	 *            显示图片的控件对象
	 * @param value
	 *            图片资源id
	 */
	public void setImage(ImageView vv, int value) {
		vv.setImageResource(value);
	}

	/**
	 * 填充视图中的图片数据，可由具体的类继承
	 * 
	 * @param vv
	 *            显示图片的控件对象
	 * @param value
	 *            图片的引用，字符串类型
	 */
	public void setImageFromString(ImageView vv, String value) {
		// A string that parses as an int is used as a resource id; any other string is parsed as a
		// URI and passed to setImageURI.
		try {
			int iv = Integer.parseInt(value);
			vv.setImageResource(iv);
		} catch (NumberFormatException nfe) {
			vv.setImageURI(Uri.parse(value));
		}
	}

	/**
	 * 填充视图中的文本数据，可由具体的类继承，如果没有挂接ItemViewBinder或其未处理，则本方法会被调用
	 * 
	 * @param vv
	 *            显示文本的控件对象
	 * @param text
	 *            文本内容
	 */
	public void setTextValue(TextView vv, String text) {
		vv.setText(text);
	}	
	
	/**
	 * 创建新的组视图，并将需显示数据的子控件保存在视图的tag中。
	 * 数据填充已在getGroupView()中默认实现，一般情况下不需重载本方法。
	 * @param isExpanded
	 *            确定视图组视图的布局
	 * @param parent
	 *            父容器
	 * @return 返回新的视图
	 */
    public View newGroupView(boolean isExpanded, ViewGroup parent) {
        // The layout is chosen from isExpanded at inflation time, and the holder array is built
        // from groupToIds.
        return tagViews(inflater.inflate(isExpanded ? this.expandedGroupLayout : this.collapsedGroupLayout,
                parent, false), groupToIds);
    }
	
	//
	// 下面是实现了接口方法
	//
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildData(groupPosition, childPosition);
	}

	/**
	 * The id is the child's index inside its group, so children of different groups share ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View retView = null;
		// A recycled convertView is bound as it is, keeping the layout it was inflated with.
		if (convertView == null) {
			retView = newChildView(isLastChild, parent);
		} else {
			retView = convertView;
		}

		bindViewValues(retView, getChildData(groupPosition, childPosition), childFromKeys, childToIds, true);
		// Keyed tags leave the holder array in place; view_tag_id holds the child index and
		// view_tag_col holds the group index.
		retView.setTag(R.string.view_tag_id, childPosition);
		retView.setTag(R.string.view_tag_col, groupPosition);

		return retView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View retView = null;
		// With distinct expanded and collapsed layouts, a recycled row may carry the other layout,
		// so a fresh one is inflated; with one shared layout, convertView is reused.
		if (convertView == null || expandedGroupLayout != collapsedGroupLayout) {
			retView = newGroupView(isExpanded, parent);
		} else {
			retView = convertView;
		}

		bindViewValues(retView, groups.get(groupPosition), groupFromKeys, groupToIds, false);
		retView.setTag(R.string.view_tag_id, groupPosition);
		// A view_tag_col of -1 marks a group row, while child rows carry their group index there.
		retView.setTag(R.string.view_tag_col, -1);

		return retView;
	}

	@Override
	public int getChildTypeCount() {
		// Two child types: 0 for ordinary children and 1 for the last child of a group.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Example: a group with 3 children gives type 1 at position 2 and type 0 at positions 0
		// and 1; a group with one child gives type 1 at position 0.
		return childPosition == getChildrenCount(groupPosition) - 1 ? 1 : 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
