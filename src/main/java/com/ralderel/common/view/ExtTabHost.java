package com.ralderel.common.view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralderel.common.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts tabs whose indicators are the children of the tab widget and whose content views go into
 * the tab content frame. Indicator i belongs to tabs.get(i), so the two must stay in the same
 * order.
 */
public class ExtTabHost extends FrameLayout implements ViewTreeObserver.OnTouchModeChangeListener {
	private interface TabContent {
		public View getView();

		public void release();
	}

	public interface TabChangeListener {
		public void onTabChanged(String tabId);
	}

	public class TabSpec {
		private String tag;

		private TabContent content;

		public String getTag() {
			return tag;
		}
	}

	private List<TabSpec> tabs = new ArrayList<TabSpec>(2);

	/**
	 * -1 means no tab has been shown yet; only in that case does setCurrentTab skip releasing a
	 * previous tab.
	 */
	protected int currentTab = -1;

	private View currentView = null;

	private FrameLayout tabContent;

	protected LocalActivityManager localActivityManager = null;

	private LinearLayout tabWidget;

	private TabChangeListener tabChangeListener;

	private OnKeyListener keyListener;

	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setCurrentTab(tabIndexOf(v));
		}
	};

	private int tabIndexOf(View v) {
		int index = 0;

		for (index = 0; index < this.tabWidget.getChildCount(); index++) {
			if (v == this.tabWidget.getChildAt(index))
				return index;
		}

		// not one of the tab indicators: fall back to the first tab
		return 0;
	}

	public ExtTabHost(Context context) {
		super(context);
		this.init();
	}

	public ExtTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	private void init() {
		this.setFocusableInTouchMode(true);

		// TabHost doesn't have any focusable elements, we handle them on
		// our children
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		this.currentTab = -1;
		this.currentView = null;
	}

	private void notifyTabChanged() {
		if (this.tabChangeListener != null) {
			this.tabChangeListener.onTabChanged(this.getCurrentTabTag());
		}
	}

	/**
	 * Must run before any tab switch or key handling, because those use tabWidget and tabContent
	 * without null checks. Throws if either view is missing from the layout.
	 */
	public void findTabViews() {
		this.tabWidget = (LinearLayout) findViewById(ResourceIds.Id.tabs);
		if (this.tabWidget == null) {
			throw new RuntimeException(
					"Your ExtTabHost must have a TabWidget whose id attribute is 'android.R.id.tabs'");
		}

		// Confirm and D-pad keys return false so the indicators keep default navigation. Every
		// other key moves focus into the content and is dispatched there.
		this.keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return false;
				}
				tabContent.requestFocus(View.FOCUS_FORWARD);
				return tabContent.dispatchKeyEvent(event);
			}
		};

		this.tabContent = (FrameLayout) findViewById(ResourceIds.Id.tabcontent);
		if (this.tabContent == null) {
			throw new RuntimeException(
					"Your ExtTabHost must have a FrameLayout whose id attribute is 'android.R.id.tabcontent'");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Children see the key first; the fallback below only applies to keys they leave
		// unhandled.
		boolean handled = super.dispatchKeyEvent(event);

		// unhandled key ups change focus to tab indicator for embedded
		// activities when there is nothing that will take focus from
		// default focus searching
		if (!handled && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && this.currentView != null
				&& this.currentView.hasFocus()
				&& currentView.findFocus().focusSearch(FOCUS_UP) == null) {
			// currentView is non-null only after a tab was set, so currentTab is a valid indicator
			// index here.
			this.tabWidget.getChildAt(this.currentTab).requestFocus();
			playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
			return true;
		}

		return handled;
	}

	/**
	 * Forwards window focus changes to the content view of the current tab.
	 *
	 * @param hasFocus
	 *            True if this View has focus, or false otherwise.
	 */
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		if (this.currentView != null) {
			this.currentView.dispatchWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * Get the current tab that is showing.
	 *
	 * @return The index of the currently showing tab.
	 */
	public int getCurrentTab() {
		return this.currentTab;
	}

	public String getCurrentTabTag() {
		// Returns null while no tab has been selected (currentTab is -1).
		if (this.currentTab >= 0 && this.currentTab < this.tabs.size()) {
			return this.tabs.get(this.currentTab).getTag();
		}
		return null;
	}

	public View getCurrentTabView() {
		if (this.currentTab >= 0 && this.currentTab < this.tabs.size()) {
			return this.tabWidget.getChildAt(this.currentTab);
		}
		return null;
	}

	/**
	 * Get the content view of the current tab.
	 *
	 * @return The content view of the current tab.
	 */
	public View getCurrentView() {
		return this.currentView;
	}

	public FrameLayout getTabContentView() {
		return this.tabContent;
	}

	/**
	 * Get the tab widget view associated with this ExtTabHost.
	 *
	 * @return The tab widget view.
	 */
	public LinearLayout getTabWidget() {
		return this.tabWidget;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The listener is held only while attached and is removed in onDetachedFromWindow, so the
		// observer does not keep this view.
		final ViewTreeObserver treeObserver = getViewTreeObserver();
		if (treeObserver != null) {
			treeObserver.addOnTouchModeChangeListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		final ViewTreeObserver treeObserver = getViewTreeObserver();
		if (treeObserver != null) {
			treeObserver.removeOnTouchModeChangeListener(this);
		}
	}

	/**
	 * We are running in touch mode. Make sure we allow focus on tabs and if we
	 * lose focus, then we have nothing to focus on, so go back to the tab.
	 */
	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
		if (!isInTouchMode && this.currentView != null) {
			// leaving touch mode.. if nothing has focus, let's give it to
			// the indicator of the current tab
			if (!this.currentView.hasFocus() || this.currentView.isFocused()) {
				this.tabWidget.getChildAt(this.currentTab).requestFocus();
			}
		}
	}

	/**
	 * Set the current tab.
	 *
	 * @param index
	 *            The index of the tab to show.
	 */
	public void setCurrentTab(int index) {
		// Out-of-range indices and re-selecting the current tab are ignored, so the listener fires
		// only on a real change.
		if (index < 0 || index >= this.tabs.size())
			return;

		if (index == currentTab)
			return;

		// Deselect the old indicator and release its content before the new tab's content view is
		// fetched.
		if (this.currentTab != -1) {
			this.tabWidget.getChildAt(this.currentTab).setSelected(false);
			tabs.get(currentTab).content.release();
		}

		TabSpec tabSpec = this.tabs.get(index);
		final int oldTab = this.currentTab;
		this.tabWidget.getChildAt(index).setSelected(true);
		// Always true here, since an equal index returned early above.
		if (oldTab != index) {
			this.tabWidget.getChildAt(index).requestFocus();
		}
		this.currentTab = index;

		this.currentView = tabSpec.content.getView();
		// A content view is added to the frame only when it has no parent, so a view already
		// attached is reused rather than added twice.
		if (this.currentView.getParent() == null) {
			this.tabContent
					.addView(this.currentView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
		}

		if (!tabWidget.hasFocus()) {
			// if the tab widget didn't take focus (likely because we're in touch mode)
			// give the current tab content view a shot
			this.currentView.requestFocus();
		}

		// Runs after currentTab is updated, so the listener receives the new tab's tag.
		notifyTabChanged();
	}

	/**
	 * Set the current tab based on the tag of the content.
	 *
	 * @param tag
	 *            The tag that specifies which tab to switch to.
	 */
	public void setCurrentTabByTag(String tag) {
		for (int i = 0; i < this.tabs.size(); i++) {
			// Every tab needs a non-null tag. The first match wins, and an unknown tag leaves the
			// current tab unchanged.
			if (this.tabs.get(i).getTag().equals(tag)) {
				setCurrentTab(i);
				break;
			}
		}
	}

	public void setOnTabChangedListener(TabChangeListener l) {
		this.tabChangeListener = l;
	}

	public void setup(LocalActivityManager activityManager) {
		findTabViews();
		this.localActivityManager = activityManager;
	}
}
