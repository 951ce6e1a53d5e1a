/*
 * Decodes images from resources, files and videos and resizes them. Full decodes go through
 * fitBitmap, which picks one uniform scale factor, builds the scaled copy with scaleBitmap and
 * recycles the source; decodeSampledFile instead downsamples during decoding to save memory. File
 * presence is checked through FileUtils2 before any decode.
 */
package com.ralderel.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {
	private final static String TAG = BitmapUtils.class.getSimpleName();
	
	/**
	 * Null if the resource does not decode; otherwise the fitted bitmap, with the unscaled one
	 * recycled.
	 */
	public static Bitmap decodeScaledResource(Resources resources, int resId, int desWidth, int desHeight) {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
		if(bitmap == null) return null;
		
		bitmap = fitBitmap(bitmap, desWidth, desHeight);
		return bitmap;
	}
	
	public static Bitmap scaleBitmap(Bitmap bitmap, float factorWidth, float factorHeight) {
		Matrix matrix = new Matrix();
		matrix.postScale(factorWidth, factorHeight);
		
		// Filtering is on, so scaled pixels are smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * The caller must not use the passed bitmap afterwards, since it is recycled when a new one is
	 * made; a zero target size or a null bitmap is returned unchanged.
	 */
	public static Bitmap fitBitmap(Bitmap bitmap, int desWidth, int desHeight) {
		if(desWidth == 0 || desHeight== 0 || bitmap == null) return bitmap;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		float factorWidth = desWidth / (float) bitmapWidth;
		float factorHeight = desHeight / (float) bitmapHeight;
		float factor = factorWidth;
		
		// Both integer parts are 0 only when both directions must shrink; then the smaller factor
		// fits inside, so 400x200 into 100x100 uses 0.25 and gives 100x50. Otherwise the larger
		// factor fills, so 50x100 into 100x100 uses 2 and gives 100x200.
		int maxFactor = Math.max((int)factorWidth, (int)factorHeight);
		if(maxFactor < 1) {
			if(factorWidth > factorHeight) {
				factor = factorHeight; //Choose smaller factor
			}
		} else {
			if(factorWidth > factorHeight) {
				factor = factorWidth; //Choose larger factor
			} else {
				factor = factorHeight;
			}
		}
		
		Bitmap scaledBitmap = scaleBitmap(bitmap, factor, factor);
		// createBitmap can hand back the same object when nothing changes, and that one must stay
		// usable.
		if(scaledBitmap != bitmap) bitmap.recycle();
		bitmap = scaledBitmap;
		
		return bitmap;
	}
	
	/**
	 * Null when the file is missing, cannot be opened or does not decode.
	 */
	public static Bitmap decodeFile(String filename) {
		Bitmap bitmap = null;
		
		if(FileUtils2.fileExists(filename)) {
			try {
				FileInputStream stream = new FileInputStream(filename);
				try {
					bitmap = BitmapFactory.decodeStream(stream);
				} finally {
					FileUtils2.closeQuietly(stream);
				}
			} catch (FileNotFoundException e) {
				LogUtils.error(TAG, e.getMessage());
			}
		}
		
		return bitmap;
	}
	
	public static Bitmap decodeSampledFile(String filename, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		
		if(FileUtils2.fileExists(filename)) {
			if(reqWidth > 0 && reqHeight > 0) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
			    // This bounds-only pass fills outWidth and outHeight without allocating pixels.
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeFile(filename, options);
			   
			    // Takes the larger truncated ratio of source to requested size, at least 1:
			    // 4000x3000 for 800x500 gives max(6, 5) = 6, and 300x200 for 800x600 gives 0,
			    // raised to 1.
			    int inSampleSize = 0;
			    if(reqHeight > 0) {
			    	inSampleSize = (int) ((float) options.outHeight / (float)reqHeight);
			    }
			    
			    int inSampleSizeWidth = 0;
			    if(reqWidth > 0) {
			    	inSampleSizeWidth = (int) ((float) options.outWidth / (float)reqWidth);
			    }
			    
			    if(inSampleSize > inSampleSizeWidth) {
			    	inSampleSize = inSampleSize;
			    } else {
			    	inSampleSize = inSampleSizeWidth;
			    }
			    if(inSampleSize <= 0) inSampleSize = 1;

			    options.inJustDecodeBounds = false;
			    options.inSampleSize = inSampleSize;
			    
			    bitmap = BitmapFactory.decodeFile(filename, options);
			} else {
				// A non-positive requested size decodes at full resolution.
				bitmap = decodeFile(filename);
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Grabs a frame of the given thumbnail kind, then crops and scales it to maxWidth by
	 * maxHeight, recycling the intermediate frame.
	 */
	public static Bitmap createVideoThumbnail(String vidoeFile, int maxWidth, int maxHeight, int micro) {
		Bitmap bitmap = null;
		if(FileUtils2.fileExists(vidoeFile)) {
			bitmap = ThumbnailUtils.createVideoThumbnail(vidoeFile, micro);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, maxWidth, maxHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		
		return bitmap;
	}
	
	/**
	 * Null if the file does not decode; otherwise fitted as in fitBitmap.
	 */
	public static Bitmap decodeScaledFile(String filename, int desWidth, int desHeight) {
		Bitmap bitmap = decodeFile(filename);
		if(bitmap == null) return null;
		bitmap = fitBitmap(bitmap, desWidth, desHeight);
		
		return bitmap;
	}
}
