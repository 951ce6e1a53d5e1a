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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple <code>JSONArray</code>-based <code>ExpandableListAdapter</code>
 */
public class JsonExpandableListAdapter extends BaseExpandableListAdapter
{
	public interface ExpandableViewBinder {
		/**
		 * Binds the specified data to the specified view.
		 *
		 * @param view The view to bound
		 * @param node The node whose value should be bound to the view
		 * @param fieldName The name of the field, or an empty string if not available.
		 * @param value The value to bind to the node
		 *
		 * @return Returns true if the value was bound to the view, false otherwise
		 *
		 * @see android.widget.SimpleAdapter
		 */
		boolean onBindField(View view, Object node, String fieldName, String value);
	}
	
	private int groupLayoutId;  /// 集团布局文件
	private String[] groupFieldNames;
	private int[] groupViewIds;
	private List<JSONObject> groupData;
	
	private int childLayoutId;
	private String[] childFieldNames;
	private int[] childViewIds;
	/**
	 * childData holds one inner array per group position, each listing that group's children.
	 */
	private JSONArray childData; 
	
	// 选择行与非选择行的布局区别？
	private int groupLayoutSelectedId;  /// 集团布局文件
	private int childLayoutSelectedId;  /// 子布局文件
	
	protected ExpandableViewBinder binder;
	
	private LayoutInflater inflater;
	
	/**
	 * 构建可展开项的适配器
	 * @param context 上下文环境
	 * @param groupLayoutId 平常集团项布局文件
	 * @param groupData 集团数据结构
	 * @param groupFieldNames 集团字段名
	 * @param groupViewIds 集团视图Ids
	 * @param childData 子数据
	 * @param childLayoutId 平常子布局文件
	 * @param childFieldNames 子字段名
	 * @param childViewIds 子视图Ids
	 */
	public JsonExpandableListAdapter(Context context, List<JSONObject> groupData, 
			int groupLayoutSelectedId, int groupLayoutId, String[] groupFieldNames, int[] groupViewIds, 
			JSONArray childData, int childLayoutId, int childLayoutSelectedId,
			String[] childFieldNames, int[] childViewIds)
	{
		this.groupData = groupData;
		this.groupLayoutSelectedId = groupLayoutSelectedId;
		this.groupLayoutId = groupLayoutId;
		this.groupFieldNames = groupFieldNames;
		this.groupViewIds = groupViewIds;
		
		this.childData = childData;
		this.childLayoutId = childLayoutId;
		this.childLayoutSelectedId = childLayoutSelectedId;
		this.childFieldNames = childFieldNames;
		this.childViewIds = childViewIds;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** 
	 * 创建存放视图的视图集
	 * 
	 * @return 获取一个列表的视图 
	 */
	private View createChildHolder(final View convertView)
	{
		int count = childViewIds.length;
		final View[] vs = new View[count];
		for(int i=0; i<count; i++)
			vs[i] = convertView.findViewById(childViewIds[i]);
		convertView.setTag(vs);
		
		return convertView;
	}
	
	/** 
	 * 创建存放视图的视图集
	 * 
	 * @return 获取一个列表的视图 
	 */
	private View createGroupHolder(final View convertView)
	{
		int count = groupViewIds.length;
		final View[] vs = new View[count];
		for(int i=0; i<count; i++)
			vs[i] = convertView.findViewById(groupViewIds[i]);
		convertView.setTag(vs);		
		return convertView;
	}
	
	/**
	 * 创建子项视图
	 * @param isSelected 是否选择
	 * @param parent 父容器
	 * @return 子项的一个列表项
	 */
	public View newChildView(boolean isSelected, ViewGroup parent)
	{
		// getChildView passes isLastChild here, so the last child of a group is inflated from
		// childLayoutSelectedId.
		int layoutId = isSelected ? childLayoutSelectedId : childLayoutId; 
		return inflater.inflate(layoutId, parent, false);
	}
	
	/**
	 * 创建组项视图
	 * @param isSelected 是否选择
	 * @param parent 父容器
	 * @return 组项的一个列表项
	 */
	public View newGroupView(boolean isSelected, ViewGroup parent)
	{
		// getGroupView passes isExpanded, so a group that is expanded uses groupLayoutSelectedId.
		int layoutId = isSelected ? groupLayoutSelectedId : groupLayoutId;
		return inflater.inflate(layoutId, parent, false);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildItem(groupPosition, childPosition);
	}
	
	// 获取可迭代的数据子项对象
	public JSONObject getGroupItem(int groupPosition)
	{
		JSONObject retNode = null;
		if(groupData == null) return retNode;
		retNode = groupData.get(groupPosition);
		return retNode;
	}
	
	// 获取可迭代的数据子项对象
	public JSONObject getChildItem(int groupPosition, int childPosition)
	{
		JSONObject retNode = null;
		if(childData == null) return retNode;
		// childData must have an inner array at every group position asked for; only a null
		// childData is guarded.
		retNode = childData.optJSONArray(groupPosition).optJSONObject(childPosition);
		return retNode;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if(v == null)
		{
			v = newChildView(isLastChild, parent);
			v = createChildHolder(v);
		}
		bindFields(v, false, getChildItem(groupPosition, childPosition), childFieldNames, childViewIds);
		// Child rows carry the child position in view_tag_id and the group position in
		// view_tag_col.
		v.setTag(R.string.view_tag_id, childPosition); // 用真实的Id
		v.setTag(R.string.view_tag_col, groupPosition);
		return v;
	}
	
	@Override
	public int getChildTypeCount()
	{
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		return childPosition == getChildrenCount(groupPosition) - 1 ? 1 : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int retVal = 0;
		if(childData == null) return retVal;
		retVal = childData.optJSONArray(groupPosition).length();
		return retVal;
	}
	

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupItem(groupPosition);
	}
	

	@Override
	public int getGroupCount()
	{
		int retVal = 0;
		if(groupData == null)
			return retVal;
		retVal = groupData.size();
		
		return retVal;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent)
	{
		View v = convertView;
		if(v == null || groupLayoutSelectedId != groupLayoutId)
		{
			v = newGroupView(isExpanded, parent); 
			v = createGroupHolder(v);
		}
		bindFields(v, true, getGroupItem(groupPosition), groupFieldNames, groupViewIds);
		v.setTag(R.string.view_tag_id, groupPosition); // 用真实的Id
		// A view_tag_col of -1 marks the view as a group row, since a child row stores its group
		// position there instead.
		v.setTag(R.string.view_tag_col, -1);
		return v;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	
	/**
	 * bind data filed to view.
	 * @param v	view，视图
	 * @param isGroup 是否分组
	 * @param item 子项
	 * @param fieldNames 字段名
	 * @param viewIds 视图Ids
	 */
	protected void bindFields(View v, boolean isGroup, JSONObject item, String[] fieldNames, int[] viewIds)
	{
		final View[] holder = ((View[])v.getTag());
		final int count = viewIds.length;
		final ExpandableViewBinder binder = this.binder;
		for(int i=0; i<count; i++)
		{
			final View vw = holder[i];
			if(vw == null)
				continue;
			
			Object node = item.opt(fieldNames[i]);
			// The raw value is also passed to the binder, so it can see the original type. A JSON
			// null becomes "null" here and is then shown as "".
			String valStr = node == null ? "" : node.toString();
			if(valStr == null || "null".equals(valStr))
				valStr = "";
			
			boolean bound = false;
			if(binder != null)
				bound = binder.onBindField(vw, node, fieldNames[i], valStr);
			
			if(!bound)
			{
				// Branch order matters: the value views come first, then Checkable before
				// TextView, because a CheckBox is both a Checkable and a TextView.
				if(vw instanceof FmtTextView || vw instanceof ValImageView || vw instanceof ValButton || vw instanceof VisibilityTextView)
				{
					TextSettable tv = (TextSettable)vw;
					tv.setText(valStr);
				}
				else if(vw instanceof Checkable && (node instanceof Boolean || !(vw instanceof CheckBox)))
				{
					// A Checkable takes a Boolean value directly; any other value becomes its text
					// if it is a TextView, and otherwise an exception is thrown.
					if(node instanceof Boolean)
					{
						((Checkable)vw).setChecked((Boolean)node);
					}
					else if(vw instanceof TextView)
					{
						// Note: keep the instanceof TextView check at the bottom of these
						// ifs since a lot of views are TextViews (e.g. CheckBoxes).
						setTextValue((TextView) vw, valStr);
					}
					else
					{
						throw new IllegalStateException(vw.getClass().getName()+" should be bound to a Boolean, not a "+
								(node == null ? "<unknown type>" : node.getClass()));
					}
				}
				else if(vw instanceof CheckBox)   // 1. 校检框
				{
					boolean ck = "1".equals(valStr);
					((CheckBox)vw).setChecked(ck);
				}
				else if(vw instanceof TextView)    // 2. 文本视图处理
				{
					setTextValue((TextView)vw, valStr);
				}
				else if(vw instanceof TextSettable)
				{
					// 其它可设置文本的视图不做处理
				}
				else if(vw instanceof ImageView)
				{
					// Integer values go straight to a resource id. Other values are parsed as text
					// the same way JsonListAdapter does, a number as a resource id and anything
					// else as a URI.
					if(node instanceof Integer)
					{
						setImageResourceValue((ImageView)vw, (Integer)node);
					}
					else
					{
						setImageValue((ImageView)vw, valStr);
					}
				}
				else
				{
					// View types not handled above throw here, rather than being skipped as
					// JsonListAdapter skips them.
					throw new IllegalStateException(vw.getClass().getName() +" is not a " +
							" view that can be bounds by this SimpleAdapter");
				}
			}
		}
	}
	
	/**
	 * 设置图像资源值
	 * @param imageView 图像视图
	 * @param resourceId 资源ID
	 */
	public void setImageResourceValue(ImageView imageView, int resourceId)
	{
		imageView.setImageResource(resourceId);
	}
	
	/**
	 * 设置图片值
	 * 
	 * @param imgVw 图片视图
	 * @param valStr 值
	 */
	public void setImageValue(ImageView imgVw, String valStr)
	{
		try
		{
			int e = Integer.parseInt(valStr);
			imgVw.setImageResource(e);
		}
		catch(NumberFormatException ex)  // 这是个URI
		{
			imgVw.setImageURI(Uri.parse(valStr));
		}
	}
	
	/**
	 * 设置文本值
	 * 
	 * @param tVw 文本显示视图
	 * @param valStr 待显示的文本资料
	 */
	public void setTextValue(TextView tVw, String valStr)
	{
		tVw.setText(valStr);
	}
}
