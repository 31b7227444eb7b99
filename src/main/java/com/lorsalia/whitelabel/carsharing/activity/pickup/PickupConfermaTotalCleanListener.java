/*
 * Applies a total-clean answer to all three yes/no pairs at once: yes checks every yes button, no
 * checks every no button.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsalia.eppy.carsharing.R;

class PickupConfermaTotalCleanListener implements RadioGroup.OnCheckedChangeListener {

    final PickupConfermaActivity activity;

    PickupConfermaTotalCleanListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // seleziona tutto
        RadioButton exteriorYes = activity.findViewById(R.id.car_exterior_clean_yes);
        RadioButton interiorYes = activity.findViewById(R.id.car_interior_clean_yes);
        RadioButton totalYes = activity.findViewById(R.id.car_total_yes);

        RadioButton exteriorNo = activity.findViewById(R.id.car_exterior_clean_no);
        RadioButton interiorNo = activity.findViewById(R.id.car_interior_clean_no);
        RadioButton totalNo = activity.findViewById(R.id.car_total_no);

        // Returns at once while an exterior or interior listener holds the interiorClean guard, so
        // their clearing of the total buttons is not answered here.
        if (activity.interiorClean) {
            return;
        }
        // totalClean stays true while the buttons are set, so the exterior and interior listeners
        // triggered by these changes leave the total pair alone.
        activity.totalClean = true;
        activity.exteriorClean = true;
        if (i == R.id.car_total_no) {
            totalYes.setChecked(false);
            exteriorYes.setChecked(false);
            interiorYes.setChecked(false);

            totalNo.setChecked(true);
            exteriorNo.setChecked(true);
            interiorNo.setChecked(true);

        } else if (i == R.id.car_total_yes) {
            totalYes.setChecked(true);
            exteriorYes.setChecked(true);
            interiorYes.setChecked(true);

            totalNo.setChecked(false);
            exteriorNo.setChecked(false);
            interiorNo.setChecked(false);
        }
        // Reset after either branch; an id that is neither total button changes no button but
        // still passes through here.
        activity.totalClean = false;
    }
}
