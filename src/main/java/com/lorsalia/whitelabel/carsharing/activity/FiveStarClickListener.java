/*
 * Click handler for the fifth star of FeedbackNoleggioActivity's overall rating: it fills all five
 * star images and sets the rating to 5.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

import com.lorsalia.eppy.carsharing.R;

class FiveStarClickListener implements View.OnClickListener {
	final FeedbackNoleggioActivity activity;

	FiveStarClickListener(FeedbackNoleggioActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.totalStar1.setImageResource(R.drawable.ic_screen_starfilled);
		activity.totalStar2.setImageResource(R.drawable.ic_screen_starfilled);
		activity.totalStar3.setImageResource(R.drawable.ic_screen_starfilled);
		activity.totalStar4.setImageResource(R.drawable.ic_screen_starfilled);
		activity.totalStar5.setImageResource(R.drawable.ic_screen_starfilled);
		activity.rating = 5;
		// rating already holds 5 when resetRatings runs.
		activity.resetRatings();
	}
}
