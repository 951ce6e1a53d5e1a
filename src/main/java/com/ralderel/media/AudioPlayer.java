/*
 * Plays audio from either a remote URL or a local file path through one MediaPlayer, and reports
 * completion, stop and playback failures to optional listeners. The constructor builds the player
 * and fetches the audio service. play() trims the name and picks the URL or file branch; each
 * branch sets the source, applies a volume ratio from the AudioManager, prepares synchronously and
 * starts. stop() resets the player so a new source can be set, and builds a new player if the
 * field is null.
 */
package com.ralderel.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private Application application;
    private MediaPlayer player;
    private AudioManager audioManager;
    private StopListener stopListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;

    public interface StopListener{
        void onStop();
    }
    public void setStopListener(StopListener stopListener){
        this.stopListener = stopListener;
    }

    public interface CompletionListener{
        void onCompleted();
    }

    public void setCompletionListener(CompletionListener completionListener){
        this.completionListener = completionListener;
    }

    public interface ErrorListener{
        void onError();
    }

    public void setErrorListener(ErrorListener errorListener){
        this.errorListener = errorListener;
    }

    public AudioPlayer(Application application) {
        this.application = application;
        this.createPlayer();
        this.audioManager = (AudioManager) this.application.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The completion callback reads the completionListener field when playback ends, so a listener
     * set after construction still fires.
     */
    private void createPlayer() {
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(null != completionListener){
                    completionListener.onCompleted();
                }
            }
        });
    }

    private void playUrl(String url){
        Uri uri = Uri.parse(url);
        try {
            // A MediaPlayer accepts a data source only from the idle state, so a second play
            // without stop() in between fails here and goes to the error listener.
            player.setDataSource(application, uri);
            float volume = AndroidUtils.getVolumeRatio(audioManager);
            player.setVolume(volume, volume);
            // prepare() blocks the calling thread until the source is ready, which for a URL
            // includes network buffering.
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Only the URL is logged here, not the exception text.
            LogUtils.error(TAG, "PlayUrl:" + url);
            if(errorListener != null){
                errorListener.onError();
            }
        }
    }

    private void playFile(String fileName){
        try {
            player.setDataSource(fileName);
            float volume = AndroidUtils.getVolumeRatio(audioManager);
            player.setVolume(volume, volume);
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
            if(errorListener != null){
                errorListener.onError();
            }
        }
    }

    public void stop(){
        try {
            if(null != player){
                player.stop();
                // reset() returns the player to the idle state, which the next setDataSource call
                // needs.
                player.reset();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "Stop Media Error");
            // If stopping fails, the player is released and nulled, so the check below builds a
            // replacement and later plays still work.
            this.release();
        }
        if(null == player){
            this.createPlayer();
        }
        // The stop listener runs on every call, including when stopping failed.
        if(stopListener != null){
            stopListener.onStop();
        }
    }

    public void play(final String name){
        if(!StringUtils2.isEmpty(name)){
            String fileName = name.trim();
            // The prefix test also matches "https"; anything else is a file path, so "
            // /music/a.mp3 " is trimmed and played as "/music/a.mp3".
            if(fileName.startsWith("http")){
                playUrl(fileName);
            }else{
                playFile(fileName);
            }
        }
    }
    public void release() {
        if (this.player != null) {
            // Nulling the field lets stop() see that a new player must be built.
            this.player.release();
            this.player = null;
        }
    }
}
