/*
 * Stacks three children vertically, with the header above, the content in the middle and the
 * footer below, and shifts all three by the current pull offset, so dragging past the content's
 * top or bottom reveals the header or footer. dispatchTouchEvent turns single-finger moves into
 * damped changes of pullDownOffset or pullUpOffset, and asks the content view (a PullChecker)
 * whether each direction may start. State runs 0→1→2 for refresh and 0→3→4 for load as thresholds
 * are crossed and the finger lifts. Entering 2 or 4 calls the listener; finishPulling then moves
 * to 5 and settle resets the offsets.
 */
package com.ralderel.common.view.pull;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.helper.AnimationUtils;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.util.ConvertUtils;

public abstract class BasePullToFreshLayout extends RelativeLayout {
    private float downY;//按下时Y坐标
    /**
     * Y of the previous event, so each move adds only the distance travelled since the last one.
     */
    private float lastY;//最后Y坐标
    private String timeFormat;//时间格式
    private View headerView;//头部视图
    private View contentView;//内容视图
    private View footerView;//底部视图
    private View headerIcon;//下拉刷新时动画
    private View footerIcon;//上拉加载时动画
    private TextView headerStateText;//下拉提示文字
    private TextView headerTimeText;//更新时间
    private TextView footerStateText;//上拉提示文字
    private Animation flipAnim;//旋转动画
    private Animation loadingAnim;//加载动画
    private boolean initialized = false;
    
    /**
     * Starting divisor only; every move recomputes it from the total offset, so pulling gets
     * harder the farther the views are shifted.
     */
    protected float damping  = 2.0f;//阻尼，滑动时看上去更有粘性
    protected boolean allowPullDown = true;//是否允许下拉
    protected boolean allowPullUp = true;//是否允许上拉
    /**
     * Given in dp here and converted in initParams; the first layout pass replaces both thresholds
     * with measured header and footer heights.
     */
    protected float refreshThreshold = 120;//下拉刷新阈值
    protected float loadThreshold = 80;//上拉加载阈值
    protected int state = 0;//布局状态：0 初始、1 松开刷新、2 刷新中、3 松开加载、4 加载中、5 完成
    /**
     * 0 while tracking one finger; -1 after a second pointer goes down or up, so the next move is
     * skipped and the jump to another pointer's Y is not taken as a drag.
     */
    protected int pointerDownFlag;//多点触摸标志位
    protected float touchSlop = 8;//滑动超过此距离后取消子视图的触摸事件
    protected float pullDownOffset = 0;//当前下拉距离
    protected float pullUpOffset = 0;//当前上拉距离（为负值）
    /**
     * Set when the user drags again during refresh or load; settle then leaves the offsets where
     * the finger left them instead of parking at the threshold.
     */
    protected boolean pulledOver = false;//刷新或加载中是否再次拖动
    protected OnPullFreshListener listener;//刷新加载监听器
    
	public BasePullToFreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		initParams();
		initAttributes(context, attrs);
	}
	
	/**
	 * Needs headerView and footerView, which exist only after onLayout binds the children;
	 * changeState uses the views found here, so it must not run before the first layout.
	 */
	private void findViews(){
		
		headerIcon = headerView.findViewById(ResourceIds.Id.pull__fresh_loading_icon);
		headerTimeText = (TextView) headerView.findViewById(ResourceIds.Id.pull__fresh_time_tv);
		headerStateText = (TextView) headerView.findViewById(ResourceIds.Id.pull__fresh_state_tv);
		footerStateText = (TextView) footerView.findViewById(ResourceIds.Id.pull__load_state_tv);
		footerIcon = footerView.findViewById(ResourceIds.Id.pull__load_loading_icon);
		
	}
	
	/**
	 * 手指松开或刷新、加载完毕后调用：刷新/加载中时停在阈值位置，否则复位.
	 */
	private void settle(){
		// Not dragged over: state 2 parks the header at refreshThreshold, state 4 parks the footer
		// at -loadThreshold, and any other state, 5 included, resets. Dragged over: only state 5
		// resets, and in 2 or 4 the offsets stay as dragged.
		if(pulledOver == false){
			if(state == 2)
				this.pullDownOffset = this.refreshThreshold;
			else if(state == 4)
				this.pullUpOffset = -loadThreshold;
			else 
				reset();
		}else if(pulledOver == true && state == 5){
			reset();
		}
		this.invalidate();
	}
	
	private void reset(){
		pullUpOffset = 0;
		pullDownOffset = 0;
		changeState(0);
	}
	
	/**
	 * 初始化参数
	 */
	protected void initParams(){
		
		refreshThreshold = DisplayUtils.dpToPx(getContext(), refreshThreshold);
		loadThreshold = DisplayUtils.dpToPx(getContext(), loadThreshold);
		timeFormat = getResources().getString(ResourceIds.String.pull__fresh_time);
		loadingAnim = AnimationUtils.createRotateAnimation(0, 720, 1000, Animation.INFINITE, false);
		flipAnim = AnimationUtils.createRotateAnimation(0, 180, 100, 0, true);
		LinearInterpolator reInterpolator = new LinearInterpolator();
		flipAnim.setInterpolator(reInterpolator);
		loadingAnim.setInterpolator(reInterpolator);
	}
	
	/**
	 * 改变生命周期状态
	 * 
	 * @param state
	 *            要改变的状态
	 */
	@SuppressLint("NewApi")
	protected void changeState(int state) {
		// States 1 and 3 change only their prompt text, and 5 falls to default and changes
		// nothing, so the texts stay until reset returns to 0.
		this.state = state;
		switch (this.state) {
		case 0:
			headerStateText.setText(ResourceIds.String.pull__down_to_fresh);
			// setRotation exists only from API 11, so earlier devices leave the icon unrotated.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				headerIcon.setRotation(0);
			headerIcon.clearAnimation();
			footerStateText.setText(ResourceIds.String.pull__up_to_load);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				footerIcon.setRotation(0);
			footerIcon.clearAnimation();
			break;
		case 1:
			headerStateText
					.setText(ResourceIds.String.pull__release_to_refresh);
			break;
		case 2:
			headerIcon.startAnimation(loadingAnim);
			headerStateText
					.setText(ResourceIds.String.pull__freshing);
			break;
		case 3:
			footerStateText.setText(ResourceIds.String.pull__release_to_load);
			break;
		case 4:
			footerIcon.startAnimation(loadingAnim);
			footerStateText
					.setText(ResourceIds.String.pull__loading);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化属性
	 * 
	 * @param context
	 * @param attrs
	 */
	public abstract void initAttributes(Context context, AttributeSet attrs);
	
	/**
	 * 刷新或加载完成回调
	 */
	public void finishPulling(){
		// Ends whichever of refresh or load is running; in any other state the call does nothing,
		// so a second call after finishing is ignored.
		if(state == 4)
			finishLoad();
		else if(state == 2)
			finishRefresh();
	}
	
	/**
	 * 刷新完成回调
	 */
	public void finishRefresh() {
		headerIcon.clearAnimation();
		headerTimeText.setVisibility(View.VISIBLE);
		headerTimeText.setText(String.format(timeFormat, ConvertUtils
				.getDate2Str(DisplayUtils.serverNow(), "HH:mm:ss")));
		// State 5 is set before settle, so settle takes its reset branch.
		changeState(5);
		settle();
	}

	/**
	 * 加载完成回调
	 */
	public void finishLoad() {
		footerIcon.clearAnimation();
		changeState(5);
		settle();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 刷新或加载中时不分发触摸事件
		if (state != 4 && state != 2) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture starts from its own Y, counts as single-finger again and may pull
				// either way.
				downY = event.getY();
				lastY = downY;
				pointerDownFlag = 0;
				resetPullFlags();
				break;
			case MotionEvent.ACTION_UP:
				// 超过阈值时重置拖动标志
				if (this.pullDownOffset > this.refreshThreshold || -pullUpOffset > this.loadThreshold) {
					pulledOver = false;
				}
				// The state becomes 2 or 4 before the listener runs, so a listener that calls
				// finishPulling at once reaches 5, and the settle below then resets.
				if (state == 1) {
					changeState(2);
					if (listener != null)
						listener.onRefresh(this);
				} else if (state == 3) {
					changeState(4);
					if(listener != null)
						listener.onLoad(this);
				}
				this.settle();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
				// 多点触摸时标记，下一次移动不处理
				pointerDownFlag = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// pointerDownFlag = 0表明为单指移动
				if (pointerDownFlag == 0) {
					// contentView must implement PullChecker or this cast throws. Pull-down is
					// tried first, so when both edges apply, as with an empty list, the drag goes
					// down unless allowPullDown was turned off.
					if (((PullChecker) contentView).canPullDown() && allowPullDown
							&& state != 4) {
						// Finger travel is divided by damping: a 30-pixel move at damping 2 adds
						// 15 to the offset.
						pullDownOffset += (event.getY() - lastY) / damping;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							headerIcon.setRotation(pullDownOffset * 3);
						// 下拉偏移回到负值时转为允许上拉
						if(pullDownOffset < 0){
							pullDownOffset = 0;
							allowPullDown = false;
							allowPullUp = true;
						}
						if(pullDownOffset > this.getMeasuredHeight()){
							pullDownOffset = this.getMeasuredHeight();
						}
						if (state == 2) {
							pulledOver = true;
						}
					} else if (((PullChecker)contentView).canPullUp() && allowPullUp
						&& state != 2) {
						pullUpOffset += (event.getY() - lastY) / damping;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
							footerIcon.setRotation(pullUpOffset * 3);
						// 上拉偏移回到正值时转为允许下拉
						if(pullUpOffset > 0){
							pullUpOffset = 0;
							allowPullDown = true;
							allowPullUp = false;
						}
						if(pullUpOffset < -this.getMeasuredHeight()){
							pullUpOffset = -this.getMeasuredHeight();
						}
						if (state == 4) {
							pulledOver = true;
						}
					} else {
						resetPullFlags();
					}
				} else {
					// The move right after a pointer change is skipped; lastY still updates below,
					// so the next delta starts from the new pointer's Y.
					pointerDownFlag = 0;
				}
				lastY = event.getY();
				// Damping is 2 + 2·tan(π/2 × total offset / height): 2 at offset 0, 4 at half the
				// height since tan(π/4) = 1, and unbounded near the full height, so the views
				// nearly stop following the finger.
				damping = (float) (2.0f + 2.0f * Math.tan(Math.PI / 2 / this.getMeasuredHeight()
						* (pullDownOffset + Math.abs(pullUpOffset))));
				this.requestLayout();
		
				// Both checks of each pair run, so an offset exactly at a threshold ends in the
				// release state (1 or 3), not in 0.
				if (pullDownOffset <= refreshThreshold && state == 1) {
					changeState(0);
				}
				if (pullDownOffset >= refreshThreshold && state == 0) {
					changeState(1);
				}
				if (-pullUpOffset <= loadThreshold && state == 3) {
					changeState(0);
				}
				if (-pullUpOffset >= loadThreshold && state == 0) {
					changeState(3);
				}
				// Past touchSlop the event is rewritten as a cancel before children see it, so the
				// content stops scrolling or pressing rows while the layout moves.
				if((pullDownOffset + Math.abs(pullUpOffset)) > touchSlop){
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			default:
				break;
			}
			super.dispatchTouchEvent(event);
		}
		// Returned in every path, whether or not children got the event, so this view keeps
		// receiving the whole gesture.
		return true;
	}
	
	protected void resetPullFlags(){
		allowPullDown = true;
		allowPullUp = true;
	}
	
    public boolean isPulling(){
    	return pullDownOffset != 0 || pullUpOffset != 0;
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are bound once, in child order header, content, footer; header and footer must
		// be ViewGroups whose first child's height becomes the threshold.
		if(!this.initialized){
			this.headerView = getChildAt(0);
			this.contentView = getChildAt(1);
			this.footerView = getChildAt(2);
			this.initialized = true;
			findViews();
			
			refreshThreshold = ((ViewGroup)headerView).getChildAt(0).getMeasuredHeight();
			loadThreshold = ((ViewGroup)footerView).getChildAt(0).getMeasuredHeight();
		}
		// With a pull-down of 50 and a 200-tall header, the header spans -150 to 50, the content
		// starts at 50 and the footer follows the content.
		headerView.layout(
				0,
				(int) (pullDownOffset + pullUpOffset) - headerView.getMeasuredHeight(),
				headerView.getMeasuredWidth(),
				(int) (pullDownOffset + pullUpOffset)
		);
		contentView.layout(
				0,
				(int) (pullDownOffset + pullUpOffset),
				contentView.getMeasuredWidth(),
				(int) (pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight()
		);
		footerView.layout(
				0,
				(int) (pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight(),
				footerView.getMeasuredWidth(),
				(int) (pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight() + footerView.getMeasuredHeight()
		);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 以内容视图的尺寸作为自身尺寸
		if(contentView != null){
			// Size follows the content alone, so header and footer lie outside the bounds until
			// shifted in; before the first layout contentView is null and RelativeLayout's
			// measurement stands.
			setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
		}
	}
	
	/**
	 * 刷新加载接口
	 * 
	 */
	public interface OnPullFreshListener {
		/**
		 * 刷新时回调
		 * 
		 * @param view
		 *            继承自BasePullToFreshLayout的View
		 */
		void onRefresh(BasePullToFreshLayout view);

		/**
		 * 加载时回调
		 * 
		 * @param view
		 *            继承自BasePullToFreshLayout的View
		 */
		void onLoad(BasePullToFreshLayout view);
	}
	
	/**
	 * Null is accepted; the callbacks are then skipped.
	 */
	public void setOnPullFreshListener(OnPullFreshListener l) {
		this.listener = l;
	}
	
}
