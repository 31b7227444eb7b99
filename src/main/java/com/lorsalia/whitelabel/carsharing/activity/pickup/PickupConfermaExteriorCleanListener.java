/*
 * Keeps the exterior yes/no radio buttons in step with the chosen id and, unless the change came
 * from the total-clean listener, clears both total-clean buttons.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsalia.eppy.carsharing.R;

class PickupConfermaExteriorCleanListener implements RadioGroup.OnCheckedChangeListener {

    final PickupConfermaActivity activity;

    PickupConfermaExteriorCleanListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RadioButton exteriorYes = activity.findViewById(R.id.car_exterior_clean_yes);
        RadioButton exteriorNo = activity.findViewById(R.id.car_exterior_clean_no);

        RadioButton totalYes = activity.findViewById(R.id.car_total_yes);
        RadioButton totalNo = activity.findViewById(R.id.car_total_no);

        // interiorClean works as a guard: while it is true, PickupConfermaTotalCleanListener
        // returns early, so the setChecked calls below do not cascade into the total buttons.
        activity.interiorClean = true;
        if (i == R.id.car_exterior_clean_no) {
            exteriorYes.setChecked(false);
            exteriorNo.setChecked(true);
        } else {
            exteriorYes.setChecked(true);
            exteriorNo.setChecked(false);
        }

        // totalClean is true only while the total listener is setting every button, so that path
        // keeps its total choice instead of having it cleared here.
        if (!activity.totalClean) {
            // deseleziono pulizia totale
            totalYes.setChecked(false);
            totalNo.setChecked(false);
            activity.exteriorClean = false;
        }

        // Releases the guard so the next change to the total group is handled again.
        activity.interiorClean = false;
    }
}
