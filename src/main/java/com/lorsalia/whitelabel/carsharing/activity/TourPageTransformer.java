package com.lorsalia.whitelabel.carsharing.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades tour pages in and out while they slide.
 */
class TourPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1.0f || position >= 1.0f) {
            page.setAlpha(0.0f);
        } else {
            page.setAlpha(1.0f - Math.abs(position));
        }
    }
}
