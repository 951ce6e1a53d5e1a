/*
 * Lets the user edit an image that the launching Intent passes either as bytes under "Image" or as
 * a file path under "FileName". The user draws strokes on a GraffitiViewExt and places text boxes
 * over it that can be moved and resized. onCreate wires the toolbar and records the screen area,
 * then onPostCreate decodes the image and sets it as the background, so the views exist before the
 * image arrives. Each text box is a TextInputItem in the items list, and its bounds Rect is shared
 * by the drag callbacks, the layout callback and the graffiti view. Saving renders the result,
 * returns it as JPEG bytes under "Photograph" with RESULT_OK, and finishes.
 */
package com.ralderel.common.imageedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.ConvertUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑
 */
public class ImageEditActivity extends Activity {
	protected static final String TAG = ImageEditActivity.class.getSimpleName();
	
	private Bitmap sourceBitmap;
	private GraffitiViewExt graffitiView;
	private GraffitiLayout graffitiLayout;
	private ColorPickerDialog colorDialog;
	private PaintWidthDialog widthDialog;

	/**
	 * Holds one TextInputItem per added text box, in the order added; clearAll, layoutItems and
	 * getFocusedItem cast entries back to TextInputItem, which holds because addTextItem is the
	 * only place items are added.
	 */
	private List<GraffitiViewExt.TextItem> items = new ArrayList<GraffitiViewExt.TextItem>();
	
	/**
	 * Area used both to clamp text box moves and to size new text boxes; set in onCreate, with the
	 * height taken 50 pixels below the display height.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Adapts one inflated text box to GraffitiViewExt's TextItem, tracking its focus and pinned
	 * state and keeping bounds in step with the move and resize callbacks from TextInputRect.
	 */
	private class TextInputItem implements GraffitiViewExt.TextItem {
		/**
		 * Set from the input's pinned callback, which reports the input's selected state on every
		 * focus change.
		 */
		private boolean pinned = false;
		/**
		 * Read by getFocusedItem to decide which box the zoom and color actions apply to.
		 */
		private boolean focused = false;
		private TextInputRect input;
		private View view;
		private Rect bounds;
		/**
		 * Stored by applyOffset and subtracted only in getWrapRect; both start at zero.
		 */
		private int offsetX = 0;
		private int offsetY = 0;
		
		public TextInputItem(View view, Rect bounds) {
			this.input = (TextInputRect) view.findViewById(ResourceIds.Id.text_input);
			this.input.setOnPinnedListener(new TextInputRect.PinnedListener() {
				@Override
				public void onPinnedChanged(boolean pinned) {
					TextInputItem.this.pinned = pinned;
				}
			});
			this.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus hides the soft keyboard before the focused flag is cleared.
					if(!hasFocus)
						hideKeyboard();
					TextInputItem.this.focused = hasFocus;
				}
			});
			this.input.setClickable(true);
			this.input.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyboard();
				}
			});
			this.input.setOnMoveListener(new TextInputRect.MoveListener() {
				@Override
				public void onMove(int dx, int dy) {
					Log.d(TAG, "dx:" + dx + " dy:" + dy);
					// Shifts every edge of the current layout by the drag delta, then clamps each
					// edge separately; e.g. left=10 and dx=-30 gives left -20, clamped to 0, while
					// right still moves by -30, so the box narrows against the screen edge.
					int left = input.getLeft() + dx;
					int top = input.getTop() + dy;
					int right = input.getRight() + dx;
					int bottom = input.getBottom() + dy;
					left = left < 0 ? 0 : left;
					right = right > screenWidth ? screenWidth : right;
					top = top < 0 ? 0 : top;
					bottom = bottom > screenHeight ? screenHeight : bottom;
					input.layout(left, top, right, bottom);
					
					// Copies the clamped edges into the shared bounds so layoutItems and
					// getDrawRect see the new position.
					if(bounds != null) {
						bounds.left = left;
						bounds.top = top;
						bounds.right = right;
						bounds.bottom = bottom;
					}
					
					hideKeyboard();
				}
			});
			this.input.setOnResizeListener(new TextInputRect.ResizeListener() {
				@Override
				public void onResize(int dx, int dy) {
					hideKeyboard();
					
					// Only the right and bottom grow here; on a left-edge drag TextInputRect calls
					// onMove first, which resets bounds from the shifted layout, and then this
					// adds the width change to its right side.
					bounds.right += dx;
					bounds.bottom += dy;

					input.invalidate();
				}
			});
			this.view = view;
			// getDrawRect, getWrapRect and layoutItems all read this box, which starts as 150x100 at
			// the origin and is the same Rect the move and resize listeners update.
			this.bounds = bounds;
			this.bounds.set(0, 0, 150, 100);
			this.view.setFocusable(false);
		}

		private void showKeyboard() {
			// Acts on whichever view currently holds window focus, not necessarily this item's
			// input, and does nothing when no view is focused.
			View view = getCurrentFocus();
			if(view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(view, 0);
			}
		}
		
		private void hideKeyboard() {
			View view = getCurrentFocus();
			if(view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		@Override
		public String getText() {
			String text = (input != null ? input.getText().toString() : null);
			return text;
		}

		@Override
		public void applyOffset(int x, int y) {
			offsetX = x;
			offsetY = y;
		}

		@Override
		public Rect getDrawRect() {
			// Returns the live bounds object, so a caller holding it sees later moves and resizes.
			return bounds;
		}

		@Override
		public float getTextSize() {
			return input.getTextSize();
		}
		
		@Override
		public int getTextColor() {
			return input.getTextColors().getDefaultColor();
		}
		
		@Override
		public Rect getWrapRect() {
			// Takes the top-left of bounds shifted back by the offsets and sizes the box from the
			// input's current width and height, not from bounds; e.g. bounds.left=40, offsetX=10
			// and width 120 give left 30 and right 150.
			Rect rect = new Rect(bounds.left - offsetX, bounds.top - offsetY, bounds.left - offsetX + input.getWidth(), bounds.top - offsetY + input.getHeight());
			return rect;
		}

		public boolean isFocused() {
			return focused;
		}
	}
	
	/**
	 * Detaches the text views from the layout and empties the items list.
	 */
	private void clearAll() {
		graffitiView.requestTextRedraw();
		
		final int n = items.size();
		for(int i = 0; i < n; i++) {
			// The cast holds because items only ever receives TextInputItem instances.
			TextInputItem item = (TextInputItem) items.get(i);
			graffitiLayout.removeView(item.view);
		}
		items.clear();
	}

	private void setBackgroundImage(Bitmap bmp) {
		graffitiView.setBackgroundBmp(bmp);
	}
	
	private void initViews() {
		graffitiView = (GraffitiViewExt) findViewById(ResourceIds.Id.graffiti_view);
		graffitiView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the drawing surface clears focus inside the layout, which deselects
				// text boxes; returning false leaves the touch for the graffiti view to handle as
				// usual.
				graffitiLayout.clearFocus();
				return false;
			}
		});
		graffitiView.setStrokeWidth(6);
	}
	
	private byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, but the output is still lossy.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}
	
	private void saveResult(){
		graffitiView.setViewList(items);
		Bitmap bitMap = graffitiView.renderBitmap(true, 0);
		Intent retIntent = new Intent();
		retIntent.putExtra("Photograph", toJpegBytes(bitMap)); // 返回编辑后的图片
		// The rendered bitmap is recycled only after its JPEG bytes are copied into the intent,
		// and the source bitmap is released as well because the activity finishes right after.
		bitMap.recycle();
		if(sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		setResult(RESULT_OK, retIntent);
		finish();
	}

	/**
	 * 添加文字输入框
	 */
	private void addTextItem() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the layout without attaching it; addView then attaches it at screen
		// width and height.
		View view = inflater.inflate(ResourceIds.Layout.imageedit_text_input, graffitiLayout, false);
		view.setClickable(false);
		graffitiLayout.addView(view, screenWidth, screenHeight);
		
	    // The screen-sized Rect passed here is reset by the constructor to 150x100 at the origin.
	    items.add(new TextInputItem(view, new Rect(0, 0, screenWidth, screenHeight)));
	    
		// Focusing the new input selects it, so it can be dragged at once and becomes the target
		// of the zoom and color buttons.
		view.findViewById(ResourceIds.Id.text_input).requestFocus();  
	    
	    graffitiLayout.requestLayout();
	}
	
	/**
	 * 按记录的位置重新布局文字输入框
	 */
	private void layoutItems() {
		final int n = items.size();
		for(int i = 0; i < n; ++i) {
			TextInputItem item = (TextInputItem) items.get(i);
			// Places each input at its saved bounds, overriding wherever the parent's layout pass
			// put it, so dragged positions are kept.
			item.input.layout(item.bounds.left, item.bounds.top, item.bounds.right, item.bounds.bottom);
		}
	}

	/**
	 * 获得当前处于焦点的文字输入条目
	 */
	private TextInputItem getFocusedItem() {
		// Returns the first focused item in list order, or null when the list is empty or none has
		// focus.
		TextInputItem  item = null;
		
		final int n = items.size();
		for(int i = 0; i < n; i++) {
			item = (TextInputItem) items.get(i);
			if(item.isFocused())
				break;
			else
				item = null;
		}
		return item;
	}
	
	/**
	 * 最顶层功能按钮初始化
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		// requestWindowFeature has to run before setContentView, or Android throws; the
		// full-screen flag is set on the window first.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		setContentView(ResourceIds.Layout.imageeditpage);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics(); 
    	screenWidth = displayMetrics.widthPixels; 
    	// Text box moves are clamped to this height, which is 50 pixels less than the display.
    	screenHeight = displayMetrics.heightPixels - 50;
    	
    	graffitiLayout = (GraffitiLayout) findViewById(ResourceIds.Id.layout_graffiti);
    	// Each layout change of the container re-places the text boxes from their saved bounds.
    	graffitiLayout.setOnLayoutChangedListener(new GraffitiLayout.LayoutChangeListener() {
			@Override
			public void notifyLayoutChanged() {
				layoutItems();
			}
		});
    	graffitiLayout.setClickable(true);
    	
    	((ImageView)findViewById(ResourceIds.Id.img_print)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTextItem();
			}
		});

    	((ImageView)findViewById(ResourceIds.Id.img_handwrite)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles drawing on or off and switches the button icon to match the new state.
				graffitiView.setEnabled(!graffitiView.getEnabled());
				if (graffitiView.getEnabled()) {
					((ImageView)v).setImageResource(ResourceIds.Drawable2.pic_handwrite_select);
				} else {
					((ImageView)v).setImageResource(ResourceIds.Drawable2.pic_handwrite);
				}
			}
		});

    	((ImageView)findViewById(ResourceIds.Id.img_zoom_in)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only on the focused text box; sizes are in pixels, so each tap adds 5, e.g.
				// 30 becomes 35.
				TextInputItem item = getFocusedItem();
				if(item != null) {
					// 字体大小（像素）
					float size = item.getTextSize();
					// 放大
					item.input.setTextSize(TypedValue.COMPLEX_UNIT_PX, size + 5);
					// 重绘
					item.view.invalidate();
				}
			}
		});
    	
    	((ImageView)findViewById(ResourceIds.Id.img_zoom_out)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextInputItem item = getFocusedItem();
				if(item != null) {
					float size = item.getTextSize();
					// Shrinks only while the size is above 5, so it never reaches zero: 7 becomes
					// 2, and 5 stays 5.
					if(size > 5)
						// 字体大小（像素）
						item.input.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 5);
					// 重绘
					item.view.invalidate();
				}
			}
		});

    	((ImageView)findViewById(ResourceIds.Id.img_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveResult();
			}
		});
    	
    	((ImageView)findViewById(ResourceIds.Id.snap_shot)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAll();
			}
		});
    	
    	((ImageView)findViewById(ResourceIds.Id.color_picker)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused, but its listener is set again on every
				// click; a chosen color goes to the pen and, if a box is focused, to that box's
				// text.
				if(colorDialog == null)
					colorDialog = new ColorPickerDialog(ImageEditActivity.this, "选择颜色");
				colorDialog.setColorListener(new ColorPickerDialog.ColorListener() {
					@Override
					public void onColorSelected(int color) {
						graffitiView.setColor(color);
						
						TextInputItem item = getFocusedItem();
						if(item != null) {
							item.input.setTextColor(color);
						}
					}
				});
				colorDialog.setInitialColor(graffitiView.getColor());
				colorDialog.show();
			}
		});
    	
    	((ImageView)findViewById(ResourceIds.Id.img_paint_width)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once from the current pen state; each later click refreshes width and
				// color before showing, so the dialog shows current values.
				if(widthDialog == null) {
					widthDialog = new PaintWidthDialog(ImageEditActivity.this, graffitiView.getColor(), (int) graffitiView.getStrokeWidth(), "选择粗细", new PaintWidthDialog.WidthListener() {
						@Override
						public void onWidthSelected(int width) {
							graffitiView.setStrokeWidth(width);
						}
					});
				}
				widthDialog.updateWidthAndColor((int) graffitiView.getStrokeWidth(), graffitiView.getColor());
				widthDialog.show();
			}
		});
    	
    	// graffitiView is assigned here, after the listeners above that use it; they only read it
    	// when tapped, by which time it is set.
    	initViews();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// 获得待处理图片
		sourceBitmap = null;
		// Runs after onCreate, so graffitiView exists when the background is set; "Image" bytes
		// win over "FileName" when both are present.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// 以字节数组格式传递
				if(bundle.containsKey("Image")) {
					sourceBitmap = ConvertUtils.Byte2Bitmap(bundle.getByteArray("Image"));
				}
				// 以文件格式传递
				else if(bundle.containsKey("FileName")) {
					String fileName = bundle.getString("FileName");
					// A missing file only logs the exception and leaves sourceBitmap null, so no
					// background is set; decodeStream likewise yields null for data it cannot
					// decode.
					File file = new File(fileName);
					try {
						FileInputStream fis = new FileInputStream(file);
						try {
							sourceBitmap = BitmapFactory.decodeStream(fis);
						} finally {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// 设置背景图片
		if(sourceBitmap != null)
			setBackgroundImage(sourceBitmap);
	}
}
