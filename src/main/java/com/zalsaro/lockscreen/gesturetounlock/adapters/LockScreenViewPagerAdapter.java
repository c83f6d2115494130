/*
 * Feeds a three-page pager for the lock screen: page 0 is the passcode layout, page 1 the main
 * lock layout and page 2 the camera layout. Each page is inflated through its layout class's
 * static factory, tagged with its position and returned as its own key, so isViewFromObject is an
 * identity check. destroyItem casts by position, so the class built for each position in
 * instantiateItem must match the one closed there.
 */
package com.zalsaro.lockscreen.gesturetounlock.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsaro.lockscreen.gesturetounlock.layouts.CameraLockScreenDefault;
import com.zalsaro.lockscreen.gesturetounlock.layouts.LockScreenLayout;
import com.zalsaro.lockscreen.gesturetounlock.layouts.PasscodeScreenLayout;

public class LockScreenViewPagerAdapter extends PagerAdapter {
    private Context mContext;

    public LockScreenViewPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * The passcode and lock pages get openLayout right after inflation, while the camera page is
     * only inflated.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout mRelativeLayout = null;
        if (position == 0) {
            mRelativeLayout = PasscodeScreenLayout.getLayoutFromXml(mContext, container);
            ((PasscodeScreenLayout) mRelativeLayout).openLayout();
        } else if (position == 1) {
            mRelativeLayout = LockScreenLayout.getLayoutFromXml(mContext, container);
            ((LockScreenLayout) mRelativeLayout).openLayout();
        } else if (position == 2) {
            mRelativeLayout = CameraLockScreenDefault.getLayoutFromXml(mContext, container);
        }
        // Tags the page with its position as an Integer, so a page can be matched back to its
        // index.
        mRelativeLayout.setTag(position);
        return mRelativeLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page's closeLayout runs when the pager discards it, pairing with the openLayout
        // calls made in instantiateItem.
        if (position == 0) {
            ((PasscodeScreenLayout) object).closeLayout();
        } else if (position == 1) {
            ((LockScreenLayout) object).closeLayout();
        } else if (position == 2) {
            ((CameraLockScreenDefault) object).closeLayout();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the three position branches in instantiateItem and destroyItem.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
