/*
 * Keeps the exterior and interior cleanliness radio buttons in line with the overall choice:
 * picking total no checks every no button and clears every yes, and picking total yes does the
 * reverse. It looks up the six buttons from the activity on each callback and raises
 * SegnalazioneForms.totalUpdating around the changes.
 */
package com.lorsalia.whitelabel.carsharing;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsalia.eppy.carsharing.R;

final class CarTotalCheckListener implements RadioGroup.OnCheckedChangeListener {
    final Activity activity;

    CarTotalCheckListener(Activity acto) {
        this.activity = acto;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int choosenId) {
        RadioButton pulitoEsternoSi = (RadioButton) activity.findViewById(R.id.car_exterior_clean_yes);
        RadioButton pulitoInternoSi = (RadioButton) activity.findViewById(R.id.car_interior_clean_yes);
        RadioButton pulitoCompletoSi = (RadioButton) activity.findViewById(R.id.car_total_yes);
        RadioButton pulitoEsternoNo = (RadioButton) activity.findViewById(R.id.car_exterior_clean_no);
        RadioButton pulitoInternoNo = (RadioButton) activity.findViewById(R.id.car_interior_clean_no);
        RadioButton pulitoCompletoNo = (RadioButton) activity.findViewById(R.id.car_total_no);

        // Skips all syncing while SegnalazioneForms.isInProgress() is true; that method reads the
        // updating flag, not totalUpdating.
        if(SegnalazioneForms.isInProgress()) return;
        // setChecked on a button inside a RadioGroup notifies that group's listener, so the calls
        // below can re-enter listeners while this flag is true.
        SegnalazioneForms.totalUpdating = true;
        // Any other id, such as -1 when the group is cleared, changes no buttons.
        if (choosenId == R.id.car_total_no) {
            pulitoCompletoSi.setChecked(false);
            pulitoEsternoSi.setChecked(false);
            pulitoInternoSi.setChecked(false);
            pulitoCompletoNo.setChecked(true);
            pulitoEsternoNo.setChecked(true);
            pulitoInternoNo.setChecked(true);
        } else if (choosenId ==  R.id.car_total_yes) {
            pulitoCompletoSi.setChecked(true);
            pulitoEsternoSi.setChecked(true);
            pulitoInternoSi.setChecked(true);
            pulitoCompletoNo.setChecked(false);
            pulitoEsternoNo.setChecked(false);
            pulitoInternoNo.setChecked(false);
        }
        SegnalazioneForms.totalUpdating = false;
    }
}
