/*
 * Handles a click on the second rating star of FeedbackNoleggioActivity. It fills stars one and
 * two, empties stars three to five and sets the activity's rating to 2. resetRatings is then
 * called on the activity after the new rating is stored.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class TwoStarClickListener implements View.OnClickListener {
    final FeedbackNoleggioActivity activity;

    TwoStarClickListener(FeedbackNoleggioActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View bt) {
        this.activity.totalStar1.setImageResource(R.drawable.ic_screen_starfilled);
        this.activity.totalStar2.setImageResource(R.drawable.ic_screen_starfilled);
        this.activity.totalStar3.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar4.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar5.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.rating = 2;
        this.activity.resetRatings();
    }
}
