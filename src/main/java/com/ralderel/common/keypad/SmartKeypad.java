/*
 * A keypad for an EditText, shown as a bottom-anchored system-alert window, that inserts candidate
 * strings chosen by category. inflate builds the view with twenty key buttons in four rows of
 * five, plus delete, up, down and return controls. setDataSource and setCategory then fill a row
 * of category buttons and select the first one, and its candidates are paged through the keys.
 * setTarget attaches the keypad to a field by swapping in its own focus listener, which hides the
 * popup when focus is lost and forwards every change to the field's previous listener. That
 * previous listener is put back when the keypad detaches. inflate or createView must run before
 * setCategory, and setTarget shows nothing until a view exists.
 */
package com.ralderel.common.keypad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ralderel.common.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartKeypad {
	
	/**
	 * Category maps are read by the keys "Name" (button label) and "Code" (stored as a view tag).
	 * queryCandidates receives the current category and the code of the clicked category button.
	 */
	public static interface KeypadDataSource{
		public List<HashMap<String, String>> queryCategories(String cateCode);
		public List<String> queryCandidates(String cateCode, String inputCode);
	}
	
	private Context context = null;
	private Resources resources;
	private View popupView = null;
	private EditText target = null;
	private View scrollPanel = null;
	private TableRow categoryRow = null;
	private TableLayout keyTable = null;
	private List<Button> keyButtons;
	private List<HashMap<String, String>> categories;
	private List<String> candidates;
	/**
	 * The highlighted category button, or null when there is none.
	 */
	private Button selectedButton;
	private View deleteView,upView,downView,returnView;
	/**
	 * The target's own focus listener from before the keypad replaced it, kept for forwarding and
	 * for restoring.
	 */
	private View.OnFocusChangeListener savedFocusListener;
	private String category;
	/**
	 * Index into candidates of the text on the first key; up and down move it by the key count.
	 */
	private int offset;
	/**
	 * True while popupView is added to the window manager, so it is never added or removed twice.
	 */
	private boolean shown;
	private KeypadDataSource dataSource;
	
	public SmartKeypad(Context context){
		this.context = context;
		this.resources = context.getResources();
		this.keyButtons = new ArrayList<Button>();
		this.categories = new ArrayList<HashMap<String, String>>();
		this.candidates = new ArrayList<String>();
	}
	
	/**
	 * Losing focus hides the popup, which also restores the saved listener; the saved listener is
	 * still called for every change.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(false==hasFocus){
				hidePopup();
			}
			if(null!=savedFocusListener){
				savedFocusListener.onFocusChange(v, hasFocus);
			}
		}
	};
	
	private OnClickListener categoryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Moves the highlight from the previous button to the clicked one, then reloads
			// candidates and shows the first page.
			if(null!=selectedButton){
				selectedButton.setBackgroundDrawable(resources.getDrawable(ResourceIds.Drawable2.pub_selector_unselected));
			}
			selectedButton = (Button) v;
			if(null!=selectedButton){
				selectedButton.setBackgroundDrawable(resources.getDrawable(ResourceIds.Drawable2.pub_selector_selected));
				String cateCode = v.getTag(ResourceIds.String.view_tag_code).toString();
				// Candidates are replaced as a whole; without a data source the list stays empty
				// and every key goes blank.
				candidates.clear();
				if(null!=dataSource){
					candidates.addAll(dataSource.queryCandidates(category, cateCode));
				}
				showPage(0);
			}
		}
	};
	
	private OnClickListener controlListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(null!=target){
				// Controls are told apart by the string tags on their views.
				String actionStr = v.getTag().toString();
				if("del".equals(actionStr)){
					int selectionStart = target.getSelectionStart();
			    	Editable editable =  target.getText();
		    		// With the cursor at the start and nothing selected there is nothing to
		    		// delete.
		    		if (null==editable ||
		    			(selectionStart == 0 && target.getSelectionEnd() <= selectionStart))
		    			return;
		    		// A selection is deleted whole; otherwise the char before the cursor goes, so
		    		// a cursor at 3 removes index 2.
		    		if (target.getSelectionEnd() > target.getSelectionStart())
		    			editable.delete(selectionStart, target.getSelectionEnd());
		    		else
		    			editable.delete(selectionStart-1, selectionStart);
				}else if("up".equals(actionStr)){
					// Pages move by the key count of 20: offset 20 goes back to 0.
					if(offset>0){
						showPage(offset-keyButtons.size());
					}
				}else if("down".equals(actionStr)){
					// Moves down only while a later page exists. With 45 candidates the offsets
					// are 0, 20 and 40; at 40 the test 40<25 fails.
					if(offset<candidates.size()-keyButtons.size()){
						showPage(offset+keyButtons.size());
					}
				}else if("return".equals(actionStr)){
					hidePopup();
				}
			}
		}
	};
	
	private OnClickListener keyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(null!=target){
		    	// Key text is inserted at the cursor; a blank key on a short last page inserts an
		    	// empty string.
		    	String keyStr = ((Button)v).getText().toString();
		    	int selectionStart = target.getSelectionStart();
		    	Editable editable =  target.getText();
		    	if (null==editable){
		    		target.append(keyStr);
		    		target.setSelection(selectionStart+keyStr.length(), selectionStart+keyStr.length());
		    	}else
		    	    editable.insert(selectionStart, keyStr);
			}
		}
	};
    
    /**
     * Keys past the end of candidates are blanked, and up and down are enabled only when an
     * earlier or later page exists. For example, 25 candidates at offset 20 show five strings and
     * fifteen blanks, with down disabled.
     */
    private void showPage(int offset){
    	this.offset = offset;
    	upView.setEnabled(offset>0);
		downView.setEnabled(offset+keyButtons.size()<candidates.size());
		for(int i=0;i<keyButtons.size();i++){
			keyButtons.get(i).setText(offset+i<candidates.size()?
					candidates.get(offset+i):"");
		}
    }
    
    private void showPopup(){
		if(null!=popupView && false==shown){
			shown = true;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// TYPE_SYSTEM_ALERT needs the overlay-window permission. FLAG_NOT_FOCUSABLE keeps
			// input focus in the app's window, so the target field keeps focus while keys are
			// tapped.
			LayoutParams params = new WindowManager.LayoutParams(
	       			LayoutParams.MATCH_PARENT, 
	       			LayoutParams.WRAP_CONTENT,
	       			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
	       			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
	       			PixelFormat.RGBA_8888);
			params.gravity = Gravity.BOTTOM;
            // Alpha 180 of 255 makes the panel's background partly see-through; this needs the
            // layout to give the root view a background.
            popupView.getBackground().setAlpha(180);
       		wm.addView(popupView, params);
		}
	}
	
    private void hidePopup(){
    	// The saved listener is restored only if the keypad's listener is still installed, so a
    	// listener set on the field in the meantime is kept.
    	if(null!=target && focusListener==target.getOnFocusChangeListener()){
    		target.setOnFocusChangeListener(savedFocusListener);//恢复被键盘替换的监听者
    	}
		if(null!=popupView){
			// With target cleared, the key and control listeners do nothing until setTarget is
			// called again.
			target = null;
			if(true==shown){
		    	shown = false;
		    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    	wm.removeView(popupView);
			}
		}
	}

	public View createView() {
		return inflate(ResourceIds.Layout.smartkeypad);
    }
    
    public View inflate(int resource) {
    	// The lists are cleared first so that keyButtons holds only the keys of this inflation, in
    	// row order key1 to key5.
    	keyButtons.clear();
    	categories.clear();
    	candidates.clear();
    	LayoutInflater inflater = LayoutInflater.from(context);
    	popupView = inflater.inflate(resource, null);
    	scrollPanel = popupView.findViewById(ResourceIds.Id.pnlscroll);
    	categoryRow = (TableRow) popupView.findViewById(ResourceIds.Id.pnlcategory);
    	deleteView = popupView.findViewById(ResourceIds.Id.keypad_del);
    	upView = popupView.findViewById(ResourceIds.Id.keypad_up);
    	downView = popupView.findViewById(ResourceIds.Id.keypad_down);
    	returnView = popupView.findViewById(ResourceIds.Id.keypad_return);
    	deleteView.setOnClickListener(controlListener);
    	upView.setOnClickListener(controlListener);
    	downView.setOnClickListener(controlListener);
    	returnView.setOnClickListener(controlListener);
    	keyTable = (TableLayout) popupView.findViewById(ResourceIds.Id.pnlkeytab);
    	// Four rows of five give twenty keys, and that count is the page size for up and down.
    	for (int i = 0; i < 4; i++) {
        	View keyRow = inflater.inflate(ResourceIds.Layout.smartkeypad_keyrow, null);
        	keyButtons.add((Button) keyRow.findViewById(ResourceIds.Id.keypad_key1));
        	keyButtons.add((Button) keyRow.findViewById(ResourceIds.Id.keypad_key2));
        	keyButtons.add((Button) keyRow.findViewById(ResourceIds.Id.keypad_key3));
        	keyButtons.add((Button) keyRow.findViewById(ResourceIds.Id.keypad_key4));
        	keyButtons.add((Button) keyRow.findViewById(ResourceIds.Id.keypad_key5));
			keyTable.addView(keyRow);
		}
    	for(int i=0;i<keyButtons.size();i++){
    		keyButtons.get(i).setOnClickListener(keyListener);
    	}
        return popupView;
    }
    
    public void setTarget(EditText target){
    	if(null!=target){
    		// When switching fields, the old field's listener is restored before the new one's is
    		// saved and replaced. Passing the same field again leaves the listeners alone and only
    		// shows the popup.
    		if(this.target!=target){
    			if(null!=this.target && focusListener==this.target.getOnFocusChangeListener()){
    				this.target.setOnFocusChangeListener(savedFocusListener);
    			}
    			savedFocusListener = target.getOnFocusChangeListener();//取得原来的监听者
    			target.setOnFocusChangeListener(focusListener);
    		}
    		showPopup();
    	}else{
    		hidePopup();
    	}
    	// Assigned last, so a null argument leaves target null after hidePopup has run.
    	this.target = target;
    }
    
    public void setDataSource(KeypadDataSource dataSource){
    	this.dataSource = dataSource;
    }
    
    /**
     * Rebuilds the category row and marks the first button as selected; the click below loads its
     * candidates into the keys.
     */
    public void setCategory(String category){
    	this.category = category;
    	categories.clear();
    	selectedButton = null;
    	if(null!=dataSource){
    		categories.addAll(dataSource.queryCategories(category));
    		if(null!=categoryRow){
    			categoryRow.removeAllViews();
    			for(int i=0;i<categories.size();i++){
	        		Button cateButton = new Button(context);
	        		if(null==selectedButton){
	        			selectedButton = cateButton;
	        		}
	        		cateButton.setTextColor(Color.WHITE);
	        		cateButton.setBackgroundDrawable(resources.getDrawable(ResourceIds.Drawable2.pub_selector_unselected));
	        		cateButton.setOnClickListener(categoryListener);
	        		cateButton.setText(categories.get(i).get("Name"));
	        		cateButton.setTag(ResourceIds.String.view_tag_code, categories.get(i).get("Code"));
	        		categoryRow.addView(cateButton,LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
	        	}
    		}
	        // The scrolling category panel is hidden when there is one category or none.
	        scrollPanel.setVisibility(categories.size()<=1?View.GONE:View.VISIBLE);
	    	// With no categories, selectedButton is null and the listener does nothing.
	    	categoryListener.onClick(selectedButton);	//自动选中并显示第一个类别的内容
    	}
    }
    
    /**
     * Hides the popup and drops the view; inflate or createView must run again before the keypad
     * is reused.
     */
    public void release(){
    	hidePopup();
    	keyButtons.clear();
    	categories.clear();
    	candidates.clear();
    	popupView = null;
    }
}
