/*
 * Hosts a Baidu turn-by-turn navigation session. onCreate builds a title bar, then replaces the
 * content with the map view that BNavigator.init returns from the intent extras. It then starts
 * navigation and connects speech output and a route-recalculation observer. Lifecycle callbacks
 * forward to the BNavigator singleton and the map controller. The navigator listener finishes the
 * activity when a page jump arrives with timing 1 or 2. onDestroy tears the navigator down and
 * clears the observer set in onCreate.
 */
package com.ralderel.pit.hospital;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.tts.BNTTSPlayer;
import com.baidu.navisdk.comapi.tts.BNavigatorTTSPlayer;
import com.baidu.navisdk.comapi.tts.IBNTTSPlayerListener;
import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.SensorData;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.routeguide.IBNavigatorListener;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.model.TitleBar;
import com.ralderel.pitcsfy.R;

/**
 * 此类封装了诱导的生命周期
 *
 */
public class BNavigatorActivity extends Activity {  
    /**
     * Holds the title bar built in onCreate, whose views are looked up by string key.
     */
    private TitleBar titleHelper = null;
    @Override  
    public void onBackPressed() {  
        // Super is not called, so Back does not finish the activity here; the navigator handles
        // it, and closing can come through onPageJump below.
        BNavigator.getInstance().onBackPressed();  
    }  

    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        BNavigator.getInstance().onConfigurationChanged(newConfig);  
        super.onConfigurationChanged(newConfig);  
    }  

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Below API level 14 the SDK map view is destroyed first, so createNMapView further down
        // starts from a new one.
        if (Build.VERSION.SDK_INT < 14) {  
            BaiduNaviManager.getInstance().destroyNMapView();  
        }  
        // The fullscreen flag is set before any content view is attached.
        if (DisplayUtils.enabled) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // TitleBar calls initContent to set pub_frame as the layout that the title, back and
        // option views are taken from.
        titleHelper = new TitleBar(this, true, new TitleBar.ContentInitializer() {
			
			@Override
			public void initContent() {
				BNavigatorActivity.this.setContentView(R.layout.pub_frame);
			}
		});
        
		TextView titleText = (TextView)titleHelper.getView("TXT_TITLE");
		Button backButton = (Button)titleHelper.getView("BTN_BACK");
		View optionButton = titleHelper.getView("BTN_OK");
		// INVISIBLE hides the option button but keeps its space in the bar.
		optionButton.setVisibility(View.INVISIBLE);
		
		titleText.setText(R.string.navi_title);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BNavigator.getInstance().onBackPressed();
			}
		});
        // The GL map view must exist before init, which combines it with the guidance UI using the
        // intent extras; the returned view replaces pub_frame as content.
        MapGLSurfaceView mapGLSurfaceView = BaiduNaviManager.getInstance().createNMapView(this);  
        View mapView = BNavigator.getInstance().init(this, getIntent().getExtras(), mapGLSurfaceView);  
        this.setContentView(mapView);  
        // The listener is attached before startNav, so notifyStartNav, which closes the wait
        // dialog, is already in place.
        BNavigator.getInstance().setListener(navigatorListener);  
        BNavigator.getInstance().startNav();  
        // The TTS player is initialised before the bridge is set; navigator speech requests and
        // state queries go to BNTTSPlayer, and phone-call events do nothing.
        BNTTSPlayer.initPlayer();  
        BNavigatorTTSPlayer.setTTSPlayerListener(new IBNTTSPlayerListener() {  

            @Override  
            public int playTTSText(String speech, int bPreempt) {  
                return BNTTSPlayer.playTTSText(speech, bPreempt);  
            }  

            @Override  
            public void phoneHangUp() {  
            }  

            @Override  
            public void phoneCalling() {  
            }  

            @Override  
            public int getTTSState() {  
                return BNTTSPlayer.getTTSState();  
            }  
        });  
        // 监听重算
        BNRoutePlaner.getInstance().setObserver(new RoutePlanObserver(this, new RoutePlanObserver.IJumpToDownloadListener() {
            
            // Requests from the recalculation observer to download offline data are ignored.
            @Override
            public void onJumpToDownloadOfflineData() {
            	
            }
        }));
    }  

    @Override  
    public void onDestroy() {  
        // The navigator is destroyed first, then the observer built with this activity in onCreate
        // is cleared.
        BNavigator.destory();  
    	// 移除监听
    	BNRoutePlaner.getInstance().setObserver(null);
        super.onDestroy();  
    }  

    @Override  
    public void onPause() {  
        // The navigator pauses before super.onPause, and the map controller pauses after it;
        // onResume keeps the same order.
        BNavigator.getInstance().pause();  
        super.onPause();  
        BNMapController.getInstance().onPause();
    }  

    @Override  
    public void onResume() {  
        BNavigator.getInstance().resume();  
        super.onResume();  
        BNMapController.getInstance().onResume();
    }  

    /**
     * Only notifyStartNav and onPageJump act; every other callback is empty.
     */
    private IBNavigatorListener navigatorListener = new IBNavigatorListener() {  

        @Override  
        public void onYawingRequestSuccess() {  
        }  

        @Override  
        public void onYawingRequestStart() {  
        }  

        @Override  
        public void onPageJump(int jumpTiming, Object arg) {  
            // Timings 1 and 2 both finish the activity; any other value is ignored.
            if (1 == jumpTiming) {  
                BNavigatorActivity.this.finish();  
            } else if (2 == jumpTiming) {  
                BNavigatorActivity.this.finish();  
            }  
        }  

        @Override  
        public void notifyViewModeChanged(int viewMode) {  
        }  

        @Override  
        public void notifySensorData(SensorData sensorData) {  
        }  

        @Override  
        public void notifyNmeaData(String nmeaData) {  
        }  

        @Override  
        public void notifyLoacteData(LocData locData) {  
        }  

        @Override  
        public void notifyGPSStatusData(int gpsStatusData) {  
        }  

        @Override  
        public void notifyStartNav() {  
            BaiduNaviManager.getInstance().dismissWaitProgressDialog();  
        }  
    };  
}
