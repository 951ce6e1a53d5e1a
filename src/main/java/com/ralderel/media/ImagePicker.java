/*
 * Drives an Activity through choosing a gallery image or taking a camera photo, optionally
 * cropping it to a square, and stores the result under baseDir before passing its path to a
 * ResultCallback. Each start method sets imagePath and launches an activity with one of three
 * request codes. The host Activity must forward its onActivityResult here so the matching handler
 * runs. imagePath is the state shared across these steps: the start methods set it, the handlers
 * append an extension, and the crop step overwrites that file. Starting a second flow before the
 * first returns replaces imagePath for the pending one.
 */
package com.ralderel.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {

    private static final String TAG = ImagePicker.class.getSimpleName();
    /**
     * These codes tell the three launched activities apart in onActivityResult; a host request
     * that reuses one of them would be handled here.
     */
    private int REQUEST_PICK = 7777;
    private int REQUEST_CAMERA = 7778;
    private int REQUEST_CROP = 7779;
    private String baseDir;
    private String imagePath;
    private Activity activity;
    /**
     * Cropping is on by default and produces a 180 by 180 image.
     */
    private boolean cropEnabled = true;
    private int cropWidth = 180;
    private int cropHeight = 180;
    private ResultCallback callback;

    /**
     * baseDir is joined to file names by plain concatenation, so it needs a trailing separator:
     * "/pics/" with "abc" gives "/pics/abc".
     */
    private ImagePicker(Activity activity, String baseDir) {
        this.activity = activity;
        this.baseDir = baseDir;
        FileUtils2.ensureDirectory(baseDir);
    }

    public static ImagePicker create(Activity activity, String baseDir){
        return new ImagePicker(activity, baseDir);
    }

    /**
     * ".png" in any letter case selects PNG and every other value selects JPEG; the only call here
     * passes ".jpg".
     */
    private static Bitmap.CompressFormat compressFormatFor(String outFormat) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        if (".png".equalsIgnoreCase(outFormat)) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        return compressFormat;
    }

    public void pickImage(){
        // The time-prefixed id from StringUtils2 becomes the file name, so files made later sort
        // after earlier ones.
        String uuid = StringUtils2.generateUuid(StringUtils2.MODE_TIME_PREFIX);
        this.pickFromGallery(uuid);
    }
    public void captureImage(){
        String uuid = StringUtils2.generateUuid(StringUtils2.MODE_TIME_PREFIX);
        this.captureFromCamera(uuid);
    }

    public void pickFromGallery(String fileName) {
        // No extension is added yet; handleGalleryResult appends one depending on whether cropping
        // is on.
        this.imagePath = baseDir + fileName;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public void captureFromCamera(String fileName) {
        // Without mounted external storage, only a toast is shown and no activity is launched, so
        // no result ever arrives.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try{
                // The camera app writes the photo straight to this file through EXTRA_OUTPUT,
                // which is why handleCameraResult reads the file rather than the returned intent.
                this.imagePath = baseDir + fileName + ".jpg";
                Uri imageUri = Uri.fromFile(new File(this.imagePath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            }catch (Exception e){
                LogUtils.error(ImagePicker.TAG, e.getMessage());
            }
        } else {
            Toast.makeText(activity, "Phone's SD Card not found!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * resultCode is not checked; a cancelled pick or crop is dropped through the null data checks,
     * and a cancelled capture through the file check.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == this.REQUEST_PICK){
            if (data != null) { handleGalleryResult(data); }
        }else if(requestCode == this.REQUEST_CAMERA){
            handleCameraResult(data);
        }else if(requestCode == this.REQUEST_CROP){
            if (data != null) { saveCroppedBitmap(data); }
        }
    }

    protected void handleGalleryResult(Intent data) {
        Uri imageUri = data.getData();
        if (cropEnabled) {
            // When cropping, the output is always saved as .jpg, whatever the source format.
            this.imagePath += ".jpg";
            cropImage(imageUri);
        } else if(null != this.callback){
            // The callback is not called when the source file cannot be resolved or the copy fails.
            String path = AndroidUtils.getDataPath(this.activity, imageUri);
            if(FileUtils2.fileExists(path)){
                // The copy keeps the source format: a source ending in "IMG_1.png" gives a copy at
                // imagePath plus ".png".
                String ext = FileUtils2.fileExtension(path);
                this.imagePath += ("." + ext);
                try {
                    FileUtils2.copyFile(path, this.imagePath);
                    if(FileUtils2.fileExists(this.imagePath))
                        this.callback.onImageReady(this.imagePath);
                } catch (Exception e) {
                    LogUtils.error(TAG, e.getMessage());
                }
            }
        }
    }


    protected void handleCameraResult(Intent data) {
        // Only a null intent is handled, which is what the camera returns when an output file was
        // supplied.
        if (data == null) {

            File file = new File(this.imagePath);

            if(file == null || !file.exists()){
                // A cancelled capture leaves no file, so nothing is cropped or reported.
                return;
            }

            Uri imageUri = Uri.fromFile(new File(this.imagePath));

            if (cropEnabled) {
                // imagePath already ends with ".jpg" here, so the cropped bitmap later overwrites
                // the captured photo in place.
                cropImage(imageUri);
            } else if(null != this.callback){
                this.callback.onImageReady(this.imagePath);
            }
        }
    }

    protected void cropImage(Uri imageUri) {
        // Extras request a 1:1 aspect ratio and a cropWidth by cropHeight output, returned inline
        // as a bitmap in the "data" extra that saveCroppedBitmap reads.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(imageUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", this.cropWidth);
        cropIntent.putExtra("outputY", this.cropHeight);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    protected void saveCroppedBitmap(Intent data) {
        Bundle extras = data.getExtras();

        if (extras != null) {
            // If the "data" extra is absent, the compress call below fails inside the try and only
            // a log entry results.
            Bitmap profilePic = extras.getParcelable("data");
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;

            try {
                // delete old file
                FileUtils2.deleteFile(this.imagePath);
                // save new
                fos = new FileOutputStream(this.imagePath, false);
                bos = new BufferedOutputStream(fos);
                // Quality 100 keeps the most detail; JPEG ignores the value only for lossless
                // formats.
                profilePic.compress(compressFormatFor(".jpg"), 100, bos);
                // Flushing before the callback makes sure the whole image is on disk when the
                // receiver opens the path.
                bos.flush();

                if(null != this.callback){
                    this.callback.onImageReady(this.imagePath);
                }

            } catch (Exception e) {
                LogUtils.error(ImagePicker.TAG, e.getMessage());
            } finally {
                if (bos != null) {
                    try {
                        // Closing the buffered stream also closes the FileOutputStream it wraps.
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    public void setCallback(ResultCallback callback){ this.callback = callback;}
    public void setCropEnabled(boolean state) {
        this.cropEnabled = state;
    }

    public interface ResultCallback{
        void onImageReady(String imagePath);
    }
}
