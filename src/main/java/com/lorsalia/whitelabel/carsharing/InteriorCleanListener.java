package com.lorsalia.whitelabel.carsharing;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorsalia.eppy.carsharing.R;

/**
 * Keeps the interior-clean yes and no radio buttons mutually exclusive whenever the group changes.
 * Outside a programmatic fill, it also clears both total buttons. SegnalazioneForms.inProgress
 * marks the time these buttons are being set.
 */
final class InteriorCleanListener implements
		RadioGroup.OnCheckedChangeListener {
	final Activity activity;

	InteriorCleanListener(Activity context) {
		activity = context;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		final RadioButton car_interior_clean_yes = (RadioButton) activity
				.findViewById(R.id.car_interior_clean_yes);
		final RadioButton car_interior_clean_no = (RadioButton) activity
				.findViewById(R.id.car_interior_clean_no);
		final RadioButton car_total_yes = (RadioButton) activity
				.findViewById(R.id.car_total_yes);
		final RadioButton car_total_no = (RadioButton) activity
				.findViewById(R.id.car_total_no);

		// flag che indica che sto aggiornando un checkbox
		SegnalazioneForms.inProgress=true;
		// Every id but the "no" button, -1 from a cleared group included, selects "yes".
		if (checkedId == R.id.car_interior_clean_no) {
			car_interior_clean_yes.setChecked(false);
			car_interior_clean_no.setChecked(true);
		} else {
			car_interior_clean_yes.setChecked(true);
			car_interior_clean_no.setChecked(false);
		}

		// Left out while SegnalazioneForms.updating is true, so values set in code for the total
		// pair survive.
		if (!SegnalazioneForms.updating) {
			car_total_yes.setChecked(false);
			car_total_no.setChecked(false);
		}
		
		SegnalazioneForms.inProgress=false;
	}

}
