/*
 * Opens a media item by its content type: videos and photos start a viewer activity for result,
 * while audio plays through an AudioPlayer from a background thread. The loading, waiting, stopped
 * and position fields are shared between those threads and the player's stop callback, and are
 * changed under lock. Playback start and stop are posted through the dispatcher with the item
 * position and a code of 1 or 0, then forwarded to the ResultListener if one is set.
 */
package com.ralderel.dp.helper;

import android.app.Activity;
import android.content.Intent;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.dp.view.QAImgView;
import com.ralderel.dp.view.QAVideoView;
import com.ralderel.media.AudioPlayer;
import com.ralderel.media.FileUtils2;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

public class MediaLoader {
	protected Activity activity;
	protected AudioPlayer downloader;
	protected Object lock = new Object();
	protected MessageDispatcher handler = null;
	protected FilePaths config;
	protected boolean loading = false;
	protected int position = -1;
	protected boolean waiting = false;
	protected boolean stopped = false;
	// Tag used to log to adb console
	private static final String logTag = MediaLoader.class.getSimpleName();
	// Listener for results
		public MediaLoader.ResultListener listener;
		// Implemented by classes that wish to listen for media loading results
		public interface ResultListener {
			/**
			 * Called when the loading state of an item changes
			 * 
			 * @param position
			 *            Position of the item
			 * @param resultCode
			 *            State code passed with the message
			 */
			void onResult(int position, int resultCode);
		}
	public MediaLoader(Activity activity){
		this.activity = activity;
		config = DoctorPatientGlobal.getInstance().getMainService();
		downloader = new AudioPlayer(this.activity.getApplication());
		downloader.setCompletionListener(new AudioPlayer.CompletionListener(){
			@Override
			public void onCompleted() {
				downloader.stop();
			}
			      });
		downloader.setErrorListener(new AudioPlayer.ErrorListener(){@Override
		public void onError() {
			downloader.stop();
			       }});
		
		// Runs on every player stop. It reports the current position with code 0, then clears all
		// flags and wakes any loadMedia thread waiting for the previous track to end.
		downloader.setStopListener(new AudioPlayer.StopListener(){
			@Override
			public void onStop() {
				handler.obtainMessage(0, position, 0).sendToTarget();
				synchronized (lock) {
					lock.notifyAll();
					loading = false;
					waiting = false;
					stopped = false;
				}
			}
		       });
		
		handler  = new MessageDispatcher(activity){
			@Override
			public void onMessage(Message2 message){
				super.onMessage(message);
				// position starts at -1, so a stop before any item has loaded is not passed to the
				// listener.
				if (listener != null && message.arg1 != -1) listener.onResult(message.arg1, message.arg2);
			}
		};
	}
	
	public void stop(){
		downloader.release();
	}
	
	/**
	 * Types other than VIDEO, AUDIO and PHOTO are ignored, and requestCode is not used for audio.
	 */
	public void open(int requestCode, int position, ContentType type, String localFile, String remoteUrl){
		if (type == ContentType.VIDEO) {
			startVideoView(remoteUrl,localFile, position, requestCode);
		} else if (type == ContentType.AUDIO) {
			loadMedia(remoteUrl, localFile ,position);
		} else if (type == ContentType.PHOTO) {
			startImageView(remoteUrl, localFile ,position, requestCode);
		}
	}
	
	public void setListener(ResultListener listener){
		this.listener = listener;
	}
	
	protected void loadMedia(final String remoteUrl, final String localFile, final int position){
		
    	new Thread() {
            @Override
            public void run() {
            	synchronized (lock) {
            	// A stop is already pending for an earlier request, so this request is dropped.
            	if (stopped) return;
            	if (loading) {
            		stopped = true;
            		downloader.stop();
            		// Asking again for the item that is playing acts as a toggle: it is stopped
            		// and not restarted. For a different item, e.g. playing 2 and asked for 5, the
            		// thread goes on to wait.
            		if (MediaLoader.this.position == position) return;
            	}
            	while (loading) {
            		synchronized (lock) {
            			try{
            				waiting = true;
            				// wait releases lock, letting onStop clear loading and notify; the
            				// loop re-checks loading after each wake-up.
            				lock.wait();
            			}
            			catch(InterruptedException e){
            				LogUtils.debug(logTag, e.getMessage());
            			}
            		}
            	}
            	if (!StringUtils2.isEmpty(remoteUrl)){
            		   MediaLoader.this.position = position;
            		   loading = true;
                       handler.obtainMessage(0, position,  1).sendToTarget();
                       String url = localFile;
                       // A local copy is preferred when the file exists, but an empty remoteUrl
                       // skips playback even if a local file is present.
                       if (!FileUtils2.fileExists(url)) url = remoteUrl;
              		   downloader.play(url);
           		}
            	}
            };
        }.start();
	}
	
	protected void startImageView(String remoteUrl, String localFile, int position, int requestCode){
		Intent intent = new Intent(this.activity, QAImgView.class);
		intent.putExtra("UrlPath", remoteUrl);
        intent.putExtra("LocalPath", localFile);
        intent.putExtra("Position", position);
        activity.startActivityForResult(intent, requestCode);
	}

	protected void startVideoView(String remoteUrl, String localFile, int position, int requestCode){
		Intent intent = new Intent(this.activity, QAVideoView.class);
		intent.putExtra("UrlPath", remoteUrl);
        intent.putExtra("LocalPath", localFile);
        intent.putExtra("Position", position);
        activity.startActivityForResult(intent, requestCode);
	}
}
