/*
 * Reveals the segnalazione_notes input when its view is tapped; nothing here hides it again or
 * reads its text.
 */
package com.lorsalia.whitelabel.carsharing.activity.pickup;

import android.view.View;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;

class PickupConfermaNotesShowListener implements View.OnClickListener {

    final PickupConfermaActivity activity;

    PickupConfermaNotesShowListener(PickupConfermaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // show extra input
        EditText editText = activity.findViewById(R.id.segnalazione_notes);
        editText.setVisibility(View.VISIBLE);
    }
}
