/*
 * Click listener on the dropoff state screen that makes the report notes field visible. It never
 * hides the field again, so repeated clicks have no further effect.
 */
package com.lorsalia.whitelabel.carsharing.activity.dropoff;

import android.view.View;
import android.widget.EditText;

import com.lorsalia.eppy.carsharing.R;

class ShowNotesListener implements View.OnClickListener {

    final DropoffStatoActivity statoActivity;

    ShowNotesListener(DropoffStatoActivity statoActivity) {
        this.statoActivity = statoActivity;
    }

    @Override
    public void onClick(View v) {
        final EditText notes = (EditText) statoActivity.findViewById(R.id.segnalazione_notes);
        notes.setVisibility(View.VISIBLE);
    }

}
