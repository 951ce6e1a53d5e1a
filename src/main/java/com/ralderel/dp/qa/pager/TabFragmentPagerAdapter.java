/*
 * Pager adapter that keeps every page fragment added and switches pages by hiding and showing
 * them, so an off-screen fragment keeps its view and state. Calls between startUpdate and
 * finishUpdate share one transaction, begun the first time one is needed. finishUpdate commits it,
 * allowing state loss, and runs it at once. setPrimaryItem gives only the current page menu
 * visibility and a true user-visible hint, and sets the page it replaces to false. Subclasses
 * supply getItem and may override getItemId.
 */
package com.ralderel.dp.qa.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 使 PagerAdapter 可以管理里面的 Fragment 的可见状态
 */
public abstract class TabFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public TabFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Fragments are found again by a tag built from the container id and the item id; for
        // example, container 5 and item 2 give "android:switcher:5:2". An existing fragment is
        // shown; otherwise getItem creates one, which is added under that tag.
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.show(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // A fragment that is not the current page starts with its menu hidden and marked not
        // visible, until setPrimaryItem picks it.
        if (fragment != mCurrentPrimaryItem) {
        	fragment.setMenuVisibility(false);
        	fragment.setUserVisibleHint(false);
        }

        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The fragment is hidden rather than removed, so instantiateItem later finds it by tag and
        // shows it again.
        mCurTransaction.hide((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Pending transactions run immediately, so the added fragments have their views before
            // this update returns.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so restoreState always receives nothing from this adapter.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
            	mCurrentPrimaryItem.setMenuVisibility(false);
            	mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
            	fragment.setMenuVisibility(true);
            	fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    public long getItemId(int position) {
        return position;
    }
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
