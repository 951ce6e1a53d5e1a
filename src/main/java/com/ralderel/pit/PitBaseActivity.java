/*
 * Builds the shared helpers for a page (a progress helper, an image loader, a data requester, an
 * alert dialog titled "错误" with empty text, and a callback map) and hands them out through the
 * provider interfaces it implements. `onEvent` stores event callbacks keyed by the string from
 * their `getErrorMessage`. `notifyListeners` later pushes one payload to all of them. `onDestroy`
 * dismisses or releases the helpers and empties the map.
 */
package com.ralderel.pit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.helper.ProgressHelper;
import com.ralderel.dp.spi.DialogProvider;
import com.ralderel.dp.spi.EventCallback;
import com.ralderel.dp.spi.EventListener;
import com.ralderel.dp.spi.ProfileProvider;
import com.ralderel.dp.spi.SettingsProvider;
import com.ralderel.dp.spi.StatusProvider;
import com.ralderel.dp.spi.TitleProvider;
import com.ralderel.media.DataCache;
import com.ralderel.media.ImageLoader;
import com.ralderel.media.StringUtils2;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 页面基类，提供错误对话框、进度辅助及事件回调
 * 
 */
public class PitBaseActivity extends BaseCompatActivity
		implements TitleProvider, DialogProvider, ProfileProvider,
		SettingsProvider, EventListener, StatusProvider {

	/**
	 * Generated once per activity instance, so each page object reports its own random identifier
	 * from getPageId.
	 */
	private String pageId = StringUtils2.randomUuid();
	
	protected ProgressHelper netManager;

	protected ImageLoader cacheManager;

	protected DataRequester taskRunner;

	protected Dialog errorDialog;
	
	/**
	 * Filled by onEvent and read by notifyListeners; the key is whatever each callback returns
	 * from getErrorMessage.
	 */
	private Map<String, EventCallback> listeners;
	
	@Override
	public String getPageId() {
		return pageId;
	}

	/**
	 * Builds fresh helper instances; onCreate builds the same set again, so whichever runs last
	 * decides which instances the getters return.
	 */
	@Override
	protected void init(Bundle savedInstanceState, boolean restoring) {
		super.init(savedInstanceState, restoring);
		netManager = new ProgressHelper(this);
		cacheManager = new ImageLoader();
		taskRunner = new DataRequester();
		errorDialog = MessageDialogs.createAlertDialog(this, "错误", "");
		listeners = DataCache.newMap();
	}

	@Override
	public void onEvent(EventCallback eventCallback) {
		String event = eventCallback.getErrorMessage();
		// Only the first callback for a key is kept; a later callback with the same
		// getErrorMessage value is ignored, not swapped in.
		if(!listeners.containsKey(event)){
			listeners.put(event, eventCallback);
		}
	}

	/**
	 * Every stored callback receives the same payload object through setPayload, in the map's
	 * iteration order.
	 */
	protected void notifyListeners(Object payload){
		Iterator<Entry<String, EventCallback>> iterator = listeners.entrySet().iterator();
		while(iterator.hasNext()){
			iterator.next().getValue().setPayload(payload);
		}
	}
	
	@Override
	public Dialog getDialog() {
		return errorDialog;
	}

	@Override
	public DataRequester getProfile() {
		return taskRunner;
	}

	@Override
	public ImageLoader getSettings() {
		return cacheManager;
	}

	@Override
	public ProgressHelper getStatus() {
		return netManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netManager = new ProgressHelper(this);
		cacheManager = new ImageLoader();
		taskRunner = new DataRequester();
		errorDialog = MessageDialogs.createAlertDialog(this, "错误", "");
		listeners = DataCache.newMap();
	}

	@Override
	protected void onDestroy() {
		// Null checks let teardown run even if a helper was never created.
		if(netManager != null)
			netManager.dismissProgress();
		if(cacheManager != null)
			cacheManager.release();
		if(errorDialog != null)
			errorDialog.dismiss();
		// The map is emptied before super.onDestroy, so no callback stays reachable from the
		// finished page.
		listeners.clear();
		super.onDestroy();
	}

}
