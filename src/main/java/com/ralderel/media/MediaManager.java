/*
 * Loads sound resources into a lazily created SoundPool and plays them on the ring stream at the
 * ring volume; it can also launch video capture. loadSound is the entry point: the first call for
 * a resource starts an asynchronous load and the load-complete listener plays it, while later
 * calls play the stored sample at once. loadedSounds maps resource id to SoundPool sample id and
 * is shared by loadSound, the listener and playSound. release() frees the pool, so the next
 * loadSound builds a new one.
 */
package com.ralderel.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.provider.MediaStore;

import java.util.Map;

public class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();
    private MediaRecorder recorder;
    private SoundPool soundPool;
    private Map<Integer, Integer> loadedSounds;
    private AudioManager audioManager;

    public MediaManager() {
    }

    public void release(){
        if(recorder != null){
            recorder.release();
            recorder = null;
        }
        if(this.soundPool != null){
            this.soundPool.release();
            this.soundPool = null;
            this.loadedSounds.clear();
        }
    }

    protected void playSound(int resourceId){
        float vol = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Volume is the current ring level over its maximum, so level 5 of 7 plays at about 0.71
        // on both channels.
        float ratio = vol / (float)this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int soundId = loadedSounds.get(resourceId);
        // Arguments are priority 1, no looping and normal playback rate.
        this.soundPool.play(soundId, ratio, ratio, 1, 0, 1.0f);
    }

    public void startVideoCapture(Activity activity, int videoQuality, int requestCode){
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
        activity.startActivityForResult(intent, requestCode);
    }

    public void loadSound(Application application, final int resourceId){
        if(null == this.soundPool){
            // The pool allows up to four sounds at once on the ring stream.
            this.soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int id, int status) {
                    // the listener is shared by all sounds, so find the resource this sample belongs to
                    Integer loadedResource = null;
                    for (Map.Entry<Integer, Integer> entry : loadedSounds.entrySet()) {
                        // getValue() is unboxed before the comparison, so sample ids are compared
                        // by value.
                        if (entry.getValue() == id) {
                            loadedResource = entry.getKey();
                            break;
                        }
                    }
                    if (loadedResource == null) {
                        return;
                    }
                    // Status 0 means the load worked; a failed sample is removed so a later
                    // loadSound for that resource tries loading again.
                    if(status == 0){
                        playSound(loadedResource);
                    }else{
                        loadedSounds.remove(loadedResource);
                    }
                }
            });
            // The audio manager and the map are set only when the pool is built, so both exist
            // whenever the pool does.
            audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
            this.loadedSounds = DataCache.newMap();
        }
        if(!this.loadedSounds.containsKey(resourceId)){
            // load() returns the sample id before loading finishes; storing it lets the listener
            // map the finished sample back to its resource.
            loadedSounds.put(resourceId, soundPool.load(application, resourceId, 1));
        }else{
            playSound(resourceId);
        }
    }
}
