/*
 * Handles a click on the first rating star of FeedbackNoleggioActivity. It fills star one, empties
 * stars two to five and sets the activity's rating to 1. resetRatings is then called on the
 * activity after the new rating is stored.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class OneStarClickListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    OneStarClickListener(FeedbackNoleggioActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View bt) {
        this.activity.totalStar1.setImageResource(R.drawable.ic_screen_starfilled);
        this.activity.totalStar2.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar3.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar4.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar5.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.rating = 1;
        this.activity.resetRatings();
    }
}
