/*
 * Toggles the drink option on the minor issue screen. Each click flips the activity's drinkChecked
 * flag, copies it into the issue as dirty seats, and shows the matching checked or unchecked
 * drawable on the checkbox image.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lorsalia.eppy.carsharing.R;

class MinorIssueDrinkToggleListener implements View.OnClickListener {
    final MinorIssueActivity activity;
    final Drawable checkedDrawable;
    final Drawable uncheckedDrawable;

    MinorIssueDrinkToggleListener(MinorIssueActivity activity, Drawable checkedDrawable, Drawable uncheckedDrawable) {
        this.activity = activity;
        this.checkedDrawable = checkedDrawable;
        this.uncheckedDrawable = uncheckedDrawable;
    }

    @Override
    public void onClick(View view) {
        // The flag on the activity holds the state, and the image is redrawn from it rather than
        // read back from the view.
        activity.drinkChecked = !activity.drinkChecked;
        activity.issue.setDirtySeats(activity.drinkChecked);
        ImageView button = (ImageView) activity.findViewById(R.id.checkBoxDrinkImage);
        if(activity.drinkChecked) {
            button.setImageDrawable(checkedDrawable);
        }
        else {
            button.setImageDrawable(uncheckedDrawable);
        }
    }
}
