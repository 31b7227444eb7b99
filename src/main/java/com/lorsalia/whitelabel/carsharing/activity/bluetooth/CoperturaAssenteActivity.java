/*
 * Shows a network-coverage warning dialog over an activity that has no layout of its own; the
 * dialog's OK button dismisses it and finishes the activity.
 */
package com.lorsalia.whitelabel.carsharing.activity.bluetooth;

import android.os.Bundle;
import android.view.View;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.activity.BaseCarsharingActivity;

/**
 * "No network coverage" screen: tells the user the action needs the network, then closes.
 */
public class CoperturaAssenteActivity extends BaseCarsharingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the anonymous OK listener can capture it and dismiss this same dialog.
        final CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setTitle(getString(R.string.title_nessuna_copertura));
        alertDialog.setMessage(getString(R.string.msg_nessuna_copertura));
        alertDialog.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so it is not left attached to an activity
                // that is closing.
                alertDialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected String getScreenName() {
        return "coperturaAssente";
    }
}
