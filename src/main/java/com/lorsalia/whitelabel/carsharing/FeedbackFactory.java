/*
 * Builds a Feedback either from the five rating bars on the given screen or from a single overall
 * score. A positive total zeroes every aspect rating. Otherwise each aspect takes its bar's
 * progress and total becomes 0, which makes Feedback.toJson emit the per-aspect form.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.Activity;
import android.widget.RatingBar;

import com.lorsalia.eppy.carsharing.R;

public final class FeedbackFactory {

	public static Feedback createFeedback(Activity context,int total){
		Feedback feedback = new Feedback();
		// All five views are looked up on every call, but they are only read when total is zero or
		// negative.
		final RatingBar ratingBar_overall_satisfaction = (RatingBar) context.findViewById(R.id.rating_bar_overall_satisfaction);
		final RatingBar ratingBar_easy_of_use = (RatingBar) context.findViewById(R.id.rating_bar_easy_of_use);
		final RatingBar ratingBar_car_cleanliness = (RatingBar) context.findViewById(R.id.rating_bar_car_cleanliness);
		final RatingBar ratingBar_car_availability = (RatingBar) context.findViewById(R.id.rating_bar_car_availability);
		final RatingBar ratingBar_car_findability = (RatingBar) context.findViewById(R.id.rating_bar_car_findability);
		if(total>0){
			feedback.setEaseOfUse(0);
			feedback.setVehicleCleanliness(0);
			feedback.setVehicleAvailability(0);
			feedback.setSearchability(0);
			feedback.setServiceEvaluation(0);
			feedback.setTotal(total);
		}else{
			feedback.setEaseOfUse(ratingBar_easy_of_use.getProgress());
			feedback.setVehicleCleanliness(ratingBar_car_cleanliness.getProgress());
			feedback.setVehicleAvailability(ratingBar_car_availability.getProgress());
			feedback.setSearchability(ratingBar_car_findability.getProgress());
			feedback.setServiceEvaluation(ratingBar_overall_satisfaction.getProgress());
			feedback.setTotal(0);
		}
		return feedback;
	}
}
