/*
 * Loads bitmaps for ImageViews off the calling thread, with a two-level cache: an LruCache
 * budgeted at one eighth of the maximum heap, whose displaced entries move into a soft-reference
 * map. loadBitmap tags the view with a fresh key and at once returns a cached or default bitmap.
 * Otherwise a pooled worker decodes the local file or a video frame; if that fails and
 * autoDownload is set, downloads are coalesced per URL through static pending tables. Results come
 * back as Messages to a Handler on the calling thread, which caches them and calls back only views
 * whose tag still matches their key.
 */
package com.ralderel.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ralderel.net.NetUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * Keys of the views waiting on each URL's download, kept index by index in step with
     * pendingViews and shared by all instances.
     */
    private static HashMap<String, List<String>> pendingKeys;
    private static HashMap<String, List<ImageView>> pendingViews;
    private static ExecutorService executor;
    private android.support.v4.util.LruCache<String, Bitmap> lruCache;
    /**
     * Bitmaps displaced from lruCache, keyed by URL, which the garbage collector may reclaim.
     */
    private HashMap<String, SoftReference<Bitmap>> softBitmapCache;
    
    public static interface ImageLoadCallback {
        void onBitmapLoaded(ImageView bitmapHolder, Bitmap bitmap);
    }
    
    public static interface ViewLoadCallback {
    	void onBitmapLoaded(ImageView bitmapHolder, Bitmap loadedBitmap);
    }
    
    /**
     * Holds the activity only weakly, so queued messages do not keep it reachable.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef = null;
        
        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }
        
		@Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            Activity activity = activityRef.get();
            if(activity != null && activity.isFinishing()) {
            	
            }
        }
    }

    public ImageLoader() {
    	// Only the first instance creates the static pending tables.
    	if (pendingKeys == null) {
    		pendingKeys = DataCache.newHashMap();
    		pendingViews = DataCache.newHashMap();
    	}
    	softBitmapCache = new HashMap<String, SoftReference<Bitmap>>(40);
        
    	// A 256 MiB heap, for example, gives a 32 MiB budget, measured in bytes by sizeOf.
    	int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        
        lruCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheSize) {
            // Size of an entry in bytes
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times rows, so a 1000x1000 ARGB_8888 bitmap counts 4,000,000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
            
            // Evicted entries are kept as soft references
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
                // Runs for evictions, removals and replacements alike, so every bitmap leaving the
                // LRU lands here.
                softBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
            }
        };
    }
    
    /**
     * Decodes still images and never sets the view callback.
     */
    public Bitmap displayBitmap(ImageView bitmapHolder, Activity activity, final String filePath,
            final String url, final int maxWidth, final int maxHeight, boolean autoDownload, final ImageLoadCallback loader,
            Bitmap defaultBitmap) {
        
        return this.loadBitmap(bitmapHolder, activity, filePath, url, maxWidth, maxHeight, false,
        		autoDownload, false, loader, null, defaultBitmap);
    }

    /**
     * Takes frames from videos, since isVideo is passed as true.
     */
    public Bitmap displayBitmapWithListener(ImageView bitmapHolder, Activity activity, final String filePath,
            final String url, final int maxWidth, final int maxHeight, boolean autoDownload, boolean downloadOnly, final ImageLoadCallback loader,
            final ViewLoadCallback viewLoader, Bitmap defaultBitmap) {
        
        return this.loadBitmap(bitmapHolder, activity, filePath, url, maxWidth, maxHeight, true,
        		autoDownload, downloadOnly, loader, viewLoader, defaultBitmap);
    }
    
    /**
     * Same as displayBitmapWithListener, but decodes still images.
     */
    public Bitmap displayImage(ImageView bitmapHolder, Activity activity, final String filePath,
            final String url, final int maxWidth, final int maxHeight, boolean autoDownload, boolean downloadOnly, final ImageLoadCallback loader,
            final ViewLoadCallback viewLoader, Bitmap defaultBitmap) {
        
        return this.loadBitmap(bitmapHolder, activity, filePath, url, maxWidth, maxHeight, false,
        		autoDownload, downloadOnly, loader, viewLoader, defaultBitmap);
    }
    
    /**
     * Returns the bitmap to show now, either the cached one for url or defaultBitmap; loaded
     * results arrive later through the callbacks. url is the cache key and filePath the local
     * copy.
     */
    private Bitmap loadBitmap(ImageView bitmapHolder, Activity activity, final String filePath,
            final String url, final int maxWidth, final int maxHeight, final boolean isVideo, final boolean autoDownload, final boolean downloadOnly, 
            final ImageLoadCallback loader, final ViewLoadCallback viewLoader, Bitmap defaultBitmap) {
        
        // Each call makes a new key, and a later call on the same view overwrites the tag, so
        // results meant for an earlier call fail the tag check and are dropped.
        final String key = StringUtils2.randomUuid();
        final ImageView bitmapHolder_ = bitmapHolder;
        final String url_ = url;
        Bitmap bitmap = defaultBitmap;
        final Bitmap defaultBitmap_ = defaultBitmap;
        
        bitmapHolder.setTag(key);
        
        Bitmap bitmapCopy = lruCache.get(url);
        if (bitmapCopy != null) {
            bitmap = bitmapCopy;
        } else {
            // Message 0 carries a loaded bitmap, 1 reports a failed download and 3 asks for a
            // download; the handler is created on the calling thread, so this code runs there.
            final ActivityHandler handler = new ActivityHandler(activity) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 0) {
                    	if(msg.obj != null) {
                    		Bitmap loadedBitmap = (Bitmap) msg.obj;
                    	
                    		if (lruCache != null) {
                    			// Cached before dispatch so later calls for url hit the LRU.
                    			lruCache.put(url_, loadedBitmap);
                    			ImageLoader.dispatchToBitmapCallback(key, url_, bitmapHolder_,
                    					loadedBitmap, loader);
                    		}
                    	}
                    } else if(msg.what == 1) {
                    	// After a failed download, the view callback receives the default bitmap.
                    	ImageLoader.dispatchToViewCallback(key, url_, bitmapHolder_,
                    			defaultBitmap_, viewLoader);
                    } else if(msg.what == 3) {
                    	// Only the first request for a URL starts a download; later ones are
                    	// queued and served by its result.
                    	if(!addPending(url_, key, bitmapHolder_)) {
                    		loadAndNotify(this, url_, filePath, maxWidth, maxHeight, isVideo, loader,
                    			viewLoader, defaultBitmap_);
                    	}
                    }
                }
            };

            // A soft hit is promoted back into the LRU and returned with no background work.
            SoftReference<Bitmap> reference = softBitmapCache.get(url);
            if (reference != null) {
                Bitmap softReferenceBitmap = reference.get();
                if (softReferenceBitmap != null) {
                    softBitmapCache.remove(url);
                    lruCache.put(url, softReferenceBitmap);
                    bitmap = softReferenceBitmap;
                    return bitmap;
                }
            }
            
			// With downloadOnly set, no task is submitted, so only the caches were consulted.
			if (!downloadOnly) {
				getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						Bitmap loadedBitmap = null;
						if (isVideo) {
							loadedBitmap = BitmapUtils.createVideoThumbnail(
								filePath, maxWidth, maxHeight, MediaStore.Video.Thumbnails.MINI_KIND);
						} else {
							loadedBitmap = BitmapUtils.decodeSampledFile(
								filePath, maxWidth, maxHeight);
						}
						
						// A decoded bitmap is delivered only when loader is set; otherwise it is
						// dropped without caching.
						if(loadedBitmap != null) {
							if (loader != null) {
								handler.obtainMessage(0, loadedBitmap)
										.sendToTarget();
							}
						} else if(autoDownload) {
							// Reached when the local decode failed, e.g. because the file is
							// missing.
							handler.obtainMessage(3).sendToTarget();
						}
					}
				});
			}
        }
        
        return bitmap;
    }
    
    private void recycle(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled() == false) {
            bitmap.recycle();
        }
    }
    
    /**
     * Downloads url to filePath and decodes it on a pool thread, reporting through
     * activityHandler; whenever no message will reach a dispatcher, it clears the pending entry
     * itself so a later request can start a fresh download.
     */
    protected static void loadAndNotify(final Handler activityHandler, final String url,
            final String filePath, final int maxWidth, final int maxHeight, final boolean isVideo, final ImageLoadCallback loader, 
            final ViewLoadCallback viewLoader, final Bitmap defaultBitmap) {
        getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.downloadFile(url, filePath)) {
					Bitmap loadedBitmap = null;
					if(isVideo) {
						loadedBitmap = BitmapUtils.createVideoThumbnail(
								filePath, maxWidth, maxHeight, MediaStore.Video.Thumbnails.MINI_KIND);
					}
					else {
						loadedBitmap = BitmapUtils.decodeSampledFile(
								filePath, maxWidth, maxHeight);
					}
					
					if (loadedBitmap != null && loader != null) {
						activityHandler.obtainMessage(0, loadedBitmap)
								.sendToTarget();
					} else {
						removePending(url);
					}
				} else {
					if(viewLoader != null) {
						activityHandler.obtainMessage(1).sendToTarget();
					} else {
						removePending(url);
					}
				}
			}
		});
    }
    
    /**
     * Synchronized with addPending so the two maps always change together.
     */
    private static synchronized void removePending(String url) {
        pendingKeys.remove(url);
        pendingViews.remove(url);
    }
    
    private void recycleReference(SoftReference<Bitmap> reference) {
        if (reference != null) {
            recycle(reference.get());
        }
    }
    
    /**
     * Stops the pool shared by every instance; getExecutor makes a new one on next use.
     */
    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
    
    /**
     * When requests are pending for url, every waiting view whose tag still equals its recorded
     * key is called back and the entry is cleared; otherwise only the requesting view is called,
     * under the same tag check.
     */
    private static void dispatchToViewCallback(String key, String url,
            ImageView mBitmapHolder, Bitmap bitmap, ViewLoadCallback loader) {
        if (pendingKeys.containsKey(url)) {
            List<String> pending = pendingKeys.get(url);
            List<ImageView> holders = pendingViews.get(url);

            int count = pending.size();
            for (int i = 0; i < count; i++) {
                String pendingKey = pending.get(i);
                if (pendingKey.equals(holders.get(i).getTag().toString())) {
                    loader.onBitmapLoaded(holders.get(i), bitmap);
                }
            }

            removePending(url);
        } else {
            if (key.equals(mBitmapHolder.getTag().toString())) {
                loader.onBitmapLoaded(mBitmapHolder, bitmap);
            }
        }
    }
    
    /**
     * Same dispatch rule as dispatchToViewCallback, but for ImageLoadCallback.
     */
    private static void dispatchToBitmapCallback(String key, String url,
            ImageView mBitmapHolder, Bitmap bitmap, ImageLoadCallback loader) {
        if (pendingKeys.containsKey(url)) {
            List<String> pending = pendingKeys.get(url);
            List<ImageView> holders = pendingViews.get(url);

            int count = pending.size();
            for (int i = 0; i < count; i++) {
                String pendingKey = pending.get(i);
                if (pendingKey.equals(holders.get(i).getTag().toString())) {
                    loader.onBitmapLoaded(holders.get(i), bitmap);
                }
            }

            removePending(url);
        } else {
            if (key.equals(mBitmapHolder.getTag().toString())) {
                loader.onBitmapLoaded(mBitmapHolder, bitmap);
            }
        }
    }
    
    /**
     * Records the key and view either way; returns false when no entry existed, meaning the caller
     * must start the download, and true when one is already under way.
     */
    private static synchronized boolean addPending(String url, String key,
            ImageView bitmapHolder) {
        boolean loading = true;
        
        if (!pendingKeys.keySet().contains(url)) {
            loading = false;
            pendingKeys.put(url, new ArrayList<String>());
            pendingViews.put(url, new ArrayList<ImageView>());
        }
        
        List<String> pending = pendingKeys.get(url);
        pending.add(key);
        List<ImageView> views = pendingViews.get(url);
        views.add(bitmapHolder);
        
        return loading;
    }
    
    /**
     * Creates a four-thread pool lazily, checking again under a class lock so concurrent first
     * calls share one pool.
     */
    private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(4);
                }
            }
        }

        return executor;
    }
    
    /**
     * Shuts down the shared pool and then empties the caches; evictAll pushes each LRU bitmap into
     * softBitmapCache through entryRemoved, so the recycle loop that follows recycles those too.
     * Pending requests of every instance are dropped.
     */
    public void release() {
        shutdown();
        
        if (lruCache.size() != 0) {
            lruCache.evictAll();
            lruCache = null;
        }
        
        if (!softBitmapCache.isEmpty()) {
            final Set<String> keys = softBitmapCache.keySet();
            
            for (String key : keys) {
                recycleReference(softBitmapCache.get(key));
            }
            softBitmapCache.clear();
        }
        
        if (!pendingKeys.isEmpty()) {
            pendingKeys.clear();
            pendingViews.clear();
        }

    }
}
