/*
 * Binds rows of a Cursor to a ResourceCursorAdapter layout by pairing each column name in from
 * with the view id in the same slot of to. newView finds those views once and stores them as a
 * View[] tag, resolveColumns turns the names into cursor column indices, and bindView walks both
 * arrays in step. An optional CursorViewBinder may claim a view before the built-in rules, which
 * choose by view type. A chosen checkbox view id gets per-row checked state kept in a
 * SparseBooleanArray keyed by cursor position, and rows can also get backgrounds by selection or
 * by their place in the list.
 */
package com.ralderel.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.view.FmtTextView;
import com.ralderel.common.view.TextSettable;
import com.ralderel.common.view.ValButton;
import com.ralderel.common.view.ValImageView;
import com.ralderel.common.view.VisibilityTextView;

/**
 * 通用CursorAdapter,功能包括:
 * 1) 定制缺失列的显示
 * 2) 沿用SimpleCursorAdapter的缓存View结构处理:根据View的Id判别Column及适当的操作(取值、选中控制...)
 * 3) 内置复选框、开关等非标准控件的逻辑处理
 */
public class CursorRowAdapter extends ResourceCursorAdapter{
	
	/**
	 * View ids from the constructor's to array; slot i pairs with columnIndices[i] and with slot i
	 * of each row's View[] tag.
	 */
	protected int[] viewIds;
	
	/**
	 * Cursor that column indices are resolved against; swapCursor keeps it in step with the
	 * adapter's cursor.
	 */
	private Cursor cursor;
	/**
	 * Column names kept so that swapCursor can resolve indices again against a new cursor.
	 */
	private String[] originalFrom;
	/**
	 * 指定各字段名称在Cursor中的索引号
	 */
	protected int[] columnIndices;
	
	/** 取值处理器 **/
	public static interface CursorViewBinder{
		/**
		 * 手工绑定Cursor列取值
		 * @param view 视图
		 * @param cursor 游标
		 * @param columnIndex 字段索引号
		 * @return 是否已处理(如否,则走内置处理流程)
		 */
		boolean bindCustom(View view, Cursor cursor, int columnIndex);
	}
	
	/** 选中状态监听器 **/
	public static interface OnCheckChangedListener{
		/**
		 * position is the cursor position of the clicked row, and isChecked is the checkbox state
		 * after the click.
		 */
		void onChecked(int position, boolean isChecked);
	}

	/**
	 * When true, newView returns newCustomView instead of inflating the layout; bindView still
	 * casts the row's tag to View[], so such views must carry one.
	 */
	protected boolean useCustomView;
	protected CursorViewBinder viewBinder;
	/**
	 * Text size in pixels; 0 or below keeps each view's own size.
	 */
	private float textSize = 0;
	/**
	 * View id of the checkbox column; 0 turns the checkbox handling off, because bindView tests
	 * checkColumn != 0.
	 */
	private int checkColumn = 0;
	protected boolean hideIfMissing;
	/** 标识行数据对应的复选框被改变时,需通知使用者 **/
	protected OnCheckChangedListener checkListener;
	/** 以行序号为索引,保存当前行的选中状态 **/
	protected SparseBooleanArray checkedStates;
	
	/** 
	 * 统一定制View宽度
	 */
	protected int fixedWidth = 0;
	/** 
	 * 按行位置(首行/中间行/末行/单行)设置行背景
	 */
	protected boolean useRowBackground = false;
	/**
	 * 显示行背景的视图Id,如未指定则直接显示到行包裹层
	 */
	protected int rowBackgroundViewId;
	/**
	 * 当前选中行
	 */
	protected int selectedPosition = -1;
	/**
	 * Set to 1 by setSelectedBackgroundRes for resource backgrounds; 2 selects the Drawable
	 * fields; any other value skips selection backgrounds.
	 */
	private int backgroundMode;
	private int selectedBackgroundRes;
	private int normalBackgroundRes;
	private Drawable selectedBackgroundDrawable;
	private Drawable normalBackgroundDrawable;
	
	/**
	 * bindView reads from by the index of to, so from must be at least as long as to. With a null
	 * cursor columnIndices stays null until swapCursor supplies a cursor.
	 */
	public CursorRowAdapter(Context context,int layout,Cursor c,String[] from,int[] to){
		super(context,layout,c);
		this.cursor = c;
		this.viewIds = to;
		this.originalFrom = from;
		this.resolveColumns(from);
		this.checkedStates = new SparseBooleanArray();
	}
	
	/**
	 * 绑定viewTag的View加载方式
	 */
	private View bindViewTags(View view) {
		// findViewById gives null for an id absent from the layout; bindView skips those slots.
		View[] views=new View[viewIds.length];
        for (int i=0, len=viewIds.length; i < len; i++) {
        	views[i]=view.findViewById(viewIds[i]);
        }
        view.setTag(views);
        return view;
	}
	
	/**
	 * 应用文本字号
	 * @param view 文本列视图
	 */
	private void applyTextSize(TextView view){
        if (textSize > 0) {
        	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
	}
	
	/**
	 * 应用外部的列名/角色到视图的映射关系
	 * @param from 列名
	 */
	private void resolveColumns(String[] from) {
        if (cursor != null) {
            int count = from.length;
            // The array is reused when its length already matches the number of names.
            if (columnIndices == null || columnIndices.length != count) {
                columnIndices = new int[count];
            }
            for (int i = 0; i < count; i++) {
                // getColumnIndex gives -1 for a name the cursor lacks, and bindView treats -1 as a
                // missing column.
                columnIndices[i] = cursor.getColumnIndex(from[i]);
            }
        } else {
            columnIndices = null;
        } 
	}
	
	/**
	 * 各行复选框的选中状态
	 */
	public SparseBooleanArray getCheckedStates(){
		return this.checkedStates;
	}
	
	/**
	 * 子类重写此方法以定制显示视图
	 */
    public View newCustomView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }
    
    /**
     * 指定复选框列的视图Id
     * @param col
     */
    public void setCheckColumn(int col){
    	this.checkColumn = col;
    }
    
    /**
     * 选中行/非选中行的背景
     */
    public void setSelectedBackgroundRes(int selectedBgRes, int normalBgRes){
    	// Mode 1 makes applyRowBackground use these two resource ids.
    	this.backgroundMode = 1;
    	this.selectedBackgroundRes = selectedBgRes;
    	this.normalBackgroundRes = normalBgRes;
    }
	
	protected void applyRowBackground(int position,View view){
		// 如定制行背景,则刷新
		if (backgroundMode == 1){
			// Padding is read before the background is set, since setting a background can replace
			// the view's padding with the drawable's; it is put back only for the selected row.
			int l = view.getPaddingLeft();
			int r = view.getPaddingRight();
			int t = view.getPaddingTop();
			int b = view.getPaddingBottom();
			view.setBackgroundResource(this.selectedPosition == position ? this.selectedBackgroundRes : this.normalBackgroundRes);
			if (this.selectedPosition == position) 
				view.setPadding(l,t,r,b);
		}else if(backgroundMode==2){
			int l = view.getPaddingLeft();
			int r = view.getPaddingRight();
			int t = view.getPaddingTop();
			int b = view.getPaddingBottom();
			view.setBackgroundDrawable(this.selectedPosition == position ? this.selectedBackgroundDrawable : this.normalBackgroundDrawable);
			if (this.selectedPosition == position) 
				view.setPadding(l,t,r,b);
		}
		// 按行位置定制行背景
		if (useRowBackground){
			// 取行布局容器
			View temp = this.rowBackgroundViewId == 0 ? null : view.findViewById(this.rowBackgroundViewId);
			// The background goes to the inner view when rowBackgroundViewId is set and found,
			// otherwise to the row itself.
			if(temp!=null) view = temp;
			// The single-row case is tested first so a lone row does not get the top drawable;
			// with 3 rows, position 0 gets top, 1 gets mid and 2 gets bottom.
			if (this.getCount()==1)
				view.setBackgroundResource(ResourceIds.Drawable2.pub_selector_rowsingle);
			else if(position==0)
				view.setBackgroundResource(ResourceIds.Drawable2.pub_selector_rowtop);
			else if(position==this.getCount()-1)
				view.setBackgroundResource(ResourceIds.Drawable2.pub_selector_rowbottom);
			else
				view.setBackgroundResource(ResourceIds.Drawable2.pub_selector_rowmid);
		}
	}
	
	public void bindImage(ImageView view, String value){
		// 资源Id或uri
		try {
			// A decimal string is taken as a drawable resource id; anything else, an empty string
			// included, goes to setImageURI.
			int id = Integer.parseInt(value);
			view.setImageResource(id);
		} 
		catch (NumberFormatException nfe) {
			view.setImageURI(Uri.parse(value));
		}
	}
	
	public void bindText(TextView view, String text){
		view.setText(text);
	}
    
	public void setCheckListener(OnCheckChangedListener listener){
		this.checkListener = listener;
	}
	
	/**
	 * 标识列数据对应的复选框被改变时,需通知使用者
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			// The tag is the row's cursor position, set in bindView before this listener is
			// attached.
			int tag = (Integer)chk.getTag();
			// append replaces any earlier state stored for this row.
			checkedStates.append(tag, chk.isChecked());
			if (checkListener!=null) 
				checkListener.onChecked(tag, chk.isChecked());
		}
	};
	
	
	/**
	 * @param hideIfMissing 当字段缺失时，是否隐藏列视图
	 */
	public void setHideIfMissing(boolean hideIfMissing) {
		this.hideIfMissing = hideIfMissing;
	}
	
	public CursorViewBinder getViewBinder(){
		return this.viewBinder;
	}
	
	public void setFixedWidth(int width){
		this.fixedWidth = width;
	}
	
	@Override
	public void bindView(View view, Context activity, Cursor cursor) {
		// The width is changed in place on the row's current LayoutParams.
		if (fixedWidth>0){
	        ViewGroup.LayoutParams params = view.getLayoutParams();
	        params.width = fixedWidth;
		}

        final CursorViewBinder binder = getViewBinder();
        // The tag set by bindViewTags; its length, not the length of from, decides how many slots
        // are bound.
        final View[] viewTags = (View[])view.getTag();
        final int count = viewTags.length;
        final int[] indices = columnIndices;
        
        // The cursor position serves as the row index for selection, background and checked state.
        final int position = cursor.getPosition();
        // 行选中处理
        applyRowBackground(position, view);

        for (int i = 0; i < count; i++) {
            final View v = viewTags[i];
            if (v != null) {
        		// 复选框列
        		if (checkColumn != 0 && checkColumn == viewIds[i]){
        			if (v instanceof CheckBox){
        				CheckBox chk = (CheckBox) v;
        				chk.setTag(position);
        				chk.setChecked(checkedStates.get(position));
        				chk.setOnClickListener(checkClickListener);
        				chk.setVisibility(View.VISIBLE);
        			}
        		}else{
                	boolean bound = false;
                    if (binder != null) {
                        // The binder receives the raw index, which is -1 for a missing column;
                        // returning true skips all built-in binding for that view.
                        bound = binder.bindCustom(v, cursor, indices[i]);
                    }
                    if (!bound) {
                    	// A missing column gives empty text; with hideIfMissing the view is also
                    	// hidden, and the empty text is still bound below.
                    	String text = "";
                        if (indices[i] != -1) {
                        	text = cursor.getString(indices[i]);
                        }else if(hideIfMissing){
                        	v.setVisibility(View.GONE);
                        }
                        // A null cell and the literal text "null" both show as empty.
                        if (text == null || "null".equals(text)) text = "";
                        // These view types are tested first and take the text through
                        // TextSettable, with textSize applied the same way.
                        if (v instanceof FmtTextView || v instanceof ValImageView 
                        		|| v instanceof ValButton || v instanceof VisibilityTextView){
                        	TextSettable tv = (TextSettable)v;
                        	tv.setText(text);
                        	if (textSize>0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }else if (v instanceof Checkable) {
                            // A Checkable takes "1" as checked and "0" as unchecked; other text
                            // goes to bindText if the view is a TextView, else it throws. E.g.
                            // "yes" on a CheckBox, which is Checkable and a TextView, shows "yes"
                            // as its label.
                            if ("1".equals(text)) {
                                ((Checkable) v).setChecked(true);
                            }else if ("0".equals(text)) {
                            	((Checkable) v).setChecked(false);
                            } else if (v instanceof TextView) {
                            	bindText((TextView)v, text);
                            } else {
                                throw new IllegalStateException(v.getClass().getName() +
                                        " should be bound to a Boolean ");
                            }
                        } else if (v instanceof CheckBox){
                        	CheckBox chk = (CheckBox)v;
                        	chk.setChecked("1".equals(text));
                        } else if (v instanceof TextView) {
                        	bindText((TextView)v, text);
                        	applyTextSize((TextView)v);
                        } else if (!(v instanceof TextSettable)) {
                        	// 其它可设置文本的视图不做绑定
                        	if (v instanceof ImageView) {
                        		// A view that is not TextSettable is bound only if it is an
                        		// ImageView; any other type throws.
                        		bindImage((ImageView)v,text);
                        	} else {
                        		throw new IllegalStateException(v.getClass().getName() +
                        				" is not a  view that can be bounds by this SimpleCursorAdapter");
                        	}
                        }
                    }
        		}
            }
        }
    }
	
	/** 设置当前选中行 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		// The new cursor is stored and columns resolved again so bindView reads the right indices;
		// a null cursor leaves columnIndices null.
		Cursor res = super.swapCursor(c);
		this.cursor = c;
		resolveColumns(originalFrom);
		return res;
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		// Drop-down views get the same View[] tag as row views so bindView can bind them.
		View view = super.newDropDownView(context, cursor, parent);
		return bindViewTags(view);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return useCustomView ? newCustomView(context,cursor, parent) : bindViewTags(super.newView(context, cursor, parent));
	}

}
