/*
 * Page-change listener for a ViewPager whose three callbacks have empty bodies, so selecting a
 * page, scrolling or changing scroll state triggers no action on the held activity.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.support.v4.view.ViewPager;

class DettaglioNoleggioPageListener implements ViewPager.OnPageChangeListener {
    final DettaglioNoleggioActivity activity;

    DettaglioNoleggioPageListener(DettaglioNoleggioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

}
