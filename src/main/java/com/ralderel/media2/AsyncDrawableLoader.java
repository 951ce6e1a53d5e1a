/*
 * Loads drawables from URLs on a thread pool, optionally through an on-disk cache file. Decoded
 * results go into a memory cache keyed by URL and held by soft references, so the garbage
 * collector may reclaim them. loadAsync returns a cached drawable at once; otherwise it returns
 * null and later delivers the result to a callback on the thread that called it.
 */
package com.ralderel.media2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncDrawableLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache;
	private ThreadPoolExecutor executor;
	private BlockingQueue taskQueue;

	public AsyncDrawableLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		taskQueue = new LinkedBlockingQueue();
		// With an unbounded LinkedBlockingQueue, extra tasks wait in the queue instead of starting
		// new threads, so no more than the 5 core threads run.
		executor = new ThreadPoolExecutor(5, 50, 180, TimeUnit.SECONDS, taskQueue);
	}

	protected Drawable loadDrawable(Context context, String url, String cacheFile, int maxWidth, int maxHeight, boolean useCacheFile) {
		Drawable drawable = null;
		InputStream is = null;
		// With a cache file, the image is downloaded into it once and then always decoded from
		// disk; -1 in either dimension means decode at full size, otherwise the image is sampled
		// to fit maxWidth by maxHeight.
		if (useCacheFile) {
			if (!FileHelper.fileExists(cacheFile)) {
				is = FileHelper.openUrlStream(url);
				FileHelper.writeStreamToFile(is, cacheFile);
			}
			if (maxWidth == -1 || maxHeight == -1) {
				drawable = BitmapHelper.decodeDrawableFile(cacheFile);
			}
			else {
				drawable = BitmapHelper.decodeSampledDrawableFile(cacheFile, maxWidth, maxHeight);
			}
		}
		else {
			is = FileHelper.openUrlStream(url);
			if (is != null) {
				if (maxWidth == -1 || maxHeight == -1) {
					drawable = BitmapHelper.streamToDrawable(is);
				}
				else {
					drawable = BitmapHelper.streamToSampledDrawable(is, maxWidth, maxHeight);
				}
			}
		}
		// is stays null when the cache file already existed.
		FileHelper.closeInputStream(is);
		return drawable;
	}

	public Drawable loadAsync(final Context context, final String imageId, final String imageUrl, final String cacheFile, final int maxWidth, final int maxHeight, final boolean useCacheFile, final LoadCallback callback) {
		if (AppTextUtils.isNullOrEmpty(imageUrl)) {
			return null;
		}
		SoftReference<Drawable> softRef;
		synchronized (imageCache) {
			softRef = imageCache.get(imageUrl);
		}
		if (softRef != null) {
			Drawable drawable = softRef.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The handler is created on the calling thread, so loadAsync needs a thread with a Looper,
		// and the callback runs on that thread.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				if (callback != null) {
					callback.onLoaded(imageId, imageUrl, message.obj);
				}
			}
		};
		executor.execute(new Runnable() {

			@Override
			public void run() {
				Drawable drawable = loadDrawable(context, imageUrl, cacheFile, maxWidth, maxHeight, useCacheFile);
				// Failed loads are not cached, so a later call tries again; the callback still
				// fires, with null.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.obtainMessage(1, drawable).sendToTarget();
			}
		});
		// Null here only means the result will arrive through the callback.
		return null;
	}

	public interface LoadCallback {
		public void onLoaded(String id, String url, Object obj);
	}
}
