/*
 * Closes the given dialog and opens the system's application-details settings screen for this
 * app's package.
 */
package com.lorsalia.whitelabel.carsharing.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;

class AppSettingsClick implements View.OnClickListener {

    final BookingMapFragment fragment;
    final CustomAlertDialog dialog;
    final Activity activity;

    AppSettingsClick(final BookingMapFragment owner, final CustomAlertDialog dialog, final Activity activity) {
        this.fragment = owner;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The URI uses the package scheme with this activity's package name, so the settings
        // screen opens on this app.
        intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
        // The screen is started through the fragment; the activity passed in only supplies the
        // package name.
        this.fragment.startActivity(intent);
    }
}
