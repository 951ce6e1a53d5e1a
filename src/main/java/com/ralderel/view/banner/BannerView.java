package com.ralderel.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

/**
 * Home page banner: shows the default picture until images are set, then shows them in turn,
 * one every few seconds while started.
 */
public class BannerView extends ImageView {

	private static final long INTERVAL = 4000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defBitmap;
	private Bitmap current;
	private Object[] images;
	private String dir = "";
	private int index = -1;
	private boolean running;

	private final Runnable nextImage = new Runnable() {
		@Override
		public void run() {
			showNext();
			if (running) {
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public BannerView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setDefBitmap(Bitmap bitmap) {
		defBitmap = bitmap;
		if (current == null) {
			setImageBitmap(bitmap);
		}
	}

	/**
	 * Each entry is a Bitmap or a file path; a relative path is taken from dir.
	 */
	public void setImages(Object[] images, String dir) {
		this.images = images;
		this.dir = dir == null ? "" : dir;
		index = -1;
	}

	public void start() {
		if (running || images == null || images.length == 0) {
			return;
		}
		running = true;
		handler.post(nextImage);
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(nextImage);
	}

	public void stop() {
		pause();
		setImageBitmap(defBitmap);
		recycleCurrent();
		index = -1;
	}

	private void showNext() {
		if (images == null || images.length == 0) {
			return;
		}
		index = (index + 1) % images.length;
		Object item = images[index];
		Bitmap bitmap = null;
		if (item instanceof Bitmap) {
			bitmap = (Bitmap) item;
		} else if (item != null) {
			String path = item.toString();
			if (!new File(path).isAbsolute()) {
				path = dir + path;
			}
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap == null) {
			return;
		}
		Bitmap old = current;
		current = (item instanceof Bitmap) ? null : bitmap;
		setImageBitmap(bitmap);
		if (old != null && old != current && !old.isRecycled()) {
			old.recycle();
		}
	}

	private void recycleCurrent() {
		if (current != null && !current.isRecycled()) {
			current.recycle();
		}
		current = null;
	}
}
