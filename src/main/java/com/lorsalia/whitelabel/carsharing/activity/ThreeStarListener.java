/*
 * Click handler for the feedback screen's third star: it fills stars one to three, empties four
 * and five, sets the activity's rating to 3 and then calls resetRatings.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class ThreeStarListener
        implements View.OnClickListener {
    ThreeStarListener(FeedbackNoleggioActivity noleggioActivity) {
        this.activity = noleggioActivity;
    }

    final FeedbackNoleggioActivity activity;

    @Override
    public void onClick(View view) {
        this.activity.totalStar1.setImageResource(R.drawable.ic_screen_starfilled);
        this.activity.totalStar2.setImageResource(R.drawable.ic_screen_starfilled);
        this.activity.totalStar3.setImageResource(R.drawable.ic_screen_starfilled);
        // Stars four and five are emptied so that going down from a higher choice clears them.
        this.activity.totalStar4.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.totalStar5.setImageResource(R.drawable.ic_screen_starempty);
        this.activity.rating = 3;
        this.activity.resetRatings();
    }
}
