/*
 * Click listener that makes the create-booking activity show its empty-search dialog, passing null
 * as the argument.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;

class ModifyBookingSearchListener implements View.OnClickListener {
    final CreateBookingActivity activity;

    ModifyBookingSearchListener(CreateBookingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showEmptySearchDialog(null);
    }

}
