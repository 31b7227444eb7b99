/*
 * Handles the permission rationale dialog: OK asks again for the missing location permissions
 * through the finder, and the negative button only closes the dialog.
 */
package com.lorsalia.whitelabel.carsharing.location;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final LocationFinder finder;

    RetryClickListener(LocationFinder finder) {
        this.finder = finder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.finder.checkPermissions();
        }
    }
}
