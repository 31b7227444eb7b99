/*
 * Spinner listener that records the selected item's position on the activity. Clearing the
 * selection is ignored, so the last chosen position stays stored and is not reset.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.view.View;
import android.widget.AdapterView;

class DropoffMotivationSelectListener implements AdapterView.OnItemSelectedListener {
    final DropoffMotivazioneActivity activity;

    DropoffMotivationSelectListener(DropoffMotivazioneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        this.activity.selectedPosition = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
