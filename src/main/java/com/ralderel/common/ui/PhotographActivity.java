/*
 * Lets the user get one picture from the gallery or the camera, optionally crop it to a square,
 * and returns it as a JPEG file whose path is put in the result under "FileName". initViews reads
 * camera settings and the launching extras, and it opens the camera at once when no usable image
 * was passed in. Each outside step is started with startActivityForResult, and onActivityResult
 * handles it by request code: 8 is a gallery pick, 9 a camera that writes to cameraPath, 10 a
 * camera thumbnail and 11 a crop. The handlers replace the shared bitmap field, update currentPath
 * and set bitmapPicked, and finishWithResult needs that flag before it writes passPath.
 */
package com.ralderel.common.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotographActivity extends BaseActivity {

	private static String TAG = PhotographActivity.class.getSimpleName();
	private BaseGlobal app;
	private String cameraPath;
	private String cropPath;
	private String passPath;
	private String currentPath;

	private ImageView imageView;
	private Bitmap bitmap;
	/**
	 * JPEG quality, from 0 to 100, for the returned file; initViews overwrites it from the
	 * CameraCompress setting.
	 */
	private int compressQuality = 70;
	/**
	 * Chooses the camera mode: false asks for a thumbnail in the result (request 10), true has the
	 * camera write the full picture to cameraPath (request 9); it is true only when the
	 * CameraClear setting is exactly "true".
	 */
	private boolean clearBeforeCapture = false;
	/**
	 * Set only when an image arrives through onActivityResult; finishWithResult refuses to return
	 * anything without it, so an image passed in by extras cannot be returned unless it is changed
	 * first.
	 */
	private boolean bitmapPicked = false;
	
	/**
	 * Pixel budget for every decode in this class, 1.2 million pixels.
	 */
	final int maxPixels = 1200000;
	/**
	 * Uses the bounds from a bounds-only decode and returns the square root of the pixel ratio,
	 * rounded down, so each side shrinks by about that factor; for example 4000 by 3000 is
	 * 12,000,000 pixels, integer division by 1,200,000 gives 10, its square root is about 3.16 and
	 * the result is 3, while an image at or under the budget gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqPixels) {  
	    // 源图片的高度和宽度  
	    final int height = options.outHeight;  
	    final int width = options.outWidth;  
	    int inSampleSize = 1;
	    if(height * width > reqPixels)
	    {
	        inSampleSize = (int)Math.floor(Math.sqrt (height * width / reqPixels));
	    }
	  
	    return inSampleSize;  
	} 
	/**
	 * Reads the file twice: the first pass fills only the size into opts, then a new stream is
	 * opened because the first one is used up, and the second pass decodes with the sample size;
	 * any exception is printed and null is returned.
	 */
	private Bitmap decodeSampledBitmap(String file, int reqPixels)
	{
		Bitmap bmp=null;
        try
        {
        	InputStream stream = new FileInputStream(new File(file));
        	BitmapFactory.Options opts=new BitmapFactory.Options();
        	opts.inJustDecodeBounds = true;
        	BitmapFactory.decodeStream(stream,null,opts);
        	stream.close();
        	opts.inSampleSize = calculateInSampleSize(opts, maxPixels);
        	opts.inJustDecodeBounds = false;
        	stream = new FileInputStream(new File(file));
	       	bmp = BitmapFactory.decodeStream(stream,null,opts);
	       	stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
        return bmp;
	}
	/**
	 * True when the "CropBmp" extra is "1"; each newly acquired image then goes straight to the
	 * crop step.
	 */
	private boolean cropBitmap;
	private void initViews() {
		// Stays true unless an image from the extras is shown, which decides whether the camera
		// opens at the end.
		boolean newImage = true;
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		imageView = (ImageView) findViewById(ResourceIds.Id.photo_img);

		Button btn0 = (Button) findViewById(ResourceIds.Id.photo_btnback);
		btn0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn0 = (Button) findViewById(ResourceIds.Id.photo_btnchoice);
		btn0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 8);
			}
		});
		btn0 = (Button) findViewById(ResourceIds.Id.photo_btncamera);
		btn0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startCamera();
			}
		});
		btn0 = (Button) findViewById(ResourceIds.Id.photo_btncrop);
		btn0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(null == bitmap)
					MessageDialogs.showAlert(PhotographActivity.this, "你刚才没有拍照！");
				else
				{
					// The crop activity takes a file URI, so the current bitmap is first written
					// at full quality to cameraPath.
					currentPath = cameraPath;
					saveBitmap(cameraPath,100,bitmap);
					startCrop(Uri.fromFile(new File(cameraPath)));
				}
			}
		});		
		btn0 = (Button) findViewById(ResourceIds.Id.photo_btnok);
		btn0.setVisibility(View.VISIBLE);
		btn0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishWithResult(bitmap, currentPath);
			}
		});
		compressQuality = 80;
		try
		{
			// The setting is read as a string; a value that is not a number falls back to 80.
			compressQuality = Integer.parseInt(app.getDatabase().getGlobalValue("Sheet/Device", "CameraCompress","80"));
		}
		catch (Exception e)
		{
			compressQuality = 80;	
		}
		clearBeforeCapture = "true".equals(app.getDatabase().getGlobalValue("Sheet/Device", "CameraClear", "false"));		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cropBitmap = "1".equals(extras.getString("CropBmp"));
			// An "Image" byte array takes priority over "FileName"; a file name that does not
			// exist leaves newImage true, so the camera starts.
			if (extras.containsKey("Image")) {
				bitmap = ConvertUtils.Byte2Bitmap(extras.getByteArray("Image"));
				imageView.setImageBitmap(bitmap);
				newImage = false;
			} else if (extras.containsKey("FileName")) {
				currentPath = extras.getString("FileName");
				File myCaptureFile = new File(currentPath); 
				if(myCaptureFile.exists())
				{
					try
					{
				        bitmap = decodeSampledBitmap(currentPath, maxPixels);
				        imageView.setImageBitmap(bitmap);
						newImage = false;
						if(cropBitmap)
							startCrop(Uri.fromFile(myCaptureFile));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		// Nothing was passed in: show the placeholder and open the camera right away
		if (newImage) {
			imageView.setImageResource(ResourceIds.Drawable2.pub_pic_clippingpicture);
			startCamera();
		}
	}

	/**
	 * Re-encodes the bitmap as JPEG at compressQuality into passPath and returns that path with
	 * RESULT_OK; if saving fails, the activity stays open and shows an alert.
	 */
	private void finishWithResult(Bitmap bitmap,String filePath) {
		if ( null != bitmap && this.bitmapPicked) {
			if (!saveBitmap(passPath, compressQuality, bitmap)) {
				MessageDialogs.showAlert(this, "保存图片失败！");
				return;
			}
			Intent result = new Intent();
			result.putExtra("FileName", passPath);
			setResult(RESULT_OK, result);
			finish();
		} else
			MessageDialogs.showAlert(this, "你刚才没有拍照或操作过！");
	}

	/**
	 * The old crop file is deleted first, so the existence check for request 11 sees only this
	 * crop's output; the request asks for a square 1:1 cut scaled to 384 by 384 and written to
	 * cropPath.
	 */
	private void startCrop(Uri picPath) {
		File cropFile = new File(cropPath);
		if (cropFile.exists())
			cropFile.delete();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picPath, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 384);
		intent.putExtra("outputY", 384);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		startActivityForResult(intent, 11);
	}

	private void recycleImageView(ImageView imageView) {
		
	    // Only a bitmap the view shows is recycled; an empty view or a placeholder shape is left as is.
	    if (!(imageView.getDrawable() instanceof BitmapDrawable))
	        return;
	    BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();  
	    imageView.setImageBitmap(null);  
	    bd.setCallback(null);  
	    bd.getBitmap().recycle();
	}	
	/**
	 * Setting the field to null lets later checks see that there is no image, and the isRecycled
	 * test stops a second recycle.
	 */
	private void recycleBitmap()
	{
		if(null != bitmap && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
	/**
	 * The request code tells onActivityResult which mode answered; an exception, such as no
	 * activity to take the intent, is only logged.
	 */
	private void startCamera() {
		try {
			Intent intent;
			if(!clearBeforeCapture)
			{
				// The camera returns only a thumbnail in the result extras
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 10);
			}
			else
			{
				// The camera writes the full picture to cameraPath
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Deleting the old capture means the existence check after request 9 reflects only
				// the new picture.
				File myCaptureFile = new File(cameraPath);  
				if(myCaptureFile.exists())
					myCaptureFile.delete();
				
				Uri uri = Uri.fromFile(myCaptureFile);  
				intent.putExtra("orientation", 0);  
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
				startActivityForResult(intent, 9);
			}

		} catch (Exception ex) {
			Log.d(TAG, "error:" + ex.getMessage());
		}
	}
	/**
	 * Called before each new image replaces the old one, so both the shown bitmap and the field
	 * are freed.
	 */
	private void releaseImages() {
		recycleImageView(imageView);
		recycleBitmap();
	}

	/**
	 * Returns what compress reports; a null bmp writes nothing and returns true, and any I/O
	 * exception returns false. It also sets currentPath to the path written.
	 */
	public boolean saveBitmap(String path, int quality, Bitmap bmp) {
		boolean saved = true;
		if (bmp != null) {
			currentPath = path;
			try {
				File f = new File(path);
				if (f.exists())
					f.delete();
				FileOutputStream out = new FileOutputStream(f);
				saved = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				saved = false;
			}
		}
		return saved;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is RESULT_OK; cancelled or failed results are ignored by every branch.
		if (requestCode == 8 && resultCode == -1) {
			Uri selectImage = data.getData();
			try {
				currentPath = selectImage.getPath();
				releaseImages();
				bitmapPicked = true;
				// Gallery images are decoded in two passes with sampling.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				InputStream stream = getContentResolver().openInputStream(selectImage);
				try {
					BitmapFactory.decodeStream(stream, null, opts);
				} finally {
					stream.close();
				}
				opts.inSampleSize = calculateInSampleSize(opts, maxPixels);
				opts.inJustDecodeBounds = false;
				stream = getContentResolver().openInputStream(selectImage);
				try {
					bitmap = BitmapFactory.decodeStream(stream, null, opts);
				} finally {
					stream.close();
				}
				imageView.setImageBitmap(bitmap);
				// The crop receives the picked content URI itself, not a copy in the cache.
				if(cropBitmap)
					startCrop(selectImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 9  && resultCode == -1) {
			File myCaptureFile = new File(cameraPath);  
			try {
				// If the camera wrote no file, the shown image and bitmapPicked are left
				// unchanged.
				if(myCaptureFile.exists())
				{
					currentPath = cameraPath;
					releaseImages();
					bitmapPicked = true;
					bitmap = decodeSampledBitmap(cameraPath, maxPixels);  
					imageView.setImageBitmap(bitmap);
					if(cropBitmap)
						startCrop(Uri.fromFile(myCaptureFile));
				}

			} catch (Exception ex) {
				Log.d(TAG, "error:" + ex.getMessage());
			}			
		}
		else if (requestCode == 10 && resultCode == -1) {
			try {
				Bundle extras = data.getExtras();
				if (extras != null) {
					releaseImages();
					bitmapPicked = true;
					// The thumbnail comes as a Bitmap in the "data" extra and is used without
					// sampling.
					bitmap = (Bitmap) extras.get("data");
					imageView.setImageBitmap(bitmap);
					if(cropBitmap)
					{
						// Written to cameraPath so the crop step has a file to open.
						saveBitmap(cameraPath, 100, bitmap);
						currentPath = cameraPath;
						startCrop(Uri.fromFile(new File(cameraPath)));
					}
				}
			} catch (Exception ex) {
				Log.d(TAG, "error:" + ex.getMessage());
			}
		}
		else if (requestCode == 11 && resultCode == -1) {
			File cropFile = new File(cropPath);
			try
			{
				currentPath = cropPath;
				// The cropped file is decoded and passed to finishWithResult, which writes it
				// again into passPath; with no crop file, null is passed, so the user sees the
				// alert.
				if(cropFile.exists())
				{
					bitmapPicked = true;
		            finishWithResult(decodeSampledBitmap(cropPath, maxPixels), cropPath);
				}
				else
					finishWithResult((Bitmap)null, "");
			} catch (Exception ex) {
				Log.d(TAG, "error:" + ex.getMessage());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.Layout.photographpage);
		app = (BaseGlobal)getApplication();
		// The three work files have fixed names in the app cache path, so each run overwrites the
		// previous ones.
		cameraPath = app.getCachePath() + "tmpcamera.png";
		cropPath = app.getCachePath() + "tmpcropimage.png";
		passPath = app.getCachePath() + "tmppassimg.jpg";
		FileUtils.checkFilePath(cameraPath);
		FileUtils.checkFilePath(cropPath);
		FileUtils.checkFilePath(passPath);
		
		initViews();
	}

	@Override
	protected void onDestroy() {
		recycleImageView(imageView);
		recycleBitmap();
		System.gc();
		super.onDestroy();
	}
}
