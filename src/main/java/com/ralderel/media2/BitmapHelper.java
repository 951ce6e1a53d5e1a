/*
 * Decodes images from streams or files into Bitmaps or BitmapDrawables, optionally downsampled to
 * roughly fit a requested size, and rescales bitmaps to exact dimensions. Stream decoding first
 * buffers the whole stream through FileHelper.readAllBytes, so the bytes can be decoded twice: a
 * bounds pass, then a pixel pass. The Drawable helpers return null whenever decoding yields no
 * bitmap.
 */
package com.ralderel.media2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class BitmapHelper {
	/** 
	 * 缩放Bitmap 
	 */ 
	public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();  
	    Matrix matrix = new Matrix(); 
	    // The factors are target over source, so the aspect ratio is not kept: 200x100 scaled to
	    // 100x100 gives 0.5 and 1.0.
	    float scaleWidht = width / w;
	    float scaleHeight = height / h;
	    matrix.postScale(scaleWidht, scaleHeight);
	    // The final true turns on filtering, which smooths the result when scaling.
	    return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	} 
	/** 
	 * 从输入流加载Bitmap对象 
	 */ 
	public static Bitmap decodeBitmap(InputStream ins) {
		Bitmap bitmap = null;
		// Returns null for a null stream, for empty data, or when the bytes cannot be decoded.
		if(ins != null) {
			byte[] data = FileHelper.readAllBytes(ins);
			if(data != null && data.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		return bitmap;
	} 
	/** 
	 * 从输入流加载缩小采样的Bitmap对象 
	 */ 
	public static Bitmap decodeSampledBitmap(InputStream ins, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小 
		final BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true; 
		// The bytes are buffered in memory because a stream can be read only once, while the two
		// decoding passes each need the full data.
		byte[] data = ins != null ? FileHelper.readAllBytes(ins) : null;
		if(data == null) {
			return null;
		}
		BitmapFactory.decodeByteArray(data, 0, data.length, options); 
		// 计算inSampleSize值 
		float scaleHeight = (float) options.outHeight / reqHeight;
		float scaleWidth = (float) options.outWidth / reqWidth;
		// The larger ratio wins, so both sides end near or under the requested size: 2000x1000
		// with 500x500 gives 2.0 and 4.0, so 4. The cast truncates, so 3.9 becomes 3.
		int maxScale = (int)(scaleHeight > scaleWidth? scaleHeight : scaleWidth);
		// An image smaller than requested gives ratios below 1, which truncate to 0, so it is
		// decoded at full size.
		int sampleSize = maxScale > 0? maxScale : 1;
		
		// 使用获取到的inSampleSize值再次解析图片 
		options.inJustDecodeBounds = false; 
		options.inSampleSize = sampleSize; 
		return BitmapFactory.decodeByteArray(data, 0, data.length, options); 
	} 
	public static Drawable scaleDrawable(BitmapDrawable drawable, float width, float height){
		Bitmap bitmap = scaleBitmap(drawable.getBitmap(), width, height);
		return bitmap ==null? null: new BitmapDrawable(bitmap);		
	}
	public static Drawable decodeDrawableFile(String filePath){
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		return bitmap !=null? new BitmapDrawable(bitmap) : null;
	}
	public static Drawable decodeSampledDrawableFile(String filePath, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小 
		final BitmapFactory.Options options = new BitmapFactory.Options(); 
		// Same two-pass sampling as decodeSampledBitmap, but the file is read from disk twice
		// instead of being buffered.
		options.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(filePath, options);
		// 计算inSampleSize值 
		float scaleHeight = (float) options.outHeight / reqHeight;
		float scaleWidth = (float) options.outWidth / reqWidth;
		int maxScale = (int)(scaleHeight > scaleWidth? scaleHeight : scaleWidth);
		int sampleSize = maxScale > 0? maxScale : 1;
		   
		// 使用获取到的inSampleSize值再次解析图片 
		options.inJustDecodeBounds = false; 
		options.inSampleSize = sampleSize; 
		
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		
		return bitmap !=null? new BitmapDrawable(bitmap) : null;
	}
	
	public static Drawable streamToDrawable(InputStream ins){
		Bitmap bitmap = decodeBitmap(ins);
		return bitmap !=null? new BitmapDrawable(bitmap) : null;
	}
	
	public static Drawable streamToSampledDrawable(InputStream ins, int reqWidth, int reqHeight){
		Bitmap bitmap = decodeSampledBitmap(ins, reqWidth, reqHeight);
		return bitmap !=null? new BitmapDrawable(bitmap) : null;
	}	
}
