/*
 * Builds one table row: this LinearLayout holds a horizontal row container with one cell per
 * Column. The first constructor builds a header row of title labels; the second builds a data row
 * for one item, picking a text, image or checkbox cell by the column's view type and reading
 * values through the abstract resolveText and resolveImageId. In both cases the cells are stored
 * as a View[] tag on this layout, indexed by column. Subclasses can change the layout params, the
 * row container, how cells are added and each cell through prepareCell and prepareValueCell.
 */
package com.ralderel.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.model.Column;
import com.ralderel.common.view.FmtTextView;
import com.ralderel.common.view.ValImageView;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.List;

/**
 * T is the item type a data row reads from; subclasses decide how a field name becomes text or an
 * image resource id.
 */
public abstract class DetailRowLayout<T> extends LinearLayout{

	public DetailRowLayout(Context context, int minHeight, int layoutId, List<Column> columns) {
		super(context);
		buildRows(context, minHeight,layoutId,columns);
	}
	
	public DetailRowLayout(Context context, int i, T item, int minHeight, int layoutId, List<Column> columns) {
		super(context);
		buildCells(context,i, item, minHeight,layoutId,columns);
	}
	
	protected abstract String resolveText(T item, String field);
	
	protected abstract int resolveImageId(T item, String field);
	
	/**
	 * 构造行布局参数
	 */
	protected LinearLayout.LayoutParams createLayoutParams(){
		// The row container fills the width and wraps its height.
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);//填充
		return params;
	}
	
	/**
	 * 构造列布局参数
	 * @param isHeader 是否标题行
	 * @param colIdx 列序号
	 * @param col 列配置
	 * @param minHeight 列高
	 */
	protected LinearLayout.LayoutParams createCellLayoutParams(boolean isHeader,int colIdx, Column col,int minHeight){
		// Each cell takes the column's configured width; both builders pass FILL_PARENT as
		// minHeight, so cells fill the row's height.
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(
						col.getWidth(),//列宽
						minHeight);//行高填充
		return params;
	}
	
	protected LinearLayout createRowLayout(Context context,
			List<Column> columns, boolean isHeader){
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Cells set white backgrounds over this gray.
		rowLayout.setBackgroundColor(Color.GRAY);
		return rowLayout;
	}
	
	public void buildRows(Context context,int minHeight, int layoutId, List<Column> columns){
		LinearLayout rowLayout = createRowLayout(context,columns, true);
		rowLayout.setMinimumHeight(minHeight);

		LayoutParams layoutParams = createLayoutParams();
		// colIndex -1 tells an addCell override that it is adding the row container to this
		// layout, not a cell.
		addCell(this,rowLayout,layoutParams,-1,true);
		
		// One slot per column, filled in column order and set as this layout's tag.
		View[] holder = new View[columns.size()];
		int colIndex = 0;
		for (Column col:columns){
			LinearLayout.LayoutParams colParams = createCellLayoutParams(true,colIndex,col,LayoutParams.FILL_PARENT);
			colParams.gravity = Gravity.CENTER_HORIZONTAL;
			//创建列名标签
			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setMinLines(1);
			label.setTypeface(Typeface.SERIF);
			label.setBackgroundColor(Color.WHITE);
			label.setText(ConvertUtils.replaceNewline(col.getTitle()));//换行处理
			holder[colIndex] = label;
			prepareCell(label,colIndex,col);
			addCell(rowLayout,label,colParams,colIndex,true);
			colIndex++;
		}
		setTag(holder);
	}
	
	protected void prepareCell(View cell,int colIndex,Column col){}

	protected void prepareValueCell(View valCell,int rowIndex,T item,int colIndex,Column col) {}
	
	public void buildCells(Context context, int rowIndex, T item, int minHeight, int rowLayoutId, List<Column> columns){
		LinearLayout rowLayout = createRowLayout(context,columns, false);
		rowLayout.setMinimumHeight(minHeight);
		
		LayoutParams layoutParams = createLayoutParams();
		addCell(this,rowLayout,layoutParams,-1,false);
		
		View views[] = new View[columns.size()];
		int colIndex = 0;
		for (Column col:columns){
			final LinearLayout.LayoutParams cellParams = createCellLayoutParams(false,colIndex,col,LayoutParams.FILL_PARENT);
			// 文本列
			if (col.getViewType()==0){
				cellParams.gravity = Gravity.CENTER_HORIZONTAL;
				FmtTextView tv = new FmtTextView(context);
				// Align 0 is left and 2 is right; any other value centers the text.
				if (col.getAlign()==0){
					tv.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
				}else if (col.getAlign()==2){
					tv.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
				}else{
					tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
				}
				// Data type 7 makes long text scroll vertically inside the cell.
				if (col.getDataType()==7){
					tv.setVerticalScrollBarEnabled(true);
					//如果文本过长，则滚动显示
					tv.setMovementMethod(ScrollingMovementMethod.getInstance());
				}
				tv.setTypeface(Typeface.SERIF);
				tv.setMinLines(1);
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(Color.BLACK);
				// startsWith is called on the result, so resolveText must not return null.
				final String text = resolveText(item,col.getField());
				// Text starting with /Date( gets Date format MM-dd HH:mm, else data type 4 gets
				// Num; a non-empty column format then replaces the format string in either case.
				if (text.startsWith("/Date(")){
					tv.setFmtType("Date");
					tv.setFmtStr("MM-dd HH:mm");
				}else if (col.getDataType()==4){
					tv.setFmtType("Num");
				}
				if (!StringUtils.isNullOrEmpty(col.getFormat()))
					tv.setFmtStr(col.getFormat());
				tv.setText(text);
				// Only the horizontal padding is set, to 3 px; vertical padding is kept.
				tv.setPadding(3, tv.getPaddingTop(), 3, tv.getPaddingBottom());
				
				// The keyed tag holds the column index, while the plain tag of this layout holds
				// the View[] set at the end.
				tv.setTag(ResourceIds.String.view_tag_col,colIndex);
				prepareValueCell(tv,rowIndex,item,colIndex,col);
				views[colIndex] = tv;
				addCell(rowLayout,tv,cellParams,colIndex,false);
			// 图片列
			}else if(col.getViewType()==1){
				ValImageView imgView = new ValImageView(context);
				imgView.setBackgroundColor(Color.WHITE);
				String imgValue = resolveText(item,col.getField());
				// Data type -1 shows a fixed arrow image and ignores the field value.
				if (col.getDataType()==-1){
					cellParams.gravity = Gravity.CENTER;
					imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imgView.setImageResource(ResourceIds.Drawable2.pub_go_detail_arrow);
				}else if (!StringUtils.isNullOrEmpty(imgValue)){
					imgView.setImgType("Image");
					// A /Base64( value is decoded into a bitmap; any other non-empty value is read
					// again through resolveImageId as a drawable resource id.
					if (imgValue.startsWith("/Base64(")){
						byte[] imgData = ConvertUtils.Json2Byte(imgValue);
						Bitmap imgBmp = ConvertUtils.Byte2Bitmap(imgData);
						imgView.setImageBitmap(imgBmp);						
					}else{
						//列配置的字段取值为Android drawable资源Id
						imgView.setImageResource(resolveImageId(item,col.getField()));
					}
				}else{
					// An empty value clears the image.
					imgView.setImageBitmap(null);
				}
				views[colIndex] = imgView;
				imgView.setTag(ResourceIds.String.view_tag_col,colIndex);
				prepareValueCell(imgView,rowIndex,item,colIndex,col);
				addCell(rowLayout,imgView,cellParams,colIndex,false);
			// 复选框列
			}else if (col.getViewType()==2){
				// The checkbox is left unchecked here; prepareValueCell can set its state.
				CheckBox chk = new CheckBox(context);
				chk.setBackgroundColor(Color.WHITE);
				views[colIndex] = chk;
				chk.setTag(ResourceIds.String.view_tag_col,colIndex);
				prepareValueCell(chk,rowIndex,item,colIndex,col);
				addCell(rowLayout,chk,cellParams,colIndex,false);
			}
			colIndex++;
		}
		setTag(views);
	}

	/**
	 * Hook for subclasses; the default adds the view with the given params, for cells and the row
	 * container alike.
	 */
	protected void addCell(ViewGroup rowLayout, View cell,LinearLayout.LayoutParams params,int colIndex,boolean isHeader) {
		rowLayout.addView(cell,params);
	}
	
}
