/*
 * Shows a row of attachment items parsed from a JSON array and writes them back out as a JSON
 * string. setText fills a map from each entry's Code to its Name and calls refreshItems.
 * refreshItems rebuilds one inflated item per entry and tags its image and delete button with the
 * name and code that the click listeners later read. Deleting removes the entry by code, rebuilds
 * the row and then notifies the OnAttachmentListener. While receiverStatus is not -1, items appear
 * without delete buttons.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValAttachmentView extends LinearLayout {

	private OnAttachmentListener listener;
	private LayoutInflater inflater;
	private String tempFilePath;
	/**
	 * Keyed by Code, so there is at most one attachment per code, and a later entry with the same
	 * code replaces the earlier one.
	 */
	private HashMap<String, String> attachments;
	/**
	 * -1 means editable; any other value makes refreshItems hide delete buttons. Changing it does
	 * not rebuild the items, so it takes effect at the next setText or delete.
	 */
	private int receiverStatus = -1;
	private String fileSuffix;//这里存储文件后缀名
	private String saveDir;//文件的存放目录
	
	public ValAttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		init();
	}
	
	public ValAttachmentView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		attachments = new HashMap<String,String>();
		inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void readAttributes(Context context,AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ValAttachmentView);
		final int n = a.getIndexCount();
		for (int i = 0; i < n; ++i) {
			int attr = a.getIndex(i);
			if (attr == ResourceIds.Styleable.ValAttachmentView_editStyle) {
				
			}
		}
		// The TypedArray is recycled once the scan is done, as the platform requires.
		a.recycle();
	}
	
	private void moveTempFile(String tempFile){
		// The destination is saveDir joined with the given name and is passed to
		// FileUtils.checkFilePath before the file at tempFilePath is renamed onto it.
		String destFile = saveDir + "/" + tempFile;
		FileUtils.checkFilePath(destFile);
		File tFile = new File(tempFilePath);
		File dFile = new File(destFile);
		tFile.renameTo(dFile);
	}
	
	private void refreshItems() {
		// With no entries the whole view is hidden and the old child views are left in place, only
		// invisible.
		if (attachments.size() > 0) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
			return;
		}
		
		// Children are cleared so that each refresh builds the list from the map alone.
		this.removeAllViews();
		for (Map.Entry<String, String> entry : attachments.entrySet()){
			View item = inflater.inflate(ResourceIds.Layout.attachment_item_page, this, false);
			addView(item);
			ImageView imageView = (ImageView)item.findViewById(ResourceIds.Id.attachment_item_img);
			String attachmentType = entry.getKey();
			String attachmentName = entry.getValue();
			// Only the codes "Audio" and "Image" get an icon. Any other code hides the image, but
			// its row and delete button are still added.
			if ("Audio".equals(attachmentType)) {
				imageView.setImageResource(ResourceIds.Drawable2.pub_pic_audio_play_s);
			}else if ("Image".equals(attachmentType)) {
				imageView.setImageResource(ResourceIds.Drawable2.pub_pic_picture);
			}else{//隐藏未知类型的图片
				imageView.setVisibility(View.GONE);
			}
			imageView.setTag(ResourceIds.String.view_tag_name, attachmentName);
			imageView.setTag(ResourceIds.String.view_tag_code, attachmentType);
			imageView.setTag(ResourceIds.String.view_tag_state, "0");
			imageView.setOnClickListener(itemClickListener);
			Button deleteBtn = (Button)item.findViewById(ResourceIds.Id.attachment_item_del);
			// Read-only mode: the delete button is hidden and not wired, and the image loses its
			// white background.
			if (receiverStatus != -1) {
				deleteBtn.setVisibility(View.GONE);
				imageView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				imageView.setBackgroundColor(Color.WHITE);
				deleteBtn.setOnClickListener(deleteClickListener);
				deleteBtn.setTag(ResourceIds.String.view_tag_name, attachmentName);
				deleteBtn.setTag(ResourceIds.String.view_tag_code, attachmentType);
			}
		}
	}
	
	private OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The code and name come from the tags set in refreshItems.
			if (listener != null) {
				listener.onItemClick(
					ValAttachmentView.this, v,
					(String)v.getTag(ResourceIds.String.view_tag_code),
					(String)v.getTag(ResourceIds.String.view_tag_name));
			}
		}
	};
	
	private OnClickListener deleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			String type = (String)v.getTag(ResourceIds.String.view_tag_code);
			// Removal uses the code tag as the map key. The list is rebuilt before the listener is
			// told, so the listener sees the updated view.
			attachments.remove(type);
			refreshItems();
			if (listener != null) {
				listener.onItemDelete(
					ValAttachmentView.this,
					type,
					(String)v.getTag(ResourceIds.String.view_tag_name));
			}
		}
	};
	
	public String getAttachment(){
		StringBuilder builder = new StringBuilder();
		String comma = "";
		String aName = "";
		for (Map.Entry<String, String> entry : attachments.entrySet()){
			aName = entry.getValue();
			// Names starting with "tmp-" are replaced by a new path made of the cache path, a GUID
			// and fileSuffix, and moveTempFile is called with that path before it is written out.
			if(aName.startsWith("tmp-"))
			{
				aName = ConvertUtils.getNowCachePath()+"/"+StringUtils.getGUID() + fileSuffix;
				moveTempFile(aName);
			}
			// For example, an entry Image -> a.jpg produces {"Code":"Image","Name":"a.jpg"}.
			// Entries are joined with commas.
			builder.append(comma).append("{\"Code\":\"").append(entry.getKey()).append("\",\"Name\":\"").append(aName).append("\"}");
			comma = ",";
		}
		// An empty comma means the loop never ran, so an empty map yields "" rather than "[]".
		if (!"".equals(comma)) {
			return "[" + builder.toString() + "]";
		}
		return "";
	}

	public int getReceiverStatus() {
		return receiverStatus;
	}

	public void setEditStyle(String editStyle){
		
	}
	
	/**
	 * 设置图片附件项点击及删除事件的监听器
	 * @param listener
	 */
	public void setOnAttachmentListener(OnAttachmentListener listener){
		this.listener = listener;
	}
	
	public void setPosition(int position){
		
	}
	
	public void setReceiverStatus(int receiverStatus) {
		this.receiverStatus = receiverStatus;
	}
	
	/**
	 * 格式为：[{"Code":"BI01","Name":"/xxxx/xxx/xxx-xxx-xx.jpg"},{}]
	 */
	public void setText(String text){
		// Old entries are always dropped first. Null or empty text leaves the map empty and hides
		// the view.
		attachments.clear();
		if(StringUtils.isNullOrEmpty(text)){
			refreshItems();
		}else{
			try {
				JSONArray jsonArray = new JSONArray(text);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject =  jsonArray.optJSONObject(i);
					// optString gives "" for a missing Code or Name, and a repeated Code
					// overwrites the earlier entry.
					attachments.put(jsonObject.optString("Code"), jsonObject.optString("Name"));
				}
			} catch (JSONException e) {
				// On a parse error, entries put before the failure are kept, and the items are
				// still rebuilt.
				e.printStackTrace();
			}
			refreshItems();
		}
	}
	
	public static interface OnAttachmentListener {
		public abstract void onItemClick(ValAttachmentView sender, View view, String type, String file);
		public abstract void onItemDelete(ValAttachmentView sender, String type, String file);
	}
}
