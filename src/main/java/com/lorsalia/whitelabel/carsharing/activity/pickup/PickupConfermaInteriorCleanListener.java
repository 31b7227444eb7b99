/*
 * Mirrors the interior yes/no choice onto its radio buttons and, for a change not made by the
 * total listener, clears the total-clean pair and sets exteriorClean to false.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsalia.eppy.carsharing.R;

class PickupConfermaInteriorCleanListener implements RadioGroup.OnCheckedChangeListener {

    final PickupConfermaActivity activity;

    PickupConfermaInteriorCleanListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton interiorYes = activity.findViewById(R.id.car_interior_clean_yes);
        RadioButton interiorNo = activity.findViewById(R.id.car_interior_clean_no);

        RadioButton totalYes = activity.findViewById(R.id.car_total_yes);
        RadioButton totalNo = activity.findViewById(R.id.car_total_no);

        // Raises the interiorClean guard that makes PickupConfermaTotalCleanListener ignore
        // changes made by the setChecked calls below.
        activity.interiorClean = true;
        if (i == R.id.car_interior_clean_no) {
            interiorYes.setChecked(false);
            interiorNo.setChecked(true);
        } else {
            interiorYes.setChecked(true);
            interiorNo.setChecked(false);
        }

        // Skipped while totalClean is set, that is when this call was caused by the total listener
        // checking every button.
        if (!activity.totalClean) {
            // deseleziono pulizia totale
            totalYes.setChecked(false);
            totalNo.setChecked(false);
            activity.exteriorClean = false;
        }

        // Lowers the guard once all buttons are set.
        activity.interiorClean = false;
    }
}
