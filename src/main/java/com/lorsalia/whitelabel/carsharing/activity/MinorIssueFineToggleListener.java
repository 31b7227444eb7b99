/*
 * Toggles the fine option on the minor issue screen. Each click flips the activity's fineChecked
 * flag, copies it into the issue as the fined vehicle value, and shows the matching checked or
 * unchecked drawable on the checkbox image.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lorsalia.eppy.carsharing.R;

class MinorIssueFineToggleListener implements View.OnClickListener {
    final MinorIssueActivity activity;
    final Drawable checkedDrawable;
    final Drawable uncheckedDrawable;

    MinorIssueFineToggleListener(MinorIssueActivity activity, Drawable checkedDrawable, Drawable uncheckedDrawable) {
        this.activity = activity;
        this.checkedDrawable = checkedDrawable;
        this.uncheckedDrawable = uncheckedDrawable;
    }

    @Override
    public void onClick(View view) {
        // The flag on the activity holds the state, and the image is redrawn from it rather than
        // read back from the view.
        activity.fineChecked = !(activity.fineChecked);
        activity.issue.setFinedVehicle(activity.fineChecked);
        ImageView button = (ImageView)activity.findViewById(R.id.checkBoxFineImage);
        if(activity.fineChecked) {
            button.setImageDrawable(checkedDrawable);
        }
        else {
            button.setImageDrawable(uncheckedDrawable);
        }
    }

}
