/*
 * Shows front and back body images in two SmartBodyView widgets, and a button that slides between
 * them. Both views share one handler. A message whose obj is a String array of body-part code and
 * name opens SympotmBodyPartListActivity for that part. Back key presses are not handled on this
 * screen.
 */
package com.ralderel.pit.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralderel.pitcsfy.R;
import com.ralderel.media2.SlideAnimations;
import com.ralderel.pit.BaseActivity;
import com.ralderel.view.SmartBodyView;

public class SmartBodyActivity extends BaseActivity{

	/**正面视图*/
	private SmartBodyView frontView;
	/**背面视图*/
	private SmartBodyView backView;
	
	private Button changeButton;
	
	private ViewGroup container;
	
	/**当前是否显示前边*/
	private boolean showingFront=true;
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
		       // The views post here with obj as a String[] of {code, name}, and the list opens on
		       // the main thread.
		       openBodyPartList(msg.obj);
	    }
	};
	
	private void openBodyPartList(Object object)
	{
		// A null obj is ignored; otherwise values[0] is passed as Code and values[1] as Name.
		if (object==null)
			return;
		
		String[] values=(String[])object;
		
		Intent intent=new Intent(this, SympotmBodyPartListActivity.class);
		intent.putExtra("Code", values[0]);
		intent.putExtra("Name", values[1]);
	    startActivity(intent);
	    
	    overrideTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
		    R.anim.nsdk_anim_rg_menu_enter);
	}
	
	protected void overrideTransition(int anim1,int anim2)
	{
	    // The transition goes to the activity that appGlobal reports as current, not necessarily
	    // this one, and is skipped when there is none.
	    Activity activity=appGlobal.getCurrentActivity();
	    if (activity!=null)
	    {
		activity.overridePendingTransition(anim1, anim2);
	    }
	}
	

	@Override
	protected void onInitListeners()
	{
	    addContent(inflater.inflate(com.ralderel.pitcsfy.R.layout.smart_body, null));
	    changeButton=(Button)findViewById(com.ralderel.pitcsfy.R.id.smart_body_change_pn);
	    container=(ViewGroup)findViewById(com.ralderel.pitcsfy.R.id.smart_body_container);
	    frontView=(SmartBodyView)findViewById(com.ralderel.pitcsfy.R.id.smart_body_view1);
	    backView=(SmartBodyView)findViewById(com.ralderel.pitcsfy.R.id.smart_body_view2);
	    
	    frontView.setBodyImage(R.drawable.nav_hud_ui);
	    backView.setBodyImage(R.drawable.confirm_networking_tv);
	    
	    frontView.setHandler(handler);
	    backView.setHandler(handler);
	    
	    // Keeps the container's drawing cache during animations, since both children animate at
	    // once on every flip.
	    container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	    changeButton.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
		    // When the front is showing, the front slides out to the left and the back slides in
		    // from the right; otherwise the reverse. The flag is flipped only after visibility is
		    // set, so the label text reflects the side now shown.
		    frontView.startAnimation(showingFront?SlideAnimations.slideOutToLeft():SlideAnimations.slideInFromLeft());
		    backView.startAnimation(showingFront?SlideAnimations.slideInFromRight():SlideAnimations.slideOutToRight());
		    frontView.setVisibility(showingFront?View.GONE:View.VISIBLE);
		    backView.setVisibility(showingFront?View.VISIBLE:View.GONE);
		    showingFront=!showingFront;
		    changeButton.setText(showingFront?com.ralderel.pitcsfy.R.string.smartbody_l_back:com.ralderel.pitcsfy.R.string.smartbody_l_forward);
		}
    	});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState,false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are not passed to the base class and are reported as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	

}
