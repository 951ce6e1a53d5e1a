/*
 * Downloads a map picture and, optionally, its XML description from the session's server into a
 * tenant-specific cache folder, then reports both local paths through callbacks. loadMapImage
 * builds the cache file names, starts a download for each missing file and counts them in
 * pendingCount. The two DownloadManager listeners decrement that count, and when it reaches zero
 * they report completion or failure. Only one request runs at a time: a call while downloads are
 * pending goes to the invalid callback.
 */
package com.ralderel.media2;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.util.StringUtils;
import com.ralderel.pit.AppGlobal;

public class MapImageLoader {
	private AppGlobal app;
	private DownloadManager downloader;
	private volatile int pendingCount;
	
	private String baseUrl = "";
	private String cacheDir = "";
	
	private String requestKey;
	private String picPath;
	private String xmlPath;
	private boolean allSucceeded;
	
	private InvalidCallback invalidListener;
	private FailureCallback failureListener;
	private CompleteCallback completeListener;
	
	private DownloadManager.OnDownloadCompleteListener downloadCompleteListener = new DownloadManager.OnDownloadCompleteListener() {

        @Override
        public void onDownloadComplete(DownloadManager manager, Object object) {
        	allSucceeded = allSucceeded && true;
        	decrementPending();
        	// Nothing is reported until the last pending download finishes. If an earlier download
        	// failed, allSucceeded is already false, so the request ends in onFailure.
        	if(isIdle()) {
        		String pictureFile = picPath;
        		String xmlFile = xmlPath;
        		if(allSucceeded) {
        			if(completeListener != null) {
        				completeListener.onComplete(requestKey, xmlFile, pictureFile);
        			}
        		} else {
        			if(failureListener != null) {
        				failureListener.onFailure(requestKey, xmlFile, pictureFile);
        			}
        		}
        	}
        }
	};
	
	private DownloadManager.OnDownloadErrorListener downloadErrorListener = new DownloadManager.OnDownloadErrorListener() {

        @Override
        public void onDownloadError(DownloadManager manager, Exception ex) {
        	decrementPending();
        	allSucceeded = allSucceeded && false;
        	
			// An error that is not the last pending download reports nothing yet; the later
			// completion then reports failure.
			if(isIdle() && failureListener != null) {
				failureListener.onFailure(requestKey, xmlPath, picPath);
			}
        }
	};
	
	
	public MapImageLoader(AppGlobal _app) {
		picPath = "";
		xmlPath = "";
		app = _app;
		downloader = new DownloadManager();
		downloader.setOnDownloadCompleteListener(downloadCompleteListener);
		downloader.setOnDownloadErrorListener(downloadErrorListener);
		
		// The cache folder name includes DisplayUtils.tenantId.
		cacheDir = app.getUserSession2().getLocalRootPath() + "Images/mapfiles_" + DisplayUtils.tenantId + "/";

		baseUrl = app.getUserSession2().getServerUrl() + "/";
	}
	
	protected void decrementPending() {
		// The count never goes below zero. It is checked again under the lock so two callbacks
		// cannot both decrement past it.
		if(pendingCount > 0) {
			synchronized(this) {
				if(pendingCount > 0) {
					--pendingCount;
				}
			}
		}
	}
	
	public void setInvalidListener(InvalidCallback listener) {
		invalidListener = listener;
	}
	
	public void setFailureListener(FailureCallback listener) {
		failureListener = listener;
	}
	
	public void setCompleteListener(CompleteCallback listener) {
		completeListener = listener;
	}
	
	public void loadMapImage(String key, String mapPath, String iphone5, String iphone4) {
		if(isIdle() && !StringUtils.isNullOrEmpty(mapPath)) {
			String[] pathItems = AppTextUtils.splitFilePath(mapPath);
			requestKey = key;
			allSucceeded = true;
			
			if(StringUtils.isNullOrEmpty(iphone5)) {
				iphone5 = "";
			}

			// With pathItems {"a", "png"} and iphone5 "2", this gives "a_pic_2.png", and the next
			// line gives "a_xml_2.xml".
			String picDir = pathItems[0] + "_pic_" + iphone5 + (StringUtils.isNullOrEmpty(pathItems[1])? "" : ("." + pathItems[1])); // 0_pic_1000.jpg
			String xmlDir = pathItems[0] + "_xml_" + iphone5 + ".xml";
			picPath = cacheDir + picDir;
			xmlPath = cacheDir + xmlDir;
			
			if(!FileHelper.fileExists(picPath)) {
				// Older cached variants with the same base prefix are removed first, so only one
				// version of this map stays in the cache.
				FileHelper.deleteFilesByPrefix(cacheDir, pathItems[0] + "_pic_", false, false);
				pendingCount ++;
				
				downloader.download(baseUrl + mapPath, picPath);
			}
			if(!FileHelper.fileExists(xmlPath)) {
				// The XML is fetched only when iphone4 is "2". Otherwise xmlPath is still
				// reported, though that file may not exist.
				if("2".equals(iphone4)) {
					int lastIndex = mapPath.lastIndexOf(".");
					// The XML url swaps the extension: "maps/a.png" becomes "maps/a.xml", and a
					// path with no dot gets ".xml" appended.
					String xmlMapPath = lastIndex == -1? mapPath + ".xml" : mapPath.substring(0, lastIndex) + ".xml";
							
					FileHelper.deleteFilesByPrefix(cacheDir, pathItems[0] + "_xml_", false, false);
					pendingCount ++;
					
					downloader.download(baseUrl + xmlMapPath, xmlPath);
				}
			}
			// When both files are already cached, the request completes at once on the calling
			// thread.
			if(pendingCount == 0 && completeListener != null) {
				completeListener.onComplete(requestKey, xmlPath, picPath);
			}

		} else {
			if(invalidListener != null) {
				invalidListener.onInvalid(key);
			}
		}
	}
	
	protected boolean isIdle() {
		boolean f = false;
		synchronized(this) {
			f = pendingCount <= 0;
		}
		return f;
	}

	public interface InvalidCallback{
		public void onInvalid(String requestKey);
	}
	public interface FailureCallback{
		public void onFailure(String requestKey, String xmlFile, String pictureFile);
	}
	public interface CompleteCallback{
		public void onComplete(String requestKey, String xmlFile, String pictureFile);
	}
}
