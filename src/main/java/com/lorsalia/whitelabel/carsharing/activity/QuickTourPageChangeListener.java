/*
 * Pager listener that asks the quick tour activity to confirm exit. It does so when the pager
 * rests on page 5, or on page 7 when an electric usage value is set, while the user drags.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.lorsalia.whitelabel.carsharing.RentalAppState;

class QuickTourPageChangeListener implements ViewPager.OnPageChangeListener {
    final QuickTourActivity activity;
    /**
     * Holds the last value passed to onPageScrollStateChanged, which is a scroll state rather than
     * a page index.
     */
    private int currentPage;

    QuickTourPageChangeListener(QuickTourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (TextUtils.isEmpty(RentalAppState.getInstance(this.activity).getElectricUsage())) {
            // Fires only when the pager is exactly at rest on that page (both offsets zero) and
            // the last scroll state is 1, which ViewPager uses for dragging. For example, this
            // happens when the user drags while page 5 is shown and no electric usage is set.
            if (position == 5 && positionOffset == 0.0d && positionOffsetPixels == 0 && this.currentPage == 1) {
                this.activity.confirmExit();
            }
        } else if (position == 7 && positionOffset == 0.0d && positionOffsetPixels == 0 && this.currentPage == 1) {
            this.activity.confirmExit();
        }
    }

    @Override
    public void onPageSelected(int state) {
    }
}
