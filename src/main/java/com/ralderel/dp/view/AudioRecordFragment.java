/*
 * Records a voice clip while the user holds the record button and hands the finished file to a
 * listener. A long press on the button calls startRecording, which shows a centred popup and
 * starts the recorder on a new .mp3 path. That path is the config's sign key, the relative audio
 * directory and a random UUID. Lifting or cancelling the touch calls stopRecording, which stops
 * the recorder, passes the path to the callback if the file exists, hides the popup and clears the
 * path. onActivityCreated must call initPaths before initRecordButton, so that app and
 * pathProvider are set before any recording can start.
 */
package com.ralderel.dp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralderel.audio.AudioRecorder;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds.LayoutIds;
import com.ralderel.doctorpatient.ResourceIds.ViewIds;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.dialog.PopupHelper;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.media.FileUtils2;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

import java.io.IOException;

/**
 * 图文混排语音
 */
public class AudioRecordFragment 
	extends Fragment
{
    private static final String TAG = AudioRecordFragment.class.getSimpleName();

	// Class members
    protected ImageView recordButton;
    /**
     * Created together with the popup on the first startRecording and reused after that, so it
     * stays null until the first long press.
     */
    protected AudioRecorder recorder;
    protected FilePaths pathProvider;
    
    protected DoctorPatientGlobal app;
    
    // 录音文件 _path
    protected String audioPath;
    
    /**
     * May be null; stopRecording then still stops the recorder but reports nothing.
     */
    protected AudioRecordCallback callback;
    protected PopupHelper popupWindow = null;
    
    public static AudioRecordFragment newInstance()
    {
    	return new AudioRecordFragment();
    }
    
    private void initPaths()
    {
        app = DoctorPatientGlobal.getInstance();
        pathProvider = app.getMainService();
    }

    /**
     * 初始化各类按钮
     */
    private void initRecordButton(){
    	// The button is looked up in the activity's view tree rather than the fragment's own view,
    	// so it only resolves once the activity layout holds it. That is why this runs from
    	// onActivityCreated.
    	recordButton = (ImageView)getActivity().findViewById(ViewIds.tool_audio_record);
    	recordButton.setOnLongClickListener(longClickListener);
    	recordButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only up and cancel are consumed; down and move events fall through so the
                // long-click listener can still detect the press.
                boolean consume = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
                if(consume){
                	stopRecording();
                }
                return consume;
            }
        });
    }
    
    public void setRecordCallback(AudioRecordCallback callback)
    {
    	this.callback = callback;
    }
    
    /**
     * 开始录音
     */
    protected void startRecording(){
        // The popup doubles as the flag for one-time setup, so the recorder and the popup are
        // built exactly once per fragment instance.
        if (popupWindow == null)
        {
        	recorder = new AudioRecorder();
            View popupView = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.popup_audio, null);
            int width = EmotionHelper.dipToPx(getActivity(), 100.0F);
            int height = EmotionHelper.dipToPx(getActivity(), 100.0F);
            // 初始化大小
            popupWindow = new PopupHelper(popupView, width, height);
        }
        // 显示窗体
        popupWindow.showAt(this.getView(), Gravity.CENTER, 0, 0);
        // 确定_path
        audioPath = app.getConfig().getSignKey() + pathProvider.getRelativeDir(ContentType.AUDIO) + StringUtils2.randomUuid() + ".mp3";
        // 开始录音
        try {
        	// A failed start is only logged; audioPath stays set, so the next touch-up still goes
        	// through stopRecording.
        	recorder.start(audioPath);
        } catch (IOException ex) {
        	LogUtils.error(TAG, ex.getMessage());
        }
    }
    protected View.OnLongClickListener longClickListener= new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
        	startRecording();
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };
    /**
     * 停止录音，并发送语音消息
     */
    protected void stopRecording(){
        // Save resource
    	if(!StringUtils2.isEmpty(audioPath))
    	{
	        // Reached only while audioPath is non-empty, i.e. after a long press started a
	        // recording; a plain tap with an empty path never touches the recorder.
	        try {
	        	recorder.stop();
	            // The callback fires only if the recorder actually produced a file at audioPath.
	            if(FileUtils2.fileExists(audioPath) && callback != null){
	            	callback.onAudioRecorded(ContentType.AUDIO, audioPath);
	            }
	        } catch (IOException ex) {
	        	LogUtils.error(TAG, ex.getMessage());
	        }
    	}
    	if(popupWindow != null)
    		popupWindow.dismiss();
        // Clearing the path makes a second up or cancel event skip the stop-and-report step.
        audioPath = "";
    }
    
    /**
     * 录音回调接口(语音发送接口)
     */
    public interface AudioRecordCallback {
        /**
         * Called with ContentType.AUDIO and the full file path built in startRecording.
         */
        public void onAudioRecorded(ContentType type, String path);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.tool_audio, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // initPaths must come first because startRecording reads app and pathProvider.
        initPaths();
        initRecordButton();
	}
}
