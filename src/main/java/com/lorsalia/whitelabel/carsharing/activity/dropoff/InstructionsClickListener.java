/*
 * Click handler for the instructions label of the drop-off info screen: each tap starts
 * FaqActivity from that screen with no extras, so the FAQ page serves as the instructions.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.content.Intent;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.activity.FaqActivity;

/**
 * Opens the instructions (the FAQ page) from the "leggi istruzioni" label.
 */
class InstructionsClickListener implements View.OnClickListener {

    final DropoffInfoActivity infoActivity;

    InstructionsClickListener(DropoffInfoActivity infoActivity) {
        this.infoActivity = infoActivity;
    }

    @Override
    public void onClick(View v) {
        infoActivity.startActivity(new Intent(infoActivity, FaqActivity.class));
    }
}
